// A small stand-in for the GraphView 3 library, written for this project.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A graph that joins the points of each series with straight lines. */
public class LineGraphView extends GraphView {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraphView(Context context, String title) {
		super(context, title);
		linePaint.setColor(Color.rgb(0, 119, 204));
		linePaint.setStrokeWidth(3);
	}

	@Override
	void drawSeries(Canvas canvas, float[] points) {
		for (int i = 2; i + 1 < points.length; i += 2) {
			canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], linePaint);
		}
	}
}
