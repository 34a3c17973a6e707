package de.jalrotor.javahelp.viewer.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the help tree with its target, page, title, parent and children. The same type is
 * used for map, table of content and index entries.
 */
public class HelpMappingObject {

	/**
	 * target - the help module/ section
	 */
	private String target;
	
	/**
	 * href - the help page to be displayed
	 */
	private String href;
	
	/**
	 * url - the complete path of a help module/ help page that would be processed/ displayed
	 */
	private URL url;
	
	/**
	 * text - the title of the module/ help page.
	 */
	private String text;
	
	/**
	 * parentObject - help module that is located higher in the help hierarchy
	 */
	private HelpMappingObject parentObject;
	
	/**
	 * childObjects - List of help modules that could be subordinated to the active help module.
	 */
	private List<HelpMappingObject> childObjects = new ArrayList<HelpMappingObject>();
	
	/**
	 * Default constructor
	 */
	public HelpMappingObject() {
		
	}
	
	/**
	 * Constructor
	 * @param target
	 * @param href
	 * @param text
	 */
	public HelpMappingObject(String target, String href, String text) {
		// url is not set here and stays null until setUrl is called.
		this.target = target;
		this.href = href;
		this.text = text;
	}
	
	/**
	 * Add a new help sub-entry to the childObjects
	 * @param mappingObject
	 */
	public void addMappingObject(HelpMappingObject mappingObject) {
		// Adding also makes this node the child's parent, so both links agree. The child is not
		// removed from an earlier parent's list.
		childObjects.add(mappingObject);
		mappingObject.setParentObject(this);
	}

	/**
	 * @return an empty list if there are no child objects, otherwise it returns the current list with the available child objects of the current help module/ help page.
	 */
	public List<HelpMappingObject> getChildObjects() {
		if (childObjects == null) {
			return new ArrayList<HelpMappingObject>();
		} else {
			// The live list is returned, so adding to it directly does not set the child's parent
			// link.
			return childObjects;
		}
	}
	
	/**
	 * @return the help page to be displayed
	 */
	public String getHref() {
		return href;
	}
	
	/**
	 * @return the help module that is located higher in the help hierarchy
	 */
	public HelpMappingObject getParentObject() {
		return parentObject;
	}
	
	/**
	 * @return the help module/ section
	 */
	public String getTarget() {
		return target;
	}
	
	/**
	 * @return the title of the module/ help page.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @return the complete path of a help module/ help page that would be processed/ displayed
	 */
	public URL getUrl() {
		return url;
	}
	
	/**
	 * @param href - the help page to be displayed
	 */
	public void setHref(String href) {
		this.href = href;
	}
	
	/**
	 * @param parentObject - the help module that is located higher in the help hierarchy
	 */
	public void setParentObject(HelpMappingObject parentObject) {
		this.parentObject = parentObject;
	}
	
	/**
	 * @param target - the help module/ section
	 */
	public void setTarget(String target) {
		this.target = target;
	}
	
	/**
	 * @param text - the title of the module/ help page.
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * @param url - the complete path of a help module/ help page that would be processed/ displayed
	 */
	public void setUrl(URL url) {
		this.url = url;
	}	
	
}
