package com.brinera.hbr.db;

/**
 * Sql provides a helper class with helper functions and some SQL keyword constants.
 * 
 */
public class Sql {

	// Various SQL values...
	public static final String select = "select ";
	public static final String insert = "insert into ";
	public static final String update = "update ";
	/**
	 * delete has no trailing space, unlike the other keywords. from starts with a space, so delete
	 * followed by from reads "delete from ".
	 */
	public static final String delete = "delete";
	public static final String create = "create ";
	/**
	 * Operators and clause words carry their own surrounding spaces, so pieces can be concatenated
	 * without extra spacing.
	 */
	public static final String from = " from ";
	public static final String where = " where ";
	public static final String set = " set ";
	public static final String orderBy = " order by ";
	public static final String and = " and ";
	public static final String or = " or ";
	public static final String comma = ", ";
	public static final String call = "call ";
	public static final String max = "max";
	public static final String min = "min";
	public static final String like = " like ";
	public static final char percent = '%';
	public static final String equal = " = ";
	public static final String notEqual = " <> ";
	public static final String greaterThan = " > ";
	public static final String greaterThanEqual = " >= ";
	public static final String lessThan = " < ";
	public static final String lessThanEqual = " <= ";
	public static final char quote = '\'';
	public static final char openParen = '(';
	public static final char closeParen = ')';
	public static final char openCurly = '{';
	public static final char closeCurly = '}';
	public static final String values = " values";
	public static final char arg = '?';

	/**
	 * The content of the SQL statement.
	 */
	protected StringBuffer str;

	/**
	 * The binding arguments for this statement.
	 */
	protected Object[] binds = null;

	/**
	 * Construct an empty Sql object with a specific initial capacity.
	 */
	public Sql(int initialCapacity) {
		// initialCapacity only sizes the buffer; the text starts empty.
		str = new StringBuffer(initialCapacity);
	}

	/**
	 * Construct an Sql object with the data from another Sql object.
	 */
	public Sql(Sql other) {
		// Copies only the text; binds stays null in the copy.
		str = new StringBuffer(other.str.toString());
	}

	/**
	 * Append a given Sql object to this Sql object.
	 */
	public void append(Sql val) {
		str.append(val.str.toString());
	}

	/**
	 * Append a string value to this Sql object.
	 */
	public void append(String val) {
		str.append(val);
	}

	/**
	 * Append a char value to this Sql object.
	 */
	public void append(char val) {
		str.append(val);
	}

	/**
	 * Append an int value to this Sql object.
	 */
	public void append(int val) {
		str.append(val);
	}

	/**
	 * Append a double value to this Sql object.
	 */
	public void append(double val) {
		str.append(val);
	}

	/**
	 * Append a list of columns to this Sql object.
	 * 
	 * @param columns
	 *          list of column name and values to be appended, columns always precede their values.
	 * @param offset
	 *          number of elements in array to skip.
	 */
	public void appendColumns(Object[] columns, int offset) {
		// Emits elements from offset onward, separated by ", ", with no trailing comma. For
		// example, {"A","B","C"} with offset 1 gives "B, C".
		for (int i = offset; i < columns.length; i++) {
			str.append(columns[i].toString());
			if (i < columns.length - 1) {
				str.append(comma);
			}
		}
	}

	/**
	 * Append a list of columns to this Sql object. The lists enclosed in parenthesis.
	 * 
	 * @param columns
	 *          list of column name and values to be appended, columns always precede their values.
	 * @param offset
	 *          number of elements in array to skip.
	 */
	public void appendColumnList(Object[] columns, int offset) {
		// For example, {"A","B"} with offset 0 gives "(A, B)".
		str.append(openParen);
		appendColumns(columns, offset);
		str.append(closeParen);
	}

	/**
	 * Append an equal comparison of columnName = value to this Sql object.
	 * 
	 * @param columnName
	 *          the name of the column in the table.
	 * @param value
	 *          the string literal value to compare to.
	 * @param ignoreCase
	 *          Ignores the Case while comparing, this should also help for case sensitive databases
	 */
	public void appendEqual(String columnName, String value, boolean ignoreCase) {
		if (ignoreCase) {
			// Both sides are upper-cased so the match ignores case even on databases with
			// case-sensitive collation. value must not be null.
			str.append("UPPER(" + columnName + ")");
			str.append(equal);
			appendQuoted((value.toUpperCase()));
		} else {
			str.append(columnName);
			str.append(equal);
			appendQuoted(value);
		}
	}

	/**
	 * Append an equal comparison of expression = ? to this Sql object.
	 * 
	 * @param expression
	 */
	public void appendEqualArg(String expression) {
		str.append(expression);
		str.append(equal);
		str.append(arg);
	}

	/**
	 * Same as appendEqualArg but with >; for example, VERSION > ?.
	 */
	public void appendGreaterArg(String expression) {
		str.append(expression);
		str.append(greaterThan);
		str.append(arg);
	}

	/**
	 * Append an equal comparison of columnName = value to this Sql object.
	 * 
	 * @param columnName
	 *          the name of the column in the table.
	 * @param value
	 *          the int literal value to compare to.
	 */
	public void appendEqual(String columnName, int value) {
		// Writes the number as a literal with no quotes, for example ID = 42.
		str.append(columnName);
		str.append(equal);
		str.append(value);
	}

	/**
	 * Append an equal comparison of columnName = ? to this Sql object.
	 * 
	 * @param columnName
	 *          the name of the column in the table.
	 */
	public void appendEqual(String columnName) {
		str.append(columnName);
		str.append(equal);
		str.append(arg);
	}

	/**
	 * Append an equal comparison of ColumnName = value to this Sql object.
	 * 
	 * @param columnName
	 *          the name of the column in the table.
	 * @param value
	 *          the binary literal value to compare to.
	 */
	public void appendEqual(String columnName, boolean value) {
		str.append(columnName);
		str.append(equal);
		// Booleans become 1 or 0, for example ACTIVE = 1.
		str.append(value ? 1 : 0);
	}

	/**
	 * Append a like comparision of columnName like '%value%' to this Sql object
	 * 
	 * @param columnName
	 *          the name of the column in the table.
	 * @param value
	 *          the string literal value to compare to.
	 * @param ignoreCase
	 *          Ignores the Case while comparing, this should also help for case sensitive databases
	 */
	public void appendContains(String columnName, String value, boolean ignoreCase) {
		// For example, NAME, "ab", true gives UPPER(NAME) like '%AB%'. Only quote characters in
		// value are doubled.
		if (ignoreCase) {
			str.append("UPPER(" + columnName + ")");
			str.append(like);
			str.append(quote);
			str.append(percent);
			appendEscaped(value.toUpperCase());
			str.append(percent);
			str.append(quote);
		} else {
			str.append(columnName);
			str.append(like);
			str.append(quote);
			str.append(percent);
			appendEscaped(value);
			str.append(percent);
			str.append(quote);
		}
	}

	/**
	 * Append a like comparision of columnName like 'value%' to this Sql object
	 * 
	 * @param columnName
	 *          the name of the column in the table.
	 * @param value
	 *          the string literal value to compare to.
	 * @param ignoreCase
	 *          Ignores the Case while comparing, this should also help for case sensitive databases
	 */
	public void appendBeginsWith(String columnName, String value, boolean ignoreCase) {
		if (ignoreCase) {
			str.append("UPPER(" + columnName + ")");
			str.append(like);
			str.append(quote);
			appendEscaped(value.toUpperCase());
			str.append(percent);
			str.append(quote);
		} else {
			str.append(columnName);
			str.append(like);
			str.append(quote);
			appendEscaped(value);
			str.append(percent);
			str.append(quote);
		}
	}

	/**
	 * Append a like comparision of columnName like '%value' to this Sql object
	 * 
	 * @param columnName
	 *          the name of the column in the table.
	 * @param value
	 *          the string literal value to compare to.
	 * @param ignoreCase
	 *          Ignores the Case while comparing, this should also help for case sensitive databases
	 */
	public void appendEndsWith(String columnName, String value, boolean ignoreCase) {
		if (ignoreCase) {
			str.append("UPPER(" + columnName + ")");
			str.append(like);
			str.append(quote);
			str.append(percent);
			appendEscaped(value.toUpperCase());
			str.append(quote);
		} else {
			str.append(columnName);
			str.append(like);
			str.append(quote);
			str.append(percent);
			appendEscaped(value);
			str.append(quote);
		}
	}

	/**
	 * Append a value with its quote characters doubled, so it stays inside a string literal.
	 */
	private void appendEscaped(String value) {
		// String.valueOf turns a null value into the text "null" instead of throwing.
		String text = String.valueOf(value);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			str.append(c);
			// Doubling keeps the quote inside the literal: it's becomes it''s.
			if (c == quote) {
				str.append(c);
			}
		}
	}

	/**
	 * Append a quoted string to this Sql object.
	 * 
	 * @param value
	 *          the string literal value to compare to.
	 */
	public void appendQuoted(String value) {
		str.append(quote);
		// value must not be null, because its length is read directly. For example, "it's" gives
		// 'it''s'.
		int len = value.length();
		for (int i = 0; i < len; i++) {
			char c = value.charAt(i);
			str.append(c);
			if (c == quote) {
				str.append(c);
			}
		}
		str.append(quote);
	}

	/**
	 * Append an insert SQL statement to this Sql object.
	 * 
	 * @param tableName
	 *          the table name into which the data will be inserted.
	 */
	public void appendInsert(String tableName) {
		str.append(insert);
		str.append(tableName);
		str.append(" ");
	}

	/**
	 * Append an update SQL statement to this Sql object.
	 * 
	 * @param tableName
	 *          the table name from which the data will be updated.
	 */
	public void appendUpdate(String tableName) {
		str.append(update);
		str.append(tableName);
		str.append(set);
	}

	/**
	 * Append an argument list SQL statement to this Sql object.
	 * 
	 * @param count
	 *          the number of arguments in this argument list.
	 */
	public void appendArgs(int count) {
		str.append(openParen);
		// For example, count 3 gives "(?, ?, ?)" and count 0 gives "()".
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				str.append(comma);
			}
			str.append(arg);
		}
		str.append(closeParen);
	}

	/**
	 * Append an update argument list SQL statement to this Sql object.
	 * 
	 * @param columns
	 *          the columns and arguments to update.
	 */
	public void appendUpdateArgs(Object[] columns) {
		appendUpdateArgs(columns, 0);
	}

	/**
	 * Append an update argument list SQL statement to this Sql object.
	 * 
	 * @param columns
	 *          the columns and arguments to update.
	 * @param offset
	 *          the arguments to skip.
	 */
	public void appendUpdateArgs(Object[] columns, int offset) {
		// Appends "COL = ?" per element; for example, {"A","B"} gives "A = ?, B = ?".
		for (int i = offset; i < columns.length; i++) {
			if (i != offset) {
				str.append(comma);
			}
			str.append(columns[i].toString());
			str.append(equal);
			str.append(arg);
		}
	}

	/**
	 * Append a SQL stored procedure execution statement to this Sql object.
	 * 
	 * @param procName
	 *          the name of the procedure.
	 * @param count
	 *          the procedure arguments.
	 */
	public void appendProcedure(String procName, int count) {
		// JDBC escape syntax for a procedure call; for example, "p" with 2 gives {call p(?, ?)}.
		str.append(openCurly);
		str.append(call);
		str.append(procName);
		appendArgs(count);
		str.append(closeCurly);
	}

	/**
	 * Returns the content of this Sql object.
	 */
	public String toString() {
		return str.toString();
	}

	/**
	 * Reset the content of this Sql object.
	 */
	public void reset() {
		// Clears the text but keeps the buffer capacity. binds is left as it is.
		str.delete(0, str.length());
	}

	public Object[] getBinds() {
		// Never returns null, so callers can iterate the result directly. Nothing in this class
		// sets binds.
		if (binds != null) {
			return binds;
		}
		return new Object[0];
	}
}
