/*
 * Maps one row of the Location table: a location ID, a location name and ten level strings, with
 * column metadata, key lists and an add-procedure name held in static fields. The Columns array
 * lists LocationID, Location and Level1 to Level10 in the order readDB takes them from a result
 * set. UpdateColumns leaves out LocationID and matches the order in which updateDB binds
 * parameters. Both constructors leave every level slot non-null by padding with empty strings,
 * whereas readDB replaces the array with whatever the row holds, nulls included.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

public class ODBLocation extends DBTable {
	public static final String tableName = "Location";
	public static final String procName = "AddLocation";

	public static final String LocationIDColumn = "LocationID";
	public static final String LocationColumn = "Location";
	public static final String Level1Column = "Level1";
	public static final String Level2Column = "Level2";
	public static final String Level3Column = "Level3";
	public static final String Level4Column = "Level4";
	public static final String Level5Column = "Level5";
	public static final String Level6Column = "Level6";
	public static final String Level7Column = "Level7";
	public static final String Level8Column = "Level8";
	public static final String Level9Column = "Level9";
	public static final String Level10Column = "Level10";

	private static final String CLASS_NAME = ODBLocation.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * The order of entries must match readDB: LocationID first, then Location, then the ten
	 * levels, so that a select over these columns lines up with the positional reads.
	 */
	public static final DBColumn[] Columns = { 
		new DBColumn(LocationIDColumn,	"INTEGER",false, true),
		new DBColumn(LocationColumn,	"VARCHAR",	255, false),
		new DBColumn(Level1Column,		"VARCHAR",  255, true),
		new DBColumn(Level2Column,		"VARCHAR",  255, true),
		new DBColumn(Level3Column,		"VARCHAR",  255, true),
		new DBColumn(Level4Column,		"VARCHAR",  255, true),
		new DBColumn(Level5Column,		"VARCHAR",  255, true),
		new DBColumn(Level6Column,		"VARCHAR",  255, true),
		new DBColumn(Level7Column,		"VARCHAR",  255, true),
		new DBColumn(Level8Column,		"VARCHAR",  255, true),
		new DBColumn(Level9Column,		"VARCHAR",  255, true),
		new DBColumn(Level10Column,		"VARCHAR",  255, true)
	};

	/**
	 * Same as Columns but without LocationID, in the order updateDB binds parameters, so the first
	 * bound parameter is Location.
	 */
	public static final DBColumn[] UpdateColumns = { 
		new DBColumn(LocationColumn,	"VARCHAR", 255, false),
		new DBColumn(Level1Column,	"VARCHAR", 255, true),
		new DBColumn(Level2Column,	"VARCHAR", 255, true),
		new DBColumn(Level3Column,	"VARCHAR", 255, true),
		new DBColumn(Level4Column,	"VARCHAR", 255, true),
		new DBColumn(Level5Column,	"VARCHAR", 255, true),
		new DBColumn(Level6Column,	"VARCHAR", 255, true),
		new DBColumn(Level7Column,	"VARCHAR", 255, true),
		new DBColumn(Level8Column,	"VARCHAR", 255, true),
		new DBColumn(Level9Column,	"VARCHAR", 255, true),
		new DBColumn(Level10Column,	"VARCHAR", 255, true)
	};

	public static Vector primaryKeys = new Vector();

	static { primaryKeys.addElement( new String[]{LocationIDColumn} ); }
	/**
	 * The only unique key is a single composite entry made of LocationID and Location together.
	 */
	public static Vector uniqueKeys = new Vector();

	static { uniqueKeys.addElement( new String[]{LocationIDColumn, LocationColumn} ); }

	// A location table should have this many levels
	private int numLevels = 10;

	private int locationID;
	private String location;
	/**
	 * Sized from numLevels, which works only because numLevels is declared and initialized above
	 * this field; if numLevels moved below it, this would be a zero-length array.
	 */
	private String[] locations = new String[numLevels]; 		 

	public ODBLocation(String poolName, String location, String[] locations)
	throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
		this.location = location;
		// Copies the caller's levels, so later changes to their array don't reach this object; the
		// source must be non-null and hold at most numLevels entries, or arraycopy throws.
		System.arraycopy(locations, 0, this.locations, 0, locations.length);

		// Pads the unused tail with empty strings: for example, three given levels leave indexes 3
		// to 9 as empty strings.
		if (locations.length < numLevels)
			Arrays.fill(this.locations, locations.length, numLevels, new String(""));
	}

	public ODBLocation(String poolName)
	throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
		// Every level starts as an empty string, so toString and updateDB see empty strings rather
		// than nulls until a row is read.
		Arrays.fill(this.locations, new String(""));
	}

	public int getLocationID() {
		return locationID;
	}

	public String getLocation() {
		return location;
	}

	public String[] getLocations() {
		// Returns the internal array itself, so changes a caller makes to it alter what updateDB
		// later binds.
		return locations;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	protected void readDB(ResultSet rs, int index)
			throws SQLException {
				// Reads LocationID, then Location, then the ten levels from consecutive positions;
				// starting at index 1, the levels come from positions 3 to 12.
				locationID = rs.getInt(index++);
				location = rs.getString(index++);

				// A fresh array replaces the padded one, so a null column value stays null here.
				locations = new String[numLevels];
				for (int lev = 0; lev < numLevels; lev++) {
					locations[lev] = rs.getString(index++);
				}
			}

	protected void updateDB(PreparedStatement ps, int index)
	throws SQLException {
		// LocationID is not bound; parameters start with Location

		ps.setString(index++, location);
		// When locations is non-null, all ten levels are bound after Location, giving eleven
		// parameters starting at index.
		if (locations != null) {
			for (int lev = 0; lev < numLevels; lev++) {
				ps.setString(index++, locations[lev]);
			}
		}
		ps.executeUpdate();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Location = " + location + ",");
		sb.append("Locations = ");
		for (int lev = 0; lev < numLevels; lev++) {
				sb.append(locations[lev] + ",");
		}
		return sb.toString();
	}
}
