package de.jalrotor.javahelp.viewer.model;

/**
 * The purpose of this helper class is to carry the beginning and the length of a word detected within a help page/ help document.
 */
public class AreaSelection {
	
	/**
	 * The beginning of a string/ word
	 */
	public int offset = 0;
	/**
	 * The length of a string/word
	 */
	public int length = 0;
	
	/**
	 * Constructor
	 * @param offset - The beginning of a string/ word
	 * @param length - The length of a string/word
	 */
	public AreaSelection(int offset, int length) {
		// Both values are stored as given; nothing checks that they are non-negative or lie inside
		// the document.
		this.length = length;
		this.offset = offset;
	}
	
	
}
