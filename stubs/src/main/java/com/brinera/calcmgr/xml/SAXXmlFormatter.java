/* Stand-in for the calc-manager library's XML pretty-printer (com.brinera.calcmgr.xml). */
package com.brinera.calcmgr.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SAXXmlFormatter {

	/**
	 * Parses xml and writes it indented to dest: a Writer, an OutputStream (UTF-8) or a File
	 * (UTF-8, overwritten). The caller's Writer or stream is flushed, not closed.
	 */
	public void format(String xml, Object dest) throws SAXException, IOException {
		if (dest instanceof File) {
			OutputStream os = new FileOutputStream((File) dest);
			try {
				transform(xml, new StreamResult(os));
			} finally {
				os.close();
			}
		} else if (dest instanceof Writer) {
			transform(xml, new StreamResult((Writer) dest));
			((Writer) dest).flush();
		} else if (dest instanceof OutputStream) {
			transform(xml, new StreamResult((OutputStream) dest));
			((OutputStream) dest).flush();
		} else {
			throw new IllegalArgumentException("Cannot write XML to " + dest);
		}
	}

	private void transform(String xml, StreamResult out) throws SAXException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new SAXSource(new InputSource(new StringReader(xml))), out);
		} catch (TransformerException e) {
			throw new SAXException(e);
		}
	}
}
