/*
 * Builds the table-of-contents panel: a filter row (label, text field, clear button) above a
 * scrolling JTree whose entries come from the root TOC objects of HelpModel. The constructor first
 * builds the full tree and its model, then creates the filter widgets and lays everything out with
 * GroupLayout. Each edit of the filter field makes the inner DocumentListener rebuild a pruned
 * copy of the tree from the model and swap it into the same JTree. Clearing the field puts the
 * saved full model back. Callers reach the tree through addTreeMouseListener and the two getters.
 */
package de.jalrotor.javahelp.viewer.view;

import de.jalrotor.javahelp.viewer.model.HelpMappingObject;
import de.jalrotor.javahelp.viewer.model.HelpModel;
import de.jalrotor.javahelp.viewer.model.ResourceHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Class is the JPanel with the toc of the help.
 *
 */
public class HelpContentTreePanel extends JPanel {
    /** logging instance. */
    private static final Logger logger = LoggerFactory.getLogger(HelpContentTreePanel.class);

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -7681155321545735466L;

    /** The scroll panecontent. */
    private JScrollPane scrollPanecontent;

    /** The tree content. */
    private JTree treeContent;

    /** The root tree node. */
    private HelpTreeNode rootTreeNode;

    /** The target error list. */
    private List<String> targetErrorList;

    /** The panel ext content. */
    private JPanel panelExtContent;

    /** The seperator content. */
    private JSeparator seperatorContent;

    /** The label filter content. */
    private JLabel labelFilterContent;

    /** The text field filter content. */
    private JTextField textFieldFilterContent;

    /** The button delete filter content. */
    private JButton buttonDeleteFilterContent;

    /** The tree model. */
    private HelpTreeModel treeModel;

    /**
     * Listener for the Filter.
     *
     */
    private class TreeFilterListener implements DocumentListener {

        /**
         * Attribute-only changes never alter the filter text, so nothing is rebuilt here. Typing
         * in a plain text field is reported through insertUpdate and removeUpdate.
         */
        @Override
        public void changedUpdate(final DocumentEvent e) {
            // Ignore
        }

        /**
         * An insertion always leaves at least one character in the field, so this path filters and
         * never restores the full tree.
         */
        @Override
        public void insertUpdate(final DocumentEvent e) {
            startFiltering();
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            final String searchText = HelpContentTreePanel.this.textFieldFilterContent.getText();

            // An empty field means no filter, so the saved full model is reattached instead of
            // rebuilding. This is the branch the clear button reaches when the field held text.
            if (searchText.length() < 1) {
                // The whole TOC is rendered again
                HelpContentTreePanel.this.treeContent.setModel(HelpContentTreePanel.this.treeModel);
            } else {
                startFiltering();
            }
        }

        /**
         * Does the filtering step.
         */
        private void startFiltering() {
            // Rebuilds a pruned copy of the TOC from HelpModel on every edit and leaves
            // rootTreeNode and treeModel untouched, so removeUpdate can restore them. Matching is
            // a case-insensitive substring test on each entry's text.
            try {
                final String searchText = HelpContentTreePanel.this.textFieldFilterContent.getText();
                final HelpModel hModel = HelpModel.getInstance();
                final HelpTreeNode tmpRootNode = new HelpTreeNode();
                final List<HelpMappingObject> mappingObjects = hModel.getRootTocObjects();

                for (final HelpMappingObject iMO : mappingObjects) {
                    // The node is built with the filter before the test, so its subtree keeps only
                    // descendants that match or lead to a match. Example: entry Install has
                    // children Windows and Linux. Filter lin drops Windows and keeps Install
                    // holding Linux. Filter inst keeps Install but with no children.
                    final HelpTreeNode tmpNode = new HelpTreeNode(iMO, searchText.toLowerCase());
                    if (iMO.getText().toLowerCase().contains(searchText.toLowerCase())) {
                        tmpRootNode.add(tmpNode);
                        continue;
                    }
                    // A top-level entry that does not match itself survives only if some
                    // descendant matched.
                    if (tmpNode.getChildCount() > 0) {
                        tmpRootNode.add(tmpNode);
                    }
                }
                final HelpTreeModel tmpTreeModel = new HelpTreeModel(tmpRootNode);
                // Setting the model on the existing JTree keeps its renderer, its hidden root and
                // any mouse listeners added through addTreeMouseListener.
                HelpContentTreePanel.this.treeContent.setModel(tmpTreeModel);

                // Expand all rows of the tree
                for (int i = 0; i < HelpContentTreePanel.this.treeContent.getRowCount(); i++) {
                    // getRowCount is read again on each pass and grows as rows open. Children
                    // revealed by expanding row i are therefore reached later in the loop, and
                    // every level ends up expanded.
                    HelpContentTreePanel.this.treeContent.expandRow(i);
                }

            } catch (final IOException e) {
                // A failure to read the help model is only logged, and the tree keeps the model it
                // showed before this edit.
                logger.error(e.getMessage(), e);
            }
        }

    }

    /**
     * Creates the panel.
     *
     * @exception IOException
     *            Signals that an I/O exception has occurred.
     */
    public HelpContentTreePanel() throws IOException {
        // initTreeComponents must run first, because initComponents places panelExtContent (which
        // holds the tree) into this panel's layout and would find it null otherwise. An
        // IOException from loading the help model aborts construction.
        initTreeComponents();
        initComponents();
    }

    /**
     * Adds the tree mouse listener.
     *
     * @param listener
     *            the listener
     */
    public void addTreeMouseListener(final MouseListener listener) {
        // Listeners go on the JTree itself, which filtering never replaces, so they stay active
        // whether the full model or a filtered model is shown.
        this.treeContent.addMouseListener(listener);
    }

    /**
     * Gets the root tree node.
     *
     * @return the root tree node
     */
    public HelpTreeNode getRootTreeNode() {
        // Always the root of the full TOC built in initTree, even while the tree displays a
        // filtered model made of separate node copies.
        return this.rootTreeNode;
    }

    /**
     * Gets the tree content.
     *
     * @return the tree content
     */
    public JTree getTreeContent() {
        // The returned tree's model may be a temporary filtered one, so its nodes need not belong
        // to getRootTreeNode.
        return this.treeContent;
    }

    /**
     * Inits all components in this JPanel.
     */
    private void initComponents() {

        this.labelFilterContent = new JLabel();
        this.textFieldFilterContent = new JTextField();
        this.seperatorContent = new JSeparator();
        this.buttonDeleteFilterContent = new JButton();

        this.labelFilterContent.setText("Filter");

        this.textFieldFilterContent.setText("");
        // Every change to the field's document goes to TreeFilterListener, so the tree is
        // refiltered on each keystroke.
        this.textFieldFilterContent.getDocument().addDocumentListener(new TreeFilterListener());

        // The icon comes from the resource key help.delete.filter. The empty 1-pixel border and
        // the disabled border and fill painting leave only the icon visible.
        this.buttonDeleteFilterContent.setIcon(ResourceHelper.getBundleImageIcon("help.delete.filter"));
        this.buttonDeleteFilterContent.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.buttonDeleteFilterContent.setBorderPainted(false);
        this.buttonDeleteFilterContent.setContentAreaFilled(false);
        this.buttonDeleteFilterContent.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Clearing the text fires removeUpdate with an empty field, which restores the
                // full TOC model.
                HelpContentTreePanel.this.textFieldFilterContent.setText("");
            }
        });

        final GroupLayout panelContentTabLayout = new GroupLayout(this);
        this.setLayout(panelContentTabLayout);
        // Horizontally the tree panel spans the full width, while the filter row and separator are
        // inset by container gaps. The text field starts at 147 pixels and takes the spare width
        // beside the label and button.
        panelContentTabLayout.setHorizontalGroup(panelContentTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.panelExtContent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(
                        panelContentTabLayout.createSequentialGroup().addContainerGap()
                                .addGroup(panelContentTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(this.seperatorContent, GroupLayout.DEFAULT_SIZE, 220,
                                                Short.MAX_VALUE)
                                        .addGroup(panelContentTabLayout.createSequentialGroup()
                                                .addComponent(this.labelFilterContent)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(this.textFieldFilterContent, GroupLayout.DEFAULT_SIZE,
                                                        147, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(this.buttonDeleteFilterContent)))
                                .addContainerGap()));
        // Vertically the label and text field share a baseline next to the button. A separator
        // fixed at 10 pixels follows, and the tree panel below absorbs all remaining height.
        panelContentTabLayout.setVerticalGroup(panelContentTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelContentTabLayout.createSequentialGroup().addContainerGap().addGroup(
                        panelContentTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(panelContentTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.textFieldFilterContent, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.labelFilterContent))
                                .addComponent(this.buttonDeleteFilterContent))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.seperatorContent, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.panelExtContent,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * Inits the tree.
     *
     * @exception IOException
     *            Signals that an I/O exception has occurred.
     */
    private void initTree() throws IOException {

        // The TOC entries come from the HelpModel singleton. An IOException from it propagates up
        // to the constructor.
        final HelpModel hModel = HelpModel.getInstance();
        final List<HelpMappingObject> mappingObjects = hModel.getRootTocObjects();

        // The root carries no mapping object and is hidden below. Each top-level entry builds its
        // whole subtree recursively through the one-argument HelpTreeNode constructor.
        this.rootTreeNode = new HelpTreeNode();
        for (final HelpMappingObject iMO : mappingObjects) {
            this.rootTreeNode.add(new HelpTreeNode(iMO));
        }
        // treeModel keeps this full model so removeUpdate can put it back after filtering.
        this.treeModel = new HelpTreeModel(this.rootTreeNode);
        // This replaces the JTree created in initTreeComponents, so the tree must be built before
        // it is placed into the scroll pane.
        this.treeContent = new JTree(this.treeModel);
        this.treeContent.setCellRenderer(new HelpTreeCellRenderer());

        // The list is created on the first call and emptied on any later call.
        if (this.targetErrorList == null) {
            this.targetErrorList = new ArrayList<>();
        } else {
            this.targetErrorList.clear();
        }

        // Expanding the hidden root makes its top-level entries show as the first visible rows.
        this.treeContent.expandPath(new TreePath(this.rootTreeNode.getPath()));
        // The root node will not be displayed
        this.treeContent.setRootVisible(false);

    }

    /**
     * Inits the tree components.
     *
     * @exception IOException
     *            Signals that an I/O exception has occurred.
     */
    private void initTreeComponents() throws IOException {

        this.panelExtContent = new JPanel();
        this.scrollPanecontent = new JScrollPane();
        this.treeContent = new JTree();

        // initTree installs a new JTree, so setViewportView must come after this call to show the
        // tree that holds the TOC model.
        initTree();

        this.scrollPanecontent.setViewportView(this.treeContent);

        final GroupLayout panelExtContentLayout = new GroupLayout(this.panelExtContent);
        this.panelExtContent.setLayout(panelExtContentLayout);
        // The scroll pane fills panelExtContent, preferring 244 by 517 pixels and growing without
        // limit in both directions.
        panelExtContentLayout.setHorizontalGroup(panelExtContentLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.scrollPanecontent,
                        GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE));
        panelExtContentLayout.setVerticalGroup(panelExtContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.scrollPanecontent, GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE));

    }

}
