package de.jalrotor.javahelp.viewer.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JEditorPane;

/**
 * Prints the page shown in a help pane. The page is scaled to the imageable width of the sheet and
 * cut into as many sheets as its height needs.
 */
public class HelpDocumentRenderer implements Printable {

	private JEditorPane editorPane;

	/**
	 * @param editorPane - the pane whose page is printed
	 */
	public void setDocument(JEditorPane editorPane) {
		this.editorPane = editorPane;
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// The pane keeps its on-screen layout; one sheet holds pageHeight pixels of it. For example,
		// a pane 600 wide printed on a 450 wide area is scaled by 0.75.
		double scale = pageFormat.getImageableWidth() / editorPane.getWidth();
		double pageHeight = pageFormat.getImageableHeight() / scale;
		if (pageIndex * pageHeight >= editorPane.getHeight()) {
			return NO_SUCH_PAGE;
		}

		Graphics2D g2 = (Graphics2D) graphics;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(scale, scale);
		g2.translate(0, -pageIndex * pageHeight);
		// Only this sheet's part of the page is drawn, so nothing spills into the margins.
		g2.clip(new Rectangle2D.Double(0, pageIndex * pageHeight, editorPane.getWidth(), pageHeight));
		editorPane.print(g2);
		return PAGE_EXISTS;
	}

}
