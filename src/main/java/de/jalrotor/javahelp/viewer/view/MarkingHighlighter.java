/*
 * Declares an empty public class with no fields or methods.
 */
package de.jalrotor.javahelp.viewer.view;

public class MarkingHighlighter {
}
