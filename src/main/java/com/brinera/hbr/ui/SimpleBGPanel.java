package com.brinera.hbr.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class extends <code>JPanel</code> to provide a simple
 * background color.
 *
 */

public class SimpleBGPanel extends JPanel
{
  /**
   * Keep this without an initializer. JPanel's constructor installs the look-and-feel background
   * through the overridden setBackground, and an initializer would run afterwards and wipe that
   * value.
   */
  private Color bg;

  /**
   * Default constructor.
   *
   */
  public SimpleBGPanel()
  {
  }

  /**
   * <p>
   * Constructor for class <code>SimpleBGPanel</code>. The
   * backgroung color is set to the <code>bg</code> parameter.
   * <p>
   *
   * @param bg the color to be used for the background.
   *
   */
  public SimpleBGPanel(Color bg)
  {
    // Only the painted colour changes here. getBackground() still reports the look-and-feel
    // colour.
    this.bg = bg;
  }

  /**
   * <p>
   * Constructor for class <code>SimpleBGPanel</code>. The
   * backgroung color is set to the <code>bg</code> parameter.
   * <p>
   *
   * @param bg the color to be used for the background.
   * @param lm the layout manager for this panel.
   *
   */
  public SimpleBGPanel(Color bg, LayoutManager lm)
  {
    this.bg = bg;
    setLayout(lm);
  }

  /**
   * <p>
   * Set the color to be used for the background for this <code>JPanel</code>.
   * <p>
   *
   * @param bg the color to be used for the background of this <code>JPanel</code>.
   *
   */
  public void setBackground(Color bg)
  {
    super.setBackground(bg);
    this.bg = bg;
  }

  /**
   * <p>
   * Paint the component.
   * <p>
   *
   */
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    Dimension d = getSize();
    g.setColor(bg);
    // Covers the whole panel after the superclass paint. Child components are painted later, so
    // they stay on top.
    g.fillRect(0,0,d.width,d.height);
  }
}
