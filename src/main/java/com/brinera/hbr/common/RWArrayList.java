package com.brinera.hbr.common;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * ArrayList guarded by a reentrant read/write lock: reads take the read lock, changes the write
 * lock. writeLock()/writeUnlock() hold the write lock across several calls (it may be re-entered).
 */
public class RWArrayList<E> extends ArrayList<E>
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

  public boolean add(E e)
  {
    lock.writeLock().lock();
    try {
      return super.add(e);
    } finally {
      lock.writeLock().unlock();
    }
  }

  public boolean remove(Object o)
  {
    lock.writeLock().lock();
    try {
      return super.remove(o);
    } finally {
      lock.writeLock().unlock();
    }
  }

  /** Removes and returns the element at index, or null when index is out of range. */
  public E removeWithCheck(int index)
  {
    lock.writeLock().lock();
    try {
      return (index >= 0 && index < super.size()) ? super.remove(index) : null;
    } finally {
      lock.writeLock().unlock();
    }
  }

  public void clear()
  {
    lock.writeLock().lock();
    try {
      super.clear();
    } finally {
      lock.writeLock().unlock();
    }
  }

  public boolean contains(Object o)
  {
    lock.readLock().lock();
    try {
      return super.contains(o);
    } finally {
      lock.readLock().unlock();
    }
  }

  public int size()
  {
    lock.readLock().lock();
    try {
      return super.size();
    } finally {
      lock.readLock().unlock();
    }
  }

  public <T> T[] toArray(T[] a)
  {
    lock.readLock().lock();
    try {
      return super.toArray(a);
    } finally {
      lock.readLock().unlock();
    }
  }
}
