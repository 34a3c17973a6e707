/*
 * Checks how HelpModel reads a help set and searches it, first on the example set and then on
 * small map, toc and index files each test writes into a temporary folder. The model is one shared
 * instance, so every test starts by pointing it at the example set again before any test points it
 * at its own folder. The toc and index are read from the folder the model was last given, and a
 * missing file shows up only when a getter is called, not during init. Search results are checked
 * as one string of target and hit count per page.
 */
package de.jalrotor.javahelp.viewer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpModelTest {

	/**
	 * Absolute, because the map turns each href into a file URL below this folder, and the first
	 * test compares that URL with "file:" plus this path.
	 */
	static final String EXAMPLE = new File("example/help").getAbsolutePath();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HelpModel model = HelpModel.getInstance();

	@Before
	public void loadExample() {
		// Resets the shared instance, since a test that inits it on a temporary folder would
		// otherwise leave the next test reading that folder.
		model.init(EXAMPLE);
	}

	private static List<String> texts(List<HelpMappingObject> objects) {
		List<String> texts = new ArrayList<String>();
		for (HelpMappingObject obj : objects) {
			texts.add(obj.getText());
		}
		return texts;
	}

	/**
	 * Writes UTF-8 text straight into the temporary folder, under the fixed names the model looks
	 * for.
	 */
	private void write(String name, String text) throws IOException {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void initReadsMapTableOfContentAndIndex() throws IOException {
		assertEquals("file:" + EXAMPLE + "/printing.html", model.getTargetMapMappingObjects().get("printing").getUrl().toString());

		List<HelpMappingObject> toc = model.getRootTocObjects();
		assertEquals(Arrays.asList("Introduction", "Printing", "Searching"), texts(toc));
		assertEquals(Arrays.asList("Page setup", "Print preview"), texts(toc.get(1).getChildObjects()));
		assertEquals("Printing", model.getTocMappingObjects().get("preview").getParentObject().getText());

		List<HelpMappingObject> index = model.getRootIndexObjects();
		assertEquals(Arrays.asList("Introduction", "Printing", "Search", "Sheet size"), texts(index));
		assertEquals("preview.html", index.get(1).getChildObjects().get(0).getHref());
	}

	@Test
	public void entriesWithUnknownTargetsAreSkippedWithTheirSubtree() throws IOException {
		// Only two map entries count: the third mapID has a url but no target, so it is not
		// mapped.
		write("documentForHtml.jhm", "<map><mapID target='intro' url='intro.html'/><mapID target='printing' url='printing.html'/>"
				+ "<mapID url='nameless.html'/></map>");
		write("documentForHtml-jht.xml", "<toc><tocitem text='wrapper'><tocitem target='intro' text='Intro'>"
				+ "<tocitem target='ghost' text='Ghost'><tocitem target='printing' text='Under ghost'/></tocitem>"
				+ "</tocitem><tocitem target='printing' text='Printing'/></tocitem></toc>");
		write("documentForHtml-jhi.xml", "<index><indexitem target='ghost' text='Ghost'/><indexitem target='intro' text='Intro'/></index>");
		model.init(folder.getRoot().getAbsolutePath());

		// The entry with a target but no matching map id is left out, together with the entries
		// below it, while the targetless wrapper is dropped but its children move up to its level,
		// which is why Intro and Printing end up as roots and Intro has no children.
		assertEquals(2, model.getTargetMapMappingObjects().size());
		assertEquals(Arrays.asList("Intro", "Printing"), texts(model.getRootTocObjects()));
		assertTrue(model.getRootTocObjects().get(0).getChildObjects().isEmpty());
		assertEquals(Arrays.asList("Intro"), texts(model.getRootIndexObjects()));
	}

	@Test
	public void missingFilesAreLoggedAndTheGettersThrow() {
		model.init(folder.getRoot().getAbsolutePath());
		try {
			model.getRootTocObjects();
			fail("no table of content to read");
		} catch (IOException e) {
			// The first file reported missing is the map, even though the table of content is what
			// was asked for.
			assertEquals("could not find map file: documentForHtml.jhm", e.getMessage());
		}
		try {
			model.getRootIndexObjects();
			fail("no index to read");
		} catch (IOException e) {
			assertTrue(e.getMessage().startsWith("could not find map file: "));
		}
	}

	/**
	 * Besides building the string, checks that the count equals the number of marked areas and
	 * that each area is 5 long, the length of "print".
	 */
	private static String hits(List<HelpMappingFilterObject> results) {
		StringBuilder hits = new StringBuilder();
		for (HelpMappingFilterObject result : results) {
			hits.append(result.getMappingObj().getTarget()).append('=').append(result.getCount()).append(' ');
			assertEquals(result.getCount().intValue(), result.getAreaList().size());
			for (AreaSelection area : result.getAreaList()) {
				assertEquals(5, area.length);
			}
		}
		return hits.toString().trim();
	}

	@Test
	public void findStringListsEveryPageWithItsHitsInAnyCase() throws IOException {
		// The upper-case query gives the same hits, so matching ignores case; the expected string
		// also fixes the order of the results.
		assertEquals("intro=1 preview=3 printing=5 setup=1", hits(model.findString("print")));
		assertEquals("intro=1 preview=3 printing=5 setup=1", hits(model.findString("PRINT")));
		assertEquals("Print preview", model.findString("Print").get(1).getMappingObj().getText());
		assertTrue(model.findString("nowhere").isEmpty());
	}

	@Test
	public void findStringInOnePage() throws IOException {
		HelpMappingFilterObject result = model.findString("Print", "printing");
		assertEquals("printing=5", hits(Arrays.asList(result)));
		assertEquals("Print", result.getSearchText());
		// A page without the word gives null, the same as an id that is not in the map.
		assertEquals(null, model.findString("print", "search"));
		assertEquals(null, model.findString("print", "unknown"));
	}
}
