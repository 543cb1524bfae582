// A small stand-in for the GraphView 3 library, written for this project.
package com.jjoe64.graphview;

import android.graphics.Color;

/** Label counts, label colours and the width of the vertical label column. */
public class GraphViewStyle {
	int numHorizontalLabels = 5;
	int numVerticalLabels = 5;
	int horizontalLabelsColor = Color.BLACK;
	int verticalLabelsColor = Color.BLACK;
	int verticalLabelsWidth = 100;

	public void setNumHorizontalLabels(int numHorizontalLabels) {
		this.numHorizontalLabels = numHorizontalLabels;
	}

	public void setNumVerticalLabels(int numVerticalLabels) {
		this.numVerticalLabels = numVerticalLabels;
	}

	public void setHorizontalLabelsColor(int horizontalLabelsColor) {
		this.horizontalLabelsColor = horizontalLabelsColor;
	}

	public void setVerticalLabelsColor(int verticalLabelsColor) {
		this.verticalLabelsColor = verticalLabelsColor;
	}

	public void setVerticalLabelsWidth(int verticalLabelsWidth) {
		this.verticalLabelsWidth = verticalLabelsWidth;
	}
}
