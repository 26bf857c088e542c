package com.brinera.hbr.cache;

import com.brinera.hbr.cache.event.CacheChangeEvent;
import com.brinera.hbr.cache.event.CacheChangeEventListener;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.common.HBRLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class stores an I/O cache.
 */
public class GenericCache implements CacheChangeEventListener {

    private static final String CLASS_NAME = GenericCache.class.getName();

    public static final long INFINITE_CACHE_LIFE = -1;
    public static final long DEFAULT_CACHE_LIFE = INFINITE_CACHE_LIFE;

    protected static final int INITIAL_CACHE_SIZE = 100;

    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    /** This is the loader object used to load the cached objects. */
    protected final CacheLoader cacheLoader;
    /** Writer for the cached objects. */
    protected final CacheWriter cacheWriter;

    /**
     * In milliseconds. A negative value disables expiry in invalidateUnusedCache.
     */
    protected long cacheLife = INFINITE_CACHE_LIFE;

    protected String poolName = "";
    /** Name of this cache. */
    protected String name = "";

    /** Time the cache was last used. */
    protected long lastUse = 0;
    /** True if the cache was was used. */
    protected boolean wasUsed = false;

    /** Holds the keys. */
    protected CachedObjectKeyDef[] keys;

    /** This stores the list objects in the cache. */
    private ArrayList cache = null;
    /**
     * Maps each key def to its index: derived key to object for unique defs, derived key to a
     * collection or single object for non-unique defs. Cleared together with the list.
     */
    private Map indexMap = new HashMap();

    /** Can be used to lock cache. */
    private Boolean lock = new Boolean(true);

    public GenericCache(String poolName, String cacheName, CacheLoader cacheLoader) {
        this(poolName, cacheName, cacheLoader, null, null);
    }

    public GenericCache(String poolName, String cacheName, CacheLoader cacheLoader, CacheWriter cacheWriter) {
        this(poolName, cacheName, cacheLoader, cacheWriter, null);
    }

    public GenericCache(String poolName, String cacheName, CacheLoader cacheLoader, CachedObjectKeyDef[] keys) {
        this(poolName, cacheName, cacheLoader, null, keys);
    }

    public GenericCache(String poolName, String cacheName, CacheLoader cacheLoader, CacheWriter cacheWriter, CachedObjectKeyDef[] keys) {
        // Initialize name so we can stuff it into logging mesages
        name = cacheName;
        this.poolName = poolName;
        this.cacheLoader = cacheLoader;
        this.cacheWriter = cacheWriter;
        // Copied so later changes to the caller's array do not alter the indexes. A null array
        // leaves keys null, which means no indexes and only equals-based lookups.
        if (keys != null) {
            this.keys = new CachedObjectKeyDef[keys.length];
            System.arraycopy(keys, 0, this.keys, 0, keys.length);
        }
        // The cache registers itself before any subclass constructor body runs, so the manager can
        // reach this instance before its subclass fields are set.
        CacheManager.addCache(this);
        logger.logInfoMsg("Cache " + cacheName + " created");
    }

    public Class getCachedClass() {
        return cacheLoader.getCachedClass();
    }

    /**
     * Returns a copy of the cache, or null if it could not be retrieved.
     */
    protected ArrayList getUnfilteredCache() {
        logger.entering();
        ArrayList copy = null;
        try {
            // The copy is shallow: the list is new, but its objects are shared with the cache.
            // When the cache is null, as while offline, the clone throws and null is returned.
            getCache();
            synchronized (lock) {
                // return copy
                copy = (ArrayList)cache.clone();
            }
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            logger.logStackTrace(CLASS_NAME, "getUnfilteredCache", e);
            return null;
        } finally {
            logger.exiting();
        }
    }
    
    /**
     * This returns the cache and converts it to the array that was passed in.
     *
     * @param container The array to fill.
     * @return The array with the cached objects, or the passed in array on failure.
     */
    protected Object[] getCachedObjects(Object[] container) {
        logger.entering();
        try {
            getCache();
            synchronized (lock) {
                // toArray fills container when it is large enough and otherwise allocates a new
                // array of the same runtime type. On any failure the passed array is returned
                // unchanged.
                container = cache.toArray(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.logStackTrace(CLASS_NAME, "getCachedObjects", e);
        } finally {
            logger.exiting();
        }
        return container;
    }
    
    /**
     * Not supported; always returns null.
     */
    protected ArrayList getUnfilteredCache(Class cachedClass) {
        return null;
    }

    /**
     * Not supported; always returns null.
     */
    protected ArrayList getFilteredCache(Object filter, Class cachedClass) {
        return null;
    }
    
    /**
     * Returns the cached objects matching the filter, or all objects if the filter is null.
     */
    protected ArrayList getFilteredCache(Object filter) {
        // A null filter can yield null when the cache cannot be copied, while a non-null filter
        // then yields an empty list, since a null list is treated as empty.
        if (filter == null) {
            return getUnfilteredCache();
        } else {
            return getFilteredCache(getUnfilteredCache(), filter);
        }
    }

    /**
     * This is used to extract objects that have match the filter.
     *
     * @param list The objects to filter.
     * @param filter The criteria to filter by.
     * @return List A list of all objects that match the filter.
     */
    protected ArrayList getFilteredCache(ArrayList list, Object filter) {
        logger.entering();
        try {
            ArrayList filteredCache = new ArrayList();
            if (list == null) {
                return filteredCache;
            }
    
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Object cachedObject = list.get(i);
                // canApplyFilter returns true unless overridden, so by default the result is a
                // full copy.
                if (canApplyFilter(cachedObject, filter)) {
                    filteredCache.add(cachedObject);
                }
            }
            return filteredCache;
        } finally {
            logger.exiting();
        }
    }

    /**
     * Override this method to apply filter to cache retrieval.
     */
    protected boolean canApplyFilter(Object object, Object filter) {
        return true;
    }

    /**
     * This returns the name of cache.
     */
    public String getName() {
        return name;
    }

    /**
     * This returns the cache, loading it from the cache loader if it has not been loaded.
     *
     * @return The cache.
     */
    public ArrayList getCache() {
        // The cache is an array list, if this changes this method also needs to be changed.

        logger.entering();
        try {
            // Returns the live list, not a copy; getUnfilteredCache and getCacheIterator hand out
            // copies instead. wasUsed feeds the expiry check in invalidateUnusedCache.
            synchronized(lock) {
                // If the cache has not being created then load it.
                if (cache == null) {
                    loadCache();
                }
            }
            wasUsed = true;
            return cache;
        } finally {
            logger.exiting();
        }
    }

    /**
     * This returns the number of element in cache.
     */
    public int getNumElements() {
        // If the cache has not been created then load it.
        getCache();
        // The list stays null while offline, so the count is 0 then.
        if ( cache == null ) {
            return 0;
        }
        return cache.size();
    }

    /**
     * Null for a null def or when no index was built for it.
     */
    protected Map getKeyMap(CachedObjectKeyDef key) {
        Map map = null;
        if (key != null) {
            map = (Map)indexMap.get(key);
        }
        return map;
    }

    /**
     * This returns object from the retrieve position.
     */
    protected Object getObjectByIndex(int index) {
        getCache();
        synchronized(lock) {
            if ( cache != null ) {
                // An index outside the list size throws from ArrayList.get.
                return cache.get(index);
            } else {
                return null;
            }
        }
    }

    protected int getObjectIndex(Object key) {
        getCache();
        synchronized(lock) {
            if ( cache != null ) {
                // Matches by equals. Returns -1 when the object is absent or the cache is not
                // loaded.
                return cache.indexOf(key);
            } else {
                return -1;
            }
        }
    }

    /**
     * This returns the object from the retrieve key.
     * It falls back to a linear search of the cache if no index finds the object.
     */
    protected Object getObject(Object key) {
        // Key defs are tried in array order. A def that accepts the key but finds nothing does not
        // stop the search.
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                CachedObjectKeyDef index = keys[i];
                if (index.isValidKey(key)) {
                    Object value = getObject(index, key);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }
        // This fallback reads the list directly and does not call getCache; a cache not loaded
        // gives null.
        synchronized(lock) {
            if (cache == null) return null;
            int index = cache.indexOf(key);
            if ( index >= 0 ) {
                return cache.get(index);
            } else {
                return null;
            }
        }
    }

    protected CachedObjectKeyDef getCacheKeyDef(Object object) {
        // The first def in array order that accepts the object wins, so the order of the keys
        // given to the constructor matters.
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                CachedObjectKeyDef index = keys[i];
                if (index.isValidKey(object)) {
                    return index;
                }
            }
        }
        return null;
    }

    /**
     * This returns all objects from the retrieve key.
     */
    private ArrayList getObjects(Object key) {
        return getObjects(key, null);
    }

    /**
     * This returns all objects from the retrieve key.
     */
    protected ArrayList getObjects(Object search, ArrayList existingObjects) {
        // The first key def that accepts search decides the lookup. If none accepts it,
        // existingObjects is returned unchanged, or a new empty list when it is null.
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                CachedObjectKeyDef index = keys[i];
                if (index.isValidKey(search)) {
                    return getObjects(index, search, existingObjects);
                }
            }
        }

        // Failed to find index thus return empty collection
        if (existingObjects == null) {
            existingObjects = new ArrayList();
        }
        if (logger.isDebugEnabled()) {
            logger.debugMsg("Retrieve: " + getName());
            if (search != null) {
                logger.logInfo(search);
                logger.debugMsg("Found: 0");
            }
        }
        return existingObjects;
    }

    /**
     * This returns all objects from the retrieve key.
     */
    private ArrayList getObjects(CachedObjectKeyDef key, Object search) {
        return getObjects(key, search, null);
    }

    /**
     * This returns all objects from the retrieve key.
     */
    private ArrayList getObjects(CachedObjectKeyDef key, Object search, ArrayList result) {
        // Matches are appended to result, so one list can collect hits from several calls. A null
        // key def gives an empty result.
        logger.entering();
        try {
            getCache();
    
            if (result == null) {
                result = new ArrayList();
            }
    
            if (key != null) {
                if (key.isUnique()) {
                    Object object = getObject(key, search);
                    if (object != null) {
                        result.add(object);
                    }
                } else {
                    Map map = getKeyMap(key);
                    if (map != null) {
                        Object entry = map.get(search);
                        // Non-unique entries are normally collections but can be a single object
                        // stored by updateObjectFromIndex.
                        if (entry instanceof Collection) {
                            Collection col = (Collection)entry;
                            synchronized (entry) {
                                result.addAll(col);
                            }
                        } else if (entry != null) {
                            result.add(entry);
                        }
                    } else {
                        // Search list
                        getCache();
                        // With no index map for this def, every cached object is compared with
                        // isEqual.
                        synchronized (lock) {
                            if ( cache != null ) {
                                Iterator entries = cache.iterator();
                                while (entries.hasNext()) {
                                    Object data = entries.next();
                                    if (key.isEqual(data, search)) {
                                        result.add(data);
                                    }
                                }
                            }
                        }
                    }
                }
            }
    
            if (logger.isDebugEnabled()) {
                logger.debugMsg("Retrieve: " + getName());
                if (search != null) {
                    logger.logInfo(search);
                    logger.debugMsg("Found: " + result.size());
                }
            }
    
            return result;
        } finally {
            logger.exiting();
        }
    }
    
    protected Object getObject(int index, Object key) {
        // index is a position in the key defs; positions at or past the end give null.
        if (keys != null && index < keys.length) {
            return getObject(keys[index], key);
        } else {
            return null;
        }
    }
    
    /**
     * Returns null when index is null, when the key is not valid for it, or when no map exists for
     * it, as before the cache is loaded or after it is invalidated. This method does not load the
     * cache. For a non-unique index only the first matching object is returned. The finally block
     * logs the outcome on every path, including the early returns.
     */
    protected Object getObject(CachedObjectKeyDef index, Object key) {
        Object result = null;
        if (index != null) {
            try {
                if (index.isValidKey(key)) {
                    Map map = getKeyMap(index);
                    if (map != null) {
                        synchronized(map) {
                            result = map.get(key);
                            if (index.isUnique()) {
                                if (result != null) {
                                    return result;
                                }
                            } else {
                                result = serachCollection(index, result, key);
                                if (result != null) {
                                    return result;
                                }
                            }
                        }
                    }
                }
            } finally {
                // Stuff will be in trace
                if (logger.isDebugEnabled()) {
                    if (key != null) {
                        if (result != null) {
                            displayMessage("Retrieve - Found:", key, result);
                        } else {
                            logger.debugMsg("Retrieve: " + getName());
                            logger.logInfo(key);
                            logger.debugMsg(" Not Found");
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Several objects may derive the same key, so each candidate is checked with isEqual and the
     * first match is returned. A single stored object is checked the same way.
     */
    private Object serachCollection(CachedObjectKeyDef index, Object result, Object key) {
        if (result instanceof Collection) {
            // Double checked for entered object
            // Possibility of two or more objects mapping to same key
            // Use equals to see if it is valid
            Collection resultCollection = (Collection)result;
            Iterator entries = resultCollection.iterator();
            while (entries.hasNext()) {
                Object resultObject = entries.next();
                // Key generated without the use the object,
                if (index.isEqual(resultObject, key)) {
                    return resultObject;
                }
            }
        } else if (index.isEqual(result, key)) {
            // Compare as sometime keys + object are used as key
            // Key generated without the use the object,
            return result;
        }
        return null;
    }

    protected ArrayList getFilteredObjects(CachedObjectKeyDef index, Object key, Filter filter) {
        // getObjects always returns a new list, so filtering it in place does not touch the cache.
        ArrayList list = getObjects(index, key);
        if (list != null) {
            CacheUtils.filterList(list, filter);
        }
        return list;
    }

    /**
     * This creates new cache and loads it using the cache loader.
     */
    public void loadCache() {
        logger.entering();

        // Offline, nothing is loaded and the list stays null, so getCache returns null and
        // getNumElements reports 0.
        if ( CacheManager.isOffline()) {
            // Don't cache
        } else {
            try {
                loadCache(cacheLoader.loadObjects(this));
            } catch (Exception e) {
                // On failure the cache is left invalidated so the next getCache tries again, and
                // the error is rethrown unchecked.
                invalidateCache();
                e.printStackTrace();
                logger.logStackTrace(CLASS_NAME, "loadCache", e);
                throw new RuntimeException("Error loading objects from data source: " + e);
            } finally {
                logger.exiting();
            }
        }
    }

    public void loadCache(Object[] objects) {
        // A null array is ignored and the current contents stay. The array is copied into a new
        // list, so later changes to the array do not reach the cache.
        if (objects != null) {
            ArrayList cacheList = new ArrayList(objects.length);
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                cacheList.add(object);
            }
            loadCache(cacheList);
        }
    }

    private void loadCache(ArrayList list) {
        logger.entering();
        try {
            // Invalidate, assign, index and notify all run under the lock, so no other locked
            // section runs between setting the list and building its indexes.
            synchronized(lock) {
                invalidateCache();
                cache = list;
                createIndex();
                logger.logInfoMsg("Cache Loaded: " + getName());
                CacheManager.cacheLoaded(this);
            }
        } catch (Exception e) {
            // A failure in indexing or in the manager callback drops the half-built cache, so the
            // next getCache loads again.
            invalidateCache();
            e.printStackTrace();
            logger.logStackTrace(CLASS_NAME, "loadCache", e);
            throw new RuntimeException("Error loading objects from data source: " + e);
        } finally {
            logger.exiting();
        }
    }

    /**
     * Registers an empty map for the def, replacing any map already held for it. Returns null for
     * a null def.
     */
    protected Map createIndexForKey(CachedObjectKeyDef key) {
        HashMap map = null;
        if (key != null) {
            map = new HashMap();
            if (map != null) {
                indexMap.put(key, map);
            }
        }
        return map;
    }

    /**
     * This loads the index
     */
    protected void createIndex() {
        // Rebuilds every index from scratch, one map per key def. Equal key defs share one map
        // because indexMap is keyed by the def. In a unique index, a later object with the same
        // derived key replaces the earlier one in the map, while both stay in the list.
        synchronized(lock) {
            if (cache == null) {
                return;
            }
            indexMap.clear();

            // Create key map
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    createIndexForKey(keys[i]);
                }
            }

            // Create views and populate
            Set set = indexMap.entrySet();
            // The entries are copied to an array once, so the inner loop needs no new iterator for
            // each object.
            Map.Entry[] entries = (Map.Entry[]) set.toArray(new Map.Entry[0]);
            Iterator objects = cache.iterator();
            while (objects.hasNext()) {
                Object value = objects.next();
                for (int i = 0; i < entries.length; i++) {
                    Map.Entry entry = entries[i];
                    CachedObjectKeyDef index = (CachedObjectKeyDef) entry.getKey();
                    addObjectToIndex((Map)entry.getValue(), index, value);
               }
            }
        }
    }

    /**
     * For a unique index, the return value is the object previously stored under the same derived
     * key, which addObjectToIndexes then removes from the list. Non-unique indexes always return
     * null, so they never displace anything. A null derived key means this def does not index the
     * object.
     */
    protected Object addObjectToIndex(Map map, CachedObjectKeyDef index, Object value) {
        if (map != null && index != null) {
            // Create key map
            Object key = index.createKey(value);
            if (key == null) {
                // Cannot add to key, don't delete
                return null;
            }

            synchronized (map) {
                if (index.isUnique()) {
                    // One object to one key.
                    return map.put(key, value);
                } else {
                    if (value != null) {
                        // One key to many or unique objects.
                        Object existing = map.get(key);
                        // Non-unique entries are kept as collections. A single object stored
                        // directly by updateObjectFromIndex is wrapped first, so the add below can
                        // cast to ArrayList.
                        if (existing == null) {
                            existing = new ArrayList();
                            map.put(key, existing);
                        } else if (!(existing instanceof Collection)) {
                            // Init to collection
                            Collection collection = new ArrayList();
                            collection.add(existing);
                            map.put(key, collection);
                            existing = collection;
                        }

                        ((ArrayList)existing).add(value);
                    }
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * This adds the object to the cache.
     */
    protected void addObjectToIndexes(Object added) {
        // Only the first object displaced by a unique index is removed from the list before the
        // new one is appended. With no indexes nothing is removed first, so an equal object
        // already in the list stays alongside the new one.
        Object removed = null;
        synchronized(lock) {
            Set set = indexMap.entrySet();
            Iterator entries = set.iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry)entries.next();
                CachedObjectKeyDef index = (CachedObjectKeyDef) entry.getKey();
                Map map = (Map)entry.getValue();
                if (index != null) {
                    Object displaced = addObjectToIndex(map, index, added);
                    if (removed == null) {
                        removed = displaced;
                    }
                }
            }
            // The displaced object also leaves the non-unique indexes, as when a cache loaded after
            // the row was written is told of the same row.
            if (removed != null) {
                entries = set.iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry)entries.next();
                    CachedObjectKeyDef index = (CachedObjectKeyDef) entry.getKey();
                    if (index != null && !index.isUnique()) {
                        removeObjectFromIndex((Map)entry.getValue(), index, removed);
                    }
                }
            }
            if ( cache != null ) {
                // To prevent duplicates delete first
                if (removed != null) {
                    cache.remove(removed);
                }
                cache.add(added);
            }
        }
    }

    /**
     * The argument is an object, not a derived key; the key is derived here with createKey. For a
     * unique index the return is the object that was mapped, or null. For a non-unique index the
     * argument itself is returned whenever a collection exists under the key, whether or not it
     * held the object. A single object stored directly under the key is left in place.
     */
    protected Object removeObjectFromIndex(Map map, CachedObjectKeyDef index, Object object) {
        Object removed = null;
        if (map != null && index != null && object != null) {
            // Make key map
            Object key = index.createKey(object);
            if (key == null) {
                // Cannot add to key, don't delete
                return null;
            }

            synchronized (map) {
                if (index.isUnique()) {
                    removed = map.remove(key);
                } else {
                    Object value = map.get(key);
                    if (value instanceof Collection) {
                        removed = object;
                        Collection col = (Collection)value;
                        synchronized (value) {
                            col.remove(object);
                        }
                    }
                }
            }
        }
        return removed;
    }

    /**
     * This removes the object from the cache.
     */
    protected void removeObjectFromIndexes(Object delete) {
        // Removal runs in up to three passes. First, every unique index drops the entry derived
        // from delete, and the last object one of them drops becomes the object to remove from the
        // list. Only when there is no unique index at all does the second pass search the
        // non-unique indexes with isEqual, stopping at the first match. uniqueFailed turns false
        // on the first unique index even if nothing was removed there.
        Object removed = null;

        // Delete based on unique key
        boolean uniqueFailed = true;
        Set set = indexMap.entrySet();
        Iterator entries = set.iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            CachedObjectKeyDef index = (CachedObjectKeyDef) entry.getKey();
            if (index != null && index.isUnique()) {
                Object removedObject = removeObjectFromIndex((Map)entry.getValue(), index, delete);
                uniqueFailed = false;
                if (removedObject != null) {
                    removed = removedObject;
                }
            }
        }

        // Delete based on not unique key
        if (uniqueFailed) {
            set = indexMap.entrySet();
            entries = set.iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                CachedObjectKeyDef index = (CachedObjectKeyDef) entry.getKey();
               
                if (index != null && !index.isUnique()) {
                    Object key = index.createKey(delete);
                    // Perform a search
                    removed = getObject(index, key);

                    // only perform if it is uniqe
                    if (removed != null) {
                        // Remove from collection only one, rest can do in next pass
                        break;
                    }
                }
            }
        }

        // The found object is then taken out of every non-unique collection. Unique indexes were
        // already handled in the first pass.
        if (removed != null) {
            // Remove from the collection
            set = indexMap.entrySet();
            entries = set.iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                CachedObjectKeyDef index = (CachedObjectKeyDef) entry.getKey();
                if (index != null && !index.isUnique()) {
                    removeObjectFromIndex((Map)entry.getValue(), index, removed);
                }
            }
        }
        // When no index yielded an object, the list is searched with equals for delete itself. If
        // delete is null and there are no key defs, the list is left untouched.
        synchronized(lock) {
            if (cache != null) {
                if (removed != null) {
                    cache.remove(removed);
                } else if (delete != null || keys != null) {
                    // Incase not calculated properly
                    cache.remove(delete);
                }
            }
        }
    }

    protected void deleteBasedOnKey(Object key) {
        deleteBasedOnKey(null, key);
    }

    protected void deleteBasedOnKey(CachedObjectKeyDef index, Object key) {
        // Without an explicit def, the first one accepting the key is used. With no match, nothing
        // is deleted.
        if (index == null && keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].isValidKey(key)) {
                    index = keys[i];
                    break;
                }
            }
        }

        if (index != null) {
            if (index.isUnique()) {
                Object object = getObject(index, key);
                if (object != null) {
                    removeObjectFromIndexes(object);
                }
            } else {
                ArrayList objects = getObjects(index, key);
                if (objects != null) {
                // getObjects returns a new list, so removing objects from the cache does not
                // disturb this loop.
                int size = objects.size();
                for (int i = 0; i < size; i++) {
                    removeObjectFromIndexes(objects.get(i));
                }
                objects.clear();
                }
            }
        }
    }

    /**
     * This sets the object in the cache
     * @param object The object to replace in cache.
     */
    protected void updateObjectFromIndexes(Object object) {
        Set set = indexMap.entrySet();
        Iterator entries = set.iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            CachedObjectKeyDef index = (CachedObjectKeyDef) entry.getKey();
            Map map = (Map)entry.getValue();
            if (index != null) {
                // Create key map
                updateObjectFromIndex(map, index, object);
            }
        }
        // Remove-then-add replaces the element equal to object and moves it to the end of the list.
        // An element not yet present is just appended.
        synchronized(lock) {
            if (cache != null) {
                // To prevent duplicates delete first
                cache.remove(object);
                cache.add(object);
            }
        }
    }

    /**
     * This sets the object in the cache
     * @param object The object to replace in cache.
     */
    protected void updateObjectFromIndex(Map map, CachedObjectKeyDef index, Object object) {
        // Remove-then-add relies on equals: the new instance replaces an equal old one and moves
        // to the end of the collection.
        if (map != null && index != null && object != null) {
            // Update map
            Object key = index.createKey(object);
            if (key == null) {
                // Cannot update key, don't delete
                return;
            }

            synchronized (map) {
                if (index.isUnique()) {
                    map.remove(key);
                    map.put(key, object);
                } else {
                    Object value = map.get(key);
                    // With no collection under the key, the object is stored directly rather than
                    // wrapped. addObjectToIndex and getObjects both accept that form.
                    if (value instanceof Collection) {
                        ((Collection)value).remove(object);
                        ((Collection)value).add(object);
                    } else {
                    // One key to one object.
                        map.put(key, object);
                    }
                }
            }
        }
    }

    /**
     * This marks the cache for recreation the next time
     * the cache is requested.
     */
    public void invalidateCache() {
        synchronized(lock) {
            cache = null;
            indexMap.clear();
        }
    }

    public boolean isLoaded() {
        boolean isLoaded = false;
        synchronized(lock) {
            isLoaded = cache != null;
        }
        return isLoaded;
    }

    /**
     * A negative cacheLife, such as INFINITE_CACHE_LIFE, disables expiry. Use is sampled here:
     * lastUse becomes the time of the sweep that first sees wasUsed, not the time of access.
     * Example: with cacheLife 60000, a sweep at 0 that sees use sets lastUse to 0; if nothing
     * reads the cache, the sweep at 60000 finds 60000 - 0 >= 60000 and drops it. Since lastUse
     * starts at 0, a cache loaded without a getCache call before the first sweep is dropped on
     * that sweep.
     */
    public void invalidateUnusedCache() {
        synchronized(lock) {
            if (cache != null && cacheLife >= 0) {
                if (wasUsed) {
                    lastUse = System.currentTimeMillis();
                    wasUsed = false;
                }
                if (System.currentTimeMillis() - lastUse >= cacheLife) {
                    invalidateCache();
                }
            }
        }
    }

    //******************************************************************

    /*
     * Change event listening.
     */

    //******************************************************************

    /**
     * This is called by the cache manager when object created, deleted or updated.
     * If oject is null in the event, use the objects key to load the object by using loadObject or updateObject.
     * This method needs to be overiden in full update caches if override create / delete / update is not used.
     */
    public void changeEventOccured(CacheChangeEvent evt) {
    
        // Don't modify the cache if the cache has not been created.
        if (!isLoaded()) {
            // An unloaded cache ignores change events.
            return;
        }

        if (evt.wasCreated()) {
            // The event's key def is passed as the key argument.
            objectAdded(evt.getSourceAsClass(), evt.getSourceObject(), evt.getKeyDef());
        } else if (evt.wasDeleted()) {
            objectRemoved(evt.getSourceAsClass(), evt.getSourceObject(), evt.getKeyDef());
        } else if (evt.wasModified()) {
            objectModified(evt.getSourceAsClass(), evt.getSourceObject(), evt.getKeyDef());
        }
    }

    //******************************************************************

    /*
     * This Loader Methods
     */

    //******************************************************************

    /**
     * Override this method.
     * Reload the cache from the data source.
     * When used if overriden will be done for each element in modified collection.
     */
    protected Object loadObject(Object key) {
        return null;
    }

    /**
     * Override this method.
     * Reload the cache from the data source based on the specified key into a collection.
     * This may add, update or delete multiple entries in a cache for a single event.
     */
    protected ArrayList loadObjects(Object key) {
        return new ArrayList();
    }

    //******************************************************************

    /*
     * Caches should only overide objectModified and objectAdded.
     */

    //******************************************************************

    /**
     * This should be used when an object is added using the object as the parameter.
     */
    protected void addObject(Object key) {
        addObject(getCachedClass(), null, key);
    }

    /**
     * This should be used when an persistant object is added based on the specified key
     * using the object as the parameter.
     */
    protected void addObject(Object added, Object key) {
        addObject(getCachedClass(), added, key);
    }

    private void addObject(Class cls, Object persistant, Object key) {
        // Applies the change to this cache first, then notifies through the CacheManager.
        objectAdded(cls, persistant, key);
        fireObjectAdded(cls, persistant, key);
    }

    /**
     * This should be used when an object is updated based on the specified key
     * adding multiple persistant objects into the cache.
     */
    protected void updateObjects(Object key) {
        ArrayList objects = getObjects(key);
        for (int i = 0; i < objects.size(); i++) {
            updateObject(objects.get(i), key);
        }
    }

    /**
     * This should be used when an object is updated by passing the new objects in.
     * adding multiple new objects into the cache.
     */
    protected void updateObjects(ArrayList updated) {
        if (updated != null) {
            for (int i = 0; i < updated.size(); i++) {
                updateObject(updated.get(i), null);
            }
        }
    }

    /**
     * This should be used when an object is updated using the object as the parameter.
     */
    protected void updateObject(Object key) {
        updateObject(getCachedClass(), null, key);
    }

    /**
     * This should be used when an persistant object is updated based on the specified key
     * using the object as the parameter.
     */
    protected void updateObject(Object updated, Object key) {
        updateObject(getCachedClass(), updated, key);
    }

    private void updateObject(Class cls, Object persistant, Object key) {
        // Applies the change to this cache first, then notifies through the CacheManager.
        objectModified(cls, persistant, key);
        fireObjectUpdated(cls, persistant, key);
    }

    /**
     * This should be used when an objects are deleted based on the specified key
     * adding multiple persistant objects into the cache.
     */
    protected void deleteObjects(Object key) {
        ArrayList objects = getObjects(key);
        for (int i = 0; i < objects.size(); i++) {
            deleteObject(objects.get(i), key);
        }
    }

    /**
     * This should be used when an objects are deleted by passing the deleted objects in.
     * adding multiple new objects into the cache.
     */
    protected void deleteObjects(ArrayList deleted) {
        if (deleted != null) {
            for (int i = 0; i < deleted.size(); i++) {
                deleteObject(deleted.get(i), null);
            }
        }
    }

    /**
     * This should be used when an object is deleted using the object as the parameter.
     */
    protected void deleteObject(Object key) {
        deleteObject(getCachedClass(), null, key);
    }

    /**
     * This should be used when an persistant object is deleted based on the specified key
     * using the object as the parameter.
     */
    protected void deleteObject(Object deleted, Object key) {
        deleteObject(getCachedClass(), deleted, key);
    }

    private void deleteObject(Class cls, Object persistant, Object key) {
        // Applies the change to this cache first, then notifies through the CacheManager.
        objectRemoved(cls, persistant, key);
        fireObjectDeleted(cls, persistant, key);
    }

    //********************** Notification Event Listening methods *************************

    /**
     * Override this method for notify events. (Simulate notification events but doesn't fire them.
     * Add an object, one based on data key and one on actual object.
     */
    public void objectAdded(Class cls, Object persistant, Object key) {

        // With only a key, the object comes from loadObject, which returns null unless overridden,
        // so by default nothing is added.
        if (persistant == null && key != null) {
            // Load the object from the data source,
            persistant = loadObject(key);
            if (logger.isDebugEnabled()) {
                displayMessage("Loaded Object ", key, persistant);
            }
        }

        // if still null do not add to cache.
        if (persistant == null) {
            return;
        }

        addObjectToIndexes(persistant);

        if (logger.isDebugEnabled()) {
            displayMessage("Add ", key, persistant);
            logger.debugMsg("Number of objects: " + getNumElements());
        }
    }

    /**
     * Override this method for notify events. (Simulate notification events but doesn't fire them.
     * Remove an object, one based on data key and one on actual object.
     */
    public void objectRemoved(Class cls, Object persistant, Object key) {
        int count = 0;

        // With only a key, every object getObjects finds for it is removed. The logged count is
        // the size before minus the size after.
        if (persistant == null && key != null) {
            // Remove the object from the data source,
            count = getNumElements();
            ArrayList list = getObjects(key);
            for (int i = 0; i < list.size(); i++) {
                removeObjectFromIndexes(list.get(i));
            }
            if (logger.isDebugEnabled()) {
                displayMessage("Delete ", key, persistant);
                logger.debugMsg("Number of objects deleted: " + (count - getNumElements()) + "[" + getNumElements() + "]");
            }
        } else {
            // Only remove if up to date object is supplied by modifier.
            count = getNumElements();
            if (persistant != null) {
                removeObjectFromIndexes(persistant);
                if (logger.isDebugEnabled()) {
                    displayMessage("Delete ", key, persistant);
                    logger.debugMsg("Number of objects deleted: " + (count - getNumElements()) + "[" + getNumElements() + "]");
                }
            }
        }
    }

    /**
     * Override this method.
     */
    public void objectModified(Class cls, Object persistant, Object key) {

        Object update = null;
        // Key was provided
        if (logger.isDebugEnabled()) {
            displayMessage("Update ", key, persistant);
        }

        if (key != null) {
            // The first key def accepting the key decides which path is taken.
            CachedObjectKeyDef index = getCacheKeyDef(key);
            if (index != null) {
                // Key is valid for index
                if (index.isUnique()) {
                    // Replace last object read from source for this key
                   Object object = getObject(index, key);
                   // Unique def: the current object is removed before the new one is loaded and
                   // added, so a null load leaves the key absent.
                   if (object != null) {
                       removeObjectFromIndexes(object);
                   }

                   if (persistant == null) {
                       persistant = loadObject(key);
                       if (logger.isDebugEnabled()) {
                           displayMessage("Loaded Object: ", key, persistant);
                       }
                   }
                   if (persistant != null) {
                       addObjectToIndexes(persistant);
                   }
                   return;
                } else {
                    // Replace last objects read from source for this key
                    ArrayList list = getObjects(key);
                    // Non-unique def: every object for the key is replaced by the result of
                    // loadObjects, which returns an empty list unless overridden, so by default
                    // this only removes.
                    for (int i = 0; i < list.size(); i++) {
                        removeObjectFromIndexes(list.get(i));
                    }
                    list = loadObjects(key);
                    for (int i = 0; i < list.size(); i++) {
                        addObjectToIndexes(list.get(i));
                    }
                    return;
                }
            } else {
                // Key provided is not valid
                Object object = getObject(key);
                // No def accepts the key: the old object is found by equals and replaced below.
                if (persistant == null) {
                    persistant = loadObject(key);
                }
                // If array of maps not initiated, won't be initated
                update = object;
            }
        } else {
            // No key and no key defs: the list is updated directly by equals.
            if (keys == null) {
                // Not keys thus store directly and use equals.
                synchronized(lock) {
                    if ( cache != null ) {
                        // To prevent duplicates delete first
                        if (persistant != null) {
                            cache.remove(persistant);
                        }
                        cache.add(persistant);
                        return;
                    }
                }
            }
            // Failed
        }
        // Delete old Object, must be under else because if key was used
        // the key need to be do the removeObject
        // Same or update to same object
        if (update != null) {
            removeObjectFromIndexes(update);
        }
        // When key defs exist but no key was given, addObjectToIndexes lets the unique indexes
        // displace the old version.
        if (persistant != null) {
            addObjectToIndexes(persistant);
        }
    }

    /**
     * This allows the cache to process the information before
     * it enter the cache.
     */
    public void processObject(Object object) {
    }

    //********************** Accessors for Cache *************************

    protected CacheLoader getCacheLoader() {
        return cacheLoader;
    }

    protected CacheWriter getCacheWriter() {
        return cacheWriter;
    }

    //********************** Notification methods  *************************

    protected boolean fireObjectAdded(Object key) {
        return fireObjectAdded(getCachedClass(), null, key);
    }

    protected boolean fireObjectAdded(Object added, Object key) {
        // added must be non-null; its class is reported as the changed class.
        return fireObjectAdded(added.getClass(), added, key);
    }

    protected boolean fireObjectAdded(Class cls, Object added, Object key) {
        return CacheManager.fireObjectAdded(cls, getName(), key, added);
    }

    protected boolean fireObjectDeleted(Object key) {
        return fireObjectDeleted(getCachedClass(), null, key);
    }

    protected boolean fireObjectDeleted(Object deleted, Object key) {
        // deleted must be non-null; its class is reported as the changed class.
        return fireObjectDeleted(deleted.getClass(), deleted, key);
    }

    protected boolean fireObjectDeleted(Class cls, Object deleted, Object key) {
        return CacheManager.fireObjectDeleted(cls, getName(), key, deleted);
    }

    protected boolean fireObjectUpdated(Object key) {
        return fireObjectUpdated(getCachedClass(), null, key);
    }

    protected boolean fireObjectUpdated1(Object updated, Object key) {
        return fireObjectUpdated(getCachedClass(), updated, key);
    }

    protected boolean fireObjectUpdated(Class cls, Object updated, Object key) {
        return CacheManager.fireObjectUpdated(cls, getName(), key, updated);
    }

    //********************** Interface Metheds *************************

    /**
     * This determines if a cache is enabled for use for a node.
     * If in local mode a cache is enabled by default.
     */
    public boolean isEnabled(String nodeId) {
        // Enabled only when the manager is enabled and either offline or the manager's pool name
        // equals nodeId. The first enabled check loads the cache; offline, loadCache loads
        // nothing.
        if (CacheManager.isEnabled() &&
            (CacheManager.isOffline() || CacheManager.getPoolName().equals(nodeId))) {
            if (!isLoaded()) {
                loadCache();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * This returns an Iterator for the cache.
     */
    protected Iterator getCacheIterator() {
        // Iterates a shallow copy, so later cache changes do not affect it, and remove() on the
        // iterator touches only the copy. An unloaded cache gives an empty iterator.
        ArrayList list = getCache();
        if (list != null) {
            synchronized(lock) {
                // return copy
                list = (ArrayList)list.clone();
            }
        } else {
            list = new ArrayList();
        }
        return list.iterator();
    }

    /**
     * This sorts cache accroding to key.
     */
    public ArrayList sort(CachedObjectKeyDef key, ArrayList array) {
        // The key def serves as the Comparator. Arrays.sort on objects is stable, so equal
        // elements keep their order. The passed list is reordered in place and returned.
        Object[] sorted = array.toArray();
        Arrays.sort(sorted, key);
        array.clear();
        for (int i = 0; i < sorted.length; i++) {
            array.add(sorted[i]);
        }
        return array;
    }

    protected JDBCCacheLoader getJDBCLoader() {
       if (cacheLoader instanceof JDBCCacheLoader) {
            return (JDBCCacheLoader)cacheLoader;
        } else {
            return null;
        }
    }

    protected FileCacheLoader getFileLoader() {
        if (cacheLoader instanceof FileCacheLoader) {
             return (FileCacheLoader)cacheLoader;
         } else {
             return null;
         }
     }

    private void displayMessage(String msg, Object key, Object object) {
        if (logger.isDebugEnabled()) {
            logger.debugMsg(msg + ": " + getName());
            if (key != null) {
                logger.logInfo(msg + ": " + getName() + " Key:", key);
            } else {
                logger.debugMsg(msg + ": " + getName() + "Key: [NULL]");
            }
            if (object != null) {
                logger.logInfo("Object:", object);
            } else {
                logger.debugMsg("object: [NULL]");
            }
        }
    }

    private Object cloneObject(Object object) {
        try {
            // Invoke clone method.
            Object newobj = object.getClass().getMethod("clone", null).invoke(object, null);

            if (newobj == null) {
                return object;
            } else {
                return newobj;
            }

        } catch (Throwable e) {
           // If an exception was thrown return the uncloned object.
           e.printStackTrace();
           return object;
        }
    }

    private ArrayList cloneCollection(Collection collection, ArrayList clone) {
        // Appends a clone of each element to the given list; elements without a public clone are
        // added as they are.
        Iterator entries = collection.iterator();
        while (entries.hasNext()) {
           // Clone an object, must call user defined clone method.
           clone.add(cloneObject(entries.next()));
        }
        return clone;
    }

    public String getPoolName() {
        return poolName;
    }

    public static GenericCache getCache(String nodeId, String cacheName, Class cacheClass) {
        if (CacheManager.isEnabled()) {
            // Look up the cache, creating it if it is not registered
            GenericCache cache = CacheManager.lookupCache(nodeId, cacheName);
            if (cache == null) {
                try {
                    // A missing cache is built through a public constructor taking one String,
                    // passed nodeId; registration happens in that constructor. Any failure leaves
                    // the result null.
                    Constructor constructor = cacheClass.getConstructor(new Class[]{String.class});
                    cache = (GenericCache)constructor.newInstance(new Object[]{nodeId});
                } catch (Exception e) {
                    // Leave the cache null if it cannot be created
                }
            }
            return cache;
        }
        // Null whenever the manager is disabled.
        return null;
    }
}
