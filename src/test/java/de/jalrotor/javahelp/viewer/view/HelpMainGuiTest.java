/*
 * Drives the help dialog as a host program and its user would, against the example help set, and
 * checks what the dialog's components show afterwards. Every change to Swing state runs on the
 * event thread through onEdt, and the dialog's private components are reached by reflection
 * through their field names, so renaming a field in HelpMainGui breaks these tests. Page loads are
 * asynchronous, so openPage registers a listener on the pane's "page" property before it starts an
 * action and waits for it before checking the loaded file. Each test builds its own dialog with
 * show and disposes of it afterwards.
 */
package de.jalrotor.javahelp.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.jalrotor.javahelp.viewer.model.HelpMappingObject;
import de.jalrotor.javahelp.viewer.model.HelpModel;
import de.jalrotor.javahelp.viewer.model.ResourceHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Highlighter;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the dialog as a host program and its user do, on the example help set.
 */
public class HelpMainGuiTest {

	private static final String EXAMPLE = new File("example/help").getAbsolutePath();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HelpMainGui gui;
	private JEditorPane pane;
	private JTree contentTree;
	private JTree indexTree;
	private JTextField findField;

	@Before
	public void loadExample() {
		HelpModel.getInstance().init(EXAMPLE);
	}

	/**
	 * Every test calls show first, so gui is set here; dispose runs on the event thread like every
	 * other call to the dialog.
	 */
	@After
	public void close() throws Exception {
		onEdt(() -> {
			gui.dispose();
			return null;
		});
	}

	/**
	 * The dialog is built and shown on the event thread, and only then are its components looked
	 * up.
	 */
	private void show() throws Exception {
		gui = onEdt(() -> {
			HelpMainGui dialog = new HelpMainGui((Frame) null, false);
			dialog.setVisible(true);
			return dialog;
		});
		pane = field(gui, "editorPaneHelpScreen");
		contentTree = field(field(gui, "panelContentTab"), "treeContent");
		indexTree = field(field(gui, "panelIndexTab"), "treeIndex");
		findField = field(gui, "textFieldToolbarHelpScreen");
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * invokeAndWait blocks until the task has run, and future.get rethrows anything the task
	 * threw, wrapped in an ExecutionException, so an assertion failing inside the task still fails
	 * the test.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}

	/** Runs the action on the event thread, waits until the page it opens has loaded, and checks its file. */
	private void openPage(Callable<?> action, String file) throws Exception {
		// The listener goes on before the action runs, so a page that loads at once still counts
		// the latch down; added afterwards, that event would be missed and the wait would time out
		// after 10 seconds.
		CountDownLatch loaded = new CountDownLatch(1);
		PropertyChangeListener listener = e -> loaded.countDown();
		pane.addPropertyChangeListener("page", listener);
		onEdt(action);
		assertTrue("page " + file + " loaded", loaded.await(10, TimeUnit.SECONDS));
		pane.removePropertyChangeListener("page", listener);
		// lets the breadcrumb update that the page listener queued run
		onEdt(() -> null);
		assertTrue(pane.getPage().toString().endsWith("/" + file));
	}

	private void setTarget(String helpId) throws Exception {
		openPage(() -> {
			gui.setTarget(helpId);
			return null;
		}, HelpModel.getInstance().getTargetMapMappingObjects().get(helpId).getHref());
	}

	/**
	 * Only visible rows are searched, since getRowCount does not count children of collapsed
	 * nodes, and the click lands in the centre of the row whose node text matches.
	 */
	private static Callable<?> clickRow(JTree tree, String text) {
		return () -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				if (tree.getPathForRow(row).getLastPathComponent().toString().equals(text)) {
					click(tree, tree.getRowBounds(row));
					return null;
				}
			}
			throw new AssertionError("no row " + text);
		};
	}

	/**
	 * A single MOUSE_CLICKED with click count 1 and no modifiers, dispatched directly, without a
	 * press or release before it.
	 */
	private static void click(JComponent component, Rectangle bounds) {
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, 1, false));
	}

	/** Hands a key release to the field's key listeners, wherever the keyboard focus is. */
	private static void release(JTextField field, int keyCode) {
		KeyEvent event = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyReleased(event);
		}
	}

	private static List<String> rows(JTree tree) {
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < tree.getRowCount(); row++) {
			rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
		}
		return rows;
	}

	/** The location of a label's or button's image: an image from the bundle is described by its URL. */
	private static String icon(JComponent component) {
		Icon icon = component instanceof JLabel ? ((JLabel) component).getIcon() : ((JButton) component).getIcon();
		return ((ImageIcon) icon).getDescription();
	}

	/**
	 * Throws a NullPointerException when the content tree has no selection.
	 */
	private String selected() {
		return contentTree.getLastSelectedPathComponent().toString();
	}

	/**
	 * Every component of the main toolbar panel is cast to JButton, so anything else placed there
	 * fails with a ClassCastException.
	 */
	private List<JButton> breadcrumb() throws Exception {
		List<JButton> buttons = new ArrayList<JButton>();
		for (Component c : ((Container) field(gui, "panelToolbarMain")).getComponents()) {
			buttons.add((JButton) c);
		}
		return buttons;
	}

	@Test
	public void opensWithTreesAndAnEmptySearchList() throws Exception {
		// the dialog reads its stylesheet from help/documentForHtml.css below the working directory
		File css = new File("help/documentForHtml.css");
		// mkdir fails if a help folder already exists, so the test stops before it could write
		// into or delete a folder that was not its own.
		assertTrue(css.getParentFile().mkdir());
		try {
			Files.write(css.toPath(), "h1 { color: #d00000 }".getBytes(StandardCharsets.UTF_8));
			show();
		} finally {
			// The stylesheet is gone before any page is opened, so the colour checked below must
			// have been read while the dialog was built.
			css.delete();
			css.getParentFile().delete();
		}
		setTarget("intro");
		Style heading = ((HTMLDocument) pane.getDocument()).getStyleSheet().getRule("h1");
		assertEquals("#d00000", String.valueOf(heading.getAttribute(CSS.Attribute.COLOR)));
		assertEquals("[Introduction, Printing, Searching]", rows(contentTree).toString());
		assertEquals("[Introduction, Printing, Search, Sheet size]", rows(indexTree).toString());
		JList<?> results = field(field(gui, "panelSearchTab"), "listSearch");
		assertEquals(0, results.getModel().getSize());
		assertTrue(icon(field(gui, "buttonUndo")).endsWith(ResourceHelper.imageBundle.getString("help.undo")));
		// Asks the renderer for row 0 as a leaf on the event thread, so the label carries the leaf
		// icon the renderer sets.
		JLabel leaf = onEdt(() -> (JLabel) contentTree.getCellRenderer().getTreeCellRendererComponent(contentTree,
				contentTree.getPathForRow(0).getLastPathComponent(), false, false, true, 0, false));
		assertEquals("Introduction", leaf.getText());
		assertTrue(icon(leaf).endsWith(ResourceHelper.imageBundle.getString("help.icon.topic")));
	}

	@Test
	public void pluginHelpIsShownAndOpened() throws Exception {
		File page = folder.newFile("tool.html");
		Files.write(page.toPath(), "<html><body>Own tool</body></html>".getBytes(StandardCharsets.UTF_8));
		File childPage = folder.newFile("tool-options.html");
		Files.write(childPage.toPath(), "<html><body>Options</body></html>".getBytes(StandardCharsets.UTF_8));
		HelpMappingObject entry = new HelpMappingObject("tool", "tool.html", "My tool");
		entry.setUrl(page.toURI().toURL());
		HelpMappingObject child = new HelpMappingObject("tool.options", "tool-options.html", "Tool options");
		child.setUrl(childPage.toURI().toURL());
		entry.addMappingObject(child);
		// The entry is added before the dialog is built and appears after the entries of the
		// example set.
		HelpModel.getInstance().addPluginHelp(entry);

		show();
		assertEquals("[Introduction, Printing, Searching, My tool]", rows(contentTree).toString());
		// The child is not visible at the root level, yet setTarget still finds it, selects it and
		// opens it.
		setTarget("tool.options");
		assertEquals("Tool options", selected());
		// Each breadcrumb button except the last ends with a bold ">", as in "<html>My
		// tool<b>></b></html>".
		assertEquals("<html>My tool<b>></b></html>", breadcrumb().get(0).getText());
	}

	@Test
	public void setTargetShowsTheTopicAndUnknownIdsChangeNothing() throws Exception {
		show();
		onEdt(() -> {
			findField.setText("sheet");
			return null;
		});
		setTarget("preview");
		assertEquals("", findField.getText());
		assertEquals(0, pane.getHighlighter().getHighlights().length);
		assertEquals("Print preview", selected());

		// No openPage here: an unknown id loads nothing, so waiting for a page would time out.
		onEdt(() -> {
			findField.setText("kept");
			gui.setTarget("unknown");
			return null;
		});
		assertTrue(pane.getPage().toString().endsWith("/preview.html"));
		assertEquals("kept", findField.getText());
		assertEquals("Print preview", selected());
	}

	@Test
	public void clickingAnEntryOfEitherTreeOpensItsPage() throws Exception {
		show();
		openPage(clickRow(contentTree, "Searching"), "search.html");
		openPage(clickRow(indexTree, "Sheet size"), "setup.html");
	}

	@Test
	public void filtersKeepMatchesWithTheirParentsUntilCleared() throws Exception {
		show();
		for (String panel : new String[] { "panelContentTab", "panelIndexTab" }) {
			JTree tree = panel.equals("panelContentTab") ? contentTree : indexTree;
			String suffix = panel.equals("panelContentTab") ? "Content" : "Index";
			JTextField filter = field(field(gui, panel), "textFieldFilter" + suffix);
			TreeModel whole = tree.getModel();
			onEdt(() -> {
				// Upper case on purpose, since the filter must match "Print preview" and "Preview"
				// whatever the case.
				filter.setText("PREVIEW");
				return null;
			});
			// A match is kept under its parent, so each tree shows Printing as well as the match.
			assertEquals(panel, "[Printing, " + (tree == contentTree ? "Print preview" : "Preview") + "]", rows(tree).toString());
			onEdt(() -> {
				((JButton) field(field(gui, panel), "buttonDeleteFilter" + suffix)).doClick();
				return null;
			});
			// Clearing the filter puts back the very model the tree had before, not a copy.
			assertSame(whole, tree.getModel());
		}
	}

	@Test
	public void breadcrumbShowsThePathAndOpensAParent() throws Exception {
		show();
		setTarget("preview");
		List<JButton> buttons = breadcrumb();
		assertEquals(2, buttons.size());
		assertEquals("<html>Printing<b>></b></html>", buttons.get(0).getText());
		assertEquals("<html>Print preview</html>", buttons.get(1).getText());
		// Clicking the parent's button opens its page, and the trail then holds a single button.
		openPage(() -> {
			buttons.get(0).doClick();
			return null;
		}, "printing.html");
		assertEquals("Printing", selected());
		assertEquals(1, breadcrumb().size());
	}

	@Test
	public void followingALinkOpensThePageAndSelectsIt() throws Exception {
		show();
		setTarget("intro");
		// The link is resolved against the current page, as a link in its HTML would be.
		URL link = new URL(pane.getPage(), "printing.html");
		openPage(() -> {
			pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link));
			return null;
		}, "printing.html");
		assertEquals("Printing", selected());
	}

	@Test
	public void findFieldHighlightsEveryOccurrenceInAnyCaseUntilCleared() throws Exception {
		show();
		setTarget("printing");
		onEdt(() -> {
			findField.setText("PRINT");
			// Setting the text alone marks nothing; the key release is what makes the listeners
			// search.
			release(findField, KeyEvent.VK_T);
			return null;
		});
		// "Printing", "print button", "prints", "you print" and "print preview"
		assertEquals(5, pane.getHighlighter().getHighlights().length);
		onEdt(() -> {
			((JButton) field(gui, "buttonHelpScreenDelete")).doClick();
			return null;
		});
		assertEquals("", findField.getText());
		assertEquals(0, pane.getHighlighter().getHighlights().length);
	}

	@Test
	public void undoGoesBackToThePageShownBefore() throws Exception {
		show();
		setTarget("intro");
		setTarget("search");
		openPage(() -> {
			((JButton) field(gui, "buttonUndo")).doClick();
			return null;
		}, "intro.html");
		assertEquals("Introduction", selected());
	}

	@Test
	public void printRendersTheShownPageAcrossSheets() throws Exception {
		show();
		setTarget("intro");
		HelpDocumentRenderer renderer = new HelpDocumentRenderer();
		renderer.setDocument(pane);
		PageFormat format = new PageFormat();
		// The sheet is painted white first, so any pixel that is not white shows the renderer drew
		// something.
		BufferedImage sheet = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = sheet.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());
		assertEquals(Printable.PAGE_EXISTS, (int) onEdt(() -> renderer.print(g, format, 0)));
		boolean ink = false;
		for (int x = 0; x < sheet.getWidth() && !ink; x++) {
			for (int y = 0; y < sheet.getHeight() && !ink; y++) {
				ink = (sheet.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
			}
		}
		assertTrue("page 0 shows the page", ink);
		// With the default paper the introduction fits on one sheet, so index 1 is past the end.
		assertEquals(Printable.NO_SUCH_PAGE, (int) onEdt(() -> renderer.print(g, format, 1)));

		Paper shortPaper = new Paper();
		// With only 100 points of imageable height, one sheet holds 100 / scale pixels of the
		// pane; for a pane 600 wide, scale is 468 / 600 = 0.78 and a sheet holds about 128 pixels,
		// so any taller page needs a second sheet.
		shortPaper.setImageableArea(72, 72, 468, 100);
		format.setPaper(shortPaper);
		// Each call gets a fresh Graphics, because print translates, scales and clips the one it
		// is given.
		assertEquals(Printable.PAGE_EXISTS, (int) onEdt(() -> renderer.print(sheet.createGraphics(), format, 1)));
		assertFalse(onEdt(() -> renderer.print(sheet.createGraphics(), format, 99)) == Printable.PAGE_EXISTS);
	}

	@Test
	public void searchTabListsPagesWithCountsAndOpensOneHighlighted() throws Exception {
		show();
		JTextField searchField = field(field(gui, "panelSearchTab"), "textFieldSearch");
		JList<Object> results = field(field(gui, "panelSearchTab"), "listSearch");
		List<String> rows = onEdt(() -> {
			searchField.setText("Print");
			// Enter is what runs the search; the rows are read through the list's renderer to get
			// the text the user sees.
			release(searchField, KeyEvent.VK_ENTER);
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < results.getModel().getSize(); i++) {
				texts.add(((JLabel) results.getCellRenderer().getListCellRendererComponent(results,
						results.getModel().getElementAt(i), i, false, false)).getText());
			}
			return texts;
		});
		// Each row shows the topic text followed by its hit count in brackets.
		assertEquals("[Introduction (1), Print preview (3), Printing (5), Page setup (1)]", rows.toString());

		openPage(() -> {
			// The row is selected before the click so the click opens the selected result.
			results.setSelectedIndex(2);
			click(results, results.getCellBounds(2, 2));
			return null;
		}, "printing.html");
		assertEquals("Print", findField.getText());
		Highlighter.Highlight[] highlights = pane.getHighlighter().getHighlights();
		assertEquals(5, highlights.length);
		for (Highlighter.Highlight h : highlights) {
			// Five characters from each highlight's start read "print" ignoring case, so the find
			// field carries the search text and marks each hit in the opened page.
			assertEquals("print", pane.getDocument().getText(h.getStartOffset(), 5).toLowerCase());
		}
	}

	@Test
	public void backwardAndForwardStepThroughTheTableOfContent() throws Exception {
		show();
		JButton forward = field(gui, "buttonNext");
		JButton backward = field(gui, "buttonPrev");
		setTarget("printing");
		openPage(() -> {
			// Forward from Printing goes to its first child, Page setup, before the next top-level
			// topic.
			forward.doClick();
			return null;
		}, "setup.html");
		assertEquals("Page setup", selected());
		openPage(() -> {
			backward.doClick();
			return null;
		}, "printing.html");

		setTarget("search");
		onEdt(() -> {
			// opening a topic would empty the find field
			findField.setText("kept");
			// Search is the last topic, so forward opens nothing, and the kept text shows no page
			// was loaded.
			forward.doClick();
			return null;
		});
		assertEquals("kept", findField.getText());
		assertTrue(pane.getPage().toString().endsWith("/search.html"));
	}

	@Test
	public void searchButtonSelectsTheSearchTab() throws Exception {
		show();
		JTabbedPane tabs = field(gui, "tabbedPane");
		onEdt(() -> {
			((JButton) field(gui, "buttonHelpTabView")).doClick();
			return null;
		});
		assertSame(field(gui, "panelSearchTab"), tabs.getSelectedComponent());
	}
}
