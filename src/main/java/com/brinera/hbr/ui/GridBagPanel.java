package com.brinera.hbr.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Opaque panel with a grid bag layout that fills itself with its background color
 */
public class GridBagPanel extends JPanel {

    // Background with which to "fillRect" in paintComponent
    private Color bg;

    /**
     * Plain opaque panel with grid bag layout
     */
    public GridBagPanel() {
        super();
        // The add overloads below cast the layout to GridBagLayout, so it must not be replaced
        // with another layout.
        this.setLayout(new GridBagLayout());
        // Opaque promises Swing that every pixel is painted, which the fillRect in paintComponent
        // does.
        this.setOpaque(true);
    }

    /**
     * Add a component on the table
     * @param c AWT Component to add
     * @param row grid y
     * @param col grid x
     * @param w grid width
     * @param h grid height
     * @param wx weight x
     * @param wy weight y
     * @param xIn horizontal insets
     * @param yIn vertical insets
     * @param align alignment
     * @param fill fill method
     */
    public void add(
        Component c,
        int row,
        int col,
        int w,
        int h,
        double wx,
        double wy,
        int xIn,
        int yIn,
        int align,
        int fill) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = fill;
        // For example, add(c, 2, 0, ...) places c in the third row, first column.
        gbc.gridy = row;
        gbc.gridx = col;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.weightx = wx;
        gbc.weighty = wy;
        gbc.anchor = align;
        // yIn pads both top and bottom and xIn both left and right, so the gap between two
        // neighbours is twice the value.
        gbc.insets = new Insets(yIn, xIn, yIn, xIn);
        // The component is added first and given its constraints afterwards.
        // GridBagLayout.setConstraints stores a copy, so gbc is not shared.
        add(c);
        ((GridBagLayout) getLayout()).setConstraints(c, gbc);
    }

    /**
     * Add a component on the table
     * @param c AWT Component to add
     * @param row grid y
     * @param col grid x
     * @param w grid width
     * @param h grid height
     * @param wx weight x
     * @param wy weight y
     * @param xIn horizontal insets
     * @param yIn vertical insets
     */
    public void add(
        Component c,
        int row,
        int col,
        int w,
        int h,
        double wx,
        double wy,
        int xIn,
        int yIn) {
        Insets insets = new Insets(yIn, xIn, yIn, xIn);
        add(c, row, col, w, h, wx, wy, insets);
    }

    /**
     * Add a component on the table
     * @param c AWT Component to add
     * @param row grid y
     * @param col grid x
     * @param w grid width
     * @param h grid height
     * @param wx weight x
     * @param wy weight y
     * @param insets insets
     */
    public void add(
        Component c,
        int row,
        int col,
        int w,
        int h,
        double wx,
        double wy,
        Insets insets) {
        GridBagConstraints gbc = new GridBagConstraints();
        // This overload always fills both ways and leaves the anchor at its default, CENTER.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = row;
        gbc.gridx = col;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.weightx = wx;
        gbc.weighty = wy;
        gbc.insets = insets;
        add(c);
        ((GridBagLayout) getLayout()).setConstraints(c, gbc);
    }

    /**
     * Add a component on the table
     * @param c AWT Component to add
     * @param row grid y
     * @param col grid x
     * @param w grid width
     * @param h grid height
     * @param wx weight x
     * @param wy weight y
     * @param inset inset (uniform)
     */
    public void add(
        Component c,
        int row,
        int col,
        int w,
        int h,
        double wx,
        double wy,
        int inset) {
        add(c, row, col, w, h, wx, wy, new Insets(inset, inset, inset, inset));
    }

    /**
     * Set background color so that it can be used by paintComponent
     */
    public void setBackground(Color c) {
        super.setBackground(c);
        // Kept separately because paintComponent fills with this field.
        bg = c;
    }

    /**
     * Paint component
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Dimension dim = getSize();
        // Covers everything super.paintComponent drew. Children and the border are painted after
        // this method, so they stay visible.
        g.setColor(bg);
        g.fillRect(0, 0, dim.width, dim.height);
    }
}
