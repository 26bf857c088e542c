/*
 * Represents one row of the HBRSequences table as a repository object that keeps its data in an
 * OSequenceBean. Its column and update-column lists are built at class load by concatenating the
 * inherited ODBRepositoryObject lists with empty local extras, so today they hold only the
 * inherited entries. The constructor marks the bean non-editable and stamps it with the Sequences
 * object type. Reading a row is left entirely to the superclass, which receives the same bean
 * reference.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.ver40.beans.OSequenceBean;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ODBSequence extends ODBRepositoryObject {

	public static final String tableName = "HBRSequences";

	public static final String	procName = "AddSequence";
	
	/**
	 * These extras are empty, so Columns and UpdateColumns equal the inherited lists. Entries
	 * added here are appended after the inherited ones.
	 */
	private static final DBColumn[] RepoColumns = new DBColumn[0];
	private static final String[] RepoUpdateColumns = new String[0];

	public static final DBColumn Columns[] = new DBColumn[ODBRepositoryObject.Columns.length +
																												RepoColumns.length];
	public static final String UpdateColumns[] = new String[ODBRepositoryObject.UpdateColumns.length +
																												  RepoUpdateColumns.length];
	static {
		// Inherited columns are copied first and extras after them. A positional read therefore
		// reaches local columns only after every inherited column.
		System.arraycopy(ODBRepositoryObject.Columns, 0, Columns, 0, ODBRepositoryObject.Columns.length);
		System.arraycopy(RepoColumns, 0, Columns, ODBRepositoryObject.Columns.length, RepoColumns.length);
		System.arraycopy(ODBRepositoryObject.UpdateColumns, 0, UpdateColumns, 0, ODBRepositoryObject.UpdateColumns.length);
		System.arraycopy(RepoUpdateColumns, 0, UpdateColumns, ODBRepositoryObject.UpdateColumns.length, RepoUpdateColumns.length);
	}

	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();
	static {
		// Rows are keyed by ID, and Name must also be unique.
		primaryKeys.addElement(new String[] { "ID" });
		uniqueKeys.addElement(new String[] { "Name" });
	}

	private static final String CLASS_NAME = ODBSequence.class.getName();
	private static final HBRLogger logger  = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * Holds the same reference handed to the superclass constructor, so getSeqBean returns that
	 * one object.
	 */
	protected OSequenceBean seqBean;

	protected ODBSequence(String poolName, OSequenceBean seqBean) throws ConfigurationException {
		super(poolName, seqBean);
		this.seqBean = seqBean;
		// Every instance is forced to non-editable and the Sequences type, whatever the passed
		// bean held before.
		this.seqBean.setEditable(false);
		this.seqBean.setObjectType(RepoObjTypes.Sequences.getID());
	}
	
	public ODBSequence(String poolName) throws ConfigurationException {
		this(poolName, new OSequenceBean());
	}

	public OSequenceBean getSeqBean() {
		return seqBean;
	}

	/**
	 * Delegates to the superclass and returns its result. No sequence-specific columns are read,
	 * since RepoColumns is empty.
	 */
	protected int readDB(ResultSet rst, int first) throws SQLException, IOException {
		return super.readDB(rst, first);
	}
	
	/**
	 * Appends a newline to the inherited text.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append(super.toString()).append("\n");
		return ret.toString();
	}
}
