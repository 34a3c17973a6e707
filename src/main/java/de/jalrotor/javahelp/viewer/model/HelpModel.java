package de.jalrotor.javahelp.viewer.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class which manages the online help resources. It carries the <i>*.jhm</i> ;<i>*.xml</i> (Table of content), <i>*.xml</i> (Index/ Jumppoints)
 */
public class HelpModel {

	private static final Logger logger = LoggerFactory.getLogger(HelpModel.class);
	
	private static final String TOC_DOC = "documentForHtml-jht.xml";
	private static final String MAP_DOC = "documentForHtml.jhm";
	private static final String INDEX_DOC = "documentForHtml-jhi.xml";
	
	/**
	 * Eager singleton: all callers share one set of maps, so init must run before the getters that
	 * read documentationRoot.
	 */
	private static HelpModel instance = new HelpModel();
	
	/**
	 * Filesystem path to your root of the documentation
	 */
	private String documentationRoot;

	private Map<String, HelpMappingObject> targetMapMappingObjects;
	
	private Map<String, HelpMappingObject> tocMappingObjects;
	
	private Map<String, HelpMappingObject> indexMappingObjects;	
	
	private List<HelpMappingObject> rootTocObjects;
	
	private List<HelpMappingObject> rootIndexObjects;
	
	private HelpModel() {
		
	}
	
	public static HelpModel getInstance() {
		return instance;
	}

	/**
	 * Loads the map, table of content and index files below documentationRoot.
	 * @param documentationRoot
	 */
	public void init(String documentationRoot) {
		// The target map is loaded first because table of content and index entries are only kept
		// if their target appears in it.
		this.documentationRoot = documentationRoot;
		// The root lists and the maps are renewed. A map is only created once its file has been
		// parsed, so after a failed load its getter reads the file again and throws.
		rootTocObjects = new ArrayList<HelpMappingObject>();
		rootIndexObjects = new ArrayList<HelpMappingObject>();
		targetMapMappingObjects = null;
		tocMappingObjects = null;
		indexMappingObjects = null;
		try {
			initTargetMapMapping();
			initTocMapping();
			initIndexMapping();
		} catch (IOException e) {
			// If one file fails, the later files are not loaded and the error is only logged. The
			// lazy getters try again later.
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Adds a help entry and all of its children to the table of content and the target map.
	 * @param mappingObj
	 * @throws JDOMException
	 * @throws IOException
	 */
	public void addPluginHelp(HelpMappingObject mappingObj) throws JDOMException, IOException {
		// Requires init to have run; a map whose file could not be read makes its getter throw. An
		// entry with the same target replaces the existing one.
		getTocMappingObjects().put(mappingObj.getTarget(), mappingObj);
		getTargetMapMappingObjects().put(mappingObj.getTarget(), mappingObj);
		// Only parentless entries become roots; children are reached through their parents and
		// registered by the recursion below.
		if (mappingObj.getParentObject() == null) {
			rootTocObjects.add(mappingObj);
		}
		for (HelpMappingObject child :mappingObj.getChildObjects()) {
			addPluginHelp(child);
		}

	}
	
	public String getDocumentationRoot() {
		return documentationRoot;
	}
	
	public void setDocumentationRoot(String documentationRoot) {
		this.documentationRoot = documentationRoot;
	}
	
	/**
	 * Searches every table of content page for searchText.
	 * @param searchText
	 * @return the pages that contain searchText
	 * @throws IOException
	 */
	public List<HelpMappingFilterObject> findString(String searchText) throws IOException {
		List<HelpMappingFilterObject> filterObjectList = new ArrayList<HelpMappingFilterObject>();
		Map<String, HelpMappingObject> tocMapping = getTocMappingObjects();
		// The TreeMap yields targets in sorted order, so the results come back in target order.
		Iterator<String> iTargets = tocMapping.keySet().iterator();
		while (iTargets.hasNext()) {
			try {
				String target = iTargets.next();
				HelpMappingObject obj = tocMapping.get(target);
				URL url;
				if (obj.getUrl() != null) {
					url = obj.getUrl();
					URLConnection connection = url.openConnection();
					InputStream is = connection.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					HTMLEditorKit htmlKit = new HTMLEditorKit();
					HTMLDocument htmlDoc = (HTMLDocument) htmlKit.createDefaultDocument();
					HTMLEditorKit.Parser parser = new ParserDelegator();
					HTMLEditorKit.ParserCallback callback = htmlDoc.getReader(0);
					parser.parse(br, callback, true);
					System.out.println("length " + htmlDoc.getLength());					
				} else {
					// Example: root "/doc" and href "a/b.html" give "file:/doc/a/b.html". Pages
					// missing on disk are skipped.
					url = new URL("file:"+getInstance().getDocumentationRoot()+"/"+obj.getHref());
					File test = new File(url.getFile());
					if (!test.exists()) continue;
				}
				HelpMappingFilterObject tmpFilterObj = searchPage(url, searchText);
				// Only pages with at least one hit are returned, tagged with their table of
				// content entry.
				if (tmpFilterObj.getCount().intValue()>0) {
					tmpFilterObj.setMappingObj(obj);
					filterObjectList.add(tmpFilterObj);
				}
				
			} catch (FileNotFoundException e) {
				// A page that cannot be opened is skipped and the remaining pages are still
				// searched.
				continue; 
			} catch (BadLocationException e) {
				throw new IOException(e.getCause());
			}
		}
		return filterObjectList;
	}
	
	/**
	 * Find a string in a specific context
	 * @param searchText
	 * @param target
	 * @return the hits of searchText in the page of target, or null if the target is unknown or its page holds no hit
	 * @throws IOException
	 */
	public HelpMappingFilterObject findString(String searchText, String target) throws IOException {
		HelpMappingObject obj = getTargetMapMappingObjects().get(target);
		if (obj == null) {
			return null;
		}
		URL url = (obj.getUrl() != null) ? obj.getUrl() : new URL("file:"+getDocumentationRoot()+"/"+obj.getHref());
		try {
			HelpMappingFilterObject filterObj = searchPage(url, searchText);
			if (filterObj.getCount().intValue()>0) {
				filterObj.setMappingObj(obj);
				return filterObj;
			}
			return null;
		} catch (BadLocationException e) {
			throw new IOException(e.getCause());
		}
	}
	
	/**
	 * Reads the html page at url and searches it for searchText.
	 * @param url
	 * @param searchText
	 * @return the hits of searchText in the page
	 * @throws IOException
	 * @throws BadLocationException
	 */
	private HelpMappingFilterObject searchPage(URL url, String searchText) throws IOException, BadLocationException {
		URLConnection connection = url.openConnection();
		InputStream is = connection.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		HTMLEditorKit htmlKit = new HTMLEditorKit();
		HTMLDocument htmlDoc = (HTMLDocument) htmlKit.createDefaultDocument();
		HTMLEditorKit.Parser parser = new ParserDelegator();
		HTMLEditorKit.ParserCallback callback = htmlDoc.getReader(0);
		parser.parse(br, callback, true);
		// The reader buffers what it parsed; flush puts it into the document.
		callback.flush();
		return startSearch(url, htmlDoc, searchText);
	}
	
	public Map<String, HelpMappingObject> getIndexMappingObjects() throws IOException {
		if (indexMappingObjects == null) 
			initIndexMapping();
		
		return indexMappingObjects;
	}
	
	public List<HelpMappingObject> getRootIndexObjects() throws IOException {
		// An empty root list triggers a reload, so an index without usable entries is read again
		// on every call.
		if (rootIndexObjects.isEmpty()) 
			initIndexMapping();
		return rootIndexObjects;
	}

	public List<HelpMappingObject> getRootTocObjects() throws IOException {
		if (rootTocObjects.isEmpty()) 
			initTocMapping();
		return rootTocObjects;
	}
	
	public Map<String, HelpMappingObject> getTargetMapMappingObjects() throws IOException {
		if (targetMapMappingObjects == null)
			initTargetMapMapping();
		return targetMapMappingObjects;
	}
	
	public Map<String, HelpMappingObject> getTocMappingObjects() throws IOException {
		if (tocMappingObjects == null)
			initTocMapping();
		return tocMappingObjects;
	}

	private void initIndexMapping() throws IOException {
		Map<String, HelpMappingObject> targetMapMapping = getTargetMapMappingObjects();
		
		// The file below is read on every call and its entries are added to the existing map, which
		// is created once the file has been parsed.
			File indexFile = new File(documentationRoot, INDEX_DOC);
			if (!indexFile.exists()) {
				throw new IOException("could not find map file: " + INDEX_DOC);
			}
			try {
				SAXBuilder builder = new SAXBuilder();
				// External DTDs and entities are not loaded, so parsing reads only this file and
				// fetches nothing it refers to.
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document indexDoc = builder.build(indexFile);
				if (indexMappingObjects == null)
					indexMappingObjects = new TreeMap<String, HelpMappingObject>();
				Element rootDoc = indexDoc.getRootElement();
				// Every top-level element is a root. It is kept only with target and text
				// attributes and a target known to the map file.
				List<Element> mapIdElems = rootDoc.getChildren();
				
				for (Element iElem : mapIdElems) {
					String target = iElem.getAttributeValue("target");
					String text = iElem.getAttributeValue("text");
					
					if ((target != null) && (text != null)) {
						HelpMappingObject mapMappingObj = targetMapMapping.get(target);
						if (mapMappingObj == null) continue;
						String href = mapMappingObj.getHref();
						if (href != null) {
							HelpMappingObject mappingObj = new HelpMappingObject(target, href, text);
							indexMappingObjects.put(target, mappingObj);
							rootIndexObjects.add(mappingObj);
							iterateTree(mappingObj, iElem, indexMappingObjects);
						}
					}
				}
			} catch (JDOMException e) {
				throw new IOException(e.getCause());
			}

	}
	
	private void initTargetMapMapping() throws IOException {
		// The map is rebuilt on each call. Elements without target or url are dropped, and for a
		// repeated target the later element wins.
		File mapFile = new File(documentationRoot, MAP_DOC);
		if (!mapFile.exists()) {
			throw new IOException("could not find map file: " + MAP_DOC);
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document mapDoc = builder.build(mapFile);
			targetMapMappingObjects = new TreeMap<String, HelpMappingObject>();
			Element mapRoot = mapDoc.getRootElement();
			List<Element> mapIdElems = mapRoot.getChildren();
			
			for (Element iElem : mapIdElems) {
				HelpMappingObject mappingObj = new HelpMappingObject();
				String target = iElem.getAttributeValue("target");
				String url = iElem.getAttributeValue("url");
				if ((target != null) && (url != null)) {
					mappingObj.setTarget(target);						
					// Example: root "/doc" and url "pages/a.html" give "file:/doc/pages/a.html".
					// href keeps the relative path.
					mappingObj.setUrl(new URL("file:"+getInstance().getDocumentationRoot()+"/"+url));
					mappingObj.setHref(url);
					targetMapMappingObjects.put(target, mappingObj);
				}

			} 	
		} catch (JDOMException e) {
			throw new IOException(e.getCause());
		}
		
	}
	
	private void initTocMapping() throws IOException {

		Map<String, HelpMappingObject> targetMapMapping = getTargetMapMappingObjects();
		
			File tocFile = new File(documentationRoot, TOC_DOC);
			if (!tocFile.exists()) {
				throw new IOException("could not find map file: " + TOC_DOC);
			}
			try {
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document tocDoc = builder.build(tocFile);
				if (tocMappingObjects == null)
					tocMappingObjects = new TreeMap<String, HelpMappingObject>();
				// Roots are the children of the first tocitem under the document root. Without a
				// tocitem, getChild returns null and the next line fails.
				Element rootDoc = tocDoc.getRootElement().getChild("tocitem");
				List<Element> mapIdElems = rootDoc.getChildren();
			
				for (Element iElem : mapIdElems) {
					String target = iElem.getAttributeValue("target");
					String text = iElem.getAttributeValue("text");
					
					if ((target != null) && (text != null)) {
						HelpMappingObject mapMappingObj = targetMapMapping.get(target);
						if ( mapMappingObj == null) continue;
						String href = mapMappingObj.getHref();
						if (href != null) {
							HelpMappingObject mappingObj = new HelpMappingObject(target, href, text);
							tocMappingObjects.put(target, mappingObj);
							rootTocObjects.add(mappingObj);
							iterateTree(mappingObj, iElem, tocMappingObjects);
						}
					}
				}
			} catch (JDOMException e) {
				throw new IOException(e.getCause());
			}
	}
	
	/**
	 * Recursively adds the child elements of element below parentObject and into tMap.
	 * @param parentObject
	 * @param element
	 * @param tMap
	 * @return parentObject
	 * @throws IOException 
	 */
	private HelpMappingObject iterateTree(HelpMappingObject parentObject, Element element, Map<String, HelpMappingObject> tMap ) throws IOException {
		Map<String, HelpMappingObject> targetLinkMapping =  getTargetMapMappingObjects();
		
		if ((element  != null) && (element.getChildren() != null)) {
			List<Element> elems = element.getChildren();
			for (Element iElem : elems) {
				String target = iElem.getAttributeValue("target");
				String text = iElem.getAttributeValue("text");
				if ((target != null) && (text != null)) {
					HelpMappingObject linkedObject = targetLinkMapping.get(target);
					// An element with an unknown target is skipped together with its whole
					// subtree.
					if (linkedObject == null) continue;
					
					String href = linkedObject.getHref();
					if (href != null) {
						HelpMappingObject mapObj = new HelpMappingObject(target, href, text);
						// Descendants are also entered flat under their target, so a repeated
						// target replaces the map entry while both nodes stay in the tree.
						tMap.put(target, mapObj);
						if (parentObject != null) {
							parentObject.addMappingObject(mapObj);
						} 
						if (!iElem.getChildren().isEmpty()) {
							iterateTree(mapObj, iElem, tMap);
						}
					}
				}
			}
		}
		return parentObject;
	}
	

	/**
	 * Helperfunction to parse each html page for the target word.
	 * 
	 * @param url activ URL
	 * @param doc activ doc
	 * @param searchText target word
	 * @return a HelpMappingFilterObject with all positions in the html page where we hit searchText
	 * @throws BadLocationException 
	 */
	private HelpMappingFilterObject startSearch(URL url, javax.swing.text.Document doc, String searchText) throws BadLocationException {
		int docLength = doc.getLength();
		int wordLength = searchText.length();
		String lowerSearchText = searchText.toLowerCase();
		int foundWords = 0;
		HelpMappingFilterObject filterObj = new HelpMappingFilterObject();
		List<AreaSelection> areaList = new ArrayList<AreaSelection>();
		
		// Searching needs a non-empty word shorter than the page. Otherwise count stays 0 and
		// searchText stays null.
		if ((docLength > wordLength) && (wordLength > 0)) {

			for (int i=0; (i + wordLength) <= docLength; i++) {
				// Both sides are lower-cased, so matching ignores case.
				String testText = doc.getText(i,wordLength).toLowerCase();
				if (testText.equals(lowerSearchText)) {
					// Overlapping hits are counted: searching "aa" in "aaaa" finds offsets 0 and
					// 1.
					foundWords++;
					// A hit at offset 10 of a 4-character word is stored as AreaSelection(10, 4).
					areaList.add(new AreaSelection(i,wordLength));
				}
			}
			filterObj.setCount(new Integer(foundWords));
			filterObj.getAreaList().addAll(areaList);
			filterObj.setSearchText(searchText);
			
		}
		return filterObj;
	}
}
