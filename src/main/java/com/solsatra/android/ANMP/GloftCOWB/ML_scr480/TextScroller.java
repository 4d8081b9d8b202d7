/*
 * Scrolls wrapped text through a view by drawing it into an off-screen image of viewWidth by
 * scrollLength pixels, used as a ring of 20-pixel strips. The constructor sets the sizes, then
 * initText allocates the image and wraps the text. Each scroll call moves scrollOffset, and when
 * the offset crosses a strip boundary, scrollRow repaints the strip just exposed with the next or
 * previous wrapped line. paintText draws the ring twice under a clip to show the current window.
 * destroy drops the buffers, after which paintText draws nothing.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class TextScroller {
	/**
	 * The last step passed to scroll; its sign chooses which way scrollRow repaints.
	 */
	int scrollDelta;
	private int scrollOffset;
	private int scrollLength;
	private final int stripHeight;
	private int viewWidth;
	private int viewHeight;
	private int textColor;
	private int textAnchor;
	private int textX;
	/**
	 * The ring strip at the leading edge, kept within 0 to rowCount - 1.
	 */
	private int currentRow;
	private final int rowCount;
	private int unusedCounter;
	/**
	 * The next wrapped line to draw, cycling through columnCount + rowCount values.
	 */
	private int columnIndex;
	private int columnCount;
	private short[] columnData;
	private String text;
	private SpriteSheet renderer;
	private Image textImage;
	private Graphics textGraphics;
	private boolean started;
	private boolean wrapped;

	// redraws the strip that has just scrolled into view
	private void scrollRow(boolean direction) {
		this.textAnchor = 17;
		this.textX = this.viewWidth >> 1;
		if (this.textGraphics != null && this.columnData != null && this.text != null) {
			int sourceColumn;
			// Forward: advance to the next strip, wrapping to 0, clear it, then draw line
			// columnIndex there.
			if (direction && this.scrollDelta > 0) {
				++this.currentRow;
				if (this.currentRow >= this.rowCount) {
					this.currentRow = 0;
				}

				this.textGraphics.setColor(this.textColor);
				this.textGraphics.fillRect(0, this.currentRow * 20, this.viewWidth, 20);
				this.renderer.drawWrappedText(this.textGraphics, this.text, this.columnData, this.textX, 0 + this.currentRow * 20, this.columnIndex, 1, this.textAnchor);
				++this.columnIndex;
			} else if (this.scrollDelta < 0) {
				--this.columnIndex;
				// Backward: the repainted strip shows the line rowCount places back, e.g.
				// columnIndex 3, rowCount 16, columnCount 40 gives -13 + 56 = 43.
				sourceColumn = this.columnIndex - this.rowCount;
				if (sourceColumn < 0) {
					sourceColumn += this.columnCount + this.rowCount;
				}

				this.textGraphics.setColor(this.textColor);
				this.textGraphics.fillRect(0, this.currentRow * 20, this.viewWidth, 20);
				this.renderer.drawWrappedText(this.textGraphics, this.text, this.columnData, this.textX, 0 + this.currentRow * 20, sourceColumn, 1, this.textAnchor);
				--this.currentRow;
				if (this.currentRow < 0) {
					this.currentRow = this.rowCount - 1;
				}
			}

		}
	}

	private void initText() {
		this.wrapped = false;
		this.textImage = Image.createEmpty(this.viewWidth, this.scrollLength);
		this.textGraphics = this.textImage.getGraphics();
		this.textGraphics.setColor(this.textColor);
		this.textGraphics.fillRect(0, 0, this.viewWidth, this.scrollLength);
		this.scrollOffset = 0;
		this.currentRow = 0;
		this.unusedCounter = 0;
		this.columnIndex = 0;
		this.renderer.setPalette(1);
		// Wrap with a 4-pixel margin; the first entry of the result holds the line count.
		this.columnData = this.renderer.wrapText(this.text, this.viewWidth - 4, 0);
		this.columnCount = this.columnData[0];
	}

	public TextScroller(String textContent, SpriteSheet textRenderer) {
		this.scrollOffset = 0;
		this.scrollLength = 320;
		this.stripHeight = 20;
		this.viewWidth = 480;
		this.viewHeight = 320;
		this.textColor = 2567454;
		this.textAnchor = -1;
		this.textX = 0;
		this.scrollOffset = 0;
		this.currentRow = 0;
		this.unusedCounter = 0;
		this.columnIndex = 0;
		this.textImage = null;
		this.textGraphics = null;
		this.columnCount = 0;
		this.wrapped = false;
		this.started = true;
		this.renderer = textRenderer;
		this.text = textContent;
		this.scrollLength = this.viewHeight;
		// 320 / 20 gives 16 strips in the ring.
		this.rowCount = this.scrollLength / this.stripHeight;
		this.initText();
	}

	void paintText(Graphics g, int x, int y) {
		if (this.textGraphics != null) {
			// the buffer is used as a ring, so it is drawn twice to cover the wrap point
			MathUtil.setClip(g, x, y, this.viewWidth, this.viewHeight);
			// With scrollOffset 100 and y 0, the copies land at -120 and 200, covering the wrap
			// seam.
			g.drawImage(this.textImage, x, y - this.scrollOffset - 20, 20);
			g.drawImage(this.textImage, x, this.scrollLength - this.scrollOffset + y - 20, 20);
			MathUtil.setClip(g, 0, 0, 480, 320);
		}

	}

	public void destroy() {
		this.textGraphics = null;
		this.textImage = null;
		this.text = null;
		this.columnData = null;
		// Requests collection of the released image.
		System.gc();
	}

	void scroll(int direction) {
		this.scrollDelta = direction;
		// Keep columnIndex in range before any repaint; wrapped records that the text has run past
		// its end.
		if (this.columnIndex >= this.columnCount + this.rowCount) {
			this.columnIndex = 0;
			this.wrapped = true;
		}

		if (this.columnIndex < 0) {
			this.columnIndex = this.columnCount + this.rowCount - 1;
		}

		this.scrollOffset += this.scrollDelta;
		// Repaint forward once the offset passes the end of the current strip; for row 0 the extra
		// bound stops the last strip of the ring from counting as past it.
		if (this.scrollOffset >= (this.currentRow + 1) * 20 && this.currentRow != 0 || this.scrollOffset >= (this.currentRow + 1) * 20 && this.scrollOffset < this.scrollLength - 20 && this.currentRow == 0) {
			this.scrollRow(true);
		}

		// Repaint backward when the offset drops below the current strip, or sits in the ring's
		// last strip while at row 0.
		if (this.scrollOffset < this.currentRow * 20 || this.scrollOffset > this.scrollLength - 20 && this.currentRow == 0) {
			this.scrollRow(false);
		}

		// Fold the offset back into the range 1 to scrollLength, so 0 becomes 320.
		if (this.scrollOffset >= this.scrollLength) {
			this.scrollOffset -= this.scrollLength;
		}

		if (this.scrollOffset <= 0) {
			this.scrollOffset += this.scrollLength;
		}

	}
}
