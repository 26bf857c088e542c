/*
 * Produces EAS security test data: a root EASData element that holds an EASUsers list and an
 * EASUserServers list with one entry per index, where user i logs in as b followed by i and server
 * entry i points back to that user through userId i. genEasUsers builds this as a DOM with its
 * values in attributes, and exportXMLToFile writes any such DOM out as UTF-8. main uses
 * exportDBtoFile instead, which builds the same structure as concatenated text with child
 * elements, adds empty fullName and email plus a roles element, and also writes a list of login
 * names.
 */
package com.brinera.hbr.xml;

import com.brinera.hbr.common.HBRLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility class for creating EAS Security objects from a specific structure
 */
public class EASUserGenerator {
	private static final HBRLogger logger = HBRLogger.getLogger(EASUserGenerator.class.getName());
	public static final String EASData = "EASData";
	public static final String EASUsers = "EASUsers";
	public static final String EASUser = "EASUser";
	public static final String EASUserServers = "EASUserServers";
	public static final String EASUserServer = "EASUserServer";

	public EASUserGenerator() {
	}

	/**
	 * @param startIndex first user index
	 * @param endIndex index after the last user
	 * @return Document representing a set of users, each with one server entry
	 * @throws Exception
	 */
	public Document genEasUsers(int startIndex, int endIndex)  throws Exception {
		// The range is half-open: endIndex is exclusive. For example,
		// (2, 5) yields b2, b3 and b4. If endIndex <= startIndex, both lists are empty.
		logger.entering();
		Document document = new XmlObject().createXmlDocument();

		Element easData  = document.createElement(EASData);
		document.appendChild(easData);

		Element easUsers  = document.createElement(EASUsers);
		easData.appendChild(easUsers);
		for(int i = startIndex; i < endIndex; i++) {
			Element easUser  = document.createElement(EASUser);
			easUsers.appendChild(easUser);
			easUser.setAttribute("id",new Integer(i).toString());
			easUser.setAttribute("username","b" + i);
			easUser.setAttribute("password","A6D3DD99004BB7C5C13B6D8A19EDE95A");
			easUser.setAttribute("supervisor","true");
			easUser.setAttribute("external","false");
		}

		Element easUserServers  = document.createElement(EASUserServers);
		easData.appendChild(easUserServers);
		// A second pass over the same range puts all EASUser elements before all EASUserServer
		// elements in document order.
		for(int i = startIndex; i < endIndex; i++ ) {
			Element easUserServer  = document.createElement(EASUserServer);
			easUserServers.appendChild(easUserServer);
			easUserServer.setAttribute("userId", new Integer(i).toString());
			easUserServer.setAttribute("sessionType", "com.essbase.eas.essbase.server.EssSession");
			easUserServer.setAttribute("serverName", "testserver2.example");
			easUserServer.setAttribute("serverLogin", "b" + i);
			easUserServer.setAttribute("external", "false");
			easUserServer.setAttribute("password", "A6D3DD99004BB7C5C13B6D8A19EDE95A");
		}
		return document;
	}

	/**
	 * Writes the document to the file as UTF-8 text.
	 */
	public void exportXMLToFile(File file, Document document)
	throws IOException, FileNotFoundException {
		logger.entering();
		// The document is serialized once and decoded as UTF-8 so the full text can be logged,
		// then encoded as UTF-8 again for the file; an existing file is overwritten.
		ByteArrayOutputStream outputStream = XmlObject.getStreamFromDocument(document);
		String docString = outputStream.toString("UTF-8");
		logger.logInfoMsg("Document: " + docString);
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		PrintStream printStream = new PrintStream(fileOutputStream, true, "UTF-8");
		printStream.print(docString);
		fileOutputStream.close();
		logger.exiting();
	}
	private void exportDBtoFile(String fn, int beginIndx, int endIndx){
		String t =  "\t";
		String t2 = "\t\t";
		String t3 = "\t\t\t";

		String headerString = "<EASData>\n";
		String userIdsString = t + "<EASUsers>\n";
		String userServersString = t + "<EASUserServers>\n";
		PrintWriter fp = null;
		FileWriter writer = null;
		try {
			// EASUserIDs is created or truncated in the working directory and gets one login name
			// per line, e.g. b1, b2 and b3 for the range (1, 4).
			fp = new java.io.PrintWriter(new java.io.BufferedWriter(new java.io.FileWriter("EASUserIDs", false)));
			for(int i = beginIndx; i < endIndx; i++){
				// Both fragments grow in the same loop, so users and server entries share indexes;
				// if endIndx <= beginIndx the lists are empty but their wrapper tags are still
				// written.
				userIdsString +=
					t2 + "<EASUser>" + "\n" +
					t3 + "<id>" + i + "</id>\n" +
					t3 + "<username>" +"b" + i + "</username>\n" +
					t3 + "<password>A6D3DD99004BB7C5C13B6D8A19EDE95A</password>\n" +
					t3 + "<supervisor>true</supervisor>\n" +
					t3 + "<fullName/>\n" +
					t3 + "<email/>\n" +
					t3 + "<roles>newRoles</roles>\n" +
					t3 + "<external>false</external>\n" +
					t2 + "</EASUser>\n";

				userServersString +=
					t2 + "<EASUserServer>\n" +
					t3 + "<userId>" + i + "</userId>\n" +
					t3 + "<sessionType>" + "com.essbase.eas.essbase.server.EssSession" + "</sessionType>\n" +
					t3 + "<serverName>" + "testserver2.example" + "</serverName>\n" +
					t3 + "<serverLogin>" +"b" + i + "</serverLogin>\n" +
					t3 + "<external>false</external>\n" +
					t3 + "<password>A6D3DD99004BB7C5C13B6D8A19EDE95A</password>\n" +
					t2 + "</EASUserServer>\n";
				fp.println("b"+i);
			}
			userIdsString += t + "</EASUsers>\n";
			userServersString += t + "</EASUserServers>\n";
			String userDataString = headerString + userIdsString + userServersString;
			userDataString += "</EASData>\n";

			// The XML goes to fn and overwrites any existing file; an exception before this point
			// is printed and leaves fn unwritten, even though EASUserIDs may already hold names.
			writer = new FileWriter(new File(fn));
			writer.write(userDataString);
		} catch (Exception e) {
			System.out.println("exportDBtoFile: " + e.toString());
		} finally {
			// fp is buffered, so the login names reach EASUserIDs only when it is closed here.
			if (fp != null) {
				fp.close();
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					System.out.println("exportDBtoFile: " + e.toString());
				}
			}
		}
	}
	public static void main(String[] args) {
		EASUserGenerator gen = new EASUserGenerator();
		try {
			// These defaults are never used: each one is replaced by a parsed argument, or the
			// method returns before use.
			int startIndex = 1;
			int endIndex = 100;
			if (args.length == 0 || args[0] == null) {
				usage();
				return;
			}
			// A non-numeric argument throws NumberFormatException, which is caught below and
			// printed as a stack trace, and no file is written.
			startIndex = new Integer(args[0]).intValue();
			if (args.length < 2 || args[1] == null) {
				usage();
				return;
			}
			endIndex = new Integer(args[1]).intValue();
			// Output always goes to easusers.xml in the working directory; the end index is
			// exclusive, so the arguments 1 100 produce users b1 through b99.
			gen.exportDBtoFile("easusers.xml", startIndex, endIndex);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void usage() {
		System.out.println();
		System.out.println("EASUserGenerator StartIndex EndIndex (exclusive)");
		System.out.println();
		System.out.println();
	}
}
