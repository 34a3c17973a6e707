package de.jalrotor.javahelp.viewer.view;

import de.jalrotor.javahelp.viewer.model.ResourceHelper;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The cell renderer used for the toc and index. Each node shows the text of its HelpTreeNode, and
 * leaf entries show the topic icon.
 *
 */
public class HelpTreeCellRenderer extends DefaultTreeCellRenderer {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -2650493620947416377L;

    /**
     * Instantiates a new help tree cell renderer.
     */
    public HelpTreeCellRenderer() {
        // The text comes from HelpTreeNode.toString, which the tree asks for each row.
        setLeafIcon(ResourceHelper.getBundleImageIcon("help.icon.topic"));
    }

}
