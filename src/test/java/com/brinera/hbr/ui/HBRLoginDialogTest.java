/*
 * Tests the login dialog by starting it through its own main method and driving it as a user
 * would. start polls the open windows until a showing HBRLoginDialog appears. collect flattens the
 * dialog's component tree so the tests can find labels, fields and buttons. Changes to the
 * components run on the event thread through onEdt. waitClosed then checks that the dialog and its
 * owner frame are gone, and only after that are the result getters read.
 */
package com.brinera.hbr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** HBRLoginDialog's main opens the dialog (on the Xvfb display); OK and Cancel set its result. */
public class HBRLoginDialogTest
{
  /** Starts the program and waits for its dialog to show. */
  private static HBRLoginDialog start() throws Exception
  {
    HBRLoginDialog.main(new String[0]);
    // Tries up to 200 times with 50 ms pauses, so the dialog has about ten seconds to appear
    // before the test fails.
    for (int i = 0; i < 200; i++) {
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++) {
        if (windows[w] instanceof HBRLoginDialog && windows[w].isShowing()) {
          return (HBRLoginDialog) windows[w];
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the login dialog did not show");
  }

  /**
   * Walks the tree depth-first and adds each parent before its children, so the list follows the
   * layout order; the text list and the field indexes below depend on that order.
   */
  private static void collect(Container c, List out)
  {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      out.add(children[i]);
      if (children[i] instanceof Container) {
        collect((Container) children[i], out);
      }
    }
  }

  private static void onEdt(Runnable r) throws Exception
  {
    // Blocks the test thread until r has run on the event dispatch thread; an exception thrown in
    // r comes back wrapped in an InvocationTargetException.
    SwingUtilities.invokeAndWait(r);
  }

  /** Waits until the program's run on the event thread has ended, i.e. the dialog has returned. */
  private static void waitClosed(final HBRLoginDialog d) throws Exception
  {
    // The empty task runs only after every event queued before it has been handled, so the checks
    // below see the state that follows the click.
    onEdt(new Runnable() { public void run() {} });
    assertFalse(d.isShowing());
    // the owner frame is released too, so the program can end
    assertFalse(d.getOwner().isDisplayable());
  }

  @Test
  public void okGivesTheEnteredLogin() throws Exception
  {
    final HBRLoginDialog d = start();
    assertEquals("Login", d.getTitle());
    assertEquals("Business Rules - Login", ((Frame) d.getOwner()).getTitle());
    final List parts = new ArrayList();
    collect(d.getContentPane(), parts);
    List texts = new ArrayList();
    final List fields = new ArrayList();
    AbstractButton ok = null;
    // JPasswordField extends JTextField, so the password box is counted as the third field.
    for (int i = 0; i < parts.size(); i++) {
      Object c = parts.get(i);
      if (c instanceof JLabel) {
        texts.add(((JLabel) c).getText());
      } else if (c instanceof AbstractButton) {
        texts.add(((AbstractButton) c).getText());
        if ("OK".equals(((AbstractButton) c).getText())) {
          ok = (AbstractButton) c;
        }
      } else if (c instanceof JTextField) {
        fields.add(c);
      }
    }
    assertEquals("[Server:, User name:, Password:, OK, Cancel]", texts.toString());
    assertEquals(3, fields.size());
    assertNotNull(ok);
    // Copied into a final local so the anonymous Runnable below can capture it.
    final AbstractButton okButton = ok;
    onEdt(new Runnable() {
      public void run() {
        ((JTextField) fields.get(0)).setText("localhost");
        ((JTextField) fields.get(1)).setText("admin");
        ((JPasswordField) fields.get(2)).setText("password");
        // doClick fires the button's listeners here on the event thread, as a real press would.
        okButton.doClick();
      }
    });
    waitClosed(d);
    assertEquals(JOptionPane.OK_OPTION, d.getDialogResult());
    assertEquals("localhost", d.getServerName());
    assertEquals("admin", d.getUserName());
    assertEquals("password", d.getPassword());
  }

  @Test
  public void cancelAndClosingTheWindowGiveCancel() throws Exception
  {
    final HBRLoginDialog d = start();
    final List parts = new ArrayList();
    collect(d.getContentPane(), parts);
    onEdt(new Runnable() {
      public void run() {
        for (int i = 0; i < parts.size(); i++) {
          // Matches the button by its text because this test does not record button positions.
          if (parts.get(i) instanceof AbstractButton && "Cancel".equals(((AbstractButton) parts.get(i)).getText())) {
            ((AbstractButton) parts.get(i)).doClick();
          }
        }
      }
    });
    waitClosed(d);
    assertEquals(JOptionPane.CANCEL_OPTION, d.getDialogResult());

    // Needs a new run of main because start only returns a dialog that is showing, so the disposed
    // first dialog is never picked up again.
    final HBRLoginDialog closed = start();
    onEdt(new Runnable() {
      public void run() {
        // Acts like the title-bar close button, which must give the same result as Cancel.
        closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
      }
    });
    waitClosed(closed);
    assertEquals(JOptionPane.CANCEL_OPTION, closed.getDialogResult());
  }
}
