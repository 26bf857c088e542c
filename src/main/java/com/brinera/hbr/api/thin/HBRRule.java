package com.brinera.hbr.api.thin;

import java.io.Serializable;

/**
 * The HBRRule class is a Java Bean that contains all of the
 * pertinent properties of a business rule.  The type parameter
 * is a symbolic constant for the type of business rule.
 * Presently supported types are:
 * TYPE_GRAPHICAL - The graphical business rule.
 * TYPE_ECSL - The ECSL business rule.
 * TYPE_SEQUENCE - The sequence representation of the graphical business rule.
 */
public class HBRRule implements Serializable
{
	/**  Rule name */
	private String m_name;
	
	/** Rule description */
	private String m_desc;
	
	/** Rule type (see constants) */
	private int m_type;
	
	/** Associated Essbase application */
	private String m_application;
	
	/** Associated Essbase database within the application */
	private String m_database;
	
	/* Integer constants that represent the different rule types */
	/** Graphical rule type constant */
	   public static final int TYPE_GRAPHICAL = 0;
	
	/** ECSL rule type constant */
	   public static final int TYPE_ECSL = 1;
	   
	/** Sequence rule type constant */
	   public static final int TYPE_SEQUENCE = 2;
	   
	   
	
	/**
	 * Returns the name of this business rule.
	 *
	 * @return The name of this business rule
	 */
	public String getName() {
		
		// Null until setName is called; no constructor sets any field.
		return m_name;
		
	}
	
	/**
	 * Sets the name of this business rule.
	 *
	 * @param name the new name of this business rule.
	 */
	 public void setName(String name) {
	 	
	 	m_name = name;
	 	
	 }
	 
	 /**
	  * Returns the description of the business rule.
	  *
	  * @return The description of the business rule.  May be null
	  * if no description is set.
	  */
	 public String getDescription() {
	 	
	 	return m_desc;
	 	
	 }
	 
	 /**
	  * Sets the description of the business rule.
	  *
	  * @param desc The description to be set for the business rule.
	  */
	 public void setDescription(String desc) {
	 	
	 	m_desc = desc;
	 	
	 }
	 
	 /**
	  * Returns the integer constant of the business rule type.
	  *
	  * @return The type of the business rule (see class description
	  * for value meanings)
	  */
	 public int getType() {

		// Defaults to 0, which is TYPE_GRAPHICAL, when setType was never called.
		return m_type;
		
	 }
	 /**
	  * Sets the type of the business rule.
	  */
	 public void setType(int type)  {
	 
	 	// The value is not checked against the TYPE_ constants; any int is stored.
	 	m_type = type;
	 	
	 }
	 
	 /**
	  * Returns the Essbase application in which this sequence
	  * exists.
	  * @return The Essbase application, or null if not set
	  */
	 public String getApplication() {
	 	
	 	return m_application;
	 	
	 }
	 
	 /**
	  * Sets the Essbase application for which this sequence
	  * is executed.
	  * @param application The essbase application.
	  */
	 public void setApplication(String application) {
		 // Stored as given, null included; no validation is done.
		 m_application = application;
	 }
		 
		 /**
		  * Sets the Essbase database for which this sequence
		  * is executed.
		  * @param database The essbase database.
		  */
	public void setDatabase(String database) {
		// Stored as given; getDatabase returns null until this is called.
		m_database = database;
	}
	 
	/**
	  * Returns the Essbase database in which this sequence
	  * exists.
	  * @return The Essbase database, or null if not set
	  */
	 public String getDatabase() {
	 	
	 	return m_database;
	 	
	 }
	 
	 /**
	  * Overrides toString() to return the name of this business rule.
	  */
	 public String toString() {
	 	
	 	// Returns null when no name has been set; string concatenation then shows "null".
	 	return m_name;
	 	
	 }

}
