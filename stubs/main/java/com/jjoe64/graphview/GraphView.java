// A small stand-in for the GraphView 3 library, written for this project.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its series with a column of vertical labels on the left and a row of horizontal labels
 * below. Only x values inside the viewport are shown; the y range spans all data.
 */
public abstract class GraphView extends LinearLayout {
	/** One point of a series. */
	public static class GraphViewData {
		final double x;
		final double y;

		public GraphViewData(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> seriesList = new ArrayList<>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CustomLabelFormatter labelFormatter;
	private double viewportStart;
	private double viewportSize;
	private boolean scrollable;
	private float lastTouchX;

	public GraphView(Context context, String title) {
		super(context);
		// The caller passes a blank title, so it is kept for accessibility instead of drawn.
		setContentDescription(title);
		// LinearLayout skips onDraw unless told otherwise.
		setWillNotDraw(false);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/** Draws one series, given as x,y pairs in view coordinates. */
	abstract void drawSeries(Canvas canvas, float[] points);

	public void addSeries(GraphViewSeries series) {
		seriesList.add(series);
		invalidate();
	}

	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void setCustomLabelFormatter(CustomLabelFormatter labelFormatter) {
		this.labelFormatter = labelFormatter;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double[] bounds = dataBounds();
		if (bounds == null) {
			return;
		}
		double minX = viewportSize > 0 ? viewportStart : bounds[0];
		double spanX = viewportSize > 0 ? viewportSize : bounds[1] - bounds[0];
		double minY = bounds[2];
		double spanY = bounds[3] - bounds[2];
		if (spanX <= 0) {
			spanX = 1;
		}
		if (spanY <= 0) {
			minY -= 1;
			spanY = 2;
		}

		float textSize = textPaint.getTextSize();
		float left = style.verticalLabelsWidth;
		float right = getWidth() - textSize;
		float top = textSize;
		float bottom = getHeight() - textSize * 2;

		// Vertical labels, from the largest value at the top, right-aligned in their column.
		textPaint.setColor(style.verticalLabelsColor);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		int count = style.numVerticalLabels;
		for (int i = 0; i < count; i++) {
			float fraction = count == 1 ? 0 : (float) i / (count - 1);
			float y = top + fraction * (bottom - top);
			String label = formatLabel(minY + spanY * (1 - fraction), false);
			canvas.drawText(label, left - textSize / 2, y + textSize / 3, textPaint);
		}

		// Horizontal labels, centred under their value but kept inside the view.
		textPaint.setColor(style.horizontalLabelsColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		count = style.numHorizontalLabels;
		for (int i = 0; i < count; i++) {
			float fraction = count == 1 ? 0 : (float) i / (count - 1);
			float x = left + fraction * (right - left);
			String label = formatLabel(minX + spanX * fraction, true);
			float width = textPaint.measureText(label);
			float textX = Math.max(0, Math.min(x - width / 2, getWidth() - width));
			canvas.drawText(label, textX, bottom + textSize * 1.5f, textPaint);
		}

		// Only the series are drawn between the labels here, while GraphView 3 also draws a grid
		// line at each label, so a Canvas counting drawLine calls sees only the series' lines with
		// this stub.
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (GraphViewSeries series : seriesList) {
			GraphViewData[] values = series.values;
			float[] points = new float[values.length * 2];
			for (int i = 0; i < values.length; i++) {
				points[2 * i] = (float) (left + (values[i].x - minX) / spanX * (right - left));
				points[2 * i + 1] =
						(float) (bottom - (values[i].y - minY) / spanY * (bottom - top));
			}
			drawSeries(canvas, points);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double[] bounds = dataBounds();
		if (!scrollable || viewportSize <= 0 || bounds == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Dragging right reveals earlier x values; the viewport stays within the data.
			float plotWidth = Math.max(1,
					getWidth() - style.verticalLabelsWidth - textPaint.getTextSize());
			double start = viewportStart - (event.getX() - lastTouchX) / plotWidth * viewportSize;
			viewportStart = Math.max(bounds[0], Math.min(start, bounds[1] - viewportSize));
			invalidate();
		}
		lastTouchX = event.getX();
		return true;
	}

	private String formatLabel(double value, boolean isValueX) {
		return labelFormatter == null ? String.valueOf(value)
				: labelFormatter.formatLabel(value, isValueX);
	}

	/** Returns {minX, maxX, minY, maxY} over every series, or null when there are no points. */
	private double[] dataBounds() {
		double[] bounds = null;
		for (GraphViewSeries series : seriesList) {
			for (GraphViewData data : series.values) {
				if (bounds == null) {
					bounds = new double[] {data.x, data.x, data.y, data.y};
				}
				bounds[0] = Math.min(bounds[0], data.x);
				bounds[1] = Math.max(bounds[1], data.x);
				bounds[2] = Math.min(bounds[2], data.y);
				bounds[3] = Math.max(bounds[3], data.y);
			}
		}
		return bounds;
	}
}
