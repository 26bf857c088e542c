package com.brinera.hbr.ui;

import com.brinera.hbr.common.ConfigurationManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Generic utility class containing useful GUI helper methods.
 * All methods are static.
 */
public class GUIUtil {

    /**
     * The loweredBorder
     */
    public static final Border loweredBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);

    /**
     * Construct a JPanel with Horizontal Boxlayout
     * Adds a GUIUtil.loweredBorder border if addBorder is set to
     * true
     * @param addBorder Specify whether to add a GUIUtil.loweredBorder border to the panel.
     * @return Returns a well-formed JPanel with horizontal boxlayout.
     */
    public static JPanel createHorizontalPanel(boolean addBorder) {
        // Make sure we create a Horizontal Panel etc.
        JPanel jp = new JPanel();
        // BoxLayout is bound to the container it lays out, so the panel must exist before its
        // layout is created.
        jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
        if (addBorder) {
            jp.setBorder(GUIUtil.loweredBorder);
        }
        return jp;
    }

    /**
     * Construct a JPanel with Vertical Boxlayout
     * Adds a GUIUtil.loweredBorder border if addBorder is set to
     * true
     * @param addBorder Specify whether to add a GUIUtil.loweredBorder border to the panel.
     * @return Returns a well-formed JPanel with vertical boxlayout.
     */
    public static JPanel createVerticalPanel(boolean addBorder) {
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        if (addBorder) {
            jp.setBorder(GUIUtil.loweredBorder);
        }
        return jp;
    }

    /**
     * Make a text panel to show in the desk or in any other container.
     * @param text The text to add.
     * @return Returns the JPanel containing the text
     */
    public static JPanel makeTextPanel(String text) {
        // Creates a panel that is not double-buffered.
        JPanel panel = new JPanel(false);
        JLabel l = new JLabel(text);
        l.setHorizontalAlignment(SwingConstants.CENTER);
        // A 1x1 grid stretches the label over the whole panel, so its center alignment centers the
        // text in the panel.
        panel.setLayout(new GridLayout(1, 1));
        panel.add(l);
        return panel;
    }

    /**
     * Center Window on screen
     * @param window to center on
     */
    public static void centerOnScreen(final Window window) {
        // Get screen size
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Uses the window's current size, so call this after pack() or setSize(). With a 1920x1080
        // screen and a 400x200 window, the origin is (760, 440). A window larger than the screen
        // gets negative coordinates.
        if (tk != null) {
            Dimension sz = tk.getScreenSize();
            if (sz != null) {
                // Do bounds
                window.setBounds(
                    (int) (sz.getWidth() - window.getWidth()) / 2,
                    (int) (sz.getHeight() - window.getHeight()) / 2,
                    window.getWidth(),
                    window.getHeight());
            }
        }
    }

    /**
     * Center Dialog on screen
     * @param dialog to center on
     */
    public static void centerDialog(final JDialog dialog) {
        // Get screen size
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Same arithmetic as centerOnScreen; the dialog must already be sized.
        if (tk != null) {
            Dimension sz = tk.getScreenSize();
            if (sz != null) {
                // Do bounds
                dialog.setBounds(
                    (int) (sz.getWidth() - dialog.getWidth()) / 2,
                    (int) (sz.getHeight() - dialog.getHeight()) / 2,
                    dialog.getWidth(),
                    dialog.getHeight());
            }
        }
    }

    /**
     * Center component on given container.
     * @param dialog component to center
     * @param container Container to center children on.
     */
    public static void centerDialog(
        final JComponent dialog,
        final Container container) {
        // Get container size
        Dimension sz = new Dimension(container.getWidth(), container.getHeight());
        // setBounds is relative to the component's parent, so this centers correctly only when
        // container is that parent.
        if (sz != null) {
            // Do bounds
            dialog.setBounds(
                (int) (sz.getWidth() - dialog.getWidth()) / 2,
                (int) (sz.getHeight() - dialog.getHeight()) / 2,
                dialog.getWidth(),
                dialog.getHeight());
        }
    }

    /**
     * Center in Owner
     */
    public static void centerInOwner(final JDialog dialog) {
        // A null owner makes setLocationRelativeTo center the dialog on the screen.
        dialog.setLocationRelativeTo(dialog.getOwner());
    }

    /**
     * Get a GUI Label from the message catalog for the default Locale.
     * @param key The key for the i18n text
     * @return Returns the locale specific text for the default locale.
     */
    public static String getLabel(String key) {
        // get label by globalized key
        return ConfigurationManager.getLabel(key, Locale.getDefault());
    }

    /**
     * Get a GUI Label from the message catalog for the default Locale.
     * @param key The key for the i18n text
     * @param parms The parameters for the text
     * @return Returns the locale specific text for the default locale.
     */
    public static String getLabel(String key, Object[] parms) {
        // get label by globalized key
        return ConfigurationManager.getLabel(key, parms, Locale.getDefault());
    }

    /**
     * Get a message from the resource catalog for the default Locale.
     * @param key The key for the i18n text
     * @return Returns the locale specific text for the default locale.
     */
    public static String getMessage(String key) {
        // get message by globalized key
        return ConfigurationManager.getResource(key, Locale.getDefault());
    }

    /**
     * Get a message from the resource catalog for the default Locale.
     * @param key The key for the i18n text
     * @param parms The parameters for the text
     * @return Returns the locale specific text for the default locale.
     */
    public static String getMessage(String key, Object[] parms) {
        // get message by globalized key
        return ConfigurationManager.getResource(key, parms, Locale.getDefault());
    }

    /**
     * Expands or collapses all nodes of a JTree.
     * @param tree JTree to works with
     * @param expand boolean expand or collapse
     */
    public static void expandAll(JTree tree, boolean expand) {
        // The model root must be a non-null TreeNode, or the cast or the TreePath construction
        // fails.
        TreeNode root = (TreeNode) tree.getModel().getRoot();

        // Traverse tree from root
        expandAll(tree, new TreePath(root), expand);
    }

    /**
     * Expands or collapses the given path and all paths below it.
     * @param tree JTree to work with
     * @param parent Path to start from
     * @param expand Expand or collapse (boolean)
     */
    public static void expandAll(JTree tree, TreePath parent, boolean expand) {
        // Traverse children
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            // Recursion depth equals the depth of the tree below parent.
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path, expand);
            }
        }

        // Expansion or collapse must be done bottom-up
        if (expand) {
            // Runs after every descendant has been visited, so parent is the last path handled in
            // its subtree.
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }
    }
}
