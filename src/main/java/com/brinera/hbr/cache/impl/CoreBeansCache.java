package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.cache.CacheLoader;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.CacheUtils;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.OfflineCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.NotEditableException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/** A base class for implementing HBR object caches.
  */
public class CoreBeansCache extends GenericCache
{

    /**
     * Picks the loader by CacheManager.isOffline(). The online loader gets an unfiltered select
     * (null where clause) over tableName and columns. The offline loader gets only the class and
     * fields. It is static so other caches, such as LocaleStringCache, can build a loader the same
     * way.
     */
    public static CacheLoader getCacheLoader(Class clazz,Field[] fields,String tableName,DBColumn[] columns)
	{
		if (!CacheManager.isOffline())
		{
			return new JDBCCacheLoader(clazz,fields,JDBCCacheLoader.getSql(tableName,columns,null));
		}
		else
		{
			return new OfflineCacheLoader(clazz,fields);
		}
	}

	/**
	 * Filled by the static block below. If any getField call fails, the exception is only printed
	 * and this stays null, so the three-argument constructor would pass null fields.
	 */
	static Field[] CoreBeanFields = null;

	/** The basic CacheKeyDefs for lookups based on name and id. */
	protected static CachedObjectKeyDef[] BaseKeyDefs = new CachedObjectKeyDef[]
	{
		CoreBeansIdKeyDef.COREIDKEYDEF,
		CoreBeansNameKeyDef.KEYDEF
	};

	static
	{
		try
		{
			// getField finds public fields only, so each of these must be public on CoreBean or
			// one of its supertypes. With these fields, index 2 is upperName.
			CoreBeanFields = new Field[]
			{
				CoreBean.class.getField("id"),
				CoreBean.class.getField("name"),
				CoreBean.class.getField("upperName"),
				CoreBean.class.getField("description"),
				CoreBean.class.getField("modifiedBy"),
				CoreBean.class.getField("lastModified"),
                CoreBean.class.getField("lockedBy"),
                CoreBean.class.getField("isLocked"),
                CoreBean.class.getField("version"),
                CoreBean.class.getField("owner"),
                CoreBean.class.getField("openForEditingBy"),
                CoreBean.class.getField("isOpenForEditing"),
                CoreBean.class.getField("objectTypeID")
			};
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Boolean lock = new Boolean(true);

	/** The table name that this cache will write to.
	 */
	protected final String tableName;

	/** The columns to which this cache will write.
	 */
	protected final DBColumn[] columns;

	/** Construct and register a new CoreBeansCache.
	 *  @param poolName	The name of this cache's pool.
	 */
	protected CoreBeansCache (String poolName,String tableName,DBColumn[] columns)
	{
		this(poolName,tableName,columns,CoreBean.class,CoreBeanFields);
	}

	/** Allow derived classes to override the loaded class and fields.
	 */
	protected CoreBeansCache (String poolName,String tableName,DBColumn[] columns,Class clazz,Field[] fields)
	{
		this(poolName,tableName,columns,clazz,fields,BaseKeyDefs);
	}

	/** Allow derived classes to override the kay defs, class and fields.
	 */
	protected CoreBeansCache (String poolName,String tableName,DBColumn[] columns,Class clazz,Field[] fields,CachedObjectKeyDef defs[])
	{
		// The loader is built from the arguments before tableName and columns are assigned, which
		// is why getCacheLoader takes them as parameters.
		super(poolName,tableName,getCacheLoader(clazz,fields,tableName,columns),defs);
		this.tableName = tableName;
		this.columns = columns;
	}

	/**
	 * Filters that are not FilterBeans go straight to the generic filtering.
	 */
	public ArrayList getFilteredCache(Object filter)
	{
		if (!(filter instanceof FilterBean)) return super.getFilteredCache(filter);

		FilterBean filterBean = (FilterBean)filter;

		//  A name only search...
		if (filterBean.isNameOnly())
		{
			return super.getObjects(filterBean.getNameEquals(),null);
		}

		//  Possible shortcut...
		String name = filterBean.getNameEquals();
		// When an exact name is given, the name index yields at most one candidate, and only that
		// list is checked against the full filter. If no bean has the name, an empty list is
		// filtered.
		if (name != null && name.length() > 0)
		{
			ArrayList limit = new ArrayList(1);
			// BaseKeyDefs[1] is the name key def, whose keys are upper-case names.
			Object obj = getObject(BaseKeyDefs[1],name.toUpperCase());
			if (obj != null)
			{
				limit.add(obj);
			}

			return super.getFilteredCache(limit,filter);
		}

		//  All other situations.
		return super.getFilteredCache(filter);
	}

	/**
	 * A bean matches only if every criterion passes. For modifiedBy, lockedBy and owner, null or
	 * "0" means no restriction. Any exception during matching counts as no match.
	 */
	public boolean canApplyFilter (Object obj,Object filter)
	{
		if (!(filter instanceof FilterBean)) return false;
		if (!(obj instanceof CoreBean)) return false;

		try
		{
			CoreBean bean = (CoreBean)obj;
			FilterBean filterBean = (FilterBean)filter;

			//  Get the bean name...
			String objName = bean.getName();

			//  Get the bean description...
			String objDesc = bean.getDescription();

			//  Perform the match...
			if (!CacheUtils.startsWith(objName,filterBean.getNamePrefix(),true)) return false;
			if (!CacheUtils.endsWith(objName,filterBean.getNameSuffix(),true)) return false;
			if (!CacheUtils.contains(objName,filterBean.getNameContains(),true)) return false;
			if (!CacheUtils.equals(objName,filterBean.getNameEquals(),true)) return false;

			if (!CacheUtils.startsWith(objDesc,filterBean.getDescPrefix(),true)) return false;
			if (!CacheUtils.endsWith(objDesc,filterBean.getDescSuffix(),true)) return false;
			if (!CacheUtils.contains(objDesc,filterBean.getDescContains(),true)) return false;
			if (!CacheUtils.equals(objDesc,filterBean.getDescEquals(),true)) return false;

			//  Do any modified by checks...
            String modifiedBy = filterBean.getModifiedBy();
			if (modifiedBy !=null && !modifiedBy.equals("0"))
			{
				if (!CacheUtils.equals(bean.getModifiedBy(),modifiedBy,true)) return false;
			}

			//  Do any locked by checks...
            String lockedBy = filterBean.getLockedBy();
            if (lockedBy != null && !lockedBy.equals("0"))
			{
			    if (!CacheUtils.equals(bean.getLockedBy(),lockedBy,true)) return false;
			}
			
			//	Only looking for locked beans
			if (filterBean.isLocked() && !bean.isLocked)
			{
				return false;
			}
			
			//  Do any owner checks...
            String owner = filterBean.getOwner();
            if (owner != null && !owner.equals("0"))
			{
			    if (!CacheUtils.equals(bean.getOwner(),owner,true)) return false;
			}

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Load an object into the cache.
	 *  @param key	The id or name of the object to load.
	 */
	protected Object loadObject(Object key)
	{
		// Integer keys go to the id lookup and String keys to the name lookup. Any other key type
		// loads nothing.
		if (key instanceof Integer) return getObjectById(((Integer)key).intValue());
		if (key instanceof String) return getObjectByName((String)key);
		return null;
	}

	/** Get an object by id.
	 */
	private Object getObjectById (int id)
	{

		//  Prepare the SQL and execute...
		try
		{
			// Assumes columns[0] is the id column. The id is bound as a string, and any failure is
			// reported as not found (null).
			String where = columns[0].name + " = " + "?";
			return getJDBCLoader().getObject(JDBCCacheLoader.getSql(tableName,columns,where),new Object[]{""+id});
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Get an object by name.
	 */
	private Object getObjectByName(String name)
	{
		try
		{
			// Name keys arrive upper-cased (see getBeanByName), so columns[2] must hold the
			// upper-case name.
			String where = columns[2].name + " = " + "?";
			return getJDBCLoader().getObject(JDBCCacheLoader.getSql(tableName,columns,where),new Object[]{name});
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Get all elements of this type. This is provided here in case derived
	  * classes implement caching with a different class. If the classes
	  * are the same, getUnfilteredCache is called instead.
	  * @param clazz	The class of element required.
	  */
	public ArrayList getUnfilteredCache (Class clazz)
	{
		//  Are we using our class...
		if (getCachedClass().getName().equals(clazz.getName()))
		{
			return super.getUnfilteredCache();
		}

		//  Else grab the elements from the cache.
		Iterator elements = getCacheIterator();
		ArrayList retval = new ArrayList();

		while (elements.hasNext())
		{
			CoreBean bean = (CoreBean)elements.next();
			// Copies, so callers never get the cached instance on this path.
			retval.add(getCoreBean(bean));
		}

		return retval;
	}

	/** Get the filtered elements of this type. This is provided here in case derived
	  * classes implement caching with a different class. If the classes
	  * are the same, getFilteredCache is called instead.
	  * @param clazz	The class of element required.
	  * @param filter The filtering criteria.
	  */
	public ArrayList getFilteredCache (Object filter,Class clazz)
	{
		//  Are we using our class...
		if (getCachedClass().getName().equals(clazz.getName()))
		{
			return super.getFilteredCache(filter);
		}

		//  Else grab the elements from the cache.
		ArrayList coll = super.getFilteredCache(filter);
		int size = coll.size();
		ArrayList retval = new ArrayList();
		for (int i = 0; i < size; i++)
		{
			retval.add(this.getCoreBean((CoreBean)coll.get(i)));
		}

		return retval;
	}

	/** Get the serializable beans.
	 *  @param cacheName The name of the cache to look up.
	 * 	@param filter	The filtering criteria to use (null for no filter).
	 *  @return An array of CoreBeans to return.
	 */
	public CoreBean[] getBeans (String cacheName,FilterBean filter)
	{
		//  Are we enabled?
		if (!CacheManager.isEnabled()) return null;

		//  Get the cache...
		GenericCache cache = CacheManager.lookupCache(poolName,cacheName);

		//  For offline mode, base it directly on the local components.
        if (ConfigurationManager.isOffline())
        {
            Object cacheObj = null;
            ArrayList coll = null;
            // Offline, beans come from this instance without consulting the registered cache. A
            // null collection falls through to the online path.
            if (filter == null || filter.isEmpty()) coll = getUnfilteredCache(CoreBean.class);
            else coll = getFilteredCache(filter,CoreBean.class);
            if (coll != null)
            {
                return (CoreBean[])coll.toArray(new CoreBean[coll.size()]);
            }
        }

		// The looked-up cache is only used to make sure it is loaded. The beans themselves are
		// read from this instance.
		if (cache == null) return null;

		//  Ensure that the cache has a content...
		if (!cache.isLoaded()) cache.loadCache();

		//  Get the collection from the cache...
		ArrayList coll = null;
		// Passing CoreBean.class gives copies only when the cached class is a CoreBean subclass.
		// Otherwise the array holds the cached objects.
		if (filter == null||filter.isEmpty()) coll = getUnfilteredCache(CoreBean.class);
		else coll = getFilteredCache(filter,CoreBean.class);
		if (coll != null)
		{
			return (CoreBean[])coll.toArray(new CoreBean[coll.size()]);
		}

		return new CoreBean[0];
	}

	/** Get the serializable bean for the given id.
	 *  @param id	The ID of the object to return.
	 *  @return The serializable bean.
	 */
	public CoreBean getCoreBeanById (int id)
	{
		// Returns null for an unknown id, otherwise a detached copy.
		return getCoreBean(getBeanById(id));
	}

	/** Get the serializable bean for the given name.
	 *  @param name	The name of the object to return.
	 *  @return The serializable bean.
	 */
	public CoreBean getCoreBeanByName (String name)
	{
		return getCoreBean(getBeanByName(name));
	}

	/** Get a serializable bean based on the object contents given.
	 */
	protected CoreBean getCoreBean (CoreBean bean)
	{
		//  Did we get one to work on?
		if (bean != null)
		{
			//  Create a new component and copy its properties....
			CoreBean retval = new CoreBean();
			// The result is always exactly a CoreBean, even when the cached bean is a subclass.
			bean.copyCoreData(retval);

			return retval;
		}

		//  Could not locate the component..
		return null;
	}

	/** Get the bean for a given ID.
	  * Returns null if no such object exists.
      * Attention: The operation returns a reference - the real
      * object in the cache. Be aware that changing data of
      * this object can result in problems.
      * @param id The id of the object.
      * @return The actual object reference.
      */
	public CoreBean getBeanById (int id)
	{
		getCache();
		// The key must be an Integer to satisfy CoreBeansIdKeyDef.isValidKey.
		return (CoreBean)getObject(BaseKeyDefs[0],new Integer(id));
	}

	/** Get the bean for a given ID for editing.
    * Throws a DataException if no such object exists.
    * Returns the real reference held in the cache.
    * Throws an exception if the object is locked or openForEditing
    * by another user, unless forceLock is set.
    * @param id The id of the object.
    * @return The actual object reference.
    * @see getBeanById
    */
   public CoreBean getBeanForEditing (int id, String userName, boolean forceLock) throws DataException, NotEditableException
   {
       CoreBean bean = (CoreBean)getObject(BaseKeyDefs[0],new Integer(id));
       if (bean == null)
       {
           throw new DataException("DB115",new Object[]{new Integer(id),this.getName()});
       }

       //generate the correct error messages, messages are slightly different depending on the condition that check failed in.
       if (bean.isLocked() && (!userName.equals(bean.getLockedBy())) && !forceLock)
       {    
    	   throw new NotEditableException("DB042",new Object[] {bean.getLockedBy()});
       }
       else if(bean.isOpenForEditing() && !userName.equals(bean.getOpenForEditingBy()) && !forceLock)
       {
    	   throw new NotEditableException("DB040",new Object[] {bean.getOpenForEditingBy()});
       }
       
       // This is the live cached object, so edits change the cache directly.
       return bean;
   }
   
   /** Get the bean for a given ID.
    * Throws a DataException if no such object exists.
    * Does not return the real reference, returns a clone.
    * @param id The id of the object.
    * @return A reference to the beans clone.
    * @see getBeanById
    */
  public CoreBean getBeanForBrowsing (int id) throws DataException
  {
      CoreBean bean = (CoreBean)getObject(BaseKeyDefs[0],new Integer(id));
      if (bean == null)
      {
          throw new DataException("DB115",new Object[]{new Integer(id),this.getName()});
      }

      // Browsers get a clone, so changes to it stay out of the cache.
      return (CoreBean)bean.clone();
  }
  
	/** Get the bean for a given text name. This is based on a case insensitive match.
	  * Returns null if no such object exists.
      * Attention: The operation returns a reference - the real
      * object in the cache. Be aware that changing data of
      * this object can result in problems.
      * @param name The name of the object.
      * @return The actual object reference.
      */
	public CoreBean getBeanByName(String name)
	{
		// name must be non-null. toUpperCase uses the default locale, so it must produce the same
		// form as the stored upper names.
		return (CoreBean)getObject(BaseKeyDefs[1],name.toUpperCase());
	}

	/** Add a bean to the cache, keyed by its id.
   * It depends on the addObject method of super.
   * @param member The bean to add.
   * @see GenericCache#addObject(Object, Object)
   */
   public void beanAdded (CoreBean member)
   {
       // Access check results held by every session are dropped so they are recomputed against the
       // changed cache.
       super.addObject(member,new Integer(member.getId()));

       // remove all references to access check results of all users from all sessions
       SessionManager.clearAccessHashes();
   }
   
   public void objectAdded(Class clazz, Object bean, Object key)
   {
       super.objectAdded(clazz, bean, key);
       SessionManager.clearAccessHashes();
   }

	/** Used to update the cache with other CoreBeans.
	 *  @param obj	The object to replace.
	 */
	public void beanUpdated(CoreBean obj)
	{
		// The name index is keyed by the upper name, so after a rename an in-place update would
		// leave the old key. Deleting and re-adding re-keys the bean, and access hashes are
		// cleared by both steps. A bean not yet cached is updated through updateObject.
		CoreBean oldBean = getBeanById(obj.getId());
		
		// check if upper name is same. We need this in rename scenarios.
		if(oldBean != null && !oldBean.getUpperName().equals(obj.getUpperName()))
		{
			this.beanDeleted(oldBean.getId());
			this.beanAdded(obj);
		}
		else
		{
			super.updateObject(obj,new Integer(obj.getId()));
		}
	}

	/** Inform the cache that an obj has been updated.
   * @param id The id of the updated obj.
   */
   public void beanUpdated(int id)
   {
       // Only the id is known here, so GenericCache decides how to refresh the entry.
       super.updateObject(new Integer(id));
   }

	/** Removes a bean from the cache.
	 *  @param id	The id to delete.
	 */
	public void beanDeleted(int id)
	{
		super.deleteObject(new Integer(id));

		// remove all references to access check results of all users from all sessions
	    SessionManager.clearAccessHashes();
	}
	
	public void objectRemoved(Class clazz, Object bean, Object key)
	{
	    super.objectRemoved(clazz, bean, key);
	    SessionManager.clearAccessHashes();
	}

	/** Method to set the editable flag of a given bean. This is so
	 *  that the cached version of the bean can indicate whether or
	 *  not it can be edited in the current session, which is what
	 *  we use to keep track of which beans have been locked for
	 *  editing.
	 */
	public void setEditable (int id,boolean flag)
	{
		// Changes the cached instance itself. An id that is not cached is ignored.
		CoreBean obj = getBeanById(id);
		if (obj != null) obj.setEditable(flag);
	}

	/** Given a collection of beans, get an array beans based on the
	 *  content of the beans.
	 */
	public ArrayList getBeans (ArrayList parent,Class parentClass,String idField)
		  {
		try
		{
			// Only public fields are found. A missing field yields an empty list.
			return getBeans(parent,parentClass.getField(idField));
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			return new ArrayList();
		}
		  }

	/** Given a collection, return a collection based on the field
	 *  given.
	 */
	public ArrayList getBeans (ArrayList collection,Field field)
	{
		//  Prepare the return structure.
		ArrayList retval = new ArrayList();

		//  First check parameters...
		if (collection == null || field == null) return retval;

		//  Iterate through the parent collection and create the return structure...
		for (int i = 0; i < collection.size(); i++)
		{
			// The field must be readable as an int. Ids with no cached bean are skipped. An access
			// error stops the loop and returns the partial result. The list holds live cached
			// references.
			try
			{
				//  Grab the id...
				int id = field.getInt(collection.get(i));

					//  Attempt to get the object...
					CoreBean obj = getBeanById(id);

					//  Did we get one to work on?
					if (obj != null)
					{
						//  Add it to the collection...
						retval.add(obj);
					}
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
				break;
			}
		}

		//  Return what we found...
		return retval;
	}

	/** Given a collection of beans, get an array beans based on the
	 *  content of the beans.
	 */
	public ArrayList getCoreBeansByField (ArrayList parent,Class parentClass,String idField)
		  {
		try
		{
			return getCoreBeans(parent,parentClass.getField(idField));
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			return new ArrayList();
		}
		  }

	/** Given a collection, return a collection based on the field
	 *  given.
	 */
	public ArrayList getCoreBeans (ArrayList collection,Field field)
	{
		//  Prepare the return structure.
		ArrayList retval = new ArrayList();

		//  First check parameters...
		if (collection == null || field == null) return retval;

		//  Iterate through the parent collection and create the return structure...
		for (int i = 0; i < collection.size(); i++)
		{
			// Same rules as getBeans(ArrayList, Field), but each result is a detached copy.
			try
			{
				//  Grab the id...
				int id = field.getInt(collection.get(i));

				//  Attempt to get the object...
				CoreBean obj = getCoreBeanById(id);

				//  Did we get one to work on?
				if (obj != null)
				{
					//  Add it to the collection...
					retval.add(obj);
				}
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
				break;
			}
		}

		//  Return what we found...
		return retval;
	}

	/** Given a collection of beans, get an array beans based on the
	 *  content of the beans.
	 */
	public ArrayList getCoreBeansByMethod (ArrayList parent,Class parentClass,String getIDMethodName)
		  {
		try
		{
			// The null parameter list selects a no-argument getter.
			return getCoreBeans(parent,parentClass.getMethod(getIDMethodName,null));
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			return new ArrayList();
		}
	}

	/** Given a collection, return a collection based on the method
	 *  given.
	 */
	public ArrayList getCoreBeans (ArrayList collection,Method method)
	{
		//  Prepare the return structure.
		ArrayList retval = new ArrayList();

		//  First check parameters...
		if (collection == null || method == null) return retval;

		//  Iterate through the parent collection and create the return structure...
		for (int i = 0; i < collection.size(); i++)
		{
			// The getter must return an Integer. A null element or null return skips only that
			// element, while invocation or access errors stop the loop with a partial result.
			try
			{
				//  Grab the id...
				int id = ((Integer)method.invoke(collection.get(i),null)).intValue();

				//  Attempt to get the object...
				CoreBean obj = getCoreBeanById(id);

				//  Did we get one to work on?
				if (obj != null)
				{
					//  Add it to the collection...
					retval.add(obj);
				}
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
				break;
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
				break;
			}
		}

		//  Return what we found...
		return retval;
	}

}
