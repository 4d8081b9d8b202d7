package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Draws primitives, images and text on an Android {@link Canvas}.
 * <p>Anchor bits: 1 horizontal center, 2 vertical center, 4 left,
 * 8 right, 0x10 top, 0x20 bottom.</p>
 */
public class Graphics {
	public static boolean enabled = true;
	public static int translateApplied = 0;
	/**
	 * Static, so the saved clip layer count is shared by every Graphics instance.
	 */
	private static int savedClipCount = -1;
	private Paint textPaint; // paint used for character text
	private FontStyle font;

	private char charBuffer[];
	private RectF rectBuffer;
	private Path pathBuffer;

	private int color;

	private int clipX, clipY, clipWidth, clipHeight;
	private int translateX = 0; // relative coordinates
	private int translateY = 0;

	private int baseWidth, baseHeight;

	private Paint strokePaint, fillPaint;
	public Canvas canvas;

	/**
	 * Reconfigures and returns the shared text paint, not a copy; the draw mode sticks after the
	 * call.
	 */
	private Paint preparePaint(int drawMode) {
		Paint p = textPaint;
		p.setAntiAlias(true);
		p.setStyle(drawMode == 1 ? Paint.Style.STROKE
				: Paint.Style.FILL);
		return p;
	}

	private void initPaints() {
		textPaint = new Paint();
		textPaint.setDither(false);
		textPaint.setStrokeWidth(1f);
		textPaint.setStrokeCap(Paint.Cap.SQUARE);
		font = FontStyle.getDefault();

		// pre-allocate objects for drawing operations
		charBuffer = new char[1];
		rectBuffer = new RectF();
		pathBuffer = new Path();

		strokePaint = new Paint();
		strokePaint.setDither(false);
		strokePaint.setStrokeWidth(1f);
		strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setDither(false);
		fillPaint.setStrokeWidth(0f);
		// This sets strokePaint again; fillPaint keeps its default cap.
		strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		fillPaint.setAntiAlias(false);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Creates a new {@literal Graphics} context.
	 */
	public Graphics() {
		initPaints();
	}

	/**
	 * Creates a new {@literal Graphics} context.
	 *
	 * @param canvas screen Canvas
	 */
	public Graphics(Canvas canvas) {
		attachCanvas(canvas);
		initPaints();
	}

	/**
	 * Intersects the current clip with the given rectangle.
	 * A negative size results in an empty clip.
	 *
	 * @param x the x coordinate of the upper left corner of the rectangle
	 * @param y the y coordinate of the upper left corner of the rectangle
	 * @param width the width of the rectangle, in pixels
	 * @param height the height of the rectangle, in pixels
	 */
	public void clipTo(int x, int y, int width, int height) {
		// OR of the two values is negative if either sign bit is set, so one negative size empties
		// the clip.
		if ((width | height) < 0) {
			width = height = 0;
		}
		canvas.clipRect(x, y, x + width, y + height);
		// Reads back the canvas result, so the stored clip is the intersection, not the requested
		// rectangle.
		clipX = canvas.getClipBounds().left;
		clipY = canvas.getClipBounds().top;
		clipWidth = canvas.getClipBounds().right - clipX;
		clipHeight = canvas.getClipBounds().bottom - clipY;
	}

	/**
	 * Sets the current color specified by its red, green and blue components.
	 * Each component must be in the range of {@literal 0}-{@literal 255}.
	 *
	 * @param red the red component
	 * @param green the green component
	 * @param blue the blue component
	 * @throws IllegalArgumentException if a component is out of range
	 */
	public void setRgbColor(int red, int green, int blue) {
		// Any bit above 0xFF in any component makes the OR nonzero; for example, 256 >> 8 = 1.
		if (((red | green | blue) >> 8) != 0) {
			throw new IllegalArgumentException();
		}
		color = red << 16 | green << 8 | blue;
		// Forces alpha to 255, so every paint is opaque.
		textPaint.setColor(color | (255 << 24));
		strokePaint.setColor(color | (255 << 24));
		fillPaint.setColor(color | (255 << 24));
	}

	/**
	 * Registers a new Canvas as the underlying canvas.
	 * The screen offset is applied only to the first attached canvas.
	 *
	 * @param c the new Canvas
	 */
	public void attachCanvas(Canvas c) {
		this.canvas = c;
		int width = c.getWidth();
		int height = c.getHeight();
		clipWidth = width;
		clipHeight = height;

		baseWidth = c.getWidth();
		baseHeight = c.getHeight();

		int x = 0;
		int y = 0;

		if (AppContext.isOffsetApplied()) {
			x = AppContext.offsetX;
			y = AppContext.offsetY;
		}
		// The counter is static, so only the first canvas attached by any instance gets the screen
		// offset.
		if (Graphics.translateApplied == 0) {
			c.translate(x, y);
			Graphics.translateApplied++;
		}

	}

	/**
	 * Draws the specified image by using the anchor point.
	 *
	 * @param image the specified image to be drawn
	 * @param x the x coordinate of the anchor point
	 * @param y the y coordinate of the anchor point
	 * @param anchor the anchor point for positioning the image
	 */
	public void drawImage(Image image, int x, int y, int anchor) {
		int w = image.getWidth();
		int h = image.getHeight();
		// Right and bottom shift by the full size and the centers by half; for example, w=10 with
		// anchor 1 moves x left by 5.
		if ((anchor & 8) != 0)
			x -= w;
		if ((anchor & 0x20) != 0)
			y -= h;
		if ((anchor & 2) != 0)
			y -= h >> 1;
		if ((anchor & 1) != 0)
			x -= w >> 1;

		canvas.drawBitmap(image.bitmap, x, y, fillPaint);
	}

	/**
	 * Sets the specified font as the current font used for rendering text.
	 * Passing {@literal NULL} in {@literal font} is equivalent to resetting the font to
	 * default.
	 *
	 * @param font a font object, or {@literal NULL}
	 */
	public void setFont(FontStyle font) {
		this.font = font != null ? font : FontStyle.getDefault();
		this.font.applyTo(textPaint);
	}

	/**
	 * Draws the specified string at the given x and y coordinates using the set font.
	 *
	 * @param str the string to be drawn
	 * @param x the x coordinate of the anchor
	 * @param y the y coordinate of the anchor
	 * @param anchor the anchor point for positioning the text
	 */
	public void drawText(String str, int x, int y, int anchor) {
		drawTextAligned(str, 0, str.length(), x, y, anchor);
	}

	/**
	 * Draws the characters from {@literal start} to {@literal end} of the text at the given
	 * coordinates using the set font. Without a vertical anchor the text is
	 * anchored at the top; without a horizontal anchor it is anchored at the left.
	 *
	 * @param text the string to be drawn
	 * @param start the index of the first character
	 * @param end the index after the last character
	 * @param x the x coordinate of the anchor
	 * @param y the y coordinate of the anchor
	 * @param anchor the anchor point for positioning the text
	 */
	public void drawTextAligned(String text, int start, int end, int x, int y,
			int anchor) {
		// Default vertical anchor is top, used when none of top, bottom or vertical center is set.
		if ((anchor & 0x10) == 0 && (anchor & 0x20) == 0
				&& (anchor & 2) == 0)
			anchor |= 0x10;
		if ((anchor & 4) == 0 && (anchor & 1) == 0
				&& (anchor & 8) == 0)
			anchor |= 4;

		// Left wins over right and center when several horizontal bits are set.
		if ((anchor & 4) != 0) {
			textPaint.setTextAlign(Paint.Align.LEFT);
		} else if ((anchor & 8) != 0) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
		} else if ((anchor & 1) != 0) {
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		float opY = y;
		if ((anchor & 0x10) != 0) {
			// ascent() is negative, so subtracting it moves the baseline down and puts the top of
			// the text at y.
			opY -= textPaint.ascent();
		} else if ((anchor & 2) != 0) {
			opY -= textPaint.ascent() / 2.0F;
		}
		// Draws with the fill style, since any mode other than 1 selects FILL.
		canvas.drawText(text, start, end, x, (int) opY,
				preparePaint(0));
	}

	/**
	 * Draws an array of ARGB pixels. Nothing is drawn if
	 * {@literal abs(scanlength)} is less than {@literal width}.
	 *
	 * @param rgbData the pixel array to be rendered
	 * @param offset the index of the first pixel in the array
	 * @param scanlength the number of array elements between consecutive rows
	 * @param x the x coordinate of the upper left corner of the region
	 * @param y the y coordinate of the upper left corner of the region
	 * @param width the width of the region to be rendered
	 * @param height the height of the region to be rendered
	 * @param processAlpha {@literal TRUE} if the pixels carry alpha
	 */
	public void drawRgb(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height, boolean processAlpha) {
		// For example, scanlength -5 with width 8 is rejected; the message is built but never
		// used.
		if (Math.abs(scanlength) < width) {
		    new StringBuilder("DRAWRGB ERROR: ").append(offset)
		        .append(" ")
		        .append(scanlength)
                .append(" ")
                .append(x).append(" ").append(y)
                .append(" ").append(width)
                .append(" ").append(height).append(" ").append(processAlpha)
                .toString();
			return;
		}
		canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height,
				processAlpha, fillPaint);
	}

	/**
	 * Draws the specified region from the source image, transformed.
	 * <p>{@literal transform} is 0 (none), 1 (vertical flip), 2 (horizontal flip),
	 * 3 (180 degree rotation), 4, 5 (90 degree rotation), 6 (270 degree rotation)
	 * or 7; for 4 to 7 width and height are swapped when anchoring.
	 * Nothing is drawn if {@literal width} or {@literal height} is not positive.</p>
	 *
	 * @param src the source image
	 * @param x_src the x coordinate of the upper left corner of the source region
	 * @param y_src the y coordinate of the upper left corner of the source region
	 * @param width the width of the region
	 * @param height the height of the region
	 * @param transform the transform to be applied to the region before rendering
	 * @param x_dest the x coordinate of the anchor point at the destination
	 * @param y_dest the y coordinate of the anchor point at the destination
	 * @param anchor the anchor point for positioning the region
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width,
			int height, int transform, int x_dest, int y_dest, int anchor) {
		if (width <= 0 || height <= 0) {
			return;
		}
		int w_src = width;
		int h_src = height;

		// The transform is undone by the matching restore at the end of the method.
		if (transform != 0) {
			canvas.save();
		}

		// Transforms 4 to 7 turn the region by 90 degrees, so its on-screen width is height and
		// its height is width.
		if (transform <= 3) {
			if ((anchor & 1) != 0) {
				x_dest -= width >> 1;
			} else if ((anchor & 8) != 0) {
				x_dest -= width;
			}
			if ((anchor & 2) != 0) {
				y_dest -= height >> 1;
			} else if ((anchor & 0x20) != 0) {
				y_dest -= height;
			}
		} else {
			if ((anchor & 1) != 0) {
				x_dest -= height >> 1;
			} else if ((anchor & 8) != 0) {
				x_dest -= height;
			}
			if ((anchor & 2) != 0) {
				y_dest -= width >> 1;
			} else if ((anchor & 0x20) != 0) {
				y_dest -= width;
			}
		}

		// apply the required transform
		switch (transform) {
		case 1:
			// Each case turns about a pivot and then moves the draw origin, so the region lands on
			// the anchored box.
			canvas.scale(1f, -1f, x_dest, y_dest + h_src);
			y_dest += h_src;
			break;
		case 2:
			canvas.scale(-1f, 1f, x_dest + w_src, y_dest);
			x_dest += w_src;
			break;
		case 3:
			canvas.rotate(180f, x_dest + w_src, y_dest + h_src);
			y_dest += h_src;
			x_dest += w_src;
			break;
		case 4:
			canvas.rotate(-90f, x_dest, y_dest);
			canvas.scale(-1f, 1f, x_dest, y_dest);
			break;
		case 5:
			canvas.rotate(90f, x_dest + h_src, y_dest);
			x_dest += h_src;
			break;
		case 6:
			canvas.rotate(-90f, x_dest, y_dest + w_src);
			y_dest += w_src;
			break;
		case 7:
			canvas.rotate(90f, x_dest + h_src, y_dest + w_src);
			canvas.scale(-1f, 1f, x_dest + h_src, y_dest + w_src);
			y_dest += w_src;
			x_dest += h_src;
			break;
		default:
		}

		// When the region is the whole image, no clip is needed.
		if (w_src == src.width && h_src == src.height) {
			canvas.drawBitmap(src.bitmap, x_dest, y_dest,
					(Paint) null);
		} else {
			// clip to the destination area and draw the bitmap shifted by the source offset
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			// The clip is in the transformed space, so it uses the untransformed source size.
			canvas.clipRect(x_dest,
					y_dest,
					x_dest + w_src
					, y_dest + h_src
					, Region.Op.INTERSECT);

			canvas.drawBitmap(src.bitmap, x_dest - x_src, y_dest
					- y_src, (Paint) null);
			canvas.restore();
		}

		if (transform != 0) {
			canvas.restore();
		}
	}

	public int passThrough(int arg0) {
		return arg0;
	}

	/**
	 * Returns the current color.
	 *
	 * @return the current color as {@literal 0xRRGGBB}
	 */
	public int getColor() {
		return this.color;
	}

	public void drawArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
		final RectF thisArcRECT = new RectF(x, y, x + width, y + height);
		// Converts counterclockwise angles into Android's clockwise ones; for example, start 90
		// becomes 270. fillArc converts startAngle the same way.
		canvas.drawArc(thisArcRECT, 360 - startAngle,
				-arcAngle, false, strokePaint);
	}

	public void fillArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
		final RectF thisArcRECT = new RectF(x, y, x + width, y + height);
		canvas.drawArc(thisArcRECT,
				360 - startAngle,
				-arcAngle, true, fillPaint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path p = pathBuffer;
		p.reset();
		p.moveTo(x1, y1);
		p.lineTo(x2, y2);
		p.lineTo(x3, y3);
		canvas.drawPath(p, fillPaint);
	}

	/**
	 * Get the X coordinate of the translation applied to the coordinate system.
	 *
	 * @see #translate
	 * @return The X coordinate of the translation applied to the coordinate system.
	 */
	public int getTranslateX() {
		return translateX;
	}

	/**
	 * Get the Y coordinate of the translation applied to the coordinate system.
	 *
	 * @see #translate
	 * @return The Y coordinate of the translation applied to the coordinate system.
	 */
	public int getTranslateY() {
		return translateY;
	}

	/**
	 * Gets the height of the current clipping area.
	 *
	 * @return the height of the current clipping area
	 *
	 */
	public int getClipHeight() {
		return clipHeight;
	}

	/**
	 * Gets the width of the current clipping area.
	 *
	 * @return the width of the current clipping area
	 */
	public int getClipWidth() {
		return clipWidth;
	}

	/**
	 * Gets the x coordinate of the upper left corner of the current clipping area.
	 *
	 * @return the x coordinate of the upper left corner of the current clipping area
	 */
	public int getClipX() {
		return clipX;
	}

	/**
	 * Gets the y coordinate of the upper left corner of the current clipping area.
	 *
	 * @return the y coordinate of the upper left corner of the current clipping area
	 */
	public int getClipY() {
		return clipY;
	}

	/**
	 * Draws the outline of the specified rounded corner rectangle using the
	 * current color. The corner radii are half of {@literal arcWidth} and {@literal arcHeight}.
	 *
	 * @param x the x coordinate of the top left corner of the rectangle
	 * @param y the y coordinate of the top left corner of the rectangle
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param arcWidth the horizontal diameter of the arc at the four corners
	 * @param arcHeight the vertical diameter of the arc at the four corners
	 */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight) {
		RectF r = rectBuffer;
		// Offsetting by half a pixel centers the one-pixel stroke on the pixel grid.
		r.set(x + .5f, y + .5f, x + width + .5f, y + height + .5f);
		canvas.drawRoundRect(r, arcWidth * 0.5f, arcHeight * 0.5f, strokePaint);
	}

	/**
	 * Fills the specified rounded corner rectangle with the current color.
	 * The corner radii are half of {@literal arcWidth} and {@literal arcHeight}.
	 *
	 * @param x the x coordinate of the top left corner of the rectangle
	 * @param y the y coordinate of the top left corner of the rectangle
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param arcWidth the horizontal diameter of the arc at the four corners
	 * @param arcHeight the vertical diameter of the arc at the four corners
	 */
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight) {
		RectF r = rectBuffer;
		r.set(x + .5f, y + .5f, x + width + .5f, y + height + .5f);
		canvas.drawRoundRect(r, arcWidth * 0.5f, arcHeight * 0.5f, fillPaint);
	}

	/**
	 * Sets the specified {@literal color} as the current color.
	 * Only the lower 24 bits ({@literal 0xRRGGBB}) are used; the color is always opaque.
	 *
	 * @param color the new color
	 */
	public void setColor(int color) {
		// Stores 24 bits, but the paints get the raw value with the alpha bits ORed in.
		this.color = color & 0x00FFFFFF;
		textPaint.setColor(color | (255 << 24));
		strokePaint.setColor(color | (255 << 24));
		fillPaint.setColor(color | (255 << 24));
	}

	/**
	 * Translates the origin of the graphics context by ({@literal x}, {@literal y}).
	 * All coordinates used in subsequent rendering operations on this context
	 * will be relative to this new origin.
	 *
	 * @param x the x offset of the new translation origin
	 * @param y the y offset of the new translation origin
	 */
	public void translate(int x, int y) {
		// A zero offset skips the canvas call. Canvas translation is cumulative.
		if ((x | y) != 0) {
			this.translateX += x;
			this.translateY += y;
			canvas.translate(x, y);
		}
	}

	/**
	 * Draws a line between the coordinates ({@literal x1}, {@literal y1}) and ({@literal x2}, {@literal y2}) using the
	 * current color. A line of zero length is drawn as a single pixel.
	 *
	 * @param x1 the x coordinate of the start point
	 * @param y1 the y coordinate of the start point
	 * @param x2 the x coordinate of the end point
	 * @param y2 the y coordinate of the end point
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 && y1 == y2) {
			// Android draws nothing for a zero-length line, so a one-pixel rectangle is filled
			// instead.
			fillRect(x1, y1, 1, 1); // dot drawn

		} else {

			// always draw from the upper point to the lower one
			if (y1 > y2) {
				int i = y1;
				int c = x1;
				y1 = y2;
				x1 = x2;
				y2 = i;
				x2 = c;
			}
			// The 0.5 shift centers the stroke on pixel centers.
			canvas.drawLine(x1 + 0.5F, y1 + 0.5F, x2 + 0.5F, y2 + 0.5F,
					strokePaint);
		}
	}

	/**
	 * Draws the outline of the specified rectangle using the current color.
	 * <p>If either {@literal width} or {@literal height} is less than zero, nothing is drawn.
	 * If either {@literal width} or {@literal height} is zero, then the rectangle is a single point or a vertical
	 * or horizontal line.</p>
	 *
	 * @param x the x coordinate of the top left corner of the rectangle
	 * @param y the y coordinate of the top left corner of the rectangle
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 */
	public void drawRect(int x, int y, int width, int height) {
		if ((width | height) < 0) {
			return;
		} else if ((width | height) == 0) {
			this.fillRect(x, y, 1, 1);
		} else if (width == 0) {
			this.drawLine(x, y, x, y + height);
		} else if (height == 0) {
			this.drawLine(x, y, x + width, y);
		} else {
			canvas.drawRect(x + 0.5F, y + 0.5F, x + width + 0.5F, y + height
					+ 0.5F, strokePaint);
		}
	}

	/**
	 * Fills the specified rectangle with the current color.
	 *
	 * @param x the x coordinate of the top left corner of the rectangle
	 * @param y the y coordinate of the top left corner of the rectangle
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 */
	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, fillPaint);
	}

	public void setClipRegion(int x, int y, int w, int h) {
		try {
			// A negative origin is pulled to 0 and the size shrinks by the same amount; for
			// example, x=-5 with w=20 becomes x=0 with w=15.
			if (x < 0) {
				w += x;
				x = 0;
			}
			if (y < 0) {
				h += y;
				y = 0;
			}

			this.clipX = x;
			this.clipY = y;
			// The clip is clamped to the base canvas size; for example, baseWidth 480 with x=400
			// and w=200 gives 80.
			this.clipWidth = x + w >= baseWidth ? baseWidth - x : w;
			this.clipHeight = y + h < baseHeight ? h : baseHeight - y;

			// undo the previously applied clip before setting the new one
			try {
				// Restoring the earlier save drops the previous clip. Otherwise clips would nest
				// and save layers would pile up.
				if (savedClipCount > 0) {
					canvas.restoreToCount(savedClipCount);
				}
			} catch (Exception ee) {

			}

			savedClipCount = canvas.save();

			// REPLACE discards any clip left from earlier, unlike clipTo, which intersects.
			canvas.clipRect(this.clipX, this.clipY, this.clipX + this.clipWidth,
					this.clipY + clipHeight, Region.Op.REPLACE);

		} catch (Exception e) {
		}
	}
}
