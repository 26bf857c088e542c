package com.brinera.hbr.db;

import java.io.Writer;

/***** SqlGen Returns the DB specific table creation or drop table SQL to be executed in the DB *****/
public interface SqlGen {
	/**
	 * Implemented by each table class listed in SQLGenerator.classes. Every gen method writes that
	 * table's statements to the Writer it is given.
	 */
	public abstract void setPoolName(String aname);

	public abstract void genDropTableStmt(Writer dropTableWriter);

	public abstract void genIndexStmt(Writer indexWriter);

	public abstract void genCreateTableStmt(Writer tableWriter);

	public abstract void genConstraintsStmt(Writer constraintWriter);

	public abstract void genDropSeqStmt(Writer seqWriter);

	public abstract void genStoredProcStmt(Writer spWriter);

	public abstract void genDropStoredProcStmt(Writer spWriter);

	public abstract void genCreateSeqStmt(Writer seqWriter);

	public abstract void genGrantExecStmt(Writer seqWriter);

}
