/*
 * Loads a tree of IXMLPersistable objects from XML by streaming SAX events into a private handler.
 * Each public loader builds a fresh Xerces parser and turns off external entities and external DTD
 * loading. It then installs the handler for both content and error callbacks and parses a file, a
 * string or a system classpath resource. The handler walks down the object tree as elements open
 * and back up as they close, keeping parent objects on a stack, and hands the text of leaf
 * elements to the current object as property values. Faults found during the walk are thrown as
 * ExceptionAdapter wrapping a CoreException.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler
{
   public static void loadFromXML(IXMLPersistable topLevelObject, String expectedDocTopTag, String xmlFilename)
         throws SAXException, IOException
   {
      XMLParserHandler handler = new XMLParserHandler(topLevelObject, expectedDocTopTag);
      SAXParser parser = new SAXParser();
      disableExternalEntities(parser);
      parser.setContentHandler(handler);
      parser.setErrorHandler(handler);
      // The reader is opened before the try, so the finally block only closes a reader that
      // exists, and it closes it whether parsing succeeds or throws.
      FileReader inputReader = new FileReader(xmlFilename);
      try
      {
         InputSource xmlSource = new InputSource(inputReader);
         parser.parse(xmlSource);
      }
      finally
      {
         inputReader.close();
      }
   }

   public static void loadFromXMLString(IXMLPersistable topLevelObject, String expectedDocTopTag, String xmlString)
         throws SAXException, IOException
   {
      XMLParserHandler handler = new XMLParserHandler(topLevelObject, expectedDocTopTag);
      SAXParser parser = new SAXParser();
      disableExternalEntities(parser);
      parser.setContentHandler(handler);
      parser.setErrorHandler(handler);
      StringReader inputReader = new StringReader(xmlString);
      InputSource xmlSource = new InputSource(inputReader);
      parser.parse(xmlSource);
   }

   public static void loadFromXMLStream(IXMLPersistable topLevelObject, String expectedDocTopTag, String xmlStream)
         throws SAXException, IOException
   {
      XMLParserHandler handler = new XMLParserHandler(topLevelObject, expectedDocTopTag);
      SAXParser parser = new SAXParser();
      disableExternalEntities(parser);
      parser.setContentHandler(handler);
      parser.setErrorHandler(handler);
      // getSystemResourceAsStream returns null when no resource has that name, which is why the
      // finally block checks before closing.
      InputStream inputStream = ClassLoader.getSystemResourceAsStream(xmlStream);
      try
      {
         InputSource xmlSource = new InputSource(inputStream);
         parser.parse(xmlSource);
      }
      finally
      {
         if (inputStream != null)
            inputStream.close();
      }
   }

   // keeps the parser from resolving external entities and DTDs
   private static void disableExternalEntities(SAXParser parser) throws SAXException
   {
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
   }

   public static class UnexpectedTagException extends Exception
   {
   }

   /**
    * Holds the state of one parse: m_currentObject receives tags, m_objectStack holds its
    * ancestors, and m_currentSimplePropertyName is non-null only while inside a leaf element.
    * Example with expected tag doc and input <doc><item><name> x </name></item></doc>: doc is
    * consumed, item yields a child so the top object is pushed, name is recorded as a simple
    * property, </name> sets it to x, </item> pops back to the top object, and </doc> finds the
    * stack empty and leaves the current object null.
    */
   private static class XMLParserHandler extends DefaultHandler
   {
      private IXMLPersistable m_currentObject;
      private String m_expectedDocTag;
      private String m_currentSimplePropertyName;
      private StringBuffer m_simplePropertyValue = new StringBuffer();
      private Vector m_objectStack;

      public XMLParserHandler(IXMLPersistable topLevelObject, String expectedDocTag)
      {
         m_currentObject = topLevelObject;
         m_expectedDocTag = expectedDocTag;
         m_objectStack = new Vector();
      }

      public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs)
      {
         m_simplePropertyValue.setLength(0);
         // A leaf element may hold only text, so any tag nested inside it is rejected.
         if (m_currentSimplePropertyName != null)
         {
            CoreException ex = new CoreException
                  ("ERR_UNEXPECTED_SIMPLE_TAG_EXCEPTION", new Object[]
            {
               qualifiedName,
               m_currentSimplePropertyName
            });
            throw new ExceptionAdapter(ex);
         }
         // The first element only has to match the expected document tag; it is consumed without a
         // push, so the top-level object receives its children directly. A null expected tag skips
         // this check and sends the first element through XMLGetObjectForTag as well.
         if (m_expectedDocTag != null)
         {
            if (!m_expectedDocTag.equals(qualifiedName))
            {
               CoreException ex = new CoreException
                     ("ERR_TAG_DIFFERS_FROM_DOCTAG_EXCEPTION", new Object[]
               {
                  qualifiedName,
                  m_expectedDocTag
               });
               throw new ExceptionAdapter(ex);
            }
            m_expectedDocTag = null;
            return;
         }
         Object nextObject = null;
         try
         {
            // A non-null result means the tag opens a child object; null means the tag names a
            // simple property of the current object.
            nextObject = m_currentObject.XMLGetObjectForTag(qualifiedName);
         }
         catch (UnexpectedTagException utex)
         {
            CoreException ex = new CoreException("ERR_UNEXPECTED_TAG_EXCEPTION", new Object[]{qualifiedName});
            throw new ExceptionAdapter(ex);
         }
         if (nextObject != null)
         {
            m_objectStack.addElement(m_currentObject);
            m_currentObject = (IXMLPersistable) nextObject;
         }
         else
            m_currentSimplePropertyName = qualifiedName;
      }

      public void endElement(String namespaceURI, String localName, String qualifiedName)
      {
         if (m_currentSimplePropertyName != null)
         {
            try
            {
               // Surrounding whitespace is trimmed, so a leaf holding " 42 " is stored as "42".
               m_currentObject.XMLSetPropertyValue(m_currentSimplePropertyName,
                     m_simplePropertyValue.toString().trim());
            }
            catch (UnexpectedTagException utex)
            {
               CoreException ex = new CoreException
                     ("ERR_UNABLE_SET_PROPERTY", new Object[]
               {
                  m_simplePropertyValue,
                  m_currentSimplePropertyName
               });
               throw new ExceptionAdapter(ex);
            }
            if (!m_currentSimplePropertyName.equals(qualifiedName))
            {
               CoreException ex = new CoreException
                     ("ERR_CURRENT_DIFFERS_FROM_EXPECTED_TAG", new Object[]
               {
                  m_currentSimplePropertyName,
                  qualifiedName
               });
               throw new ExceptionAdapter(ex);
            }
            m_currentSimplePropertyName = null;
         }
         else
         {
            // Closing an object element restores its parent; an empty stack means the document's
            // top element is closing, and the current object becomes null.
            if (m_objectStack.size() == 0)
               m_currentObject = null;
            else
            {
               m_currentObject = (IXMLPersistable) m_objectStack.lastElement();
               m_objectStack.removeElementAt(m_objectStack.size() - 1);
            }
         }
      }

      public void characters(char[] ch, int start, int length)
      {
         String value = new String(ch, start, length);
         m_simplePropertyValue.append(value);
         // Whitespace between object elements is allowed, but non-blank text outside a leaf
         // element is rejected; text appended here outside a leaf is discarded by the next
         // startElement.
         if (m_currentSimplePropertyName == null)
           if (value.trim().length() > 0)
              throw new ExceptionAdapter(new CoreException("ERR_INVALID_PROPERTY_VALUE", new Object[]{value}));
      }
   }
}
