package de.jalrotor.javahelp.viewer.view;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The tree model used for the toc and index.
 *
 */
public class HelpTreeModel extends DefaultTreeModel {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new help tree model.
     *
     * @param root
     *            the root
     */
    public HelpTreeModel(final TreeNode root) {
        super(root);
    }

    /**
     * Delegates unchanged; DefaultTreeModel returns -1 when parent or child is null or the child
     * is not found.
     */
    @Override
    public int getIndexOfChild(final Object parent, final Object child) {

        return super.getIndexOfChild(parent, child);
    }

    /**
     * Accepts a filter string; currently has no effect.
     *
     * @param filterString
     *            the filter string
     */
    public void setFilterString(final String filterString) {

    }

}
