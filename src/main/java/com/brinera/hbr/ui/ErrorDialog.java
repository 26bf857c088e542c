/*
 * Shows an error in a dialog: the message in a wrapped, read-only text area, a button row with OK
 * and a detail toggle, and a hidden detail area below them. Each constructor sets owner, title and
 * modality, then createUI lays out a GridBagPanel with the label in row 0, the message in rows 1
 * to 2, the buttons in row 3 and the details in row 4. showDialog centers the dialog and queues a
 * resize, and getOrHideDetail resizes it from the current heights of mainPanel and controlPanel.
 * Both need createUI to have run first, because controlPanel is only set in getButtonPanel.
 */
package com.brinera.hbr.ui;

import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.FrameworkException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * General purpose Dialog for error-messaging
 */
public class ErrorDialog extends JDialog {

    // Labels
    private final String getDetail_label = GUIUtil.getLabel("UI_GET_DETAIL");
    /**
     * The detail button's text switches between these two labels, and getOrHideDetail reads that
     * text to decide whether to show or hide the details.
     */
    private final String hideDetail_label = GUIUtil.getLabel("UI_HIDE_DETAIL");

    // Main panel
    private final GridBagPanel mainPanel = new GridBagPanel();
    /**
     * Set in getButtonPanel and read by the resize code in showDialog and getOrHideDetail.
     */
    private Component controlPanel;

    // Detail button and panel
    private JButton detailButton = new JButton(getDetail_label);
    private JScrollPane detailPane = new JScrollPane();
    private GridBagConstraints detailConstraints;

    /**
     * Read by createUI to build both the message pane and the detail pane.
     */
    private Throwable excp = null;

    /**
     * Constructor passing owner dialog, modality and error.
     */
    public ErrorDialog(Dialog owner, boolean modal, Throwable excp) {
        // The title comes from the label catalog, for the default locale.
        super(owner, GUIUtil.getLabel("UI_HBR_ERROR"), modal);
        this.excp = excp;
        createUI();
    }

    /** 
     * Constructor passing parent frame, modality and error.
     */
    public ErrorDialog(Component c, boolean modal, Throwable excp) {
        // An owner that is not a Frame gives a null owner, so the dialog has no parent window.
        super(
            (c instanceof Frame) ? (Frame) c : null,
            GUIUtil.getLabel("UI_HBR_ERROR"),
            modal);
        this.excp = excp;
        createUI();
    }

    /**
     * Constructor passing parent frame and error.
     */
    public ErrorDialog(Component c, Throwable excp) {
        // The same as the previous constructor with modal fixed to true.
        super(
            (c instanceof Frame) ? (Frame) c : null,
            GUIUtil.getLabel("UI_HBR_ERROR"),
            true);
        this.excp = excp;
        createUI();
    }

    /**
     * UI create
     */
    private void createUI() {

        // Message
        mainPanel.add(
            new JLabel(GUIUtil.getLabel("UI_ERROR_MSG")),
            0,
            0,
            1,
            1,
            1,
            0,
            0,
            0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL);

        // The message spans two grid rows (gridheight 2), so the button panel goes in row 3. Its
        // insets are 2 pixels horizontally and 10 vertically.
        mainPanel.add(
            getMessagePane(excp),
            1,
            0,
            1,
            2,
            1,
            0,
            2,
            10,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL);

        // Button panel
        mainPanel.add(getButtonPanel(), 3, 0, 1, 1, 1, 0, 0, 10, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);

        // Make detail panel
        makeDetailPane(excp);
        // Only this row has weighty 1 and fill BOTH, so it takes any extra vertical space when the
        // dialog grows.
        mainPanel.add(detailPane, 4, 0, 1, 1, 1, 1, 2, 2, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);

        // Set main panel
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // Sizes the dialog from preferred sizes while the detail pane is still hidden.
        pack();
    }

    /**
     * Builds the initially hidden pane with the error details.
     */
    private void makeDetailPane(Throwable te) {

        // FrameworkException supplies its complete detail; an ExceptionAdapter has its original
        // exception cast to FrameworkException for the same call; any other Throwable gives its
        // message.
        String detail;
        if (te instanceof FrameworkException) {
            detail = ((FrameworkException) te).getCompleteDetail();
        } else {
            if (te instanceof ExceptionAdapter) {
                detail =
                    ((FrameworkException) ((ExceptionAdapter) te).getOriginalException())
                        .getCompleteDetail();
            } else {
                // The message may be null, which leaves the text area empty below.
                detail = te.getMessage();
            }
        }

        JTextArea details = new JTextArea();
        detailPane.getViewport().add(details);
        if (detail != null) {
            details.setText(detail);
            // Putting the caret at 0 keeps the view scrolled to the top of long detail text.
            details.setCaretPosition(0);
        }

        // Six rows set the preferred height of the detail area once it is shown.
        details.setRows(6);
        details.setLineWrap(true);
        details.setWrapStyleWord(true);
        details.setBorder(BorderFactory.createLoweredBevelBorder());

        details.setEditable(false);
        detailPane.setVisible(false);
    }

    /**
     * Builds the scroll pane showing the error message.
     */
    private JScrollPane getMessagePane(Throwable te) {
        JTextArea ta = new JTextArea();
        // A null or empty message falls back to toString, which begins with the exception's class
        // name.
        if (te.getMessage() != null && te.getMessage().length() > 0) {
            ta.setText(te.getMessage());
        } else {
            ta.setText(te.toString());
        }
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setBorder(BorderFactory.createLoweredBevelBorder());
        ta.setEditable(false);
        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(ta);
        return sp;
    }

    /**
     * Panel with the "OK" and detail buttons
     */
    private Component getButtonPanel() {

        // Make button panel
        JButton okButton = new JButton(GUIUtil.getLabel("UI_OK"));
        // Pressing Enter triggers OK.
        this.getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the dialog; it does not dispose it.
                setVisible(false);
            }
        });

        detailButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getOrHideDetail();
                // Toggles the details, then calls setVisible(true) on the dialog after the resize.
                setVisible(true);
            }
        });
        JButton[] buttons;
        buttons = new JButton[] { okButton, detailButton };

        controlPanel = new ButtonPanel(buttons);
        return controlPanel;
    }

    /**
     * Center dialogs on screens
     * (default operation)
     */
    public void showDialog() {
        // center on screen
        GUIUtil.centerOnScreen(this);

        // dispose of dialog on closing
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(400, 200);
        // pack and resize again once pending events are processed
        SwingUtilities.invokeLater(new Thread() {
            // The Thread is only used as a Runnable: invokeLater runs this method on the event
            // dispatch thread and never starts a thread. The height is the sum of the panel
            // heights plus 10; for example 150 + 40 + 10 = 200.
            public void run() {
                pack();
                validate();
                setSize(
                    getWidth(),
                    mainPanel.getHeight() + controlPanel.getHeight() + 10);
                pack();
                validate();
            }
        });
        // For a modal dialog, show blocks until the dialog is hidden. The queued resize still
        // runs, because the modal loop keeps dispatching events.
        show();
    }

    /**
     * Toggles the visibility of the detail pane and resizes the dialog.
     */
    private void getOrHideDetail() {

        // The button text holds the toggle state. A match with the "get detail" label means the
        // details are hidden now.
        if (detailButton.getText().equalsIgnoreCase(getDetail_label)) {
            detailPane.setVisible(true);
            detailButton.setText(hideDetail_label);
            pack();
            validate();
            // This is somewhat wrong!
            if (detailPane.getHeight() != 0) {
                // Skipped when the pane still has zero height after pack. Otherwise, for example,
                // 120 + 40 + 100 + 10 gives a height of 270.
                setSize(
                    getWidth(),
                    mainPanel.getHeight()
                        + controlPanel.getHeight()
                        + detailPane.getHeight()
                        + 10);
            }
            pack();
            validate();
        } else {
            detailPane.setVisible(false);
            detailButton.setText(getDetail_label);
            // This is somewhat wrong!
            pack();
            validate();
            // The new height leaves out the hidden detail pane.
            setSize(
                getWidth(),
                mainPanel.getHeight() + controlPanel.getHeight() + 10);
            pack();
            validate();
        }
    }

}
