package com.brinera.hbr.common;

import com.essbase.eas.utils.Encryption;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.ExceptionBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.PropertiesBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionDetail;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.FrameworkException;
import com.brinera.hbr.ui.GUIUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.text.CollationKey;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Util class
 *
 * This class provides a number of static methods useful throughout both the
 * server and client code for such things manipulating various datatypes, returning
 * localized messages and formatting output. Additionally, the class provides
 * methods for retrieving values from various types Collections.
 *
 */
public class Util {
	private static final String doubleQuote = "\"";
	private static final String PLANNING_REPO = "Planning";
	private static final String CONST_SERVER_NAME = "server1";
	private static final boolean canonical = false;

	/**
	 * Reads the whole file into a string, one byte per character
	 *
	 * @param file The file
	 * @return java.lang.String The file contents
	 */
	public static String readFile(File file) throws IOException {
		StringBuffer sb = new StringBuffer();
		FileInputStream in = new FileInputStream(file.toString());
		try {
			while (in.available() > 0) {
				sb.append((char) in.read());
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}

	/**
	 * Loads properties from a classpath resource
	 *
	 * @param resource The resource name
	 * @return java.util.Properties The loaded properties
	 */
	public static Properties makeProperties(String resource) throws IOException {
		// The resource name is resolved relative to Util's package unless it starts with "/".
		InputStream in = Util.class.getResourceAsStream(resource);
		Properties props = new Properties();
		try {
			props.load(in);
		} finally {
			if (in != null) in.close();
		}
		return props;
	}

	/**
	 * Parses an int, returning the default value if parsing fails
	 */
	public static int getIntValue(String str, int defaultValue) {
		int value;
		try {
			value = Integer.parseInt(str);
		} catch (Exception e) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Returns the string, or the default value if it is null
	 */
	public static String getStrValue(String str, String defaultValue) {
		String value = defaultValue;
		// Only null is replaced; an empty string is returned as is.
		if (str != null) {
			value = str;
		}
		return value;
	}

	/**
	 * Parses "true"/"1" and "false"/"0", returning the default value otherwise
	 */
	public static boolean getBoolValue(String str, boolean defaultValue) {
		// str must not be null. Any other text, such as "yes", gives defaultValue.
		if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("1")) {
			return true;
		}
		if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0")) {
			return false;
		}
		return defaultValue;
	}

	// used for creating date strings
	public static String getDateStamp(long millis) {
		return Util.getDateStamp(new Timestamp(millis));
	}

	// used for creating date strings
	public static String getDateStamp(Date d) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);

		// Calendar.MONTH starts at 0, hence the +1.
		return Integer.toString(cal.get(Calendar.YEAR)) + "/" +
			Util.fillZero(cal.get(Calendar.MONTH) + 1) + "/" +
			Util.fillZero(cal.get(Calendar.DAY_OF_MONTH));

	}

	// used for creating time strings
	public static String getTimeStamp(long millis) {
		return Util.getTimeStamp(new Timestamp(millis));
	}

	// used for creating time strings
	public static String getTimeStamp(Date d) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);

		// This "yyyy/MM/dd HH:mm:ss" shape is what convertTimeStamp parses, so the two round-trip
		// at one-second precision in the default time zone.
		return Integer.toString(cal.get(Calendar.YEAR)) + "/" +
				Util.fillZero(cal.get(Calendar.MONTH) + 1) + "/" +
				Util.fillZero(cal.get(Calendar.DAY_OF_MONTH)) + ' ' +
				Util.fillZero(cal.get(Calendar.HOUR_OF_DAY)) + ':' +
				Util.fillZero(cal.get(Calendar.MINUTE)) + ':' +
				Util.fillZero(cal.get(Calendar.SECOND));

	}

	// used for creating time strings
	public static String getTimeStamp() {

		GregorianCalendar cal = new GregorianCalendar();
		// Compact "yyyyMMddHHmmss" form, 14 characters for four-digit years, so these strings sort
		// in time order.
		return Integer.toString(cal.get(Calendar.YEAR)) +
			Util.fillZero(cal.get(Calendar.MONTH) + 1) +
			Util.fillZero(cal.get(Calendar.DAY_OF_MONTH)) +
			Util.fillZero(cal.get(Calendar.HOUR_OF_DAY)) +
			Util.fillZero(cal.get(Calendar.MINUTE)) +
			Util.fillZero(cal.get(Calendar.SECOND));
	}

	public static String fillZero(int number) {
		// Pads 0 to 9 to two digits and leaves larger values as they are, which keeps every
		// calendar field except the year at a fixed width.
		if (number < 10) {
			return "0" + number;
		} else {
			return Integer.toString(number);
		}

	}

	public static Timestamp convertTimeStamp(String timestamp)
										throws ParseException {

		// A new formatter is made per call, since SimpleDateFormat is not thread-safe. Lenient
		// parsing rolls out-of-range fields over, so month 13 becomes January of the next year.
		// Text after the seconds is ignored.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = formatter.parse(timestamp);

		return new Timestamp(date.getTime());
	}


    // start times of running executions, keyed by thread
    private static Hashtable execTime = new Hashtable();

    /**
     * Start an Execution and timer
     * @param thr Thread
     * @param message String
     */
    public static void startExecTimer(Thread thr, String message) {

    	Long LNow = new Long(System.currentTimeMillis());
        // A later start for the same thread replaces the earlier time. message is not used.
        Util.execTime.put(thr, LNow);
    }

    /**
     * Stop Execution and timer
     * @param thr Thread
     * @param message String
     */
    public static void stopExecTimer(Thread thr, String message) {

        // Needs a prior startExecTimer for the same thread; otherwise the lookup is null and
        // unboxing throws.
        long start = ((Long)Util.execTime.remove(thr)).longValue();
        long diff = System.currentTimeMillis() - start;
    }

    /**
	 * Converts a String to an Integer
	 *
	 * @param str The string
	 * @return int The integer
	 */
	public static int convertStringToInt(String str) {

		Integer iInt = null;
		try {
			iInt = new Integer(str);
		} catch (NumberFormatException nfe) {
			// A malformed string, null included, surfaces as UTIL014 with WARNING severity.
			throw new ExceptionAdapter(
				new CoreException("UTIL014",
					null, ExceptionSeverity.WARNING, nfe));
		}

		return iInt.intValue();

	}


	/**
	 * Converts an int to a String
	 *
	 * @param i The int
	 * @return java.lang.String The resulting string
	 */
	public static String convertIntToString(int i) {

		return new Integer(i).toString();
	}


	/**
	 * Converts a String to a float
	 *
	 * @param str The string
	 * @return float The float value
	 */
	public static float convertStringToFloat(String str) {

		Float fFloat = null;
		try {
			fFloat = new Float(str);
		} catch (NumberFormatException nfe) {
			// A malformed string surfaces as UTIL015 with WARNING severity.
			throw new ExceptionAdapter(
				new CoreException("UTIL015",
					null, ExceptionSeverity.WARNING, nfe));
		}

		return fFloat.floatValue();
	}


	/**
	 * Converts a float to a String
	 *
	 * @param f The float
	 * @return java.lang.String The resulting string
	 */
	public static String convertFloatToString(float f) {

		return new Float(f).toString();
	}


	/**
	 * Converts a double to a String
	 *
	 * @param d The double
	 * @return java.lang.String The resulting string
	 */
	public static String convertDoubleToString(double d) {

		return new Double(d).toString();
	}


	/**
	 * Returns a string representation of the input number formatted with the
	 * specified locale and pattern.  The pattern overrides any minimum and
	 * maximum fraction digits set on the NumberFormat format object.
	 *
	 * @param  Number number  the value to format
	 * @param  Locale locale  the locale to format with
	 * @param  String pattern the pattern to format with
	 * @return String The formatted number
	 */
	public static String format(Number number, Locale locale, String pattern) {

		NumberFormat nf = NumberFormat.getNumberInstance(locale);
		if (nf instanceof DecimalFormat) {
			// Only the count of characters after the last '.' in pattern is used, and it fixes
			// both the minimum and maximum fraction digits. Pattern "12.345" gives 3, so 1234.5 in
			// Locale.GERMANY prints "1.234,500". Without a '.', the locale defaults apply.
			int i = pattern.lastIndexOf('.');
			if (i >= 0) {
				((DecimalFormat)nf).setDecimalSeparatorAlwaysShown(true);
				nf.setMinimumFractionDigits(pattern.length() - i - 1);
				nf.setMaximumFractionDigits(pattern.length() - i - 1);
			}
		}

		return nf.format(number);
	}


	/**
	 * Returns a Number (either a Long or a Double) object from
	 * {@link #parse(String, java.util.Locale, boolean, boolean) parse()}
	 * of a String with the specified locale.
	 *
	 * @param  String source The source string
	 * @param  Locale locale The locale
	 * @return Number  The parsed Number
	 */
	public static Number parse(String source, Locale locale) {
		return parse(source, locale, false, true);
	}


	/**
	 * Returns a Number (either a Long or a Double) object parsed from
	 * source with the specified locale not parsing beyond any unparseable
	 * characters and optionally throwing an exception if any trailing
	 * characters are found.  Optionally, integerOnly may be specified
	 * to only parse up to the decimal point.  If strict and the source is
	 * not fully parsed, an ExceptionAdapter is thrown.
	 *
	 * @param  String source        The source string
	 * @param  Locale locale        The locale
	 * @param  boolean integerOnly  Parse to a Long if true
	 * @param  boolean strict       Throw exception if any trailing characters
	 * @return Number The parsed Number
	 */
	public static Number parse(String source, Locale locale,
							   boolean integerOnly, boolean strict)
	{
		Number number = null;
		NumberFormat nf = NumberFormat.getNumberInstance(locale);
		nf.setParseIntegerOnly(integerOnly);
		try {
			String s = source.trim();
			ParsePosition position = new ParsePosition(0);
			// This overload of NumberFormat.parse does not throw. When nothing parses it returns
			// null and leaves the index at 0.
			number = nf.parse(s, position);
			// Strict mode rejects any text after the number. A blank source still returns null,
			// because its trimmed length is 0. Non-strict mode returns null for a source with no
			// leading number.
			if (strict && position.getIndex() < s.length()) {
				// parse stoped at non-numeric chars
				throw new ParseException(
						GUIUtil.getMessage("CORE214"), position.getIndex());
			}
		} catch (ParseException e) {
			throw new ExceptionAdapter(
					new CoreException("CORE284",
						null, ExceptionSeverity.WARNING, e));
		}

		return number;
	}



	/**
	 * Format string based on language type
	 *
	 * @param variable the variable
	 * @param value the value
	 * @param locale the locale
	 * @return the formatted value
	 */
	public static String getFormattedString(Variable variable, String value, Locale locale) {
		String result = value;
		// Null, empty, "#missing" in any case, non-numeric types and ID -1 come back unchanged.
		if (value != null && ! value.equals("") && ! value.equalsIgnoreCase("#missing") && Variable.isNumeric(variable.getLanguageType()) && variable.getID() != -1) {
			if (variable.getLanguageType().equals("Integer")) {
				// Integer values are read with the locale, only up to the decimal separator, and
				// without the strict check.
				Number number = Util.parse(value, locale, true, false);
				result = Util.format(new Integer(number.toString()), locale, value);
			} else if (variable.getLanguageType().equals("Real") ||
					   variable.getLanguageType().equals("Percent") ||
					   variable.getLanguageType().equals("StringAsNumber") ||
					   variable.getLanguageType().equals("DateAsNumber")) {
				// The value is read with Double's own syntax, so it must be in plain form such as
				// "1234.5". Its own decimal count then sets the displayed digits: "3.50" prints as
				// "3,50" in Locale.GERMANY.
				result = Util.format(new Double(value), locale, value);
			}
		}
		return result;
	}


	/**
	 * Parses a locale formatted numeric value back into its plain string form.
	 *
	 * @param  Variable variable The variable
	 * @param  String value The formatted value
	 * @param  Locale locale The locale
	 * @return String The parsed value
	 */
	public static String getParsedString(Variable variable, String value, Locale locale) {
		String result = value;
		if (value != null && ! value.equals("") && ! value.equalsIgnoreCase("#missing") && Variable.isNumeric(variable.getLanguageType()) && variable.getID() != -1) {
			if (variable.getLanguageType().equals("Integer")) {
				// Parsing is strict and integer-only, so a fraction such as "12,5" in
				// Locale.GERMANY raises CORE284 instead of being truncated.
				Number number = Util.parse(value, locale, true, true);
				result = Util.convertIntToString(number.intValue());
			} else {
				Number number = Util.parse(value, locale, false, true);
				// "1.234,5" in Locale.GERMANY becomes "1234.5".
				result = Util.convertDoubleToString(number.doubleValue());
			}
		}
		return result;
	}

    /**
     * Returns the passed string surrounded with quotes
	 *
	 * @param str The string
	 * @return java.lang.String The string surrounded with quotes
	 */
	public static String addQuotes(String str) {
		// A quote at either end counts as already quoted, so a string with only a leading quote is
		// left as is.
		if (str.startsWith(doubleQuote) || str.endsWith(doubleQuote)) {
			return str;
		} else {
			return doubleQuote + str + doubleQuote;
		}
	}

	/**
	 * Returns the passed string array with all of its elements surrounded with
	 * quotes
	 *
	 * @param str The string array
	 * @return java.lang.String The string array with elements surrounded with
	 * 		quotes
	 */
	public static String[] addQuotes(String[] str) {
		String[] newStr = new String[str.length];
		for (int i=0; i<str.length; i++) {
			newStr[i] = addQuotes(str[i]);
		}
		return newStr;
	}

    /**
     * Returns the passed string without surrounding quotes
	 *
	 * @param str The string
	 * @return java.lang.String The string with out surrounding quotes
	 */
	public static String removeQuotes(String str) {

		// One quote is stripped from each end, and only when both ends have one.
		if (str.startsWith(doubleQuote) && str.endsWith(doubleQuote)) {
			return str.substring(
				doubleQuote.length(), str.length()-doubleQuote.length());
		} else {
			return str;
		}
	}

	/**
	 * Returns the passed string array with quotes removed from each element
	 *
	 * @param str The string array
	 * @return java.lang.String The string array without surrounding quotes on
	 * 		elements
	 */
	public static String[] removeQuotes(String[] str) {
		String[] newStr = new String[str.length];
		for (int i=0; i<str.length; i++) {
			newStr[i] = removeQuotes(str[i]);
		}
		return newStr;
	}

	/**
	 * Concatenates the passed string array using the passed string separator
	 *
	 * @param str[] The string array
	 * @param separator The separator
	 * @return java.lang.String The concatenated string
	 */
	public static String join(String str[], String separator) {
		// An empty array gives "".
		String s = "";
		for (int i=0; i<str.length; i++) {
			s = s.concat(str[i]);
			if (i != str.length-1) {
				s = s.concat(separator);
			}
		}
		return s;
	}

	/**
	 * Encloses the passed string in brackets
	 * The passed string should not contain interior brackets
	 * @param String
	 * return String
	 */
	public static String EncloseInBrackets(String str) {
		return "[" + str + "]";
	}
	/**
	 * Removes brackets from the passed string if they exist
	 * @param String
	 * return String
	 * @exception Exception
	 */
	public static String RemoveBrackets(String str) throws Exception {
		// Removes one pair only: "[[a]]" becomes "[a]".
		if (str.startsWith("[") && str.endsWith("]")) {
			 return str.substring(1, str.length()-1);
		}
		return str;
	}

    /**
     * Print out elements in a CoreBean array
     *
     * @param beanArray core beans to print out
     */
    public static void printBeanArray(CoreBean[] beanArray) {

        for(int i = 0; i < beanArray.length; i++){
            System.out.println(beanArray[i]);
        }
    }

    /**
     * Print out elements in a SecurityCoreBean array
     *
     * @param beanArray security core beans to print out
     */
    public static void printBeanArray(SecurityCoreBean[] beanArray) {

        for(int i = 0; i < beanArray.length; i++){
            System.out.println(beanArray[i]);
        }
    }

    public static void printArray(Object[] objArray) {
        for(int i=0; i<objArray.length; i++) {
            System.out.println(objArray[i]);
        }
    }

    public static byte[] InputStreamToBytes(InputStream in) throws IOException {

        // Reads in 102400-byte chunks and regrows the result by copying. A stream read as 102400
        // and then 51200 bytes ends as one 153600-byte array.
        byte[] b = new byte[102400];
        int len = 0;
        byte[] tmp = null;
        byte[] result = null;
        // A read of 0 also stops the loop. If the first read returns nothing, null is returned
        // rather than an empty array.
        while ((len = in.read(b)) > 0) {
            if (tmp == null) {
				tmp = new byte[len];
				System.arraycopy(b, 0, tmp, 0, len);
            } else {
            	result = new byte[len + tmp.length];
				System.arraycopy(tmp, 0, result, 0, tmp.length);
				System.arraycopy(b, 0, result, tmp.length, len);
				tmp = result;
            }
        }
        return tmp;
    }

	static public byte[] InputStreamToBytesLen(InputStream in, int size) throws IOException {

		byte[] tmp = new byte[size];
		// Reads until size bytes have arrived or the stream ends. Bytes not delivered before the
		// end stay zero at the end of the array.
		int off = 0;
		int n;
		while (off < size && (n = in.read(tmp, off, size - off)) > 0) {
			off += n;
		}

		return tmp;
	}

	/**
	 * Generates an object from the passed class name and parameters
	 *
	 * @param className The class name
	 * @param paramType The array of parameter types
	 * @param params The array of parameter objects
	 * @return java.lang.Object The generated object
	 */
	static public Object createObject(final String className, final Class paramType[], final Object params[])
	{
		Object object = null;

		try {

			Class classDefinition = Class.forName(className);
			// A null paramType uses the no-arg constructor. Otherwise params must match paramType
			// in length and order.
			if(paramType==null)
			{
				object = classDefinition.newInstance();
			}
			else
			{
				java.lang.reflect.Constructor cr = classDefinition.getConstructor(paramType);
				object = cr.newInstance(params);
			}

		} catch (InstantiationException e) {
			// Every listed reflection failure, including an exception thrown by the constructor,
			// is printed and null is returned, so callers must check for null.
			System.out.println(e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			System.out.println(e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			System.out.println(e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println(e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			System.out.println(e);
			e.printStackTrace();
		}

		return object;
	}

    /**
     * Converts an array of ExceptionBean to an equivalent chain of
	 * ExceptionAdapter
     *
	 * @param ExceptionBean[] excpBeanArray an array of ExceptionBean
	 * @return ExceptionAdapter The chain of ExceptionAdapter
	 * @exception ClassNotFoundException Class not found
	 * @exception NoSuchMethodException No such Method
	 * @exception IllegalAccessException Illegal access
	 * @exception InvocationTargetException Invalid target
	 * @exception InstantiationException Instantiation failed
	 */
	static public ExceptionAdapter getExcpAdapter(
				ExceptionBean[] excpBeanArray)
				throws ClassNotFoundException, NoSuchMethodException,
						IllegalAccessException, InvocationTargetException,
						InstantiationException {

		// A COMM003 exception always sits at the bottom of the rebuilt chain.
		Exception cause = new CoreException("COMM003",null);
		// Beans are walked from last to first, so each one becomes the cause of the bean before
		// it. Two beans A and B give an adapter wrapping A, caused by B, caused by the COMM003
		// exception.
		for (int i=excpBeanArray.length - 1; i>=0; i--) {
			Class cl = Class.forName(excpBeanArray[i].getClassName());
			// Plain exceptions were recorded with their message as error code, so that text is
			// restored as the message here.
			if (cl.getName().equals("java.lang.Exception")) {
				Class[] param = new Class[2];
				param[0] = String.class;
				param[1] = Throwable.class;

				java.lang.reflect.Constructor cr = cl.getConstructor(param);
				Object[] args = new Object[2];
				args[0] = excpBeanArray[i].getErrCode();
				args[1] = cause;

				cause = (Exception)cr.newInstance(args);
			} else {
				// Any class other than java.lang.Exception needs a public (String, Object[],
				// ExceptionSeverity, Throwable) constructor, or getConstructor throws
				// NoSuchMethodException. The original severity is not kept; WARNING is always
				// used.
				Class[] param = new Class[4];
				param[0] = String.class;
				param[1] = Object[].class;
				param[2] = ExceptionSeverity.class;
				param[3] = Throwable.class;

				java.lang.reflect.Constructor cr = cl.getConstructor(param);
				Object[] args = new Object[4];
				args[0] = excpBeanArray[i].getErrCode();
				args[1] = excpBeanArray[i].getParams();
				args[2] = ExceptionSeverity.WARNING;
				args[3] = cause;

				cause = (Exception)cr.newInstance(args);
			}
		}
		return new ExceptionAdapter(cause);
	}


	/**
	 * Converts a chain of exceptions that takes an ExceptionAdapter as a
	 * parameter, into an array of ExceptionBean
	 *
     * @param ExceptionAdapter
	 * @return ExceptionBean[] the array of ExceptionBean
	 */
    static public ExceptionBean[] getExcpBeanArray(ExceptionAdapter excpAdapter) {

		// Walks from the adapter's wrapped exception inward, outermost first, which is the order
		// getExcpAdapter reads the array back in.
		Vector exArray = new Vector();
		Throwable excp = excpAdapter.getOriginalException();
		while (excp != null) {
			// Framework exceptions keep class, code and args, and the walk goes on through their
			// detail cause. Having no detail ends the walk.
			if (excp instanceof FrameworkException) {
				ExceptionBean excpBean = new ExceptionBean();
				excpBean.setClassName(excp.getClass().getName());
				excpBean.setErrCode(((FrameworkException) excp).getErrorCode());
				excpBean.setParams(((FrameworkException) excp).getErrorArgs());
				exArray.addElement(excpBean);
				ExceptionDetail detail =
						((FrameworkException) excp).getDetail();
				if (detail != null) {
					excp = detail.getCause();
				} else {
					break;
				}
			} else if (excp instanceof ExceptionAdapter) {
				// A nested adapter contributes only the class name of the exception it wraps, with
				// no code or args.
				ExceptionAdapter excpA = (ExceptionAdapter)excp;
				excp = excpA.getOriginalException();
				ExceptionBean excpBean = new ExceptionBean();
				excpBean.setClassName(excp.getClass().getName());
				exArray.addElement(excpBean);
			} else {
				// Any other throwable is recorded as java.lang.Exception with its message as error
				// code, and the walk ends there.
				ExceptionBean excpBean = new ExceptionBean();
				excpBean.setClassName("java.lang.Exception");
				excpBean.setErrCode(excp.getMessage());
				exArray.addElement(excpBean);
				break;
			}

		}
    	return (ExceptionBean[])exArray.toArray(new ExceptionBean[0]);
	}

	/**
	 * Wraps each CoreBean in a SequenceItemBean
	 */
	public static SequenceItemBean[] copyCoreBeans(CoreBean[] coreBeans) {
		SequenceItemBean[] seqBeans = new SequenceItemBean[coreBeans.length];
		for (int i = 0; i < coreBeans.length; i++) {
			// One wrapper per bean, in the same order.
			seqBeans[i] = new SequenceItemBean(coreBeans[i]);
		}
		return seqBeans;
	}

	/**
	 * Copies the core data of each SequenceItemBean into a CoreBean array
	 */
	public static CoreBean[] copySequenceItemBeans(SequenceItemBean[] seqBeans) {
		CoreBean[] coreBeans = new CoreBean[seqBeans.length];
		for (int i = 0; i < seqBeans.length; i++) {
			coreBeans[i] = new CoreBean();
			seqBeans[i].getCoreBean().copyCoreData(coreBeans[i]);
		}
		return coreBeans;
	}


    /**
     * Converts an array of core beans into a Hashtable keyed by bean id.
     *
     * @param CoreBean[] Array containing data to store
     * @return a Hashtable containing core data.
     */
    static public Hashtable convertToHash (CoreBean[] resBeans) {
        Hashtable result = new Hashtable();



        for(int i = 0; i < resBeans.length; i++) {
			result.put(new Integer(resBeans[i].getId()), resBeans[i]);
        }
        return result;
    }


    public static PropertiesBean getConfigProps(Properties obj) {
        PropertiesBean outputBean = new PropertiesBean();
        Set propKeys = obj.keySet();
        // All keys and values must be Strings for these array copies.
        String[] propNames = (String[])propKeys.toArray(new String[propKeys.size()]);
        String[] propVals = obj.values().toArray(new String[propKeys.size()]);
        outputBean.setPropNames(propNames);
        outputBean.setPropValues(propVals);
        return outputBean;
    }


    public static Properties getProps(PropertiesBean propsBean) {
        Properties props = new Properties();
        String[] propNames = propsBean.getPropNames();
        Object[] propValues = propsBean.getPropValues();
        // Names and values are paired by index, and each value must be a String.
        for (int i=0; i<propNames.length; i++) {
        	props.setProperty(propNames[i],(String)propValues[i]);
        }
        return props;
    }

    public static AdminBean createAdminBean(Properties jdbcProps) {
        AdminBean ab = new AdminBean();
        String url = jdbcProps.getProperty("HBR.url");

        // dbType is 1 when HBR.dbtype is missing or not a number. 5 selects the MySQL parser, 2
        // the Oracle parser, and any other value the generic "//host:port;key=value" parser.
        int dbType = 1;
        String dbTypeStr = jdbcProps.getProperty("HBR.dbtype");
        if (dbTypeStr != null && dbTypeStr.length() > 0) {
            try {
                dbType = new Integer(dbTypeStr).intValue();
            } catch (NumberFormatException nfe) {
                //set default
            }
        }

        Properties props = null;

		//parse the jdbc url to get attributes other than username and password
		if (dbType == 5) {
           props = Util.parseMySQLJDBCURL(jdbcProps.getProperty("HBR.url",""));
		} else if (dbType == 2) {
			props = Util.parseOracleJDBCURL(jdbcProps.getProperty("HBR.url",""));
		} else {
			props = Util.parseJDBCURL(jdbcProps.getProperty("HBR.url",""));
		}
		String dbServerNamePropName = "DB_NAME";

		// DB_NAME holds the host part of the URL. The database comes back under DatabaseName, or
		// under SID for the Oracle form.
		String dbServerName = props.getProperty(dbServerNamePropName);
        String dbName = props.getProperty("DatabaseName");
        String instance = props.getProperty("SID");
        String port = props.getProperty("DB_PORT");

        ab.setUrl(url);
        ab.setDbType(dbType);
        ab.setDbServerName(dbServerName);
        ab.setDbName(dbName);
        ab.setInstance(instance);
        ab.setPort(port);
        ab.setUserName(jdbcProps.getProperty("HBR.user"));
        ab.setPassword(jdbcProps.getProperty("HBR.password"));
        return ab;
    }

    public static Properties parseMySQLJDBCURL(String url) {

		Properties props = new Properties();

		StringTokenizer st;

		int questionMarkPos = url.indexOf("?");
		if (questionMarkPos != -1) {
			// Query parameters are split off at the first "?" before the path is parsed.
			String connProps = url.substring(questionMarkPos + 1, url.length());
			url = url.substring(0, questionMarkPos);

			//parse the props
			st = new StringTokenizer(connProps, "&");
			while (st.hasMoreTokens()) {
				// Each pair splits on "=" with empty tokens skipped. So "k=v=w" keeps only "v",
				// and a pair missing its key or its value is dropped.
				StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");

				String key = "";
				if (st2.hasMoreTokens()) {
					key = st2.nextToken();
				}

				String val = "";
				if (st2.hasMoreTokens()) {
					val = st2.nextToken();
				}

				if (val.length() > 0 && key.length() > 0) {
					props.put(key, val);
				}
			}
		}

		//parse the rest of the url into tokens separated by ':','/' and preserve delimeters
        st = new StringTokenizer(url, ":/", true);

        String nextToken = "";
		if (st.hasMoreTokens()) {
			nextToken = st.nextToken();

			if (nextToken != null) {
				if (!nextToken.toLowerCase().equals("jdbc"))
					return null;

				if (st.hasMoreTokens()) {
					nextToken = st.nextToken();

					if (nextToken != null) {
						if (!nextToken.equals(":"))
							return null;

						if (st.hasMoreTokens()) {
							nextToken = st.nextToken();

							if (nextToken != null) {
								if (!nextToken.toLowerCase().equals("mysql"))
									return null;

								if (st.hasMoreTokens()) {
									nextToken = st.nextToken();

									if (nextToken != null) {
										if (!nextToken.equals(":"))
											return null;

										if (st.hasMoreTokens()) {
											String nextToken2 = st.nextToken();
											String nextToken3 = "";
											if (st.hasMoreTokens())
												nextToken3 = st.nextToken();

											if (nextToken2 != null && nextToken3 != null) {
												// Accepts the pair when at least one of the two
												// tokens after "mysql:" is "/".
												if (! nextToken2.equals("/") && ! nextToken3.equals("/"))
													return null;

												if (st.hasMoreTokens()) {
													nextToken = st.nextToken();

													if (nextToken != null) {
														//get the db name
														if (! nextToken.equals(":") && ! nextToken.equals("/")) {
															props.put("DB_NAME", nextToken);
															if (! st.hasMoreTokens())
																return null;
															nextToken = st.nextToken();
														}

														//if next token is a ":" process port
														if (nextToken.equals(":") && st.hasMoreTokens()) {
															nextToken = st.nextToken();
															props.put("DB_PORT", nextToken);
															if (st.hasMoreTokens())
																nextToken = st.nextToken();
														}

														//if next token is "/" process DatabaseName
														if (nextToken.equals("/")) {
															if (st.hasMoreTokens()) {
																nextToken = st.nextToken();
																props.put("DatabaseName", nextToken);
															} else {
																return null;
															}
														}
													} else {
														return null;
													}
												} else {
													return null;
												}
											} else {
												return null;
											}
										} else {
											return null;
										}
									} else {
										return null;
									}
								} else {
									return null;
								}
							} else {
								return null;
							}
						} else {
							return null;
						}
					} else {
						return null;
					}
			   } else {
					return null;
			   }
			} else {
				return null;
			}
		} else {
			return null;
		}

		return props;
	}


    public static Properties parseJDBCURL(String jdbcURL) {

        Properties props = new Properties();
        try {
            if (jdbcURL != null && jdbcURL.length() > 0) {
                jdbcURL = jdbcURL.substring(jdbcURL.indexOf("//")+2, jdbcURL.length());
                String dbServerName = "Unknown";
                String port = "";
                String databaseName = "";

                int firstColon = jdbcURL.indexOf(":");
                dbServerName = jdbcURL.substring(0, firstColon);
                props.setProperty("DB_NAME", dbServerName);

                int semiColon = jdbcURL.indexOf(";");
                if (semiColon == -1) {
                    port = jdbcURL.substring(firstColon + 1);
                } else {
                    port = jdbcURL.substring(firstColon + 1, semiColon);
                    String remaining = jdbcURL.substring( semiColon + 1);
                    String[] props_Arr = Util.split( remaining, ";");

                    if(props_Arr != null && props_Arr.length > 0){
                        for(int i=0;i<props_Arr.length;i++){
                            String[] ikeyVal = Util.split( props_Arr[i], "=");
                            if (ikeyVal == null || ikeyVal.length <= 0) {
                                continue;
                            }

                            // DatabaseName matches in any case but SID only exactly. Other keys
                            // are ignored.
                            if (ikeyVal[0].equalsIgnoreCase("DatabaseName")) {
                                databaseName = ikeyVal[1];
                                props.setProperty("DatabaseName", databaseName);
                            } else if (ikeyVal[0].equals("SID")) {
                                databaseName = ikeyVal[1];
                                props.setProperty("SID", databaseName);
                            }

                        }
                    }

                }

                // The port is stored only after the key/value loop, so an exception in that loop
                // leaves DB_PORT unset.
                props.setProperty("DB_PORT", port);

            }


        } catch (Exception e) {
        }

        return props;
    }

    public static Properties parseOracleJDBCURL(String jdbcURL) {

        Properties props = new Properties();
        try {
            if (jdbcURL != null && jdbcURL.length() > 0) {


                // Everything before the first "@" is dropped. A URL ending in "@dbhost:1521:db1"
                // gives DB_NAME "dbhost", DB_PORT "1521" and SID "db1". "@dbhost:1521/db1" gives
                // the same, since "/" is tried when there is no second ":".
                jdbcURL = jdbcURL.substring(jdbcURL.indexOf("@")+1, jdbcURL.length());
                int firstColon = jdbcURL.indexOf(":");
                String dbServerName = jdbcURL.substring(0, firstColon);
                String remaining = jdbcURL.substring(dbServerName.length()+1);

                String port = "";
                String SID = "";
                props.setProperty("DB_NAME", dbServerName);

                // The index of the ":" or "/" after the port.
                int portEnd = remaining.indexOf(":");
                if (portEnd == -1) {
                    portEnd = remaining.indexOf("/");
                }

                if (portEnd == -1) {
                    // With neither separator, the whole text after the host becomes the port and
                    // SID stays unset.
                    port = jdbcURL.substring(firstColon+1);
                } else {
                    port = remaining.substring(0, portEnd);
                    SID = remaining.substring(portEnd + 1);
                    props.setProperty("SID", SID);
                }

                props.setProperty("DB_PORT", port);
            }
        } catch (Exception e) {
        }
        return props;

    }


    /**
     * Split a string based on a delimeter.
     *
     * @param splitString string to split
     * @param delimeter delimeter for string
     * @param max max number of substrings
     * @return an array of strings with delimeters removed
     */
     public static String[] split(String splitString, String delimeter, int max){
        String[] DPArr = new String[]{};

        Vector dpVec = new Vector();

		StringTokenizer st = new StringTokenizer(splitString,delimeter, false);
        // The whole input is seeded as the only element, and each token splits the last element in
        // two, so the final element is always the unsplit rest. With max of 1 or less, or with no
        // tokens, the input comes back as a one-element array.
        dpVec.add(splitString);// just to get you started

        while (st.hasMoreTokens() && dpVec.size() < max)
        {
            String nextToken = st.nextToken();

            String lastElement = (String)dpVec.remove(dpVec.size()-1); // last element in the vector that will get replaced now
            // The remainder is cut at token length plus delimiter length, so this expects the last
            // element to begin with the token followed by exactly one delimiter. Example:
            // split("INFO, A1", ",", 2) yields "INFO" and " A1", the second still untrimmed.
            String rest = lastElement.substring(nextToken.length() + delimeter.length(), lastElement.length());

            dpVec.add(nextToken);
            dpVec.add(rest);
        }


       return (String[])dpVec.toArray(DPArr);

    }


    public static String[] split(String splitString, String delimeter){
        String[] DPArr = new String[]{};

        Vector dpVec = new Vector();

		// Each character of delimeter is a separate delimiter, and runs of them yield no empty
		// tokens. Tokens are trimmed, so split(" a ;; b", ";") gives "a" and "b".
		StringTokenizer st = new StringTokenizer(splitString,delimeter, false);

        while (st.hasMoreTokens())
        {
            String nextToken = st.nextToken().trim();
            dpVec.add(nextToken);
        }


       return (String[])dpVec.toArray(DPArr);

    }


    /**
     * Validate the name of something in Hbr.
     *
     * @param name the name to check
     * @return true if the name starts with a letter and contains only letters and digits
     */
    public static boolean nameIsValid(String name) {
		boolean nameIsValid = true;
		if (name == null || name.length() == 0) nameIsValid = false;
		else {
			name = name.toLowerCase();
		    // charIsAlpha accepts any character outside its excluded list, so '_', '#', '~' and
		    // letters of any script pass. Digits are allowed only after the first character, so
		    // "a_1" is valid while "1a" and "a-b" are not.
		    nameIsValid = charIsAlpha(name.charAt(0));
            if (nameIsValid) {
                for(int i=1; i<name.length() && nameIsValid; i++){
                	nameIsValid = charIsAlpha(name.charAt(i)) || charIsNumeric(name.charAt(i));
                }
            }

        }
        return nameIsValid;
	}

    /**
     * Extract the logging level, the part before the first comma
     *
     * @param level the level setting
     * @return the trimmed level
     */
    public static String parseLogLevel(String level) {
		String[] arr = Util.split(level,",",2);
		String res = "";
		if(arr[0] != null){
			res = arr[0].trim();
		}

		return res;
	}


    /**
     * check if a character is not a digit, not whitespace and not in the set " .,/><?;:"'\|`!@$%^&*()-+={}[]"
     *
     * @param chr
     * @return
     */
    public static boolean charIsAlpha(char chr) {

		// True for every character that is not listed below, not an ASCII digit and not
		// whitespace. This is a denylist, not a letter test.
		boolean result = true;
		switch (chr) {
		// invalid characters are  " .,/><?;:"'\|`!@$%^&*()-+={}[]"
		case ' ' :
		case '.' :
		case ',' :
		case '/' :
		case '>' :
		case '<' :
		case '?' :
		case ';' :
		case ':' :
		case '"' :
		case '\'':
		case '|' :
		case '\\' :
		case '`' :
		case '!' :
		case '@' :
		case '$' :
		case '%' :
		case '^' :
		case '&' :
		case '*' :
		case '(' :
		case ')' :
		case '-' :
		case '+' :
		case '=' :
		case '{' :
		case '}' :
		case '[' :
		case ']' :
			result = false;
			break;
		default:
			if (Util.charIsNumeric(chr) || java.lang.Character.isWhitespace(chr)) {
				result = false;
			}
	}
        return result;
	}

     /**
     * check if a character is one of "0123456789"
     *
     * @param chr
     * @return
     */
    public static boolean charIsNumeric(char chr) {

		// Only ASCII '0' to '9' count. Other Unicode digits return false here and true from
		// charIsAlpha.
		boolean result = true;
		switch (chr) {

		case '0' :
		case '1' :
		case '2' :
		case '3' :
		case '4' :
		case '5' :
		case '6' :
		case '7' :
		case '8' :
		case '9' :
		   break;
		default:
			result = false;
	}
        return result;
	}

  /**
	* Add some escapes for the low numbers and quotes
	*
	* @param unescaped The string to make some escapes to.
	* @return java.lang.String A string with added escapes
	*/
  public static String addEscapes(String unescaped) {
	   StringBuffer buff = new StringBuffer();

     for (int i=0; i < unescaped.length(); i++) {
	       switch(unescaped.charAt(i)) {
	         // NUL characters are dropped, not escaped.
	         case 0 :
	           break;
	         case 0x08:
	           buff.append("\\b");
	           break;
	         case 0x09:
	           buff.append("\\t");
	           break;
		 case 0x0A:
	           buff.append("\\n");
	           break;
		 case 0x0C:
		   buff.append("\\f");
		   break;
		 case 0x0D:
		   buff.append("\\r");
		   break;
		 case '\"':
		   buff.append("\\\"");
		   break;
	         case '\\':
	           buff.append("\\\\");
	           break;
	         case '\'':
	           buff.append("\\'");
	           break;
	         default:
		   char ch;
		   // Printable ASCII from 0x20 to 0x7E is copied. Anything else, including 0x0B, 0x7F and
		   // non-ASCII, becomes a backslash-u escape with four lowercase hex digits.
		   if ((ch = unescaped.charAt(i)) >= 0x20 && (ch <= 0x7e)) {
			buff.append(ch);
		   } else {
			// Left-pads with zeros and keeps the last four hex digits. For 0xE9, "0000e9" becomes
			// "00e9".
			String s = new String("0000" + Integer.toString(ch,16));
			buff.append("\\u" + s.substring(s.length() - 4,s.length()));
		   }
	       }
    }

     return buff.toString();
	 }

	 /**
     * Count and return the number of times a String appears in a given String
     *
     * @param total the string to search in
     * @param subStr the character or group of characters to search for
     *
     * @return int: the number of times subStr appears
     */
    static public int findAll(String total, String subStr) {
    	// Null or empty arguments give 0.
    	if (total == null || subStr == null || total.length() == 0 || subStr.length() == 0) return 0;

	    int numFound = 0;

		// The next search starts one past the previous match, so overlapping matches count:
		// findAll("aaaa", "aa") returns 3.
		for (int index = total.indexOf(subStr);
			 index >= 0 ;
			 index = total.indexOf(subStr, index + 1)) {
				 // Increment the counter
				 numFound++;
				 // Check to see if we are at the end
				 if (index + 1 >= total.length()) break;
		}
	      return numFound;
   }

   /**
     * Convert a string to a normalized form, for passing into HTML forms.
     *
     * @param source String to normalize.
     * @return Normalized string
     */

    public static String normalize(String source) {

	// The output buffer
	StringBuffer result = new StringBuffer();

    // Handle empty strings as a special case.
    if ("".equals(source)) return "&nbsp;";

	// Get the length of the string
	int length = (source != null) ? source.length() : 0;

	// Build the normalized string
	for (int i = 0; i < length; i++) {
	    // Get the next character
	    char ch = source.charAt(i);

	    // Handle the special case characters
	    switch (ch) {


		case '<' : result.append("&lt;");   break;
		case '>' : result.append("&gt;");   break;
		case '&' : result.append("&amp;");  break;
		case '"' : result.append("&quot;"); break;

		default  : result.append(ch);
	    }

	}

	// Return the resulting string
	return result.toString();

    }



     /**
     * Returns the elements of an array of objects as a string
     *
     */
	static public String getAsString(Object[] o) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		// Unlike toString(Object[]), elements are joined with "," and no space, and nested arrays
		// are not expanded: {"a","b"} gives "[a,b]".
		for(int i=0; i<o.length; i++){
			sb.append(o[i]);
			if(i<(o.length-1)){
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}

    /**
     * Print out elements in a Collection of CollationKeys
     *
     */
    static public void printCollection(Collection colToPrint) {

        Iterator iter = colToPrint.iterator();
        boolean firstElement = true;
        System.out.print("[");
        while (iter.hasNext()) {
            if (firstElement) {
                firstElement = false;
            } else {
                System.out.print(", ");
            }
            // Every element must be a CollationKey.
            CollationKey datum = (CollationKey) iter.next();
            System.out.print(datum.getSourceString());
        }
        System.out.println("]");
    }

	/**
	 * getCLOBString writes this marker in front of hex text and getBytesFromCLOB looks for it, so
	 * both must use the same value.
	 */
	static public final String encoding = "ENCODED WITH HEX16:";

	static public String getCLOBString(byte[] b){
		// Bytes {0x0A, (byte)0xFF} become "ENCODED WITH HEX16:0AFF".
		return encoding + convertToHexString(b);
	}

	static public byte[] getBytesFromCLOB(java.sql.Clob c) throws java.sql.SQLException, IOException{

		byte[] ret = null;

		boolean bEncodedCLOB = false;

		//is it ASCII w/ our prefix?
		try{
			// Clob positions start at 1. If reading the prefix throws, the content is treated as
			// plain ASCII.
			String prefix = c.getSubString(1,encoding.length());
			if(prefix.startsWith(encoding)){
				bEncodedCLOB = true;
			}
		}catch(Exception e){

		}

		if(bEncodedCLOB){
			java.io.Reader r = c.getCharacterStream();
			char[] buf = new char[1024];
			int i;
			StringBuffer sb = new StringBuffer();
			try {
				while((i=r.read(buf))>0){
					sb.append(buf,0,i);
				}
			} finally {
				r.close();
			}
			String s = sb.toString();
			// Only the text after the prefix is hex. It must be an even number of hex digits, or
			// convertToByte throws UTIL003 or UTIL004.
			s = s.substring(encoding.length());
			ret = convertToByte(s);
		}else{
			// Unprefixed CLOBs are returned byte for byte from the ASCII stream. An empty one
			// yields null.
			InputStream i = c.getAsciiStream();
			try {
				ret = InputStreamToBytes(i);
			} finally {
				i.close();
			}
		}
		return ret;
	}

	public static String convertToHexString(byte[] b){

		StringBuffer sb = new StringBuffer();
		if(b != null){
			for(int i = 0; i<b.length; i++){
				// byteToHex yields lowercase; upper-casing here gives output such as "0AFF".
				sb.append((byteToHex(b[i])).toUpperCase());
			}
		}
		return sb.toString();
	}

	public static String byteToHex(byte b) {
		StringBuffer sb = new StringBuffer();

		// The byte is sign-extended to int before the shift, so the mask is needed to keep only
		// the high nibble. For (byte)0xFF, which is -1, (-1 >>> 4) & 0x0F is 15, giving "ff".
		sb.append(toHexChar((b >>> 4) & 0x0F));
		sb.append(toHexChar(b & 0x0F));

		return sb.toString();
	}

	/**
	 * Expects 0 to 15; 10 to 15 map to 'a' to 'f'.
	 */
	public static char toHexChar(int i){
		if( 0 <= i && i <= 9 )
		{
			return (char)('0' + i);
		}else {
			 return (char)('a' + (i-10));
		}
	}

	public static byte[] convertToByte(String s)
	{
		byte[] b = null;
		// Null or empty input gives an empty array, not null.
		if(s == null || s.length() == 0){
			b = new byte[0];
			return b;
		}

		// An odd length cannot be split into pairs and raises UTIL003 with the whole string as
		// argument.
		if(s.length()%2 == 1){
			String[] arg = {s};
			throw new ExceptionAdapter(new CoreException("UTIL003", arg));
		}

		b = new byte[s.length()/2];

		for(int i=0; i<b.length; i++){
			// Each pair of characters becomes one byte: "0A" is 10, and "FF" is 255, stored as
			// (byte)-1.
			b[i] = stringToHex(s.substring(2*i,2*i+2));
		}

		return b;
	}

	public static byte stringToHex(String s){
		char c1 = s.charAt(0);
		char c2 = s.charAt(1);

		// Character.digit accepts hex digits in either case and returns -1 otherwise, which raises
		// UTIL004 naming the bad character.
		int i1 = Character.digit(c1,16);
		int i2 = Character.digit(c2,16);

		if(i1<0){
			Character c = new Character(c1);
			String[] args = {c.toString()};
			throw new ExceptionAdapter(new CoreException("UTIL004",args));
		}

		if(i2<0){
			Character c = new Character(c2);
			String[] args = {c.toString()};
			throw new ExceptionAdapter(new CoreException("UTIL004",args));
		}



		return (byte)(i1<<4 | i2);
	}

	/**
	  * Looks up a key in the hashtable; when the configuration is not case
	  * sensitive, falls back to a case-insensitive match of the key.
	  *
	  */
	public static Object getSetForObject(Hashtable hashtable, String key){
		boolean bCaseSensitive = ConfigurationManager.isCaseSensitive();
		Object ret = null;
		if(hashtable == null || key == null){
			return ret;
		}
		// An exact key wins. Only when the configuration is not case sensitive are the keys
		// scanned, and the first case-insensitive match in table order is used. Keys must be
		// Strings for the cast.
		if(hashtable.containsKey(key)){
			ret = hashtable.get(key);
		}else if(! bCaseSensitive){

			Iterator iter = hashtable.keySet().iterator();
			String element;
			while(iter.hasNext()){
				element = (String)iter.next();
				if(element.equalsIgnoreCase(key)){
					key = element;
					break;
				}
			}
			// If no key matches, key is unchanged and get returns null.
			ret = hashtable.get(key);
		}
		return ret;
	}

	/**
	 * Decrypts an array of connectionInfoBean and stores the decrypted passwords in
	 * the same beans.
	 */
	public static void decryptPassword(ConnectionInfoBean[] csInfoArr) {
		if (csInfoArr != null && csInfoArr.length >0) {
			for (int i=0;i<csInfoArr.length;i++) {
				try {
					String temp = csInfoArr[i].getPassword();
					// Null and empty passwords are skipped. The beans are changed in place.
					if(temp != null && temp.length() > 0){
						temp = Encryption.decrypt(temp);
						csInfoArr[i].setPassword(temp);
					}
				} catch (Exception e) {
					// The password has not been encrypted
				}
			}
		}
	}


	/**
	 * Encrypts a ConnectionInfoBean
	 */
	public static void encryptPassword(ConnectionInfoBean csInfo) {
		if (csInfo != null) {
			try {
				String s = csInfo.getPassword();
				// On any exception the bean keeps its current password.
				if(s != null && s.length() > 0){
					s = Encryption.encrypt(s);
					csInfo.setPassword(s);
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * To replace metaDataRepo from 'Planning' to something like 'APP3/142446/Planning'
	 *
	 */
	public static void replaceMetaDataRepo(Vector vec, String[] appDetail){
		StringBuffer defaultAppDetail = new StringBuffer();
		if(vec != null && ! vec.isEmpty()){
			for(int stubCounter = 0; stubCounter < vec.size(); stubCounter++){
				// The prefix is rebuilt for every element, because it was extended with the
				// previous element's last segment.
				defaultAppDetail.setLength(0);
				for(int i = 0; i < appDetail.length; i++){
					// appDetail parts are joined with a trailing "/", so {"APP3","142446"} gives
					// "APP3/142446/".
					defaultAppDetail.append(appDetail[i] + "/" );
				}
				// Elements of any other type are skipped.
				Object obj = vec.get(stubCounter);
				if(obj instanceof RuleBean){
					RuleBean ruleBean = (RuleBean) obj;
					String defaultMetaDataRepo = ruleBean.getDefMetaDataRepo();
					if(defaultMetaDataRepo != null && ! defaultMetaDataRepo.trim().equals("")){
						//if starts with "PLANNING" as metadataRepo
						if((defaultMetaDataRepo + "/").startsWith(PLANNING_REPO + "/")){
							defaultAppDetail.append( defaultMetaDataRepo.substring(defaultMetaDataRepo.lastIndexOf("/") + 1, defaultMetaDataRepo.length()));
							ruleBean.setDefMetaDataRepo(defaultAppDetail.toString());
						}
					}
				}else if(obj instanceof LocationBean){
					LocationBean locBean = (LocationBean) obj;
					String location = locBean.getLocation();
					if(location != null && ! location.trim().equals("")){
						// Locations with cluster -1 are left as they are. Rewritten locations also
						// update the upper-case copy.
						if(locBean.getCluster() != LocationBean.CLUSTER_ID) {
							if((location + "/").startsWith(PLANNING_REPO + "/")){
								defaultAppDetail.append(location.substring(location.lastIndexOf("/") + 1, location.length()));
								locBean.setLocation(defaultAppDetail.toString());
								locBean.setUpperLocation(defaultAppDetail.toString().toUpperCase());
							}
						}
					}
				}else if(obj instanceof MacroBean){
					MacroBean macroBean = (MacroBean) obj;
					String metadataReferences = macroBean.getMetadataReferences();
					if(metadataReferences != null && ! metadataReferences.trim().equals("")){
						if((metadataReferences + "/").startsWith(PLANNING_REPO + "/")){
							defaultAppDetail.append( metadataReferences.substring(metadataReferences.lastIndexOf("/") + 1, metadataReferences.length()));
							macroBean.setMetadataReferences(defaultAppDetail.toString());
						}
					}
				}else if(obj instanceof VariableBean){
					VariableBean varBean = (VariableBean) obj;
					String metadataReferences = varBean.getMetadataReferences();
					if(metadataReferences != null && ! metadataReferences.trim().equals("")){
						if((metadataReferences + "/").startsWith(PLANNING_REPO + "/")){
							defaultAppDetail.append( metadataReferences.substring(metadataReferences.lastIndexOf("/") + 1, metadataReferences.length()));
							varBean.setMetadataReferences(defaultAppDetail.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * To set locationAlias/server1/locationName
	 *
	 */
	public static String setConstLocation(String location){
		StringBuffer sb = new StringBuffer();
		if(location != null && ! location.equals("") && location.indexOf("/") != -1){
			String locStr[] = location.split("/");
			// The second "/"-segment is replaced, so "alias/host/loc" becomes "alias/server1/loc".
			// Strings without "/" come back unchanged.
			locStr[1] = CONST_SERVER_NAME;
			int i = 0;
			for(; i < (locStr.length - 1); i++){
				sb.append(locStr[i] + "/");
			}
			sb.append(locStr[i]);
			return sb.toString();
		}
		else{
			return location;
		}
	}

	/**
	 * Adds to props every entry of defaults whose key props does not have yet.
	 * If either is null, the other one is returned.
	 */
	public static Properties mergeProperties(Properties props, Properties defaults) {
		if (props == null && defaults == null) {
			return null;
		}
		if (props == null) {
			return defaults;
		}
		if (defaults == null) {
			return props;
		}
		Enumeration keys = defaults.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// getProperty also looks in props' own defaults chain, so keys found there are not
			// copied. Only the own entries of defaults are read, not its defaults chain. props is
			// changed in place and returned.
			if (props.getProperty(key) == null) {
				props.put(key, defaults.getProperty(key));
			}
		}
		return props;
	}

	/**
	 * To enable Variable type table display
	 */
	public static String getLocalizedVarType(String varType) {
		String localized_type = null;
		if (varType.equals("Member")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_Member");
		} else if (varType.equals("Members")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_Members");
		} else if (varType.equals("Dimension")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_Dimension");
		} else if (varType.equals("String")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_String");
		} else if (varType.equals("Integer")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_Integer");
		} else if (varType.equals("Real")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_Real");
		} else if (varType.equals("Percent")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_Percent");
		} else if (varType.equals("StringAsNumber")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_StringAsNumber");
		} else if (varType.equals("DateAsNumber")) {
			localized_type = GUIUtil.getLabel("UI_VARTYPE_DateAsNumber");
		} else {
			// Unknown types are shown under their raw name.
			localized_type = varType;
		}

		return localized_type;
	}

	/**
	 * Get proprties by running an enviroment varible application.
	 */
    public static Properties getEnvVars() throws Throwable{
        Process p = null;
        Properties envVars = new Properties(); // This is a Properties Object that will contain all the environment Variables
        Runtime r = Runtime.getRuntime(); // This is the Runtime Object for the currently running programe (ie, java)
        String OS = System.getProperty("os.name").toLowerCase(); // The operating system... ie., "windows 98"
        String fSep = System.getProperty("file.separator");

        // The command is picked by file separator. "\\" means Windows, where "windows 9" in the OS
        // name selects command.com; "/" means Unix-like.
        if (fSep.equals("\\")){
            if(OS.indexOf("windows 9")>-1) // Windows 95/98/ME
            {
                p = r.exec( "command.com /c set" ); //  This uses the windows 95/98/ME method of causing the system to execute the "set" command which lists all environment Variables
            }
            else  // Other Windows Os, use the Winnt method
            {
                p = r.exec( "cmd.exe /c set" ); //  This uses the windows NT/etc method of causing the dos prompt to execute the "set" command which lists all environment Variables
            }
        }
         else if (fSep.equals("/")) // Unix/Linux etc.
        {
            p = r.exec( "env" ); //  This uses the unix method of causing the system to execute the "env" command which lists all environment Variables
        }
        else{ // Should never happen
            throw new IllegalStateException("Specified OS is not supported");
        }
        // This is the process that runs the appropriate program.


        BufferedReader br = new BufferedReader( new InputStreamReader( p.getInputStream() ) );
        // This wraps the process InputStream into a BufferedReader Object

        String line;      // This will be the whole line in each iteration of the loop
        String name;      // This will be the Name or key of the environment variable
        String value;     // This will be the value of a variable
        int    index;

        try {
            while( (line = br.readLine()) != null){ // Reads each line one at a time as a String into the line Object
                // Splits at the first '=', so "A=b=c" gives name "A" and value "b=c". A later line
                // with the same name replaces the earlier one.
                index = line.indexOf( (int)'=' );  // Finds the index of the '=' char
                if (index < 0) continue;
                name = line.substring( 0, index ); //  takes everything up to but not including the '=' character as the variable Name
                value = line.substring( index+1);  // Takes everything after and not including the '=' to the end of the line as the variable value
                envVars.setProperty( name, value);  // Adds the values to a Properties object
            }
        } finally {
            br.close();
            p.getOutputStream().close();
            p.getErrorStream().close();
            p.destroy();
        }

        return envVars;  // Returns a Properties Object that has a list of all the Environment Variables
    }

	/**
	 * Returns the string representation of an object; converts arrays into
	 * string representations
	 *
	 * Example:
     * <pre>
     * toString(new Object[]{new Object[]{"first","second"},"third","fourth"});
     * returns a String with the value:
     * [[first, second], third, fourth]
     *
     * toString(new Object[]{new Object[]{"first","second"},new Object[]{1,2},"third","fourth"});
     * returns a String with the value:
     * [[first, second], [1, 2], third, fourth]
     *
     * toString(new int[]{1,2});
     * returns a String with the value:
     * [1, 2]
     * <pre>
	 *
	 * @return the string representation of the object
	 */
	public static String toString(Object o) {
		String s = null;

		if (o != null) {
			// Any object array, such as String[], matches here. List and Map are tested before
			// Collection so their own overloads are used. Primitive arrays other than int[] fall
			// through to Object.toString.
			if (o instanceof Object[]) {
				s = Util.toString((Object[]) o);
			} else if (o instanceof int[]) {
				s = Util.toString((int[]) o);
			} else if (o instanceof java.util.List) {
				s = Util.toString((java.util.List) o);
			} else if (o instanceof java.util.Map) {
				s = Util.toString((java.util.Map) o);
			} else if (o instanceof java.util.Collection) {
				s = Util.toString((java.util.Collection) o);
			} else {
				s = o.toString();
			}
		}
		return s;
	}

	/**
	 * Returns the string representation of given array; converts each element
	 * into its string representation
	 *
	 * Example:
     * <pre>
     * toString(new Object[]{new Object[]{"first","second"},"third","fourth"});
     * returns a String with the value:
     * [[first, second], third, fourth]
     *
     * toString(new Object[]{new Object[]{"first","second"},new Object[]{1,2},"third","fourth"});
     * returns a String with the value:
     * [[first, second], [1, 2], third, fourth]
     * <pre>
	 *
	 * @return the string representation of the array
	 */
	public static String toString(Object[] o) {
		if (o == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("[");
		if (o.length > 0) {
			for (int i = 0; i < o.length-1; i++) {
				// Elements go back through toString(Object), so arrays inside lists and lists
				// inside arrays are expanded. Null elements print as "null".
				sb.append(toString(o[i]));
				sb.append(", ");
			}
			sb.append(toString(o[o.length-1]));
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Returns the string representation of given int array
	 *
	 * Example:
     * <pre>
     * toString(new int[]{1,2});
     * returns a String with the value:
     * [1, 2]
     * <pre>
	 *
	 * @return the string representation of the array
	 */
	public static String toString(int[] o) {
		if (o == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("[");
		if (o.length > 0) {
			for (int i = 0; i < o.length-1; i++) {
				sb.append(o[i]);
				sb.append(", ");
			}
			sb.append(o[o.length-1]);
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Returns the string representation of a List
	 *
	 * @return the string representation of the list
	 */
	public static String toString(java.util.List o) {
		if (o == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("[");

		java.util.Iterator iter = o.iterator();
		while (iter.hasNext()) {
			sb.append(toString(iter.next()));
			if(iter.hasNext())
				sb.append(", ");
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Returns the string representation of a Collection
	 *
	 * @return the string representation of the collection
	 */
	public static String toString(java.util.Collection o) {
		if (o == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("[");

		java.util.Iterator iter = o.iterator();
		while (iter.hasNext()) {
			sb.append(toString(iter.next()));
			if(iter.hasNext())
				sb.append(", ");
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Returns the string representation of a Map
	 *
	 * @return the string representation of the map
	 */
	public static String toString(java.util.Map o) {
		if (o == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("[");

		java.util.Iterator iter = o.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
			// Appending a null String adds the text "null".
			if (entry == null) sb.append((String)null);
			else {
				sb.append(toString(entry.getKey()));
				sb.append("=");
				sb.append(toString(entry.getValue()));
			}
			if (iter.hasNext())
				sb.append(", ");
		}
		sb.append("]");

		return sb.toString();
	}
}
