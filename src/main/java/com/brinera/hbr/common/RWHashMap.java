package com.brinera.hbr.common;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * HashMap guarded by a reentrant read/write lock: reads take the read lock, changes the write
 * lock. writeLock()/writeUnlock() hold the write lock across several calls (hold it while
 * iterating a view such as values()).
 */
public class RWHashMap<K, V> extends HashMap<K, V>
{
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  public void writeLock()
  {
    lock.writeLock().lock();
  }

  public void writeUnlock()
  {
    lock.writeLock().unlock();
  }

  public V get(Object key)
  {
    lock.readLock().lock();
    try {
      return super.get(key);
    } finally {
      lock.readLock().unlock();
    }
  }

  public V put(K key, V value)
  {
    lock.writeLock().lock();
    try {
      return super.put(key, value);
    } finally {
      lock.writeLock().unlock();
    }
  }

  public V remove(Object key)
  {
    lock.writeLock().lock();
    try {
      return super.remove(key);
    } finally {
      lock.writeLock().unlock();
    }
  }
}
