package com.brinera.hbr.ui;

import com.brinera.hbr.common.ConfigurationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This dialog is used to pop up a login screen for HBR.
 * It contains the following fields :
 * (i) Server name.
 * (ii) User name.
 * (iii) Password
 *
 * Buttons are OK and Cancel.
 */
public class HBRLoginDialog extends JDialog {

    // Panels
    private GridBagPanel connectionPanel;

    // Server name
    private JLabel serverNameLabel;
    private JTextField serverNameField;

    // Logon fields
    private JLabel userNameLabel;
    private JTextField userNameField;
    private JLabel passwordLabel;
    private JPasswordField passwordField;

    // Dialog result
    private int dialogResult = JOptionPane.CANCEL_OPTION;

    // OK N Cancel buttons
    private JButton okBtn = new JButton(GUIUtil.getLabel("UI_OK"));
    private JButton cancelBtn = new JButton(GUIUtil.getLabel("UI_CANCEL"));

    /**
     * Constructs a modal<br> dialog<br> using the parent frame specified in parentObject to provide
     * the login, serverName field, username and password fields.
     * @param parentObject The parentobject to parent this login box
     * @param okListener not used
     * @param cancelListener not used
     */
    public HBRLoginDialog(
        Component parentObject,
        ActionListener okListener,
        ActionListener cancelListener) {
        // The dialog is modal and showDialog() runs inside the constructor, so construction blocks
        // until the dialog closes. okListener and cancelListener are never used.
        super(
            (parentObject instanceof Frame) ? (Frame) parentObject : null,
            GUIUtil.getLabel("UI_HBRLOGIN"),
            true);
        // Create UI
        createUI();
        // Make it visible
        showDialog();
    }

    /**
     * Constructs a modal<br> dialog<br> using the parent frame specified in parentObject to provide
     * the login, serverName field, username and password fields.
     * @param parentObject The parentobject to parent this login box
     */
    public HBRLoginDialog(Component parentObject) {
        // Blocks until the dialog closes. Read getDialogResult() and the field getters after the
        // constructor returns; the fields keep their text after dispose().
        super(
            (parentObject instanceof Frame) ? (Frame) parentObject : null,
            GUIUtil.getLabel("UI_HBRLOGIN"),
            true);
        // Create UI
        createUI();
        // Make it visible
        showDialog();
    }

    /**
     * Create the User interface
     */
    private void createUI() {
        // Make main panel
        connectionPanel = new GridBagPanel();

        // add the OK button
        okBtn.setActionCommand("HBR_LOGIN_OK_BUTTON");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set dialog result
                dialogResult = JOptionPane.OK_OPTION;
                // "Hide" dialog
                setVisible(false);
                // Disposing here means the dialog cannot be shown again; the result and field
                // values stay readable.
                dispose();
            }
        });

        // add the Cancel button
        cancelBtn.setActionCommand("HBR_LOGIN_CANCEL_BUTTON");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set dialog result
                dialogResult = JOptionPane.CANCEL_OPTION;
                // "Hide" dialog
                setVisible(false);
                dispose();
            }
        });

        // Labels and textfields
        // serverName
        serverNameLabel = new JLabel(GUIUtil.getLabel("UI_SERVERNAME"), SwingConstants.RIGHT);
        // Fifty columns only affects pack(); setSize(300, 150) in showDialog overrides the packed
        // size.
        serverNameField = new JTextField("", 50);
        // username
        userNameLabel = new JLabel(GUIUtil.getLabel("UI_USERNAME"), SwingConstants.RIGHT);
        userNameField = new JTextField("", 50);
        // password
        passwordLabel = new JLabel(GUIUtil.getLabel("UI_PASSWORD"), SwingConstants.RIGHT);
        passwordField = new JPasswordField("", 50);

        // Add to connection panel
        // Add serverName
        connectionPanel.add(serverNameLabel, 0, 0, 1, 1, 0, 0, 5);
        // Labels in column 0 have zero horizontal weight, so the fields in column 1 take all extra
        // width. Uniform 5-pixel insets apply on every side.
        connectionPanel.add(serverNameField, 0, 1, 1, 1, 1, 0, 5);
        // Add username
        connectionPanel.add(userNameLabel, 1, 0, 1, 1, 0, 0, 5);
        connectionPanel.add(userNameField, 1, 1, 1, 1, 1, 0, 5);
        // Add password
        connectionPanel.add(passwordLabel, 2, 0, 1, 1, 0, 0, 5);
        connectionPanel.add(passwordField, 2, 1, 1, 1, 1, 0, 5);

        // Add panel to dialog
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(connectionPanel, BorderLayout.CENTER);
        // Add the buttons
        getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Show the dialog centered on screen
     */
    private void showDialog() {
        // set size
        pack();
        // Center the dialog
        GUIUtil.centerOnScreen(this);
        // Change focus
        changeFocus(userNameField, passwordField);
        // Close this on close X
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Set after centering, so the top-left corner stays where the packed size put it. show()
        // blocks because the dialog is modal.
        setSize(300, 150);
        show();
    }

    /**
     * This method makes a panel with OK & Cancel buttons
     * @return Returns the panel
     */
    private JPanel getButtonPanel() {
        // Make button panel
        JButton[] buttons;
        // Array order is the left-to-right button order in the panel.
        buttons = new JButton[] { okBtn, cancelBtn };
        // Return panel
        return (new ButtonPanel(buttons));
    }

    /**
     * This is a low-level way to change the default focus pointer on a dialog.
     * This creates a synthetic FOCUS_GAINED event and fires it to the
     * field specified.
     */
    private void changeFocus(final Component source, final Component target) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Only delivers the event to target with source as its origin. No focus request is
                // made here. Queued before show(), it runs once the modal dialog is pumping
                // events.
                target.dispatchEvent(new FocusEvent(source, FocusEvent.FOCUS_GAINED));
            }
        });
    }

    /**
     * Get result of dialog to OK or CANCEL
     * @return Returns JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION.
     */
    public int getDialogResult() {
        return this.dialogResult;
    }

    /**
     * Get serverName
     * @return Returns the serverName or ""
     */
    public String getServerName() {
        return this.serverNameField.getText();
    }

    /**
     * Get user name
     * @return Returns the user name or ""
     */
    public String getUserName() {
        return this.userNameField.getText();
    }

    /**
     * Get password
     * @return Returns the password or ""
     */
    public String getPassword() {
        // Builds a new String from the char array on every call.
        return new String(this.passwordField.getPassword());
    }

    /**
     * Event containing server name, user name and password of a login.
     */
    public class LoginEvent extends ActionEvent {
        /**
         * An inner, non-static class, so an instance needs an enclosing HBRLoginDialog.
         */
        private final String serverName;
        private final String userName;
        private final String password;
        /**
         * Constructs a LoginEvent object containing serverName, username and password.
         * @param source The object on which the Event initially occurred.
         * @param id An integer that identifies the event.
         * @param command A string that may specify a command
         * @param serverName The server name
         * @param userName The username
         * @param password The password
         */
        public LoginEvent(
            Object source,
            int id,
            String command,
            String serverName,
            String userName,
            String password) {
            super(source, id, command);
            this.serverName = serverName;
            this.userName = userName;
            this.password = password;
        }
        /**
         * This menthod gets the ServerName
         * @return Returns the ServerName.
         */
        public String getServerName() {
            return serverName;
        }
        /**
         * This menthod gets the UserName
         * @return Returns the UserName.
         */
        public String getUserName() {
            return userName;
        }

        /**
         * This menthod gets the Password
         * @return Returns the Password.
         */
        public String getPassword() {
            return password;
        }

    }

    // Test this
    public static void main(String[] args) {
        // Must run before any GUIUtil.getLabel call, including the ones in HBRLoginDialog's field
        // initializers.
        ConfigurationManager.initClient(false);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String title = GUIUtil.getLabel("UI_001") + " - " + GUIUtil.getLabel("UI_HBRLOGIN");
                // The frame is never shown; it only serves as the dialog's owner. Showing the
                // dialog makes it displayable, so it is disposed to let the program end.
                final JFrame tmp = new JFrame(title);
                HBRLoginDialog hlogin = new HBRLoginDialog(tmp);
                if(hlogin.getDialogResult() == JOptionPane.OK_OPTION) {
                }
                tmp.dispose();
            }
        });
    }


}
