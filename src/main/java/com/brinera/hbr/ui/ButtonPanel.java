package com.brinera.hbr.ui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * This is a panel which contains an array of buttons in one
 * or more rows.
 * The buttons are placed on an inner panel with a grid layout, which is
 * centered in this panel by a flow layout. A slight margin is
 * provided at the edge of the container and the buttons also have a small
 * width and height gap so that they do not overlap.
 * This class also overrides setBackground to set the color of the
 * button container.
 */
public class ButtonPanel extends SimpleBGPanel {

    // List of buttons
    private JButton[] buttons = null;

    // Inner panel holding the buttons
    private SimpleBGPanel innerPanel = new SimpleBGPanel();

    // Rows (defaults to 1)
    private int rows = 1;

    /**
     * Constructs a ButtonPanel using an array of buttons
     */
    public ButtonPanel(JButton[] buttons) {
        super();
        this.buttons = buttons;
        initialize();
    }

    /**
     * Constructs a ButtonPanel using an array of buttons
     * laid out in given number of rows.
     */
    public ButtonPanel(JButton[] buttons, int rows) {
        super();
        this.buttons = buttons;
        this.rows = rows;
        initialize();
    }

    /**
     * Sets the background color of this compound button
     */
    public void setBackground(Color bg) {
        super.setBackground(bg);
        // The inner panel is null after dispose(). It is also null if the superclass constructor
        // calls setBackground, because field initializers only run after super() returns.
        if (innerPanel != null) {
            innerPanel.setBackground(bg);
        }
    }

    //
    // private initialization using button array
    //
    private void initialize() {
        innerPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        // Rows must be non-zero or the division throws ArithmeticException. Because rows is
        // non-zero, GridLayout ignores the column count and derives columns from the button count:
        // 5 buttons in 2 rows gives 3 columns, not 5 / 2 = 2. Rows get a 3-pixel vertical gap only
        // when there is more than one.
        innerPanel.setLayout(
            new GridLayout(rows, buttons.length / rows, 6, rows == 1 ? 0 : 3));
        setBorder(new EmptyBorder(6, 3, 6, 3));
        // FlowLayout keeps the inner grid at its preferred size, centered, so the buttons do not
        // stretch with this panel.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        // Take button one at a time
        for (int i = 0; i < buttons.length; i++) {
            innerPanel.add(buttons[i]);
        }
        add(innerPanel);
    }

    /**
     * Get focus controls for focus actions on ancestor.
     * @return Returns the controls (buttons)
     */
    public JComponent[] getFocusControls() {
        // Returns the array given to the constructor or to changeButtons. addButton and
        // removeButton do not update it.
        return buttons;
    }

    /**
     * Change list of buttons
     * @param newButtons list of buttons to change to
     */
    public void changeButtons(JButton[] newButtons) {
        this.buttons = newButtons;
        innerPanel.removeAll();
        for (int i = 0; i < newButtons.length; i++) {
            innerPanel.add(newButtons[i]);
        }
        doLayout();
    }

    /**
     * Add a new button to the current buttons on this panel
     * @param newButton button to add
     */
    public void addButton(JButton newButton) {
        innerPanel.add(newButton);
    }

    /**
     * Remove a button from the current buttons on this panel
     * @param button button to remove
     */
    public void removeButton(JButton button) {
        innerPanel.remove(button);
    }

    /**
     * Dispose call.
     */
    public void dispose() {
        // After this, only setBackground tolerates the null inner panel; the other methods
        // dereference it.
        this.buttons = null;
        this.innerPanel = null;
    }
}
