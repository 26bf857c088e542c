package com.brinera.hbr.ui;

import com.brinera.hbr.common.HBRLogger;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A convenience wrapper for the JFileChooser
 */
public class FileChooserDialog {

    // J FileChooser
    private JFileChooser chooser = new JFileChooser();

    // Title, owner, fileSelectionMode and example file filter
    private String title = null;
    private Component owner;
    private int fileSelectionMode;
    private ExampleFileFilter filter;

    // Info logger
    private static final HBRLogger logger =
        HBRLogger.getLogger(FileChooserDialog.class.getName());

    // Selected file
    private File file = null;

    /**
     * Constructor given title, owner, fileSelectionMode and example file filter.
     */
    public FileChooserDialog(
        String title,
        Component owner,
        int fileSelectionMode,
        ExampleFileFilter filter) {
        this.title = title;
        this.owner = owner;
        this.fileSelectionMode = fileSelectionMode;
        this.filter = filter;
        // Initialize
        initialize();
    }

    /**
     * Initialize.
     */
    private void initialize() {
        // Set attributes
        chooser.setDialogTitle(this.title);
        // The mode must be one of JFileChooser's FILES_ONLY, DIRECTORIES_ONLY or
        // FILES_AND_DIRECTORIES; other values throw IllegalArgumentException.
        chooser.setFileSelectionMode(this.fileSelectionMode);
        chooser.setFileFilter(this.filter);

    }

    /**
     * Show this dialog, blocks until one of the options is selected.
     * This must be called before using getFile().
     */
    public void showDialog() {
        // Get selected file if OPEN selected
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            // Get file
            this.file = chooser.getSelectedFile();
        }
    }

    /**
     * @return Returns the file left selected after showing the dialog.
     * Be sure to call showDialog first or will get a <b>null</b> value.
     */
    public File getFile() {
        // Null until an open is approved. A later cancelled showDialog() does not clear it, so the
        // previous selection is still returned.
        return this.file;
    }

}
