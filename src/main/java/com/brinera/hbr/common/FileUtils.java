package com.brinera.hbr.common;

import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.ResourceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *  This class contains file utilities.
 */
public class FileUtils {

  public FileUtils() {} 

  //  ------- Functions --------

  //  ------- copyFile() -------
  /**
   * Copy one file to another.
   *
   * @param sSrcFile The source file.
   * @param sDestFile The destination file.
   *
   * @throws ResourceException, IOException
   */
  public static void copyFile(String sSrcFile, String sDestFile) 
  throws ResourceException, IOException {
    // Open files and copy.
    FileInputStream fi = null;
    FileOutputStream fo = null;
    try {
      // The source is opened first, so a missing source fails before the destination is created or
      // truncated.
      fi = new FileInputStream(sSrcFile);
      // An existing destination is overwritten from the start.
      fo = new FileOutputStream(sDestFile);
      // The last read may return fewer than 1024 bytes, so only the i bytes read are written; read
      // returns -1 only at end of file.
      byte buf[] = new byte[1024];
      int i = 0;
      while ((i = fi.read(buf)) != -1) {
        fo.write(buf, 0, i);
      }
    } catch (Exception e) {
      // Failures while opening or copying are wrapped as UTIL010 with both names; an IOException
      // from closing in finally is thrown as is.
      throw new ResourceException("UTIL010", new Object[]{ sSrcFile,
        sDestFile }, ExceptionSeverity.WARNING, e);
    } finally {
      // Close files regardless of what happens.
      if (fi != null) fi.close();
      if (fo != null) fo.close();
    }
  }

  //  ------- deleteFile() -------
  /**
   * Delete a file.
   *
   * @param sFileName The name of the file to delete.
   *
   * @throws ResourceException
   */
  public static void deleteFile(String sFileName) throws ResourceException {
    File f = new File(sFileName);
    boolean bRC = false;
    try {
      // delete returns false both for a missing file and for a failed delete, and a thrown
      // exception is swallowed, so every case reports UTIL011.
      bRC = f.delete();
    } catch (Exception e) {
      // Ignore
    }
    if (!bRC) {
      throw new ResourceException("UTIL011", new Object[]{ sFileName });
    }
  }

  //  ------- renameFile() -------
  /**
   * Rename a file.
   *
   * @param sSrcFile The name of the file to be renamed.
   * @param sDestFile The new name of the file.
   *
   * @throws ResourceException
   */
  public static void renameFile(String sSrcFile, String sDestFile) 
                                                 throws ResourceException {
    // First try to rename the file and see what happens.
    File fSrc = new File(sSrcFile);
    File fDest = new File(sDestFile);
    boolean bRC = false;
    try {
      // renameTo may return false instead of throwing, for example across file systems, which
      // leads to the copy below.
      bRC = fSrc.renameTo(fDest);
    } catch (Exception e) {
      // Ignore
    }

    // Rename failed. Try a copy.
    if (!bRC) {
      try {
        // Copy the file and delete the source file.
        FileUtils.copyFile(sSrcFile, sDestFile);
        // The source is deleted only after the copy succeeded; if the delete fails, the
        // destination already exists and UTIL010 is still thrown.
        FileUtils.deleteFile(sSrcFile);
      }
      catch (Exception e) {
        throw new ResourceException("UTIL010", new Object[]{ sSrcFile,
          sDestFile }, ExceptionSeverity.WARNING, e);
      }
    }
  }

  //  ------- getCurrentDir() -------
  /**
   * Get the current working directory.
   *
   * @return The current working directory.
   */
  public static String getCurrentDir() {
    File f = new File(".");
    String sDir = f.getAbsolutePath();
    // The absolute path of "." ends with a separator and a dot, and both are dropped:
    // "/home/app/." becomes "/home/app".
    return sDir.substring(0, sDir.length()-2);
  }

  //  ------- archive() -------
  /**
   * Archive a file by adding a timestamp extention.
   *
   * @return The name of the archived file.
   *
   * @param sFileName The name of the file to archive.
   *
   * @throws ResourceException, IOException
   */
  public static String archive(String sFileName) 
  throws ResourceException, IOException {

    // Construct the name of the archive file
    String sTST = Util.getTimeStamp();
    // The timestamp is appended after the full name, keeping the old extension: "data.txt" becomes
    // "data.txt." plus the stamp. The original file stays in place.
    String sArc = sFileName + "." + sTST;

    // Archive the file.
    FileUtils.copyFile(sFileName, sArc);
    return sArc;
  }

  //  ------- getTempFileName() -------
  /**
   * Create a temporary file name.
   *
   * @return The temporary file name - this file does not yet actually
   *         exist.
   *
   * @param sDir The desired temporary directory.  If sDir is null then
   *             use the current directory.
   * @param sType The desired type of file (mdx, bat etc)
   */
  public static String getTempFileName(String sDir, String sType) {
    String sFile;
 
    if (sDir == null) { sFile = "";  }
    else { sFile = sDir + File.separatorChar ;  }

    long lTST = System.currentTimeMillis();
    // The file is not created, and two calls with the same directory and type in the same
    // millisecond return the same name: "tmp", "bat" gives "tmp/Temp<millis>.bat" on Unix.
    sFile += "Temp" + lTST + "." + sType;
    return sFile;
  }
  //  ------- getBaseName() -------
  /**
   * Get the base name of a file.
   *
   * @return The base name of a file (strip off trailing .extension).
   *
   * @param sFileName The file name.
   */
  public static String getBaseName(String sFileName) {
    int iEnd;
    String sBase;
    try {
      iEnd = sFileName.lastIndexOf('.');
      // With no dot, lastIndexOf gives -1, substring throws and the whole name is returned; a null
      // name returns null.
      sBase = sFileName.substring(0, iEnd);
    } catch (Exception e) {
      return sFileName;
    }
    return sBase;
  }

  //  ------- getExtension() -------
  /**
   * Get the extension of a file.
   *
   * @return The file extension.
   *
   * @param sFileName The file name.
   */
  public static String getExtension(String sFileName) {
    int iStart;
    String sExt;
    try {
      iStart = sFileName.lastIndexOf('.');
      // With no dot, substring(0) returns the whole name rather than an empty string; "a.b.txt"
      // gives "txt".
      sExt = sFileName.substring(iStart+1);
    } catch (Exception e) {
      return sFileName;
    }
    return sExt;
  }
  //  ------- getDirectory() -------
  /**
   * Get the directory of a file.
   *
   * <br> Note - It is based on <code>java.io.File</code>.
   *
   * @return The file directory.
   *
   * @param sFileName The file name.
   */
  public static String getDirectory(String sFileName) {
    File file = new File(sFileName);
    String sPath = file.getAbsolutePath();
    int iEnd =  sPath.lastIndexOf(File.separatorChar);
    // A relative name is resolved against the current directory first; the result has no trailing
    // separator.
    return sPath.substring(0, iEnd);
  }
  //  ------- getName() -------
  /**
   * Get the name of a file (not including directory path).
   *
   * <br> Note - It is based on <code>java.io.File</code>.
   *
   * @return The file name.
   *
   * @param sFullFileName The full file name.
   */
  public static String getName(String sFullFileName) {
    return new File(sFullFileName).getName();
  }
  //  ------- filePath() -------
  /**
   * Get the path name of a file.
   *
   * @return The full file name.
   *
   * @param sDirectory The name of the directory containing the file
   *                   (no trailing '/' or '\').
   * @param sFileName  The name of the file.
   */
  public static String filePath(String sDirectory, String sFileName) {
    // A trailing separator on sDirectory would appear doubled in the result.
    return (sDirectory + File.separator + sFileName);
  }
  // -------- getFileSize() ---------
  /** 
   * Get the size of a file in bytes. If the file does not exist, a size
   * of 0 is returned.
   *
   * @param  sFileName Name of file.
   * @return File size.
   */
  public static long getFileSize(String sFileName) {
    long lSize = 0;
    File file = new File(sFileName);
    // A missing file reports 0, the same as an empty file.
    if (file.exists()) lSize = file.length();
    return lSize;
  }
  // -------- fileExists() ---------
  /**
   * Does a file exist?.
   *
   * @param  sFileName Name of file.
   * @return True is file exists otherwise False.
   */
  public static boolean fileExists(String sFileName) {
    File file = new File(sFileName);
    return file.exists();
  }
  // -------- isDirectory() ---------
  /**
   * Is this a directory?.
   *
   * @param  sFileName Name of file.
   * @return True is this is a directory, otherwise False.
   */
  public static boolean isDirectory(String sFileName) {
    File file = new File(sFileName);
    return file.isDirectory();
  }

  // -------- getAbsolutePath() ---------
  /**
   * Get the absolute path.
   *
   * @param  sFileName Name of file.
   * @return The absolute path.
   */
  public static String getAbsolutePath(String sFileName) {
    File file = new File(sFileName);
    return file.getAbsolutePath();
  }
}
