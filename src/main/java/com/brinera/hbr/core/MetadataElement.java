/*
 * Holds one node of a metadata tree: its parent link and cached parent name, id, level, a property
 * table, an ordered list of property names, alias table names and a per-type cache of child
 * arrays. getChild finds a child by type and name, reading the cache first and otherwise asking
 * getChildren. writeToFile and readFromFile share one binary record layout, so they must change
 * together field for field. The parent object, the display name and the child cache are not part
 * of that record.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.common.HBRLogger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Base class for the metadata elements of multidimensional databases.
 */
public class MetadataElement {
	
	private MetadataElement parent;
	private String name;
	private String displayName;
	/**
	 * Copied from the parent's name only when the parent is set, so renaming the parent later
	 * leaves this value stale until setParent is called again.
	 */
	private String parentName;
	private int id;
	/**
	 * -1 marks a level that was never set.
	 */
	private int level = -1;
	
	/**
	 * Keyed by child type. getChild casts what it finds to MetadataElement[], so any other kind of
	 * value stored under a type name makes that lookup throw ClassCastException.
	 */
	private Hashtable elementsRetrieved = new Hashtable();

	private Hashtable properties;
	private String[] propNames = null;
	private boolean caseSensitive = false;
	
	private ArrayList aliasTables;
	
	private static final HBRLogger logger = HBRLogger.getLogger(MetadataElement.class.getName());

	public MetadataElement(MetadataElement parent, String name) {

		this.parent = parent;
		this.name = name;
		this.parentName = (parent == null? "": parent.getName());
		properties = new Hashtable();
	}

	/**
	 * The table is kept by reference, not copied, so the caller's later changes show here. If null
	 * is passed, getProperty and setProperty throw NullPointerException.
	 */
	public MetadataElement(MetadataElement parent, String name, Hashtable properties) {

		this.parent = parent;
		this.name = name;
		this.properties = properties;
		this.parentName = (parent == null? "": parent.getName());
	}

	public MetadataElement getParent() {
		return parent;
	}

	public void setParent(MetadataElement parent) {
		this.parent = parent;
		this.parentName = (parent == null? "": parent.getName());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String dispName) {
		this.displayName = dispName;
	}	

	public String getParentName() {
		return parentName;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public Object getProperty(Object name) {
		return properties.get(name);
	}

	public void setProperty(Object name, Object value) {
		properties.put(name, value);
	}

	public String[] getPropertyNames() {
		return propNames;
	}

	public void setPropertyNames(String[] names) {
		propNames = names;
	}

	/**
	 * Rebuilds the array on each call and appends only when the name is absent, keeping the
	 * existing order: with ["A","B"], adding "B" changes nothing and adding "C" gives
	 * ["A","B","C"].
	 */
	public void addPropertyName(String name) {
		ArrayList props = (propNames == null ? new ArrayList() : new ArrayList(Arrays.asList(propNames)));
		if(!props.contains(name)) {
			props.add(name);
		}
		
		propNames = (String[])props.toArray(new String[0]);
	}
	
	public int getLevel(){
		return level;
	}
	
	public void setLevel( int level ){
		this.level = level;
	}
	
	public void setElementsRetrieved(String key, Object value) {
		elementsRetrieved.put(key, value);
	}
	
	public Object getElementsRetrieved(String key) {
		return elementsRetrieved.get(key);
	}

	/**
	 * Always returns exactly chunk slots, filled from position start, and slots past the last
	 * child stay null. With 5 children, start 3 and chunk 4, the result is [c3, c4, null, null].
	 */
	public MetadataElement[] getChildren(String filter, int start, int chunk) {
		MetadataElement[] allChildren = getChildren(filter);
		MetadataElement[] children = new MetadataElement[chunk];
		
		for(int i = 0, j = start; allChildren != null && i < chunk && j < allChildren.length; ++i, ++j) {
			
			children[i] = allChildren[j];
		}

		return children;
	}

	/**
	 * Returns null here, so lookups find nothing unless this method is overridden or the cache
	 * holds an array for the type.
	 */
	public MetadataElement[] getChildren(String filter) {
		return null;
	}

	public MetadataElement getChild(String type, String name) {
		logger.entering();
		
		MetadataElement child = null;
		// A result from getChildren is not stored back into the cache, so each cache miss calls it
		// again.
		MetadataElement[] children = (MetadataElement[]) getElementsRetrieved(type);
		
		if(children == null) {
			children = getChildren(type);
		}

		if(children != null) {
			if(nameIsCaseSensitive()) {
				// The scan stops at the first match, so among duplicate names the earliest child
				// wins.
				for(int i = 0; i < children.length && child == null; ++i) {
					if(children[i].getName().equals(name)) {
						child = children[i];
					}
				}
			} else {
				for(int i = 0; i < children.length && child == null; ++i) {
					if(children[i].getName().equalsIgnoreCase(name)) {
						child = children[i];
					}
				}
			}
		}

		logger.exiting();

		return child;
	}

	public String[] getChildrenTypes() {
		return null;
	}

	public boolean nameIsCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean isCaseSensitive) {
		this.caseSensitive = isCaseSensitive;
	}

	public String toString() {
		return getName();
	}

	public ArrayList getAliasTables() {
		return aliasTables;
	}

	public void setAliasTables(ArrayList tables) {
		aliasTables = tables;
	}
	
	/**
	 * Writes the parent name and name as UTF strings, then id and level as ints, then the case
	 * flag. Three sections follow, each led by an int count: property names, alias tables written
	 * through toString, and property entries. A null collection is written as count 0.
	 */
	public void writeToFile(RandomAccessFile file) throws IOException {
		file.writeUTF(parentName);
		file.writeUTF(name);
		file.writeInt(id);
		file.writeInt(level);
		file.writeBoolean(caseSensitive);
		
		if(propNames == null) {
			file.writeInt(0);
		} else {
			
			file.writeInt(propNames.length);
			
			for(int i = 0; i < propNames.length; ++i) {
				file.writeUTF(propNames[i]);
			}
		}
		
		if(aliasTables == null) {
			file.writeInt(0);
			
		} else {
			file.writeInt(aliasTables.size());
			
			for(int i = 0; i < aliasTables.size(); ++i) {
				file.writeUTF(aliasTables.get(i).toString());
			}
		}
		
		if(properties == null) {
			file.writeInt(0);
			
		} else {
			file.writeInt(properties.size());
			
			Enumeration keys = properties.keys();
			
			while(keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = properties.get(key);
			
				// The class name is stored so that readFromFile can rebuild the object; for
				// example, an Integer key 5 is written as "java.lang.Integer" followed by "5".
				file.writeUTF(key.getClass().getName());
				file.writeUTF(key.toString());
			
				if(value == null) {
					file.writeUTF("");
					file.writeUTF("");
				} else {
					file.writeUTF(value.getClass().getName());
					file.writeUTF(value.toString());
				}
			}
		}
	}
	
	/**
	 * Reads in the same order that writeToFile writes. A section with count 0 leaves the current
	 * field as it was instead of clearing it.
	 */
	public void readFromFile(RandomAccessFile file) throws IOException {
		parentName = file.readUTF();
		name = file.readUTF();
		id = file.readInt();
		level = file.readInt();
		caseSensitive = file.readBoolean();

		int propLen = file.readInt();
		
		if(propLen != 0) {
			propNames = new String[propLen];

			for(int i = 0; i < propLen; ++i) {
				propNames[i] = file.readUTF();
			}
		}

		propLen = file.readInt();
		
		if(propLen != 0) {
			aliasTables = new ArrayList(propLen);

			for(int i = 0; i < propLen; ++i) {
				aliasTables.add(file.readUTF());
			}
		}

		propLen = file.readInt();
		
		if(propLen != 0) {
		
			// A nonzero count replaces the whole table, which drops any properties set before the
			// read.
			properties = new Hashtable();
			
			for(int i = 0; i < propLen; ++i) {
				String keyClassName = file.readUTF();
				String keyString = file.readUTF();
				String valueClassName = file.readUTF();
				String valueString = file.readUTF();
				Object key = null;
				Object value = null;
				
				// Rebuilds each object through a public constructor that takes one String. A
				// failure is logged at info level and that entry is skipped. All four strings are
				// read before this point, so the stream stays aligned for the next entry.
				try {
		
					Class keyClass = Class.forName(keyClassName);
					Constructor keyConstructor = keyClass.getConstructor(new Class[] {String.class});
	
					key = keyConstructor.newInstance(new Object[] {keyString});

					if(valueClassName.length() == 0) {
						properties.put(key, null);
					} else {
						Class valueClass = Class.forName(valueClassName);
						Constructor valueConstructor = valueClass.getConstructor(new Class[] {String.class});
    		
    					value = valueConstructor.newInstance(new Object[] {valueString});
						properties.put(key, value);
					}
				} catch(Exception ex) {
					logger.info(ex.toString());
				}
			}
		}
	}
}
