package de.jalrotor.javahelp.viewer.view;

import de.jalrotor.javahelp.viewer.model.HelpMappingObject;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree node needed for the toc and the index.
 *
 */
public class HelpTreeNode extends DefaultMutableTreeNode {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 7745253575199289932L;

    /**
     * The help mapping object which defines the node.
     */
    private HelpMappingObject mappingObject;

    /** Empty constructor. */
    public HelpTreeNode() {
    }

    /**
     * Creates new instance. All children will be created recursively.
     *
     * @param obj
     *            the obj
     */
    public HelpTreeNode(final HelpMappingObject obj) {
        // The whole subtree is built up front by recursion; an entry with no child objects becomes
        // a leaf.
        super(obj);
        this.mappingObject = obj;
        for (final HelpMappingObject iMO : obj.getChildObjects()) {
            final HelpTreeNode tmpNode = new HelpTreeNode(iMO);
            super.add(tmpNode);
        }
    }

    /**
     * Creates a new instance.
     *
     * @param obj
     *            The HelpMappingObject which defines the node.
     * @param textFilter
     *            The textFilter is used for filtering the toc or index entries.
     */
    public HelpTreeNode(final HelpMappingObject obj, final String textFilter) {
        super(obj);
        this.mappingObject = obj;
        for (final HelpMappingObject iMO : obj.getChildObjects()) {
            // The child's subtree is filtered first, so its child count tells whether any
            // descendant matched.
            final HelpTreeNode tmpNode = new HelpTreeNode(iMO, textFilter);
            // A child stays if its own text contains the filter, ignoring case, or if it kept a
            // descendant. This node itself is always built, and its parent decides whether to keep
            // it.
            if (iMO.getText().toLowerCase().contains(textFilter.toLowerCase())) {
                super.add(tmpNode);
                continue;
            }
            if (tmpNode.getChildCount() > 0) {
                super.add(tmpNode);
            }
        }
    }

    /**
     * Gets the mapping object.
     *
     * @return the mapping object
     */
    public HelpMappingObject getMappingObject() {
        return this.mappingObject;
    }

    @Override
    public String toString() {
        // Roots built with the empty constructor have no mapping object and yield empty text;
        // JTree derives display text from toString.
        String text = "";
        if (this.mappingObject != null) {
            text = this.mappingObject.getText();
        }
        return text;
    }
}
