/*
 * A help viewer dialog with a left tab area (content tree, index tree, search results) and a right
 * HTML pane with its own toolbar for in-page search, undo, previous/next and printing, plus a top
 * bar of breadcrumb buttons. Tree clicks, result clicks, hyperlinks, breadcrumbs, undo and
 * setTarget all load a page through setPage or the pane directly. Each load fires the pane's
 * "page" property, and its listener re-runs the highlight search, resolves the topic for the
 * loaded file, pushes it on the history stack and schedules a breadcrumb rebuild. The activeObject
 * and pageStack fields are the state these handlers share.
 */
package de.jalrotor.javahelp.viewer.view;

import de.jalrotor.javahelp.viewer.model.AreaSelection;
import de.jalrotor.javahelp.viewer.model.HelpMappingFilterObject;
import de.jalrotor.javahelp.viewer.model.HelpMappingObject;
import de.jalrotor.javahelp.viewer.model.HelpModel;
import de.jalrotor.javahelp.viewer.model.ResourceHelper;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreePath;

import org.jdom.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every widget is built in initComponents, and the nested listener classes below read and write
 * the dialog's fields directly, so they share one topic state and one history.
 */
public class HelpMainGui extends JDialog {
	private final static Logger logger = LoggerFactory.getLogger(HelpMainGui.class);
	private static final long serialVersionUID = 3642268312430704478L;
	private JButton buttonHelpScreenDelete;
	private JButton buttonHelpTabView;
	private JButton buttonNext;
	private JButton buttonPrev;
	private JButton buttonPrint;
	/**
	 * Holds the breadcrumb buttons now shown in panelToolbarMain, root topic first;
	 * updateToolbarButtons removes exactly these before adding new ones.
	 */
	private List<JButton> toolbarButtonList;
	private JButton buttonUndo;
	private JEditorPane editorPaneHelpScreen;
	private JLabel labelTabView;
	private JPanel panelContentTab;
	private JPanel panelHelpScreen;
	private JPanel panelIndexTab;
	private JPanel panelPHToolbarHelpScreen2;
	private JPanel panelPHToolbarTabView;
	private JPanel panelSearchTab;
	private JPanel panelTabView;
	private JPanel panelToolbarMain;
	private JScrollPane scrollPaneHelpScreen;
	private JSplitPane splitPaneMain;
	private JTabbedPane tabbedPane;
	private JTextField textFieldToolbarHelpScreen;
	private JToolBar toolbarHelpScreen;
	private JToolBar toolbarMain;
	private JToolBar toolbarTabView;
	/**
	 * Set only by the page listener, to the table-of-content entry whose href equals the loaded
	 * file name; it stays null until such a page is loaded, and prev/next and the breadcrumbs read
	 * it.
	 */
	private HelpMappingObject activeObject;
	/**
	 * Topic history with the current topic on top; the page listener caps it at 15 entries and the
	 * undo button pops from it.
	 */
	private Stack<HelpMappingObject> pageStack;

	/**
	 * Creates new form HelpMainGui
	 * 
	 * @throws IOException
	 * @throws JDOMException
	 */
	public HelpMainGui(Dialog dialog, boolean modal) throws JDOMException, IOException {
		super(dialog, modal);
		// Any exception from building the panels or reading the stylesheet URL leaves the
		// constructor, so a dialog is only returned fully built.
		initComponents();
	}

	/**
	 * Creates new form HelpMainGui
	 * 
	 * @throws IOException
	 * @throws JDOMException
	 */
	public HelpMainGui(Frame parent, boolean modal) throws JDOMException, IOException {
		super(parent, modal);
		initComponents();
	}

	/**
	 * The mapping object's URL is preferred; otherwise a file URL is built from the documentation
	 * root and the href, e.g. root "/opt/help" and href "print.html" give
	 * "file:/opt/help/print.html". With no URL and an empty href nothing loads and the current
	 * page stays shown. A successful load fires the "page" property that updates history and
	 * breadcrumbs.
	 */
	private void setPage(HelpMappingObject mappingObject) throws IOException {
		if (mappingObject.getUrl() != null) {
			editorPaneHelpScreen.setPage(mappingObject.getUrl());
		} else if (!mappingObject.getHref().isEmpty()) {
			// try with href tag
			editorPaneHelpScreen.setPage("file:" + HelpModel.getInstance().getDocumentationRoot() + "/" + mappingObject.getHref());
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * 
	 * @throws IOException
	 * @throws JDOMException
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() throws JDOMException, IOException {
		toolbarMain = new JToolBar();
		panelToolbarMain = new JPanel();
		splitPaneMain = new JSplitPane();
		panelHelpScreen = new JPanel();
		toolbarHelpScreen = new JToolBar();
		buttonUndo = new JButton();
		buttonUndo.addActionListener(new UndoButtonListener());
		textFieldToolbarHelpScreen = new JTextField();
		buttonHelpScreenDelete = new JButton();
		buttonPrev = new JButton();
		buttonPrev.addActionListener(new PrevNextButtonListener(-1));
		buttonNext = new JButton();
		buttonNext.addActionListener(new PrevNextButtonListener(1));
		panelPHToolbarHelpScreen2 = new JPanel();
		buttonPrint = new JButton();
		scrollPaneHelpScreen = new JScrollPane();
		// The text/html content type makes the pane use an HTMLEditorKit, which the cast further
		// down depends on.
		editorPaneHelpScreen = new JEditorPane("text/html", "test");
		panelTabView = new JPanel();
		toolbarTabView = new JToolBar();
		labelTabView = new JLabel();
		panelPHToolbarTabView = new JPanel();
		buttonHelpTabView = new JButton();
		tabbedPane = new JTabbedPane();
		panelContentTab = new JPanel();
		// Result list clicks go to the same TreeMouseListener used by the trees; it tells the
		// sources apart by their type.
		panelSearchTab = new SearchListPanel();
		((SearchListPanel) panelSearchTab).addListMouseListener(new TreeMouseListener());

		editorPaneHelpScreen.setEditable(false);
		editorPaneHelpScreen.addHyperlinkListener(new HRefListener());
		// Only the "page" property is watched, so this listener runs once per loaded document and
		// is the single place where highlights, history and breadcrumbs follow a page change.
		editorPaneHelpScreen.addPropertyChangeListener("page", new EditorMarkerPropertyChangeListener());

		HTMLEditorKit kit = (HTMLEditorKit) editorPaneHelpScreen.getEditorKit();
		StyleSheet ssOld = kit.getStyleSheet();
		StyleSheet ss = new StyleSheet();

		// The stylesheet is chained onto the kit's stylesheet. By default that stylesheet is
		// shared by all HTMLEditorKit instances, so it also reaches other HTML panes. A malformed
		// URL here makes construction fail with an IOException. The rules are read from that file
		// below the working directory; a missing file leaves the stylesheet empty.
		ss.setBase(new URL("file:help/documentForHtml.css"));
		ss.importStyleSheet(ss.getBase());
		ssOld.addStyleSheet(ss);

		// This replaces the plain panel created above; selectTreeNodeByUrl and
		// PrevNextButtonListener cast panelContentTab to HelpContentTreePanel, so it must keep
		// that type.
		panelContentTab = new HelpContentTreePanel();
		((HelpContentTreePanel) panelContentTab).addTreeMouseListener(new TreeMouseListener());

		panelIndexTab = new HelpIndexTreePanel();
		((HelpIndexTreePanel) panelIndexTab).addTreeMouseListener(new TreeMouseListener());

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		toolbarMain.setFloatable(false);
		toolbarMain.setRollover(true);

		panelToolbarMain.setOpaque(false);
		panelToolbarMain.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));

		// Both must exist before any page loads, because the page listener and
		// updateToolbarButtons use them.
		toolbarButtonList = new ArrayList<JButton>();
		pageStack = new Stack<HelpMappingObject>();

		toolbarMain.add(panelToolbarMain);

		// The 250 pixel divider matches the 249 pixel preferred width given to the tab view below.
		splitPaneMain.setDividerLocation(250);

		toolbarHelpScreen.setFloatable(false);
		toolbarHelpScreen.setRollover(true);

		buttonUndo.setIcon(ResourceHelper.getBundleImageIcon("help.undo"));
		buttonUndo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonUndo.setFocusable(false);
		buttonUndo.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonUndo.setOpaque(false);
		buttonUndo.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolbarHelpScreen.add(buttonUndo);

		textFieldToolbarHelpScreen.setText("");
		textFieldToolbarHelpScreen.addKeyListener(new StartSearchListener());
		textFieldToolbarHelpScreen.setBorder(BorderFactory.createLineBorder(Color.gray));
		toolbarHelpScreen.add(textFieldToolbarHelpScreen);

		// Clearing only empties the field and drops highlights; the page itself is not reloaded.
		buttonHelpScreenDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFieldToolbarHelpScreen.setText("");
				editorPaneHelpScreen.getHighlighter().removeAllHighlights();
			}
		});
		buttonHelpScreenDelete.setIcon(ResourceHelper.getBundleImageIcon("help.delete.filter"));
		buttonHelpScreenDelete.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonHelpScreenDelete.setFocusable(false);
		buttonHelpScreenDelete.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonHelpScreenDelete.setOpaque(false);
		buttonHelpScreenDelete.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolbarHelpScreen.add(buttonHelpScreenDelete);

		buttonPrev.setIcon(ResourceHelper.getBundleImageIcon("help.backward"));
		buttonPrev.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPrev.setFocusable(false);
		buttonPrev.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonPrev.setOpaque(false);
		buttonPrev.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolbarHelpScreen.add(buttonPrev);

		buttonNext.setIcon(ResourceHelper.getBundleImageIcon("help.forward"));
		buttonNext.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonNext.setFocusable(false);
		buttonNext.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonNext.setOpaque(false);
		buttonNext.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolbarHelpScreen.add(buttonNext);

		// A fixed 40 pixel gap between the navigation buttons and the print button.
		panelPHToolbarHelpScreen2.setMaximumSize(new java.awt.Dimension(40, Short.MAX_VALUE));
		panelPHToolbarHelpScreen2.setOpaque(false);
		panelPHToolbarHelpScreen2.setPreferredSize(new java.awt.Dimension(40, 21));

		GroupLayout panelPHToolbarHelpScreen2Layout = new GroupLayout(panelPHToolbarHelpScreen2);
		panelPHToolbarHelpScreen2.setLayout(panelPHToolbarHelpScreen2Layout);
		panelPHToolbarHelpScreen2Layout.setHorizontalGroup(panelPHToolbarHelpScreen2Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 40, Short.MAX_VALUE));
		panelPHToolbarHelpScreen2Layout.setVerticalGroup(panelPHToolbarHelpScreen2Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 21, Short.MAX_VALUE));

		toolbarHelpScreen.add(panelPHToolbarHelpScreen2);

		buttonPrint.setIcon(ResourceHelper.getBundleImageIcon("help.print"));
		buttonPrint.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPrint.setFocusable(false);
		buttonPrint.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonPrint.setOpaque(false);
		buttonPrint.setVerticalTextPosition(SwingConstants.BOTTOM);
		// The renderer prints the pane's current document; printing starts only when the user
		// confirms the dialog, and a printer failure is only logged.
		buttonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HelpDocumentRenderer docRenderer = new HelpDocumentRenderer();
				docRenderer.setDocument(editorPaneHelpScreen);
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setPrintable(docRenderer);
				boolean doPrint = printJob.printDialog();
				if (doPrint) {
					try {
						printJob.print();
					} catch (PrinterException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}

			}
		});
		toolbarHelpScreen.add(buttonPrint);

		scrollPaneHelpScreen.setViewportView(editorPaneHelpScreen);

		GroupLayout panelHelpScreenLayout = new GroupLayout(panelHelpScreen);
		panelHelpScreen.setLayout(panelHelpScreenLayout);
		panelHelpScreenLayout.setHorizontalGroup(panelHelpScreenLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(toolbarHelpScreen, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 572,
						Short.MAX_VALUE)
				.addComponent(scrollPaneHelpScreen, GroupLayout.DEFAULT_SIZE, 572, Short.MAX_VALUE));
		panelHelpScreenLayout.setVerticalGroup(panelHelpScreenLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						panelHelpScreenLayout.createSequentialGroup()
								.addComponent(toolbarHelpScreen, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(scrollPaneHelpScreen, GroupLayout.DEFAULT_SIZE, 597, Short.MAX_VALUE)));

		splitPaneMain.setRightComponent(panelHelpScreen);

		toolbarTabView.setFloatable(false);
		toolbarTabView.setRollover(true);

		// The label text is fixed and does not change with the selected tab.
		labelTabView.setText("Table Of Content");
		labelTabView.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 3));
		toolbarTabView.add(labelTabView);

		panelPHToolbarTabView.setOpaque(false);

		GroupLayout panelPHToolbarTabViewLayout = new GroupLayout(panelPHToolbarTabView);
		panelPHToolbarTabView.setLayout(panelPHToolbarTabViewLayout);
		panelPHToolbarTabViewLayout.setHorizontalGroup(panelPHToolbarTabViewLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 88, Short.MAX_VALUE));
		panelPHToolbarTabViewLayout.setVerticalGroup(panelPHToolbarTabViewLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 21, Short.MAX_VALUE));

		toolbarTabView.add(panelPHToolbarTabView);

		buttonHelpTabView.setIcon(ResourceHelper.getBundleImageIcon("menu.search"));
		buttonHelpTabView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonHelpTabView.setFocusable(false);
		buttonHelpTabView.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonHelpTabView.setOpaque(false);
		buttonHelpTabView.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonHelpTabView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The search icon switches the left area to the search tab.
				tabbedPane.setSelectedComponent(panelSearchTab);
			}
		});
		toolbarTabView.add(buttonHelpTabView);

		tabbedPane.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		// Tabs carry icons only, with empty titles, in the order content, index, search.
		tabbedPane.addTab("", ResourceHelper.getBundleImageIcon("help.content"), panelContentTab);

		tabbedPane.addTab("", ResourceHelper.getBundleImageIcon("help.index"), panelIndexTab);

		tabbedPane.addTab("", ResourceHelper.getBundleImageIcon("menu.search"), panelSearchTab);

		GroupLayout panelTabViewLayout = new GroupLayout(panelTabView);
		panelTabView.setLayout(panelTabViewLayout);
		panelTabViewLayout.setHorizontalGroup(panelTabViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(toolbarTabView, GroupLayout.PREFERRED_SIZE, 249, Short.MAX_VALUE)
				.addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE));
		panelTabViewLayout.setVerticalGroup(panelTabViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				panelTabViewLayout.createSequentialGroup()
						.addComponent(toolbarTabView, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 597, Short.MAX_VALUE)));

		tabbedPane.getAccessibleContext().setAccessibleName("Content");

		splitPaneMain.setLeftComponent(panelTabView);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(toolbarMain, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE)
				.addComponent(splitPaneMain, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addComponent(toolbarMain, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(splitPaneMain, GroupLayout.DEFAULT_SIZE, 630, Short.MAX_VALUE)));

		// pack sizes the dialog from the preferred sizes above, about 833 pixels wide.
		pack();
	}

	/**
	 * Walks the content tree breadth first and selects the first node whose href is contained in
	 * the given url, so a shallower match wins over a deeper one. For example, url
	 * "file:/help/print.html" matches href "print.html". Nodes without a mapping object or href
	 * are skipped, and if nothing matches the selection is left as it was. The index tree is never
	 * touched.
	 */
	private void selectTreeNodeByUrl(String url) {

		@SuppressWarnings("unchecked")
		Enumeration<HelpTreeNode> nodeEnum = ((HelpContentTreePanel) panelContentTab).getRootTreeNode().breadthFirstEnumeration();

		if (null == nodeEnum)
			return;

		while (nodeEnum.hasMoreElements()) {

			HelpTreeNode iNode = nodeEnum.nextElement();
			if (null == iNode)
				continue;

			HelpMappingObject mo = iNode.getMappingObject();
			if (null == mo)
				continue;

			String nodeUrl = mo.getHref();
			if (nodeUrl != null && !nodeUrl.isEmpty() && url.contains(nodeUrl)) {
				TreePath newPath = new TreePath(iNode.getPath());
				((HelpContentTreePanel) panelContentTab).getTreeContent().setSelectionPath(newPath);
				break;
			}

		}

	}

	/**
	 * Entry point for opening a topic by help id; an id missing from the target map leaves the
	 * dialog unchanged. After loading, the highlights and search field are cleared so an earlier
	 * query does not carry over, and the content tree selection is moved to the topic.
	 */
	public void setTarget(String helpId) throws IOException {

		HelpModel hm = HelpModel.getInstance();

		HelpMappingObject mappingObj = hm.getTargetMapMappingObjects().get(helpId);

		if (null != mappingObj) {
			setPage(mappingObj);
			editorPaneHelpScreen.getHighlighter().removeAllHighlights();
			textFieldToolbarHelpScreen.setText("");
			selectTreeNodeByUrl(mappingObj.getHref());
		}

	}

	/**
	 * A case-insensitive scan of the document's plain text for the search field's text, run on
	 * each key release and on each page load. Every window of wordLength characters is read and
	 * compared, so the cost grows with document length times query length. Highlights from the
	 * previous run are always removed first.
	 */
	private void startSearch() {
		Highlighter hl = editorPaneHelpScreen.getHighlighter();
		hl.removeAllHighlights();

		String searchText = textFieldToolbarHelpScreen.getText().toLowerCase();

		Document doc = editorPaneHelpScreen.getDocument();

		int docLength = doc.getLength();
		int wordLength = searchText.length();

		try {
			// An empty query, or a document no longer than the query, adds no highlights.
			if (docLength > wordLength && wordLength > 0) {

				// This checks every start position i with i + wordLength <= docLength. For example,
				// with docLength 10 and wordLength 3, i runs from 0 to 7. Overlapping hits are
				// each highlighted.
				for (int i = 0; ((i + wordLength) <= docLength); i++) {

					String testText = doc.getText(i, wordLength).toLowerCase();

					if (testText.equals(searchText))
						hl.addHighlight(i, i + wordLength, DefaultHighlighter.DefaultPainter);

				}

			}
		} catch (BadLocationException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Rebuilds the breadcrumb bar from activeObject up its parent chain. Each button is inserted
	 * at index 0, so the list ends up root first. For example, "Page setup" with parent "Printing"
	 * yields first "Page setup" (counter 0, no arrow), then "Printing" with a bold ">" inserted
	 * before it. Each label is wrapped in html tags, so topic text is rendered as HTML.
	 */
	private synchronized void updateToolbarButtons() {
		if (toolbarButtonList.isEmpty() == false) {

			for (JComponent comp : toolbarButtonList)
				panelToolbarMain.remove(comp);

			toolbarButtonList.clear();
			// Refreshes the panel so the removed buttons disappear from view.
			panelToolbarMain.updateUI();
		}

		// start from active object
		if (null == activeObject)
			return;

		// With no active topic the bar is left empty after the clearing above.
		HelpMappingObject mappingObj = activeObject;

		// build up buttons from bottom to top
		int counter = 0;

		while (null != mappingObj) {

			JButton buttonTmp = new JButton();

			buttonTmp.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

			if (counter != 0)
				buttonTmp.setText("<html>" + mappingObj.getText() + "<b>></b></html>");
			else
				buttonTmp.setText("<html>" + mappingObj.getText() + "</html>");

			buttonTmp.setBorder(null);
			buttonTmp.setContentAreaFilled(false);

			// Each button keeps its own topic, so clicking a breadcrumb reopens exactly that
			// level.
			buttonTmp.addActionListener(new ToolbarButtonListener(mappingObj));

			toolbarButtonList.add(0, buttonTmp);

			mappingObj = mappingObj.getParentObject();

			counter++;
		}

		// add created buttons
		for (JButton iButton : toolbarButtonList) {
			panelToolbarMain.add(iButton);
		}

		panelToolbarMain.updateUI();

	}

	/**
	 * Runs after every page load in the help pane and drives the search, history and breadcrumb
	 * updates.
	 */
	private class EditorMarkerPropertyChangeListener implements PropertyChangeListener {

		public EditorMarkerPropertyChangeListener() {
		}

		public void propertyChange(PropertyChangeEvent evt) {

			// The current query is reapplied to the new document, so the search text keeps
			// highlighting across navigation.
			startSearch();

			Object newValue = evt.getNewValue();
			if (newValue instanceof URL) {
				String url = newValue.toString();
				// Only the part after the last slash is compared, e.g.
				// "file:/help/html/print.html" gives "print.html", so only entries whose href is a
				// bare file name can match.
				String href = url.substring(url.lastIndexOf("/") + 1);

				HelpModel hm = HelpModel.getInstance();

				// find active Object
				try {

					List<HelpMappingObject> mappingObjectList = new ArrayList<HelpMappingObject>();
					// The first entry in the map's value order with an equal href wins.
					mappingObjectList.addAll(hm.getTocMappingObjects().values());

					for (HelpMappingObject imap : mappingObjectList) {
						if (imap.getHref().equals(href)) {
							activeObject = imap;
							break;
						}
					}

					// If no entry matched, activeObject keeps its previous value and that topic is
					// pushed again.
					if (null != activeObject) {
						HelpMappingObject rootObj = activeObject;
						while (null != rootObj) {
							rootObj = rootObj.getParentObject();
						}

						// At 15 entries the oldest, at index 0 of the stack, is dropped before the
						// push, so the stack never holds more than 15.
						if (pageStack.size() >= 15)
							pageStack.remove(0);

						pageStack.push(activeObject);
					}

				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}

			// The rebuild is queued on the event thread and runs after this listener returns, also
			// when the new value is not a URL.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateToolbarButtons();
				}
			});

		}

	}

	/**
	 * Only ACTIVATED events (clicks) load a page; hover events are ignored. The link's URL is
	 * loaded directly, and the content tree selection is then matched against the full URL string.
	 * Load errors are logged and the current page stays.
	 */
	private class HRefListener implements javax.swing.event.HyperlinkListener {
		public void hyperlinkUpdate(HyperlinkEvent event) {
			if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					editorPaneHelpScreen.setPage(event.getURL());
					editorPaneHelpScreen.getHighlighter().removeAllHighlights();
					textFieldToolbarHelpScreen.setText("");
					selectTreeNodeByUrl(event.getURL().toString());
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * A step of -1 moves to the previous topic and +1 to the next, counted in table-of-content
	 * order.
	 */
	private class PrevNextButtonListener implements ActionListener {
		private int step;

		public PrevNextButtonListener(int step) {
			this.step = step;
		}

		public void actionPerformed(ActionEvent e) {
			// The topics in the order of the unfiltered table of content, each followed by its
			// children. For example, "Printing" is followed by "Page setup", then "Print preview".
			List<HelpMappingObject> topics = new ArrayList<HelpMappingObject>();
			// The list is rebuilt on each click from the current tree, and nodes without a mapping
			// object are left out so indexes count topics only.
			Enumeration<?> nodeEnum = ((HelpContentTreePanel) panelContentTab).getRootTreeNode().preorderEnumeration();
			while (nodeEnum.hasMoreElements()) {
				HelpMappingObject mo = ((HelpTreeNode) nodeEnum.nextElement()).getMappingObject();
				if (null != mo)
					topics.add(mo);
			}

			// Without an active topic, or at the first or last topic, nothing happens.
			int index = topics.indexOf(activeObject);
			// For example, with 5 topics and the active one at index 4, Next gives 5, which is not
			// below 5, so nothing opens.
			if (index < 0 || index + step < 0 || index + step >= topics.size())
				return;

			// The topic opens the way a breadcrumb click opens it.
			new ToolbarButtonListener(topics.get(index + step)).actionPerformed(e);
		}
	}

	/**
	 * Registered on the search field as a key listener, so each released key, including navigation
	 * keys, reruns the full scan.
	 */
	private class StartSearchListener extends KeyAdapter implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			startSearch();
		}

		public void keyReleased(KeyEvent e) {
			startSearch();
		}

	}

	/**
	 * Opens a fixed topic; used by the breadcrumb buttons and by prev/next. History and
	 * breadcrumbs then update through the page listener.
	 */
	private class ToolbarButtonListener implements ActionListener {
		private HelpMappingObject mappingObj;

		public ToolbarButtonListener(HelpMappingObject mappingObj) {
			this.mappingObj = mappingObj;
		}

		/**
		 * Load errors are logged and leave the current page and search state unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				setPage(mappingObj);
				editorPaneHelpScreen.getHighlighter().removeAllHighlights();
				textFieldToolbarHelpScreen.setText("");
				selectTreeNodeByUrl(mappingObj.getHref());
			} catch (IOException e1) {
				logger.error(e1.getMessage(), e1);
			}
		}

	}

	/**
	 * Shared by the content tree, the index tree and the search result list. A tree click selects
	 * the node under the cursor and opens its topic; a click on empty space yields a null path,
	 * which clears the selection so nothing opens.
	 */
	private class TreeMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			Object source = e.getSource();
			if (source instanceof JTree) {
				JTree tree = (JTree) source;

				TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
				tree.setSelectionPath(treePath);

				// The cast assumes every node in these trees is a HelpTreeNode.
				HelpTreeNode selNode = (HelpTreeNode) tree.getLastSelectedPathComponent();
				if (null != selNode) {
					try {
						HelpMappingObject mappingObject = selNode.getMappingObject();

						setPage(mappingObject);
						editorPaneHelpScreen.getHighlighter().removeAllHighlights();
						textFieldToolbarHelpScreen.setText("");
					} catch (IOException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
			} else if (source instanceof JList) {
				// A result click puts the result's query in the search field, loads its topic and
				// replaces all highlights with the ranges stored in the result.
				int index = ((JList<?>) source).getSelectedIndex();
				HelpMappingFilterObject objCounter = (HelpMappingFilterObject) ((JList<?>) source).getModel().getElementAt(index);

				if (null == objCounter)
					return;

				try {
					textFieldToolbarHelpScreen.setText(objCounter.getSearchText());
					HelpMappingObject mappingObj = objCounter.getMappingObj();
					setPage(mappingObj);
					editorPaneHelpScreen.getHighlighter().removeAllHighlights();

					List<AreaSelection> areaList = objCounter.getAreaList();

					for (AreaSelection iArea : areaList) {
						// Each area marks offset to offset plus length, e.g. offset 120 and length
						// 5 highlight 120 to 125. A range outside the document throws
						// BadLocationException, which is logged and stops the remaining areas.
						editorPaneHelpScreen.getHighlighter().addHighlight(iArea.offset, iArea.offset + iArea.length,
								DefaultHighlighter.DefaultPainter);
					}
				} catch (IOException | BadLocationException e1) {
					logger.error(e1.getMessage(), e1);
				}
			}
		}
	}

	/**
	 * The top of the stack is the current page, so it is discarded and the entry below it is
	 * loaded. Loading makes the page listener push that topic again, so each undo shrinks the
	 * stack by one: [A, B, C] becomes [A, B] with B shown. At least two entries are needed.
	 */
	private class UndoButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (pageStack.isEmpty() || pageStack.size() <= 1)
				return;

			HelpMappingObject mappingObj = pageStack.pop();// Kill last
			mappingObj = pageStack.pop();// page pushes on stack when setPage>propertyChange

			if (mappingObj == null)
				return;

			try {
				setPage(mappingObj);
				editorPaneHelpScreen.getHighlighter().removeAllHighlights();
				textFieldToolbarHelpScreen.setText("");
				selectTreeNodeByUrl(mappingObj.getHref());

			} catch (IOException e1) {
				logger.error(e1.getMessage(), e1);
			}

		}
	}

}
