/*
 * Locates and checks the exported rules file HBRrules.xml under EPMData/planning, a folder beside
 * the given home directory within its parent. prepareFileLocation creates missing folders and
 * returns the target File, or null when the home does not exist. checkFile only inspects and never
 * creates anything. It scans the file line by line, ignoring case. The first line containing
 * "hbrrepo" throws as the wrong format, and the first line containing "hbrobjects" returns true.
 * Progress is printed to standard output.
 */
package com.brinera.hbr.migrate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class HBRExportCheck
{
	/**
	 * Both tags are lower-cased once, so each line only needs its own toLowerCase before matching.
	 */
	public static final String calcMgrTag  = "HBRRepo".toLowerCase();
	public static final String hbrTag = "HBRObjects".toLowerCase();

	static public File prepareFileLocation(String epmOraHome)
	{
		File epmHome = new File(epmOraHome);
		if (epmHome.exists())
		{
			System.out.println("EPM_ORACLE_HOME exists");
			// The data folder sits in the home's parent. For a home of /a/b, the returned file is
			// /a/EPMData/planning/HBRrules.xml.
			File EPM_Data_DIR = new File(epmHome.getParentFile(), "EPMData");
			if (EPM_Data_DIR.exists() && EPM_Data_DIR.isDirectory())
			{
				System.out.println("EPM_Data_DIR exists");
			} else
			{
				System.out.println("making EPM_Data_DIR");
				// mkdir creates a single level and its result is not checked. Its parent exists
				// here because epmHome exists.
				EPM_Data_DIR.mkdir();

			}

			File Planning_Data_DIR = new File(EPM_Data_DIR, "planning");
			if (Planning_Data_DIR.exists() && Planning_Data_DIR.isDirectory())
			{
				System.out.println("Planning_Data_DIR exists");
			} else
			{
				System.out.println("making Planning_Data_DIR");
				Planning_Data_DIR.mkdir();
			}

			return new File(Planning_Data_DIR, "HBRrules.xml");
		} else
		{
			System.out.println("EPM_ORACLE_HOME does not exists");
		}
		return null;
	}

	/**
	 * Returns false only when EPMData exists but planning does not. A missing home or EPMData
	 * throws RuntimeException, and a missing HBRrules.xml raises FileNotFoundException from
	 * FileReader.
	 */
	static public boolean checkFile(String epmOraHome) throws FileNotFoundException, IOException
	{
		// checks whether the expected file exists in the correct location
		// throws an exception if there is a file but it is not in the right format

		System.out.println("SystemProp EPM_ORACLE_HOME=" + epmOraHome);
		File epmHome = new File(epmOraHome);
		if (epmHome.exists())
		{
			System.out.println("EPM_ORACLE_HOME exists");
			File EPM_Data_DIR = new File(epmHome.getParentFile(), "EPMData");
			if (EPM_Data_DIR.exists() && EPM_Data_DIR.isDirectory())
			{
				System.out.println("EPM_Data_DIR exists");
				File Planning_Data_DIR = new File(EPM_Data_DIR, "planning");
				if (Planning_Data_DIR.exists() && Planning_Data_DIR.isDirectory())
				{
					System.out.println("Planning_Data_DIR exists");
				} else
				{
					// no planning data directory, so there is no export file to check
					return false;
				}
				File rulesFile = new File(Planning_Data_DIR, "HBRrules.xml");
				BufferedReader in = new BufferedReader(new FileReader(rulesFile));
				try
				{
				String  currLine = in.readLine();
				while(currLine != null)
				{
					// The repo tag is tested before the objects tag on each line, so a line
					// holding both, such as "<HBRRepo><HBRObjects>", throws.
					if (currLine.toLowerCase().indexOf(calcMgrTag) >= 0)
					{
						// the file is in Calc Manager format
						throw new RuntimeException("CalcMgr file found HBR format required");
					}
					else if (currLine.toLowerCase().indexOf(hbrTag) >= 0)
					{
						// we found a valid file
						System.out.println("valid hbrRules.xml found");
						return true;
					}
					currLine = in.readLine();
				}
				// we found an invalid file 
				throw new RuntimeException("CalcMgr file found HBR format required");
				}
				finally
				{
					// The reader is closed whether the scan returns or throws.
					in.close();
				}
			} else
			{
				throw new RuntimeException("EPM_Data_DIR doesn't exist");
			}
		} else
		{
			throw new RuntimeException("No HBR export file found in required directory");
		}
}

} // HBRExportCheck
