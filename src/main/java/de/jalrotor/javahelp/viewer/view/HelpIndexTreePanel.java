/*
 * Builds the index panel: a scrolling JTree filled from the root index objects of HelpModel,
 * topped by a filter label, text field and clear button. The full tree and its model are built
 * first, then the filter widgets are created and the whole panel is arranged with GroupLayout.
 * Each edit of the filter text rebuilds a pruned copy of the index and sets it on the same JTree,
 * and an emptied field reattaches the saved full model. Outside code can only attach mouse
 * listeners to the tree.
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
 * This Class is the JPanel with the index of the help.
 *
 */
public class HelpIndexTreePanel extends JPanel {
    /** logging instance. */
    private static final Logger logger = LoggerFactory.getLogger(HelpIndexTreePanel.class);

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 5967109620695551894L;

    /** The tree index. */
    private JTree treeIndex;

    /** The scroll pane index. */
    private JScrollPane scrollPaneIndex;

    /** The root tree node. */
    private HelpTreeNode rootTreeNode;

    /** The target error list. */
    private List<String> targetErrorList;

    /** The panel ext index. */
    private JPanel panelExtIndex;

    /** The seperator index. */
    private JSeparator seperatorIndex;

    /** The label filter index. */
    private JLabel labelFilterIndex;

    /** The text field filter index. */
    private JTextField textFieldFilterIndex;

    /** The button delete filter index. */
    private JButton buttonDeleteFilterIndex;

    /** The tree model. */
    private HelpTreeModel treeModel;

    /**
     * Listener for the Filter.
     *
     */
    private class TreeFilterListener implements DocumentListener {

        /**
         * Attribute changes do not change the filter string, so they are ignored. Only
         * insertUpdate and removeUpdate react to typing.
         */
        @Override
        public void changedUpdate(final DocumentEvent e) {
            // Ignore
        }

        /**
         * After an insertion the field cannot be empty, so the index is always refiltered here.
         */
        @Override
        public void insertUpdate(final DocumentEvent e) {
            startFiltering();
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            final String searchText = HelpIndexTreePanel.this.textFieldFilterIndex.getText();

            // With no text left, the full model saved in treeModel is shown again rather than
            // rebuilt. The clear button reaches this branch when the field held text.
            if (searchText.length() < 1) {
                // The whole index is rendered again
                HelpIndexTreePanel.this.treeIndex.setModel(HelpIndexTreePanel.this.treeModel);
            } else {
                startFiltering();
            }
        }

        /**
         * Does the filtering step.
         */
        private void startFiltering() {
            // Each call reads the index entries afresh and builds a separate node tree, so the
            // full rootTreeNode and treeModel are never altered by filtering. The test is a
            // lowercase substring check on each entry's text.
            try {
                final String searchText = HelpIndexTreePanel.this.textFieldFilterIndex.getText();
                final HelpModel hModel = HelpModel.getInstance();
                final HelpTreeNode tmpRootNode = new HelpTreeNode();
                final List<HelpMappingObject> mappingObjects = hModel.getRootIndexObjects();

                for (final HelpMappingObject iMO : mappingObjects) {
                    // The filtered constructor prunes the subtree before the test. Example: entry
                    // Printing has children Setup and Paper. Filter pap keeps Printing with only
                    // Paper under it. Filter print keeps Printing alone, since neither child
                    // contains print.
                    final HelpTreeNode tmpNode = new HelpTreeNode(iMO, searchText.toLowerCase());
                    if (iMO.getText().toLowerCase().contains(searchText.toLowerCase())) {
                        tmpRootNode.add(tmpNode);
                        continue;
                    }
                    // A non-matching top-level entry is kept only when a descendant matched, so it
                    // still leads to that match.
                    if (tmpNode.getChildCount() > 0) {
                        tmpRootNode.add(tmpNode);
                    }
                }
                final HelpTreeModel tmpTreeModel = new HelpTreeModel(tmpRootNode);
                // The JTree instance stays the same, so its cell renderer, hidden root and
                // attached mouse listeners carry over to the filtered model.
                HelpIndexTreePanel.this.treeIndex.setModel(tmpTreeModel);

                // Expand all rows of the tree
                for (int i = 0; i < HelpIndexTreePanel.this.treeIndex.getRowCount(); i++) {
                    // The row count is read again each pass and rises as rows expand, so rows
                    // revealed earlier in the loop are expanded too, opening every level.
                    HelpIndexTreePanel.this.treeIndex.expandRow(i);
                }

            } catch (final IOException e) {
                // If the help model cannot be read, the error is logged and the previously shown
                // model remains.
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
    public HelpIndexTreePanel() throws IOException {
        // initTreeComponents creates panelExtIndex and the tree; initComponents lays them out,
        // so this order is required.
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
        // Listeners are attached to the single JTree that filtering reuses, so they keep working
        // across model swaps.
        this.treeIndex.addMouseListener(listener);
    }

    /**
     * Inits all components in this JPanel.
     */
    private void initComponents() {

        this.seperatorIndex = new JSeparator();
        this.textFieldFilterIndex = new JTextField();
        this.labelFilterIndex = new JLabel();

        this.textFieldFilterIndex.setText("");
        // Every document change is routed to TreeFilterListener, refiltering the index on each
        // keystroke.
        this.textFieldFilterIndex.getDocument().addDocumentListener(new TreeFilterListener());

        this.labelFilterIndex.setText("Filter");

        this.buttonDeleteFilterIndex = new JButton();
        // The icon is looked up under the resource key help.delete.filter. The 1-pixel empty
        // border without painted border or fill shows just the icon.
        this.buttonDeleteFilterIndex.setIcon(ResourceHelper.getBundleImageIcon("help.delete.filter"));
        this.buttonDeleteFilterIndex.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.buttonDeleteFilterIndex.setBorderPainted(false);
        this.buttonDeleteFilterIndex.setContentAreaFilled(false);
        this.buttonDeleteFilterIndex.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Emptying the field triggers removeUpdate with no text, which brings back the
                // full index.
                HelpIndexTreePanel.this.textFieldFilterIndex.setText("");
            }
        });

        final GroupLayout panelIndexTabLayout = new GroupLayout(this);
        this.setLayout(panelIndexTabLayout);
        // The tree panel stretches across the whole width. The label, text field and button sit in
        // an inset row above a separator, and the text field prefers 147 pixels but grows with the
        // panel.
        panelIndexTabLayout.setHorizontalGroup(panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.panelExtIndex, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(
                        panelIndexTabLayout.createSequentialGroup().addContainerGap()
                                .addGroup(panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(this.seperatorIndex, GroupLayout.DEFAULT_SIZE, 220,
                                                Short.MAX_VALUE)
                                        .addGroup(panelIndexTabLayout.createSequentialGroup()
                                                .addComponent(this.labelFilterIndex)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(this.textFieldFilterIndex, GroupLayout.DEFAULT_SIZE,
                                                        147, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(this.buttonDeleteFilterIndex)))
                                .addContainerGap()));
        // From top to bottom: the baseline-aligned label and field beside the button, a separator
        // held at 10 pixels, then the tree panel taking all leftover height.
        panelIndexTabLayout.setVerticalGroup(panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelIndexTabLayout.createSequentialGroup().addContainerGap().addGroup(
                        panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.textFieldFilterIndex, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.labelFilterIndex))
                                .addComponent(this.buttonDeleteFilterIndex))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.seperatorIndex, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.panelExtIndex,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * Inits the tree.
     *
     * @exception IOException
     *            Signals that an I/O exception has occurred.
     */
    private void initTree() throws IOException {

        // The index entries come from the HelpModel singleton. An IOException here escapes to the
        // constructor.
        final HelpModel hModel = HelpModel.getInstance();
        final List<HelpMappingObject> mappingObjects = hModel.getRootIndexObjects();

        // The root has no mapping object and is hidden later. Each top-level entry builds all its
        // descendants recursively through the one-argument HelpTreeNode constructor.
        this.rootTreeNode = new HelpTreeNode();
        for (final HelpMappingObject iMO : mappingObjects) {
            this.rootTreeNode.add(new HelpTreeNode(iMO));
        }
        // This full model is kept in treeModel so an emptied filter can restore it.
        this.treeModel = new HelpTreeModel(this.rootTreeNode);
        // The index tree is first created here, so initTreeComponents must call initTree before
        // handing treeIndex to the scroll pane.
        this.treeIndex = new JTree(this.treeModel);
        this.treeIndex.setCellRenderer(new HelpTreeCellRenderer());

        // The list is created on the first call and cleared on later calls.
        if (this.targetErrorList == null) {
            this.targetErrorList = new ArrayList<>();
        } else {
            this.targetErrorList.clear();
        }

        // The root is expanded so that, with it hidden, the top-level index entries appear as the
        // first rows.
        this.treeIndex.expandPath(new TreePath(this.rootTreeNode.getPath()));
        // Rootnode will not be displayed
        this.treeIndex.setRootVisible(false);
    }

    /**
     * Inits the tree components.
     *
     * @exception IOException
     *            Signals that an I/O exception has occurred.
     */
    private void initTreeComponents() throws IOException {

        this.panelExtIndex = new JPanel();
        this.scrollPaneIndex = new JScrollPane();

        // This call creates treeIndex, which is still null before it runs, so the viewport can
        // only be set afterwards.
        initTree();

        this.scrollPaneIndex.setViewportView(this.treeIndex);

        final GroupLayout panelExtIndexLayout = new GroupLayout(this.panelExtIndex);
        this.panelExtIndex.setLayout(panelExtIndexLayout);
        // The scroll pane fills panelExtIndex at a preferred 244 by 517 pixels and can grow
        // without limit.
        panelExtIndexLayout
                .setHorizontalGroup(panelExtIndexLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.scrollPaneIndex, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE));
        panelExtIndexLayout.setVerticalGroup(panelExtIndexLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.scrollPaneIndex, GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE));
    }

}
