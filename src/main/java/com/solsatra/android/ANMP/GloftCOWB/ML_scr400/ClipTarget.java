package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Canvas wrapper with J2ME-style anchors: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32
 * BOTTOM. Colours are opaque 24-bit RGB.
 */
public class ClipTarget
{
	private int canvasWidth;

	private int canvasHeight;

	private int clipX;

	private int clipY;

	private int clipWidth;

	private int clipHeight;

	private int color;

	/**
	 * Static, so every instance shares one saved-state count for setClip; -1 means nothing has
	 * been saved yet.
	 */
	private static int savedCount = -1;

	public Canvas canvas;

	private char[] charBuf;

	private RectF rect;

	private Path path;

	private Paint textPaint;

	private Paint strokePaint;

	private TextFont font;

	public static boolean active = true;

	private int translateX = 0;

	private int translateY = 0;

	/**
	 * Static and never reset here, so only the first setCanvas on any instance applies the screen
	 * offset.
	 */
	public static int translateCount = 0;

	private Paint fillPaint;

	/**
	 * Prepares the text paint: mode 1 draws with Paint.Style.STROKE, any other
	 * mode with Paint.Style.FILL.
	 */
	private Paint strokeOrFill(int mode)
	{
		textPaint.setAntiAlias(true);
		switch (mode)
		{
		case 1:
			textPaint.setStyle(Paint.Style.STROKE);
			break;
		default:
			textPaint.setStyle(Paint.Style.FILL);
			break;
		}
		return textPaint;
	}

	private void init()
	{
		textPaint = new Paint();
		textPaint.setDither(false);
		textPaint.setStrokeWidth(1f);
		textPaint.setStrokeCap(Paint.Cap.SQUARE);
		font = TextFont.getDefault();

		charBuf = new char[1];
		rect = new RectF();
		path = new Path();

		strokePaint = new Paint();
		strokePaint.setDither(false);
		strokePaint.setStrokeWidth(1f);
		strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setDither(false);
		fillPaint.setStrokeWidth(0f);
		// This sets the cap on strokePaint again; fillPaint keeps its default cap.
		strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		fillPaint.setAntiAlias(false);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public ClipTarget()
	{
		init();
	}

	public ClipTarget(Canvas c)
	{
		// setCanvas runs before init, so the offset translate happens before the paints exist.
		setCanvas(c);
		init();
	}

	public void setCanvas(Canvas c)
	{
		canvas = c;
		// The clip starts as the whole canvas, with clipX and clipY left at 0.
		clipWidth = c.getWidth();
		clipHeight = c.getHeight();
		canvasWidth = c.getWidth();
		canvasHeight = c.getHeight();

		final boolean hasOffset = GameContext.hasOffset();
		final int dx = hasOffset ? GameContext.offsetX : 0;
		final int dy = hasOffset ? GameContext.offsetY : 0;
		// The screen offset is applied only once
		if (translateCount == 0)
		{
			c.translate(dx, dy);
			translateCount++;
		}
	}

	/**
	 * Sets the font (the default one for null) and applies it to the text paint.
	 */
	public void setFont(final TextFont font)
	{
		this.font = (font == null) ? TextFont.getDefault() : font;
		this.font.applyTo(textPaint);
	}

	/**
	 * Draw an image onto the canvas at the given anchor.
	 */
	public void drawImage(final BackBuffer img, int x, int y, final int anchor)
	{
		final int w = img.getWidth();
		final int h = img.getHeight();
		// Anchor bits are not exclusive here: RIGHT together with HCENTER moves x left by 1.5 * w.
		if ((anchor & 8) != 0) // RIGHT
		{
			x -= w;
		}
		if ((anchor & 32) != 0) // BOTTOM
		{
			y -= h;
		}
		if ((anchor & 2) != 0) // VCENTER
		{
			y -= h >> 1;
		}
		if ((anchor & 1) != 0) // HCENTER
		{
			x -= w >> 1;
		}

		canvas.drawBitmap(img.bitmap, x, y, fillPaint);
	}

	/**
	 * Draw a region of an image transformed by one of eight orientations
	 * using canvas matrix ops. Orientations 4 to 7 swap the region's width
	 * and height.
	 */
	public void drawBitmapRegion(final BackBuffer img, int sx, int sy, int sw,
			int sh, final int orientation, int dx, int dy, final int anchor)
	{
		// A zero or negative region draws nothing and leaves the canvas state untouched.
		if (sw > 0 && sh > 0)
		{
			if (orientation != 0)
			{
				canvas.save();
			}

			// Adjust position based on orientation and anchor
			if (orientation <= 3)
			{
				if ((anchor & 1) != 0)
				{
					dx -= sw >> 1;
				}
				else if ((anchor & 8) != 0)
				{
					dx -= sw;
				}
				if ((anchor & 2) != 0)
				{
					dy -= sh >> 1;
				}
				else if ((anchor & 32) != 0)
				{
					dy -= sh;
				}
			}
			else
			{
				if ((anchor & 1) != 0)
				{
					dx -= sh >> 1;
				}
				else if ((anchor & 8) != 0)
				{
					dx -= sh;
				}
				if ((anchor & 2) != 0)
				{
					dy -= sw >> 1;
				}
				else if ((anchor & 32) != 0)
				{
					dy -= sw;
				}
			}

			// Apply transform via matrix
			switch (orientation)
			{
			case 1:
				canvas.scale(1, -1, dx, dy + sh);
				dy += sh;
				break;
			case 2:
				canvas.scale(-1, 1, dx + sw, dy);
				dx += sw;
				break;
			case 3:
				canvas.rotate(180, dx + sw, dy + sh);
				dy += sh;
				dx += sw;
				break;
			case 4:
				canvas.rotate(-90, dx, dy);
				canvas.scale(-1, 1, dx, dy);
				break;
			case 5:
				canvas.rotate(90, dx + sh, dy);
				dx += sh;
				break;
			case 6:
				canvas.rotate(-90, dx, dy + sw);
				dy += sw;
				break;
			case 7:
				canvas.rotate(90, dx + sh, dy + sw);
				canvas.scale(-1, 1, dx + sh, dy + sw);
				dy += sw;
				dx += sh;
				break;
			default:
				break;
			}

			// Draw with clip for sub-region
			if (sw == img.width && sh == img.height)
			{
				canvas.drawBitmap(img.bitmap, dx, dy, null);
			}
			else
			{
				// This nested save is popped right away, so the outer orientation save still
				// matches its restore below.
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipRect(dx, dy, dx + sw, dy + sh, Region.Op.INTERSECT);
				canvas.drawBitmap(img.bitmap, dx - sx, dy - sy, null);
				canvas.restore();
			}

			if (orientation != 0)
			{
				canvas.restore();
			}
		}
	}

	/**
	 * Draw text with explicit alignment.
	 * Delegates to textPaint + canvas.
	 */
	public void drawTextAligned(final String str, final int off,
			final int len, int x, int y, int anchor)
	{
		// Default to top/left anchoring when none is given
		if ((anchor & 16) == 0
				&& (anchor & 32) == 0
				&& (anchor & 2) == 0)
		{
			anchor |= 16;
		}
		if ((anchor & 4) == 0 && (anchor & 1) == 0
				&& (anchor & 8) == 0)
		{
			anchor |= 4;
		}

		// LEFT wins when several horizontal bits are set.
		if ((anchor & 4) != 0)
		{
			textPaint.setTextAlign(Paint.Align.LEFT);
		}
		else if ((anchor & 8) != 0)
		{
			textPaint.setTextAlign(Paint.Align.RIGHT);
		}
		else if ((anchor & 1) != 0)
		{
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		// Compute y for baseline
		int adjustedY = y;
		if ((anchor & 16) != 0)
		{
			// ascent() is negative, so subtracting it moves the baseline down to put the text top
			// at y.
			adjustedY = (int) (y - textPaint.ascent());
		}
		else if ((anchor & 2) != 0)
		{
			adjustedY = (int) (y - (textPaint.ascent() / 2f));
		}

		// Text is always drawn with mode 0, i.e. as filled glyphs.
		canvas.drawText(str, off, len, x, adjustedY, strokeOrFill(0));
	}

	/**
	 * Draw RGB pixel data.
	 */
	public void drawRGB(final int[] rgb, final int off, final int stride,
			final int x, final int y, final int w, final int h,
			final boolean processAlpha)
	{
		// A row stride shorter than the width (by absolute value) is not drawn. The message is
		// built but not used anywhere.
		if (Math.abs(stride) < w)
		{
			final String errMsg = "DRAWRGB ERROR: "
					+ off + " " + stride + " " + x + " " + y + " " + w + " "
					+ h + " " + processAlpha;
			errMsg.toString();
		}
		else
		{
			canvas.drawBitmap(rgb, off, stride, x, y, w, h, processAlpha,
					fillPaint);
		}
	}

	/**
	 * Simple text draw at position. Delegates to drawTextAligned with the
	 * whole string.
	 */
	public void drawString(final String str, final int x, final int y,
			final int anchor)
	{
		drawTextAligned(str, 0, str.length(), x, y, anchor);
	}

	public int getColor()
	{
		return color;
	}

	public int getTranslateX()
	{
		return translateX;
	}

	public int getTranslateY()
	{
		return translateY;
	}

	public int getClipHeight()
	{
		return clipHeight;
	}

	public int getClipWidth()
	{
		return clipWidth;
	}

	public int getClipX()
	{
		return clipX;
	}

	public int getClipY()
	{
		return clipY;
	}

	/**
	 * Draw an arc outline.
	 */
	public void drawArc(final int x, final int y, final int width,
			final int height, final int startAngle, final int arcAngle)
	{
		final RectF r = new RectF(x, y, x + width, y + height);
		// Angles count counter-clockwise from 3 o'clock, while Canvas angles run clockwise, hence
		// the negation.
		canvas.drawArc(r, 360 - startAngle, -arcAngle, false, strokePaint);
	}

	/**
	 * Draw a filled arc/pie.
	 */
	public void fillArc(final int x, final int y, final int width,
			final int height, final int startAngle, final int arcAngle)
	{
		final RectF r = new RectF(x, y, x + width, y + height);
		// As in drawArc, startAngle is mapped to 360 - startAngle.
		canvas.drawArc(r, 360 - startAngle, -arcAngle, true, fillPaint);
	}

	/**
	 * Fill a triangle.
	 */
	public void fillTriangle(final int x1, final int y1, final int x2,
			final int y2, final int x3, final int y3)
	{
		// Reuses the shared path, so this call is not reentrant.
		final Path p = path;
		p.reset();
		p.moveTo(x1, y1);
		p.lineTo(x2, y2);
		p.lineTo(x3, y3);
		canvas.drawPath(p, fillPaint);
	}

	/**
	 * Draw a rounded rectangle outline.
	 */
	public void drawRoundRect(final int x, final int y, final int w,
			final int h, final int arcW, final int arcH)
	{
		final RectF r = rect;
		// The half-pixel shift centres the 1 px stroke on pixel centres; fillRoundRect uses the
		// same shift.
		r.set(x + .5f, y + .5f, x + w + .5f, y + h + .5f);
		canvas.drawRoundRect(r, arcW * 0.5f, arcH * 0.5f, strokePaint);
	}

	/**
	 * Fill a rounded rectangle.
	 */
	public void fillRoundRect(final int x, final int y, final int w,
			final int h, final int arcW, final int arcH)
	{
		final RectF r = rect;
		r.set(x + .5f, y + .5f, x + w + .5f, y + h + .5f);
		canvas.drawRoundRect(r, arcW * 0.5f, arcH * 0.5f, fillPaint);
	}

	/**
	 * Draw a line with coordinate normalization.
	 */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		// A zero-length line would draw nothing, so it becomes a single 1x1 pixel.
		if (x1 == x2 && y1 == y2)
		{
			fillRect(x1, y1, 1, 1);
		}
		else
		{
			// Normalize: the line starts at the point with the smaller y
			int startX, startY, endX, endY;
			if (y1 > y2)
			{
				startX = x2;
				startY = y2;
				endX = x1;
				endY = y1;
			}
			else
			{
				startX = x1;
				startY = y1;
				endX = x2;
				endY = y2;
			}
			// Half-pixel offset for stroke alignment
			canvas.drawLine(startX + .5f, startY + .5f, endX + .5f, endY + .5f, strokePaint);
		}
	}

	/**
	 * Draw a rectangle outline with degenerate case handling.
	 * Delegates degenerate cases to drawLine/fillRect.
	 */
	public void drawRect(final int x, final int y, final int w, final int h)
	{
		// The OR of w and h is negative if either is negative, so nothing is drawn. It is 0 only
		// when both are 0.
		if ((w | h) >= 0)
		{
			if ((w | h) == 0)
			{
				fillRect(x, y, 1, 1);
			}
			else if (w == 0)
			{
				drawLine(x, y, x, y + h);
			}
			else if (h == 0)
			{
				drawLine(x, y, x + w, y);
			}
			else
			{
				// Half-pixel offset for stroke alignment
				canvas.drawRect(x + .5f, y + .5f, x + w + .5f, y + h + .5f,
						strokePaint);
			}
		}
	}

	/**
	 * Set drawing color with RGB packed value. Syncs colour state to text,
	 * stroke, and fill paints.
	 */
	public void setColor(int rgb888)
	{
		// The alpha byte of the input is dropped; the paints always get full opacity.
		color = rgb888 & 0xFFFFFF;
		textPaint.setColor(0xFF000000 | color);
		strokePaint.setColor(0xFF000000 | color);
		fillPaint.setColor(0xFF000000 | color);
	}

	/**
	 * Fill a rectangle.
	 */
	public void fillRect(final int x, final int y, final int w, final int h)
	{
		// No half-pixel shift, so a fill covers exactly w x h pixels from x, y.
		canvas.drawRect(x, y, x + w, y + h, fillPaint);
	}

	public void translate(final int dx, final int dy)
	{
		// Only the offsets added here are tracked; the setCanvas offset is not counted in
		// translateX or translateY.
		if ((dx | dy) != 0)
		{
			translateX += dx;
			translateY += dy;
			canvas.translate(dx, dy);
		}
	}

	/**
	 * Set clip region. Clamps to canvas boundaries and restores the
	 * previously saved state.
	 */
	public void setClip(int x, int y, int w, int h)
	{
		try
		{
			// Clamp left/top to 0
			if (x < 0)
			{
				w += x;
				x = 0;
			}
			if (y < 0)
			{
				h += y;
				y = 0;
			}

			clipX = x;
			clipY = y;

			// Clamp right/bottom to canvas size
			clipWidth = (x + w >= canvasWidth) ? (canvasWidth - x) : w;
			clipHeight = (y + h < canvasHeight) ? h : (canvasHeight - y);

			// Pop previous clip save state and restore
			try
			{
				if (savedCount > 0)
				{
					canvas.restoreToCount(savedCount);
				}
			}
			catch (Exception ignored)
			{
			}

			savedCount = canvas.save();
			// REPLACE ignores any clip set earlier, unlike clipRect below, which intersects.
			canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY
					+ clipHeight, Region.Op.REPLACE);
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}

	public void clipRect(int x, int y, int w, int h)
	{
		// If either size is negative, both become 0, which leaves an empty clip.
		if ((w | h) < 0)
		{
			h = 0;
			w = 0;
		}
		canvas.clipRect(x, y, w + x, h + y);
		clipX = canvas.getClipBounds().left;
		clipY = canvas.getClipBounds().top;
		clipWidth = canvas.getClipBounds().right - clipX;
		clipHeight = canvas.getClipBounds().bottom - clipY;
	}

	/**
	 * Set color from individual RGB components with validation.
	 */
	public void setRgb(int r, int g, int b)
	{
		// Each component must be in 0..255; any bit above the low 8 (or a negative value) throws.
		if (((r | g | b) >> 8) != 0)
		{
			throw new IllegalArgumentException();
		}
		color = (r << 16) | (g << 8) | b;
		textPaint.setColor(0xFF000000 | color);
		strokePaint.setColor(0xFF000000 | color);
		fillPaint.setColor(0xFF000000 | color);
	}
}
