// A small stand-in for the GraphView 3 library, written for this project.
package com.jjoe64.graphview;

/** The points of one line, in the order they are joined. */
public class GraphViewSeries {
	final GraphView.GraphViewData[] values;

	public GraphViewSeries(GraphView.GraphViewData[] values) {
		this.values = values;
	}
}
