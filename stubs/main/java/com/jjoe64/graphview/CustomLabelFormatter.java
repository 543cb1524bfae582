// A small stand-in for the GraphView 3 library, written for this project.
package com.jjoe64.graphview;

/** Turns an axis value into the text of its label. */
public interface CustomLabelFormatter {
	String formatLabel(double value, boolean isValueX);
}
