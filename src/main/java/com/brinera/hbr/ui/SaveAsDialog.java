/*
 * Wraps a JFileChooser as a save dialog whose filter and default extension follow the file type
 * given at construction. The constructor builds the filter once; showDialog then shows the
 * chooser, adds the type's extension to a chosen name that has none, and stores the result for
 * getFile, which stays null until a save is approved.
 */
package com.brinera.hbr.ui;

import com.brinera.hbr.common.HBRLogger;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Common file save dialog used throughout the application.
 */

public class SaveAsDialog
{
  private JFileChooser chooser = new JFileChooser();

  private String title = null;
  private Component owner;

  private static final HBRLogger logger = HBRLogger.getLogger(SaveAsDialog.class.getName());

  private File file = null;

  private int fileType;

  public static final int xmlFileType = 0;
  public static final int htmlFileType = 1;

  private static final String xmlExtension = GUIUtil.getLabel("UI_XML_FILE_EXTENSION");
  private static final String xmlDesc = GUIUtil.getLabel("UI_XML_FILE_DESCRIPTION");

  private static final String htmlExtension = GUIUtil.getLabel("UI_HTML_FILE_EXTENSION");
  private static final String htmlDesc = GUIUtil.getLabel("UI_HTML_FILE_DESCRIPTION");

  public SaveAsDialog(String title, Component owner)
  {
    this(title, owner, xmlFileType);
  }

  public SaveAsDialog(String title, Component owner, int fileType)
  {
    this.title = title;
    this.owner = owner;
    this.fileType = fileType;

    initialize();
  }

  private void initialize()
  {
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setDialogTitle(title);

    ExampleFileFilter filter = new ExampleFileFilter();

    // A type other than the two constants leaves the filter with no extension or description.
    if(fileType == xmlFileType)
    {
      filter.addExtension(xmlExtension);
      filter.setDescription(xmlDesc);
    }
    else if(fileType == htmlFileType)
    {
      filter.addExtension(htmlExtension);
      filter.setDescription(htmlDesc);
    }

    chooser.setFileFilter(filter);
  }

  public void showDialog()
  {
    int returnVal = chooser.showSaveDialog(owner);

    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      file = chooser.getSelectedFile();

      // Only a name with no usable dot gets the extension, so "notes.txt" is kept as typed even
      // for the XML type.
      if(getExtension(file) == null)
      {
        String filePath = file.getAbsolutePath();
        String extension = null;

        if(fileType == xmlFileType)
        {
          extension = xmlExtension;
        }
        else
        {
          // Every type other than xmlFileType, including an unknown one, falls back to the HTML
          // extension.
          extension = htmlExtension;
        }

        filePath += "." + extension;
        file = new File(filePath);
      }

      logger.logInfoMsg("Saving: " + file.getName());
    }
    else
    {
      logger.logInfoMsg("Save command cancelled by user.");
    }
  }

  // Figure out extension.

  public static String getExtension(File f)
  {
    String ext = null;
    String s = f.getName();
    // lastIndexOf picks the final dot, so "a.tar.gz" gives "gz" and "Report.XML" gives "xml"; i >
    // 0 makes a leading-dot name such as ".cfg" return null, and a trailing dot returns an empty
    // string, not null.
    int i = s.lastIndexOf('.');

    if (i > 0 && i < s.length())
    {
      ext = s.substring(i + 1).toLowerCase();
    }

    return ext;
  }

  public File getFile()
  {
    return file;
  }
}
