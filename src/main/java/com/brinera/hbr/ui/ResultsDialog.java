package com.brinera.hbr.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

// Modal dialog with the results in a scrollable text area.

public class ResultsDialog extends JDialog implements ActionListener
{
  private JTextArea results;
  private JButton okBtn = new JButton(GUIUtil.getLabel("UI_OK"));

  public ResultsDialog(Component owner, String frameTitle, String text)
  {
    // Only a Frame owner is passed to JDialog. Any other component leaves the dialog without that
    // owner. The dialog is modal.
    super((owner instanceof Frame) ? (Frame)owner : null, frameTitle, true);

    results = new JTextArea(5, 20);
    JScrollPane scrollPane = new JScrollPane(results,
    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

    results.setEditable(false);
    TitledBorder titleBorder = BorderFactory.createTitledBorder(
                                   GUIUtil.getLabel("UI_TEST_RESULTS"));
    results.setBorder(titleBorder);
    setText(text);

    okBtn.addActionListener(this);
    okBtn.setActionCommand("OK");

    JPanel btnPanel = new JPanel();
    btnPanel.add(okBtn);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(btnPanel, BorderLayout.SOUTH);

    setResizable(false);
    pack();
    GUIUtil.centerInOwner(this);
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // Because the dialog is modal, show() blocks until the dialog is closed, so the constructor
    // returns only after the user dismisses it.
    show();
  }

  protected void setText(String text)
  {
    results.setText(text);
  }

  public void actionPerformed(ActionEvent ae)
  {
    // Must match the action command set on okBtn in the constructor.
    if (ae.getActionCommand().equals("OK"))
    {
      setVisible(false);
      dispose();
    }
  }

  /**
   * Sized to 80% of the owner, truncated to int. An owner of 1000x750 gives 800x600. pack() takes
   * this size, and setResizable(false) keeps it. An owner with no size gives the content's own size.
   */
  public Dimension getPreferredSize()
  {
    if (getOwner().getSize().width == 0 || getOwner().getSize().height == 0)
      return super.getPreferredSize();
    return new Dimension( new Double(getOwner().getSize().width * 0.8).intValue(),
    new Double(getOwner().getSize().height * 0.8).intValue());
  }

  /**
   * Used to generate a modal dialog from a non-swing thread.
   */

  public static void createAndShowResultsDialog(final Component frame,
      final String frameTitle, final String text)
  {
    // Builds the dialog on the event dispatch thread and returns at once, without waiting for the
    // dialog to close.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        new ResultsDialog(frame, frameTitle, text);
      }
    });
  }
}
