/*
 * Both directions share getSlots, which rebuilds the slot list from the bean's class on each call,
 * so writing and reading use the same names for one class. generateXML reads each slot through
 * Slot.get and appends a child element to target. buildSingleObject finds each slot's element
 * among the source's children, converts its text with toValue by the slot's type and stores it
 * through Slot.set. Reflection and conversion failures become XML004 naming the bean class and the
 * slot.
 */
package com.brinera.hbr.xml;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.XMLException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a bean into an XML element and reads it back. Each instance field of the bean (its
 * superclasses first) becomes a child element named after the field: public fields are used
 * directly, other fields through the bean's get/is and set methods of the same property (a
 * field "isX" matches property "x"); fields without both methods are left out. Null values are
 * not written, so reading leaves the bean's own value. byte[] is written as hex, String[] as
 * "item" children, Timestamp as milliseconds.
 */
public class XmlUtil {

	private static final String ITEM_TAG = "item";
	private static final String NULL_ATTR = "null";

	/**
	 * Children already in target stay, so writing a bean twice into one element repeats each slot.
	 * Elements are made by target's owner document because DOM rejects nodes made by another
	 * document.
	 */
	public void generateXML(Element target, Object bean) throws XMLException {
		Document doc = target.getOwnerDocument();
		List slots = getSlots(bean.getClass());
		for (int i = 0; i < slots.size(); i++) {
			Slot s = (Slot) slots.get(i);
			Object value = s.get(bean);
			if (value == null)
				continue;
			Element e = doc.createElement(s.name);
			if (value instanceof String[]) {
				String[] items = (String[]) value;
				for (int j = 0; j < items.length; j++) {
					Element item = doc.createElement(ITEM_TAG);
					// A null entry still gets an item element, marked null="true", so reading
					// restores the array's length and the null's position in it.
					if (items[j] == null)
						item.setAttribute(NULL_ATTR, "true");
					else
						item.appendChild(doc.createTextNode(items[j]));
					e.appendChild(item);
				}
			} else {
				// Timestamps are written as getTime milliseconds, e.g. "1000" for one second after
				// the epoch, so sub-millisecond nanos are lost.
				String text;
				if (value instanceof byte[])
					text = Util.convertToHexString((byte[]) value);
				else if (value instanceof Timestamp)
					text = String.valueOf(((Timestamp) value).getTime());
				else
					text = value.toString();
				e.appendChild(doc.createTextNode(text));
			}
			target.appendChild(e);
		}
	}

	/**
	 * A slot with no element keeps the bean's current value. When several children carry the
	 * slot's tag, only the first is read. Tags that match no slot are ignored.
	 */
	public void buildSingleObject(Element source, Object bean) throws XMLException {
		List slots = getSlots(bean.getClass());
		Element[] children = getChildElements(source);
		for (int i = 0; i < slots.size(); i++) {
			Slot s = (Slot) slots.get(i);
			Element e = null;
			for (int j = 0; j < children.length && e == null; j++) {
				if (children[j].getTagName().equals(s.name))
					e = children[j];
			}
			if (e == null)
				continue;
			Object value;
			try {
				value = toValue(s.type, e);
			} catch (RuntimeException re) {
				throw new XMLException("XML004", new Object[] { bean.getClass().getName(), s.name },
						ExceptionSeverity.SEVERE, re);
			}
			s.set(bean, value);
		}
	}

	public Document importXmlFromFile(String path) throws XMLException {
		return new XmlObject().buildDom(new File(path));
	}

	public Document importXml(String xml) throws XMLException {
		return new XmlObject().buildDom(xml);
	}

	/**
	 * @return the direct element children of node, in document order (never null)
	 */
	public Element[] getChildElements(Element node) {
		ArrayList list = new ArrayList();
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE)
				list.add(c);
		}
		return (Element[]) list.toArray(new Element[list.size()]);
	}

	/**
	 * Text is trimmed before numbers, booleans, byte[] and Timestamp are parsed, so " 42 " reads
	 * as 42, while String text is kept exactly. Boolean.valueOf gives false for anything but
	 * "true" in any case. An empty element for an int slot throws NumberFormatException, which
	 * buildSingleObject turns into XML004.
	 */
	private static Object toValue(Class t, Element e) {
		if (t == String[].class) {
			// Items are read from every child element, whatever its tag. getAttribute gives ""
			// when the null attribute is absent, so only null="true" yields a null entry.
			Element[] items = new XmlUtil().getChildElements(e);
			String[] ret = new String[items.length];
			for (int i = 0; i < items.length; i++)
				ret[i] = "true".equals(items[i].getAttribute(NULL_ATTR)) ? null : items[i].getTextContent();
			return ret;
		}
		String s = e.getTextContent();
		if (t == String.class)
			return s;
		if (t == byte[].class)
			return Util.convertToByte(s.trim());
		if (t == Timestamp.class)
			return new Timestamp(Long.parseLong(s.trim()));
		if (t == int.class || t == Integer.class)
			return Integer.valueOf(s.trim());
		if (t == long.class || t == Long.class)
			return Long.valueOf(s.trim());
		if (t == boolean.class || t == Boolean.class)
			return Boolean.valueOf(s.trim());
		if (t == short.class || t == Short.class)
			return Short.valueOf(s.trim());
		if (t == double.class || t == Double.class)
			return Double.valueOf(s.trim());
		if (t == float.class || t == Float.class)
			return Float.valueOf(s.trim());
		throw new IllegalArgumentException(t.getName());
	}

	/**
	 * && binds tighter than ||. The primitives accepted are int, long, boolean, short, double and
	 * float, the same types toValue converts, so char and byte fields are left out.
	 */
	private static boolean isSupported(Class t) {
		return t.isPrimitive() && t != char.class && t != byte.class && t != void.class
				|| t == String.class || t == String[].class || t == byte[].class || t == Timestamp.class
				|| t == Integer.class || t == Long.class || t == Boolean.class || t == Short.class
				|| t == Double.class || t == Float.class;
	}

	/**
	 * The bean's readable and writable fields, superclass fields first.
	 */
	private static List getSlots(Class c) throws XMLException {
		PropertyDescriptor[] props;
		try {
			props = Introspector.getBeanInfo(c, Object.class).getPropertyDescriptors();
		} catch (IntrospectionException ie) {
			throw new XMLException("XML004", new Object[] { c.getName(), "" },
					ExceptionSeverity.SEVERE, ie);
		}
		List classes = new ArrayList();
		// Inserting at 0 orders the hierarchy root first: for B extends A the list is [A, B].
		for (Class k = c; k != null && k != Object.class; k = k.getSuperclass())
			classes.add(0, k);
		List slots = new ArrayList();
		Set names = new HashSet();
		for (int i = 0; i < classes.size(); i++) {
			Field[] fields = ((Class) classes.get(i)).getDeclaredFields();
			for (int j = 0; j < fields.length; j++) {
				Field f = fields[j];
				int mod = f.getModifiers();
				// Superclass fields come first, so a subclass field named like an inherited slot
				// is skipped.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)
						|| names.contains(f.getName()))
					continue;
				Slot s = null;
				if (Modifier.isPublic(mod)) {
					if (isSupported(f.getType()))
						s = new Slot(f.getName(), f.getType(), f, null, null);
				} else {
					// Names match ignoring case: field "isActive" matches property "active"
					// because "is" + "active" equals "isActive" ignoring case. The first matching
					// descriptor wins, and the slot takes the property's type rather than the
					// field's.
					for (int p = 0; p < props.length && s == null; p++) {
						PropertyDescriptor pd = props[p];
						if (pd.getReadMethod() != null && pd.getWriteMethod() != null
								&& isSupported(pd.getPropertyType())
								&& (pd.getName().equalsIgnoreCase(f.getName())
								|| ("is" + pd.getName()).equalsIgnoreCase(f.getName())))
							s = new Slot(f.getName(), pd.getPropertyType(), null,
									pd.getReadMethod(), pd.getWriteMethod());
					}
				}
				if (s != null) {
					names.add(s.name);
					slots.add(s);
				}
			}
		}
		return slots;
	}

	/**
	 * One written value: a public field, or a getter/setter pair.
	 */
	private static class Slot {
		final String name;
		final Class type;
		final Field field;
		final Method getter;
		final Method setter;

		Slot(String name, Class type, Field field, Method getter, Method setter) {
			this.name = name;
			this.type = type;
			this.field = field;
			this.getter = getter;
			this.setter = setter;
		}

		/**
		 * Primitive values come back boxed, so they are never null and are always written.
		 */
		Object get(Object bean) throws XMLException {
			try {
				return field != null ? field.get(bean) : getter.invoke(bean, new Object[0]);
			} catch (Exception e) {
				throw new XMLException("XML004", new Object[] { bean.getClass().getName(), name },
						ExceptionSeverity.SEVERE, e);
			}
		}

		void set(Object bean, Object value) throws XMLException {
			try {
				if (field != null)
					field.set(bean, value);
				else
					setter.invoke(bean, new Object[] { value });
			} catch (Exception e) {
				throw new XMLException("XML004", new Object[] { bean.getClass().getName(), name },
						ExceptionSeverity.SEVERE, e);
			}
		}
	}
}
