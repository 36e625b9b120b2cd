package com.fenvilin.leke.customtools.drawview.bitmap;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Vector;

/**
 * 自定义画布中书写文字的类
 */
public class TextWrapper {
	private float originX = 0;
	private float originY = 0;
	private int lineHeight = 0;
	private int maxLines = 0;
	private int lineCount = 0;
	private int textOffset;

	private int firstLine = 0;

	private float boxHeight = 0;
	private float boxWidth = 0;
	private String text = "";
	private Vector<String> lines = null;

	private Paint mPaint = null;

	private Matrix _matrix;

	/**
	 * Nothing is wrapped here. reset() must run before drawLines(); otherwise lineCount is 0 and
	 * nothing is drawn.
	 */
	public TextWrapper(String newText, float x, float y, float width, float height, int lineHeight, Paint paint) {
		// retrieve the information required to draw the text
		mPaint = paint;

		// initialize the vector in which we will store the lines of text
		lines = new Vector<String>();

		// keep track of all the text data that we are given
		text = newText;
		originX = x;
		originY = y;
		boxWidth = width;
		boxHeight = height;
		this.lineHeight = lineHeight;
	}

	/**
	 * Clears earlier results first, so repeated calls do not append duplicate lines.
	 */
	public void reset() {
		// clear our line buffer
		lines.clear();
		lineCount = 0;

		// make the initial calculations for the wrapping of the text
		wrapLines();
	}

	/** Wrap the text to fit inside the specified area for drawing. */
	public void wrapLines() {
		int drawableLineHeight = 0;

		mPaint.getFontMetrics();

		drawableLineHeight = (int) mPaint.getTextSize();

		// A line height of 0 means use the text size, truncated to an int.
		if (lineHeight == 0) {
			lineHeight = drawableLineHeight;
		}

		// Half the gap between text size and line height. Size 24 with line height 40 gives 8.
		textOffset = (int) (Math.abs(mPaint.getTextSize() - lineHeight) / 2);

		// boxHeight 100 with line height 40 gives 2.
		maxLines = (int) (boxHeight / lineHeight);

		// cut the text at a line break or when the line is full - keep
		// repeating until we have passed the data that was given to us

		int lineLength = text.length();
		int wordLeft = 0;
		int wordLength = 0;
		float w = 0;
		float[] widths = new float[1];
		String w_string = null;
		char w_char;

		for (int i = 0; i < lineLength; i++) {
			w_char = text.charAt(i);
			w_string = String.valueOf(w_char);

			mPaint.getTextWidths(w_string, widths);
			w = widths[0];

			wordLength += (int) Math.ceil(w); // get only integral characters

			// A newline ends the line and is dropped. Otherwise a line breaks once the summed
			// width plus 110 exceeds boxWidth.
			if (w_char == '\n') {
				// add a line to the Vector that keeps track of all the lines
				lineCount++;
				lines.addElement(text.substring(wordLeft, i));
				wordLeft = i + 1;

				wordLength = 0;
			} else if (wordLength + 110 > boxWidth) { // next character too big for
														// the current line, go
														// to the next line

				lineCount++;

				// add a line to the Vector that keeps track of all the lines
				lines.addElement(text.substring(wordLeft, i));
				// The character that overflowed starts the next line, unlike a newline, which is
				// skipped.
				wordLeft = i;

				wordLength = 0;

				if (i == lineLength - 1) {
					lineCount++;

					// add a line to the Vector that keeps track of all the lines
					lines.addElement(text.substring(wordLeft, lineLength));
				}
			} else if (i == lineLength - 1) {
				lineCount++;

				// add a line to the Vector that keeps track of all the lines
				lines.addElement(text.substring(wordLeft, lineLength));
			}
		}
	}

	/**
	 * Draw the wrapped lines onto the canvas.
	 */
	public void drawLines(Canvas bitmapCanvas) {

		// Draws up to maxLines + 1 lines, starting at firstLine. Baselines step by lineHeight:
		// originY 0, line height 40 and offset 8 give 32, 72, 112.
		for (int i = firstLine, j = 0; i < lineCount && j <= maxLines; i++, j++) {

			if (_matrix != null) {
				float[] tmp = { originX, originY + lineHeight * (j + 1) - textOffset };
				_matrix.mapPoints(tmp);
			}

			bitmapCanvas.drawText(lines.elementAt(i), originX, originY + lineHeight * (j + 1) - textOffset, mPaint);
		}
	}
}
