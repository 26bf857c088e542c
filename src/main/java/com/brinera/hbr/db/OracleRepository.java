package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Generate and execute JDBC SQL Statements for an Oracle Relational Database.
 * 
 */
public class OracleRepository extends BaseRepository {

	/**
	 * Initialize class <code>OracleRepository</code> with the given parameters.
	 * 
	 * @param rName
	 *            the repository name
	 * @param rType
	 *            the repository type
	 * @param props
	 *            the parameters
	 */
	protected OracleRepository(String rName, int rType, Properties props) {
		super(rName, rType, props);
		logger.entering();
		/**
		 * Initialize Oracle-specific SQL type mappings.
		 */
		initTypes();
		logger.exiting();
	}

	/**
	 * Initialize Oracle-specific SQL type mappings.
	 */
	private void initTypes() {
		// This table is rebuilt for each instance. Keys are the repository type names that
		// getSQLType receives, such as "LONGVARCHAR". The constants are compile-time string
		// literals, so declaring them lower in the class does not leave them null here.
		jdbcToSQLTypeMap = new Hashtable();
		jdbcToSQLTypeMap.put("CHAR", CHAR_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("VARCHAR", VARCHAR_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("LONGVARCHAR", LONGVARCHAR_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("DECIMAL", DECIMAL_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("TINYINT", TINYINT_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("SMALLINT", SMALLINT_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("INTEGER", INTEGER_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("REAL", REAL_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("FLOAT", FLOAT_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("DOUBLE", DOUBLE_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("VARBINARY", VARBINARY_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("LONGVARBINARY", LONGVARBINARY_NATIVE_TYPE);
		jdbcToSQLTypeMap.put("TIMESTAMP", TIMESTAMP_NATIVE_TYPE);

	}

	/**
	 * Oracle terminating string.
	 */
	private static final String TERMINATING_STRING = "/";

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#getTerminatingString()
	 */
	public String getTerminatingString() {
		return TERMINATING_STRING;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#checkExistsStatement(String)
	 */
	public String checkExistsStatement(String tableName) {
		// No existence check is generated for Oracle, so callers get an empty statement.
		return "";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#dropTableStatement(String)
	 */
	public String dropTableStatement(String tableName) {
		// DDL runs inside an anonymous PL/SQL block, so the script needs the "/" line that
		// genDropTableStmt adds. The name sits inside a quoted literal and must contain no single
		// quote. For table T the result is BEGIN EXECUTE IMMEDIATE 'drop table T CASCADE
		// CONSTRAINTS'; END; and CASCADE CONSTRAINTS also drops constraints in other tables that
		// refer to T.
		StringBuffer buff = new StringBuffer();
		buff.append("BEGIN EXECUTE IMMEDIATE 'drop table ");
		buff.append(tableName);
		buff.append(" CASCADE CONSTRAINTS'; END;");

		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#createTableStatement(String, DBColumn[])
	 */
	public String createTableStatement(String tableName, DBColumn[] columns) {
		StringBuffer buff = new StringBuffer();
		// The statement has no terminator; genCreateTableStmt appends "/". For an INTEGER column
		// ID that is NOT NULL, plus a text column NAME of length 32 that allows null, this builds
		// CREATE TABLE T ( ID NUMBER(10,0) NOT NULL, NAME VARCHAR2(32) NULL ).
		buff.append("CREATE TABLE " + tableName + " ( ");
		for (int i = 0; i < columns.length; i++) {
			DBColumn column = columns[i];
			buff.append(column.name + " ");
			buff.append(getSQLType(column.type));
			// A length is added only for text types and VARBINARY (RAW) with a positive length.
			// DECIMAL and the integer types already carry precision in their mapped names.
			if ((TypeMap.isTextType(column.type) || "VARBINARY".equals(column.type))
					&& column.length > 0) {
				buff.append('(');
				buff.append(column.length);
				buff.append(')');
			}
			// Add default value if not null
			if (column.defaultValue != null) {
				buff.append(" DEFAULT ");
				// The sentinel "DEFAULT_TIMESTAMP" becomes systimestamp. Any other default is
				// copied as written, so a string default must bring its own quotes.
				if ("DEFAULT_TIMESTAMP".equals(column.defaultValue)) {
					buff.append(getCurrentTimestampString());
				} else {
					buff.append(column.defaultValue);
				}
			}
			if (column.allowNull) {
				buff.append(" NULL");
			} else {
				buff.append(" NOT NULL");
			}
			// Append a comma if not the last column.
			if (i < columns.length - 1) {
				buff.append(", ");
			}
		}
		buff.append(" ) ");

		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#createTableStatement(String, DBColumn[], Vector, Vector)
	 */
	public String createTableStatement(String tableName, DBColumn[] columns,
			Vector pkConstraints, Vector ukConstraints) {
		// The constraint vectors are not used here.
		return createTableStatement(tableName, columns);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#alterTableStatement(String, String)
	 */
	public String alterTableStatement(String tableName, String constraintName) {

		StringBuffer buff = new StringBuffer();
		// This returns only the prefix. The constraint body from primaryKeyStatement or
		// uniqueKeyStatement follows on the next line, for example "alter table T add constraint
		// pkT1" and then " primary key(A,B)".
		buff.append("alter table " + tableName + " add constraint "
				+ constraintName);
		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#primaryKeyStatement(String[])
	 */
	public String primaryKeyStatement(String[] columns) {

		StringBuffer buff = new StringBuffer();
		// Columns are joined with a bare comma. One column gives " primary key(A)" and an empty
		// array gives " primary key()".
		buff.append(" primary key(");
		for (int i = 0; i < columns.length; i++) {
			buff.append(columns[i]);
			if (i < columns.length - 1)
				buff.append(",");
		}
		buff.append(")");
		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#uniqueKeyStatement(String[])
	 */
	public String uniqueKeyStatement(String[] columns) {

		StringBuffer buff = new StringBuffer();
		buff.append(" unique(");
		for (int i = 0; i < columns.length; i++) {
			buff.append(columns[i]);
			if (i < columns.length - 1)
				buff.append(",");
		}
		buff.append(")");
		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#dropSequenceStatement(String)
	 */
	public String dropSequenceStatement(String tableName) {
		StringBuffer buff = new StringBuffer();
		// The sequence name must stay "seq_" plus the table name. createSequenceStatement and the
		// NEXTVAL and CURRVAL calls in createProcStatement use the same form.
		buff.append("BEGIN EXECUTE IMMEDIATE 'drop sequence seq_");
		buff.append(tableName);
		buff.append("'; END;");

		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#createSequenceStatement(String)
	 */
	public String createSequenceStatement(String tableName) {
		StringBuffer buff = new StringBuffer();
		// ORDER makes Oracle hand out numbers in request order, starting at 1 and counting up by
		// 1.
		buff.append("create sequence seq_" + tableName + " start with 1 "
				+ "increment by 1 order");

		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#createpkStmt(String, Vector)
	 */
	public String createpkStmt(String tableName, Vector pkConstraints) {

		StringBuffer buff = new StringBuffer();
		if (pkConstraints != null && pkConstraints.size() > 0) {
			Enumeration pkEnum = pkConstraints.elements();
			// Numbering restarts at 1 on every call, giving pkT1, pkT2 and so on for table T.
			// genConstraintsStmt uses the same names. Each Vector element must be a String[], or
			// the cast throws ClassCastException.
			int key = 1;
			while (pkEnum.hasMoreElements()) {
				String[] columnNames = (String[]) pkEnum.nextElement();
				buff.append(alterTableStatement(tableName, "pk" + tableName
						+ key++));
				buff.append(ConfigurationManager.lineSeparator);
				buff.append(primaryKeyStatement(columnNames));
			}
		}
		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#createpkStmt(String, Vector, boolean)
	 */
	public String createpkStmt(String tableName, Vector pkConstraints,
			boolean removeIfDup) {
		// removeIfDup is not used here.
		return this.createpkStmt(tableName, pkConstraints);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#createukStmt(String, Vector)
	 */
	public String createukStmt(String tableName, Vector ukConstraints) {

		StringBuffer buff = new StringBuffer();
		if (ukConstraints != null && ukConstraints.size() > 0) {
			Enumeration ukEnum = ukConstraints.elements();
			// Unique keys are numbered the same way as primary keys, as ukT1, ukT2 and so on, with
			// a counter of their own.
			int key = 1;
			while (ukEnum.hasMoreElements()) {
				String[] columnNames = (String[]) ukEnum.nextElement();
				buff.append(alterTableStatement(tableName, "uk" + tableName
						+ key++));
				buff.append(ConfigurationManager.lineSeparator);
				buff.append(uniqueKeyStatement(columnNames));
			}
		}
		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#createukStmt(String, Vector, boolean)
	 */
	public String createukStmt(String tableName, Vector ukConstraints,
			boolean removeIfDup) {
		// removeIfDup is not used here.
		return this.createukStmt(tableName, ukConstraints);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#dropProcStatement(String)
	 */
	public String dropProcStatement(String procName) {
		// No drop statement is generated.
		return "";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#createProcStatement(String, String, DBColumn[])
	 */
	public String createProcStatement(String procName, String tableName,
			DBColumn[] columns) {
		StringBuffer buff = new StringBuffer();
		buff
				.append("CREATE OR REPLACE PROCEDURE " + procName
						+ "( ");
		// columns must not be empty, because columns[0] is read when the SELECT is built. The
		// first column is the OUT parameter that returns the generated key. Precision is stripped
		// because PL/SQL formal parameters cannot carry a size, so NUMBER(10,0) becomes NUMBER.
		for (int i = 0; i < columns.length; i++) {
			DBColumn column = columns[i];
			buff.append("v_" + column.name + " ");
			if (i == 0) {
				buff.append(" OUT ");
			}
			buff.append(removePrecision(getSQLType(column.type)));
			// Append a comma if not the last column.
			if (i < columns.length - 1) {
				buff.append(", ");
			}
		}
		buff.append(" ) ");
		buff.append(" AS ");
		buff.append(" BEGIN ");
		buff.append(" INSERT INTO " + tableName + "(");
		for (int i = 0; i < columns.length; i++) {
			DBColumn column = columns[i];
			buff.append(column.name);
			// Append a comma if not the last column.
			if (i < columns.length - 1) {
				buff.append(", ");
			}
		}
		buff.append(")");
		buff.append(" VALUES(");
		for (int i = 0; i < columns.length; i++) {
			DBColumn column = columns[i];
			// The first column takes seq_T.NEXTVAL and never its own parameter. For P, T, ID and
			// NAME this gives INSERT INTO T(ID, NAME) VALUES(seq_T.NEXTVAL, v_NAME).
			if (i == 0) {
				buff.append("seq_" + tableName + ".NEXTVAL");
			} else {
				buff.append("v_" + column.name);
			}
			// Append a comma if not the last column.
			if (i < columns.length - 1) {
				buff.append(", ");
			}
		}
		buff.append(");");
		buff.append(" SELECT ");
		// CURRVAL returns the value this session just drew with NEXTVAL, so v_ID receives the key
		// that was inserted. The sequence must already exist.
		buff.append("seq_" + tableName + ".CURRVAL" + " into " + "v_"
				+ columns[0].name + " from dual;");
		buff.append(" END " + procName + ";");

		return buff.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#grantExecStatement(String)
	 */
	public String grantExecStatement(String procName) {
		// No grant statement is generated.
		return "";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genDropTableStmt(Writer, String)
	 */
	public void genDropTableStmt(Writer buffer, String tableName) {
		// Output is the block, then a "/" line, then a blank line. A write failure is logged as
		// CORE303 and not rethrown, so the script may end up partly written.
		StringBuffer sql = new StringBuffer();
		sql.append(this.dropTableStatement(tableName));
		sql.append(ConfigurationManager.lineSeparator);
		sql.append(getTerminatingString());
		sql.append(ConfigurationManager.lineSeparator);
		sql.append(ConfigurationManager.lineSeparator);
		try {
			buffer.write(sql.toString());
		} catch (IOException e) {
			logger.warning("CORE303", new String[] { e.getLocalizedMessage() });
			logger.logStackTrace(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genCreateTableStmt(Writer, String, DBColumn[], Vector, Vector)
	 */
	public void genCreateTableStmt(Writer buffer, String tableName, DBColumn[] dbCols, Vector pkConstraints, Vector ukConstraints) {
		// Simply redirect to simplified method; the constraint vectors are not used here.
		genCreateTableStmt(buffer, tableName, dbCols);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genCreateTableStmt(Writer, String, DBColumn[])
	 */
	public void genCreateTableStmt(Writer buffer, String tableName,
			DBColumn[] dbCols) {
		StringBuffer sql = new StringBuffer();
		sql.append(formatSQL(this.createTableStatement(tableName, dbCols)));
		sql.append(getTerminatingString());
		sql.append(ConfigurationManager.lineSeparator);
		try {
			buffer.write(sql.toString());
		} catch (IOException e) {
			logger.warning("CORE303", new String[] { e.getLocalizedMessage() });
			logger.logStackTrace(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genDropSeqStmt(Writer, String)
	 */
	public void genDropSeqStmt(Writer buffer, String tableName) {
		StringBuffer sql = new StringBuffer();
		sql.append(this.dropSequenceStatement(tableName));
		sql.append(ConfigurationManager.lineSeparator);
		sql.append(getTerminatingString());
		sql.append(ConfigurationManager.lineSeparator);
		sql.append(ConfigurationManager.lineSeparator);
		try {
			buffer.write(sql.toString());
		} catch (IOException e) {
			logger.warning("CORE303", new String[] { e.getLocalizedMessage() });
			logger.logStackTrace(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genCreateSeqStmt(Writer, String)
	 */
	public void genCreateSeqStmt(Writer buffer, String tableName) {

		StringBuffer sql = new StringBuffer();
		sql.append(this.createSequenceStatement(tableName));
		sql.append(ConfigurationManager.lineSeparator);
		sql.append(getTerminatingString());
		sql.append(ConfigurationManager.lineSeparator);
		try {
			buffer.write(sql.toString());
		} catch (Exception e) {
			logger.warning("CORE303", new String[] { e.getLocalizedMessage() });
			logger.logStackTrace(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genConstraintsStmt(Writer, String, Vector, Vector)
	 */
	public void genConstraintsStmt(Writer buffer, String tableName,
			Vector pkConstraints, Vector ukConstraints) {
		StringBuffer sql = new StringBuffer();
		// Each constraint becomes a separate ALTER statement with its own "/" line, and blank
		// lines separate the groups. With one primary key and one unique key on T, the names are
		// pkT1 and ukT1.
		sql.append(ConfigurationManager.lineSeparator);
		if (pkConstraints != null && pkConstraints.size() > 0) {
			Enumeration pkEnum = pkConstraints.elements();
			int key = 1;
			while (pkEnum.hasMoreElements()) {
				String[] columnNames = (String[]) pkEnum.nextElement();
				sql.append(alterTableStatement(tableName, "pk" + tableName
						+ key++));
				sql.append(ConfigurationManager.lineSeparator);
				sql.append(primaryKeyStatement(columnNames));
				sql.append(ConfigurationManager.lineSeparator);
				sql.append(getTerminatingString());
				sql.append(ConfigurationManager.lineSeparator);
			}
		}
		sql.append(ConfigurationManager.lineSeparator);
		if (ukConstraints != null && ukConstraints.size() > 0) {
			Enumeration ukEnum = ukConstraints.elements();
			int key = 1;
			while (ukEnum.hasMoreElements()) {
				String[] columnNames = (String[]) ukEnum.nextElement();
				sql.append(alterTableStatement(tableName, "uk" + tableName
						+ key++));
				sql.append(ConfigurationManager.lineSeparator);
				sql.append(uniqueKeyStatement(columnNames));
				sql.append(ConfigurationManager.lineSeparator);
				sql.append(getTerminatingString());
				sql.append(ConfigurationManager.lineSeparator);
			}
		}
		sql.append(ConfigurationManager.lineSeparator);
		try {
			buffer.write(sql.toString());
		} catch (IOException e) {
			logger.warning("CORE303", new String[] { e.getLocalizedMessage() });
			logger.logStackTrace(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genDropStoredProcStmt(Writer, String)
	 */
	public void genDropStoredProcStmt(Writer buffer, String procName) {
		// Nothing is written.
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genStoredProcStmt(Writer, String, String, DBColumn[])
	 */
	public void genStoredProcStmt(Writer buffer, String procName,
			String tableName, DBColumn[] columns) {
		StringBuffer sql = new StringBuffer();
		sql.append(this.createProcStatement(procName, tableName, columns));
		sql.append(ConfigurationManager.lineSeparator);
		sql.append(getTerminatingString());
		sql.append(ConfigurationManager.lineSeparator);
		sql.append(ConfigurationManager.lineSeparator);
		try {
			// formatStoredProc is applied to the whole text, including the "/" terminator.
			buffer.write(formatStoredProc(sql.toString()));
		} catch (IOException e) {
			logger.warning("CORE303", new String[] { e.getLocalizedMessage() });
			logger.logStackTrace(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#genGrantExecStmt(Writer, String)
	 */
	public void genGrantExecStmt(Writer buffer, String procName) {
		// Nothing is written.
	}

	/**
	 * Remove precision from string-type data types.
	 * 
	 * @param type
	 *            the data type
	 * @return the type with the precision removed
	 */
	private String removePrecision(String type) {
		StringBuffer buff = new StringBuffer();
		int pStart = 0;
		// The type is cut at the first '(', so "DECIMAL(15,5)" becomes "DECIMAL". A type with no
		// '(' is returned unchanged.
		if ((pStart = type.indexOf('(')) != -1) {
			buff.append(type.substring(0, pStart));
			return buff.toString();
		}

		return type;
	}

	/**
	 * Converts java.sql.Timestamp value to Oracle Date String. Format: 'YYYY/MM/DD', {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#convertDateToString(Timestamp)
	 */
	public String convertDateToString(Timestamp tstamp) {
		// A null tstamp throws NullPointerException. Util.getDateStamp must produce text that
		// matches the mask 'YYYY/MM/DD'.
		Date toDate = new Date(tstamp.getTime());
		return "TO_DATE('" + Util.getDateStamp(toDate) + "','YYYY/MM/DD')";

	}

	/**
	 * Convert Timestamp data to an Date and String for insertion into a date/time column.
	 * 
	 * @param tstamp
	 *            the time
	 * @return the converted Date and String
	 */
	public String convertTimeToString(Timestamp tstamp) {
		Date toDate = new Date(tstamp.getTime());
		// Util.getTimeStamp must match this 24-hour mask, which holds whole seconds only.
		return "TO_DATE('" + Util.getTimeStamp(toDate)
				+ "','YYYY/MM/DD HH24:MI:SS')";

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#getCurrentTimestampString()
	 */
	public String getCurrentTimestampString() {
		// systimestamp uses the database server's clock and time zone. getCurrentTimestamp uses
		// localtimestamp, which is in the session time zone.
		return "systimestamp";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#getCurrentTimestamp(Connection)
	 */
	public Timestamp getCurrentTimestamp(Connection conn) throws SQLException {
		return super.getTimestamp(conn, "select "
				+ "localtimestamp from dual");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinera.hbr.db.Repository#supportsProcedure()
	 */
	public boolean supportsProcedure() {
		return true;
	}
	
	private static final String CHAR_NATIVE_TYPE = "CHAR";
		
	private static final String VARCHAR_NATIVE_TYPE = "VARCHAR2";

	private static final String LONGVARCHAR_NATIVE_TYPE = "LONG";

	/**
	 * DECIMAL(15,5) keeps 10 integer digits and 5 fractional ones. NUMBER(18,3) for FLOAT keeps 15
	 * and 3.
	 */
	private static final String DECIMAL_NATIVE_TYPE = "DECIMAL(15,5)";

	private static final String TINYINT_NATIVE_TYPE = "NUMBER(3,0)";

	private static final String SMALLINT_NATIVE_TYPE = "NUMBER(5,0)";

	private static final String INTEGER_NATIVE_TYPE = "NUMBER(10,0)";

	private static final String REAL_NATIVE_TYPE = "REAL";

	private static final String FLOAT_NATIVE_TYPE =  "NUMBER(18,3)";

	private static final String DOUBLE_NATIVE_TYPE ="DOUBLE PRECISION";
	
	private static final String VARBINARY_NATIVE_TYPE = "RAW";
	
	private static final String LONGVARBINARY_NATIVE_TYPE = "BLOB";

	private static final String TIMESTAMP_NATIVE_TYPE = "timestamp";
	
    /**
	 * Class name for logging use.
	 */
	private static final String CLASS_NAME = OracleRepository.class.getName();

	/**
	 * Logger used for this class' methods.
	 */
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

}
