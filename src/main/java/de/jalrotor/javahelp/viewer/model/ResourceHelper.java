package de.jalrotor.javahelp.viewer.model;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Helper class for all ResourceBundle stuff.
 */
public class ResourceHelper {

	/**
	 * Loaded when the class initialises. A missing bundle throws MissingResourceException and the
	 * class cannot be used.
	 */
	public static ResourceBundle imageBundle =  ResourceBundle.getBundle("de.jalrotor.javahelp.img");
	
	/**
	 * Get the file with filename as a URL.
	 * 
	 * @param fileName
	 * @return URL  null in case of error
	 */
	public static URL getResourceUrl(String fileName) {
		ClassLoader loader = ResourceHelper.class.getClassLoader();
		// The result is null when the class loader finds no such resource.
		return loader.getResource(fileName);
	}
	
	public static ImageIcon getBundleImageIcon(String bundleName) {
		// An unknown key throws MissingResourceException from getString.
		URL imageResource = getResourceUrl(imageBundle.getString(bundleName));
		return new ImageIcon(imageResource);
	}
}
