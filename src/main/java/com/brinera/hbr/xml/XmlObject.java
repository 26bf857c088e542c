package com.brinera.hbr.xml;

import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.XMLException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Builds, parses and writes DOM documents. Documents are written as UTF-8.
 */
public class XmlObject {

	private static final String ENCODING = "UTF-8";

	/**
	 * @return a new empty document
	 */
	public Document createXmlDocument() {
		return newBuilder().newDocument();
	}

	/**
	 * Parses an XML file; XML001 when it cannot be read or parsed.
	 */
	public Document buildDom(File file) throws XMLException {
		try {
			return newBuilder().parse(file);
		} catch (Exception e) {
			throw new XMLException("XML001", new Object[] { file.getPath(), e.getMessage() },
					ExceptionSeverity.SEVERE, e);
		}
	}

	/**
	 * Parses XML text; XML001 when it cannot be parsed.
	 */
	public Document buildDom(String xml) throws XMLException {
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new XMLException("XML001", new Object[] { "", e.getMessage() },
					ExceptionSeverity.SEVERE, e);
		}
	}

	/**
	 * Serializes the document, unindented, as UTF-8 bytes.
	 */
	public static ByteArrayOutputStream getStreamFromDocument(Document doc) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		transform(new DOMSource(doc), new StreamResult(os), false);
		return os;
	}

	/**
	 * Serializes the document, unindented, into the given file as UTF-8 and returns the file.
	 */
	public static File getStreamFromDocument(Document doc, File file) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			transform(new DOMSource(doc), new StreamResult(os), false);
		} finally {
			os.close();
		}
		return file;
	}

	/**
	 * Appends the indented form of the XML text to out.
	 */
	public static void formatXML(String xml, StringBuffer out) {
		StringWriter sw = new StringWriter(xml.length());
		transform(new DOMSource(parseForFormat(xml)), new StreamResult(sw), true);
		out.append(sw.toString());
	}

	/**
	 * Writes the indented form of the XML text to out as UTF-8 bytes, whatever the stream's own
	 * character set.
	 */
	public static void formatXML(String xml, PrintStream out) {
		transform(new DOMSource(parseForFormat(xml)), new StreamResult(out), true);
		out.flush();
	}

	private static DocumentBuilder newBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new ExceptionAdapter(new XMLException("XML001", new Object[] { "", e.getMessage() },
					ExceptionSeverity.SEVERE, e));
		}
	}

	/**
	 * Parses the text and drops the whitespace-only text between elements, so the indenting
	 * serializer does not add blank lines. Text-only elements keep their text.
	 */
	private static Document parseForFormat(String xml) {
		try {
			Document doc = new XmlObject().buildDom(xml);
			stripIndent(doc.getDocumentElement());
			return doc;
		} catch (XMLException e) {
			throw new ExceptionAdapter(e);
		}
	}

	private static void stripIndent(Node node) {
		boolean hasElements = false;
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE) {
				hasElements = true;
				stripIndent(c);
			}
		}
		if (!hasElements)
			return;
		Node c = node.getFirstChild();
		while (c != null) {
			Node next = c.getNextSibling();
			if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().length() == 0)
				node.removeChild(c);
			c = next;
		}
	}

	private static void transform(DOMSource src, StreamResult out, boolean indent) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, ENCODING);
			if (indent) {
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			t.transform(src, out);
		} catch (TransformerException e) {
			throw new ExceptionAdapter(new XMLException("XML002", new Object[] { e.getMessage() },
					ExceptionSeverity.SEVERE, e));
		}
	}
}
