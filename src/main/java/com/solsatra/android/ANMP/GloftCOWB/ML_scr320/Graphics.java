/*
 * Wraps an Android Canvas with color, font, clip, translation and anchored drawing calls that take
 * integer coordinates. One text, one stroke and one fill Paint are shared by all drawing calls, so
 * the color set by setColor or setRGB applies to text, outlines and fills alike. setCanvas must
 * come first because every drawing method uses the canvas field. Anchor bits move the given point
 * to the top-left corner before drawing, and transformation codes pick a rotation or mirror
 * applied around the drawn region. Clip state is kept in fields so that it can be read back, and
 * setClip tracks its own canvas save level in a static field.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

public class Graphics 
{

    /**
     * Holds the colour as 24-bit RGB with no alpha; the paints always receive it with alpha forced
     * to 0xff.
     */
    private int color;
    private Font font;
    public Canvas canvas;

    /**
     * The Path and RectF are reused by fillTriangle and the round-rect methods, and each of those
     * calls resets them first.
     */
    private Path path;
    private RectF rectF;
    private char[] charBuffer;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint strokePaint;

	/**
	 * Changed only by translate(); setCanvas declares locals with the same names, so the screen
	 * offset never reaches these fields.
	 */
	private int translateX, translateY;

	public static boolean enabled = true;
	
	private int canvasWidth, canvasHeight;
	private int clipX, clipY, clipWidth, clipHeight;

    
    /**
     * Shared by all instances, so once any setCanvas call has applied the screen offset, later
     * calls on any instance skip it.
     */
    public static int translateApplied = 0;
    /**
     * Save count returned by the last setClip; -1 means setClip has not run yet.
     */
    private static int savedClipCount = -1;
    
    
    

    public Graphics() {
        translateX = translateY = 0;
        initPaints();
    }
    public Graphics(Canvas canvas) {
        translateX = translateY = 0;
        setCanvas(canvas);
        initPaints();
    }


	/**
	 * Style 1 gives outlined glyphs and any other value gives filled ones; the shared textPaint is
	 * changed in place.
	 */
	private Paint prepareTextPaint(int style) {
        final Paint paint = textPaint;
        paint.setAntiAlias(true);
        paint.setStyle(style == 1 ? Style.STROKE : Style.FILL);
        return paint;
    }

    /**
     * Stroke drawing is antialiased and fill drawing is not, so filled shapes keep hard pixel
     * edges.
     */
    private void initPaints() {
        textPaint = new Paint();
        textPaint.setDither(false);
        textPaint.setStrokeWidth(1);
        textPaint.setStrokeCap(Cap.SQUARE);
        font = Font.getFont();
        charBuffer = new char[1];
        rectF = new RectF();

        path = new Path();

		strokePaint = new Paint();
        strokePaint.setDither(false);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStrokeCap(Cap.SQUARE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Style.STROKE);
        
        fillPaint = new Paint();
        fillPaint.setDither(false);
        fillPaint.setStrokeWidth(0);
        strokePaint.setStrokeCap(Cap.SQUARE);
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Style.FILL);
    }

    /**
     * Angles count counterclockwise and Android counts clockwise, so the start is mirrored and the
     * sweep negated; start 90 with arc 90 becomes start 270 with sweep -90, which runs from the
     * top to the left.
     */
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        RectF tmp = new RectF(x, y, x+width, y+height);
        canvas.drawArc(tmp, 360-startAngle, -arcAngle, false, strokePaint);
    }

    /**
     * The clip size resets to the full canvas size, but clipX and clipY keep their previous
     * values.
     */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
        clipWidth = canvas.getWidth();
		clipHeight = canvas.getHeight();
		
		canvasWidth = canvas.getWidth();
    	canvasHeight = canvas.getHeight();
		int translateX = 0, translateY = 0;
		if (AppContext.isScaled())
		{
			translateX = AppContext.offsetX;
			translateY = AppContext.offsetY;
		}
		
		// the screen offset is applied only once
        if(translateApplied == 0)
        {
        	canvas.translate(translateX, translateY);
        	translateApplied++;
        }
    }

    public void setFont(Font font) {
        if(font == null) {
            font = Font.getFont();
        }
        this.font = font;
        font.applyTo(textPaint);
    }

    /**
     * For example, a 40x20 image drawn at (100,50) with HCENTER|VCENTER is drawn from (80,40).
     */
    public void drawImage(Image image, int x, int y, int anchor) {
        int width = image.getWidth();
        int height = image.getHeight();

        if ((anchor & RIGHT) != 0){
            x -= width;
        }
        if ((anchor & BOTTOM) != 0){
            y -= height;
        }
        if ((anchor & VCENTER) != 0){
            y -= height >> 1;
        }
        if ((anchor & HCENTER) != 0){
            x -= width >> 1;
        }
        canvas.drawBitmap(image.bitmap, x, y, fillPaint);
    }

    /**
     * The canvas state is saved before any transform so that the restore at the end undoes only
     * the rotation or mirroring applied here.
     */
    public void drawImageRegion(Image image, int x_src, int y_src, int width, int height, int transformation, int x, int y, int anchor) {
        if(width > 0 && height > 0)
        {
            if (transformation != TRANS_NONE)
            {
                canvas.save();
            }

                // transformations turning by 90 degrees swap width and height for the anchor
                if(transformation <= TRANS_ROT180)
                {
                     if ((anchor & Graphics.HCENTER) != 0) x -= (width >> 1);
                     else if ((anchor & Graphics.RIGHT) != 0) x -= width;
                     
                     if ((anchor & Graphics.VCENTER) != 0) y -= (height >> 1);
                     else if ((anchor & Graphics.BOTTOM) != 0) y -= height;
                }
                else
                {
                     if ((anchor & Graphics.HCENTER) != 0) x -= (height >> 1);
                     else if ((anchor & Graphics.RIGHT) != 0) x -= height;
                     
                     if ((anchor & Graphics.VCENTER) != 0) y -= (width >> 1);
                     else if ((anchor & Graphics.BOTTOM) != 0) y -= width;
                }
      
            // Each case rotates or mirrors around a corner of the target box and then moves x,y so
            // the bitmap lands back inside that box; for TRANS_MIRROR with x=10 and width 20, the
            // scale is about x=30 and drawing from 30 maps onto 10..30.
            switch (transformation) {

            case TRANS_NONE:
                break;
            case TRANS_MIRROR_ROT180:
                canvas.scale(1, -1, x, y + height);
                y += height;
                break;
            case TRANS_MIRROR:
                canvas.scale(-1, 1, x + width, y);
                x += width;
                break;
            case TRANS_ROT180:
                canvas.rotate(180, x + width, y + height);
                x += width;
                y += height;
                break;
            // Rotating clockwise about (x+height, y) turns the bitmap, drawn rightward from there,
            // into a box height wide and width tall that starts at x.
            case TRANS_ROT90:
                canvas.rotate(90, x + height, y);
                x += height;
                break;
            case TRANS_ROT270:
                canvas.rotate(-90, x, y + width);
                y += width;
                break;
            case TRANS_MIRROR_ROT90:
                canvas.rotate(90, x + height, y + width);
                canvas.scale(-1, 1, x + height, y + width);
                x += height;
                y += width;
                break;
            case TRANS_MIRROR_ROT270:
                canvas.rotate(-90, x, y);
                canvas.scale(-1, 1, x, y);
                break;
            default:
                break;
            }

            // When the region differs in size from the image, the bitmap is shifted back by the
            // source offset and clipped to width by height, so only that part shows.
            if (width != image.width || height != image.height)
            {
                // This nested save is restored right after the draw, so the clip does not outlive
                // this call.
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipRect(x, y, x + width, y + height, Region.Op.INTERSECT);
                canvas.drawBitmap(image.bitmap, x - x_src, y - y_src, null);
                canvas.restore();
            } else
            {
                canvas.drawBitmap(image.bitmap, x, y, null);
            }
                    
            if (transformation != TRANS_NONE) 
            {
                canvas.restore();
            }

        }
    }

    /**
     * Draws the whole string, because the end index given to drawStringAligned is exclusive.
     */
    public void drawString(String string, int x, int y, int anchor) {
        drawStringAligned(string, 0, string.length(), x, y, anchor);
    }

    /**
     * With no vertical bit set the anchor defaults to TOP, and with no horizontal bit set it
     * defaults to LEFT.
     */
    public void drawStringAligned(String string, int offset, int end, int x, int y, int anchor) {
        if ((anchor & TOP) == 0 && (anchor & BOTTOM) == 0 && (anchor & VCENTER) == 0) {
            anchor |= TOP;
        }
        if ((anchor & LEFT) == 0 && (anchor & RIGHT) == 0 && (anchor & HCENTER) == 0) {
            anchor |= LEFT;
        }

        if ((anchor & LEFT) != 0) {
            textPaint.setTextAlign(Paint.Align.LEFT);
        } else if ((anchor & RIGHT) != 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
        } else if ((anchor & HCENTER) != 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        // Ascent is negative, so subtracting it lowers the baseline; with ascent -12, TOP at y=10
        // gives baseline 22 and VCENTER gives 16, while BOTTOM uses y as the baseline.
        if ((anchor & TOP) != 0){
            y -= textPaint.ascent();
        } else if ((anchor & VCENTER) != 0){
            y -= textPaint.ascent() / 2.0f;
        }

        // Text is drawn in fill style, so glyphs appear solid.
        canvas.drawText(string, offset, end, x, y, prepareTextPaint(0));
    }

    /**
     * Nothing is drawn when the absolute scan length is smaller than the width, because rows would
     * then overlap in the array.
     */
    public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        if (Math.abs(scanlength) < width) {
            new StringBuilder()
                    .append("DRAWRGB ERROR: ")
                    .append(offset).append(" ")
                    .append(scanlength).append(" ")
                    .append(x).append(" ")
                    .append(y).append(" ")
                    .append(width).append(" ")
                    .append(height).append(" ")
                    .append(processAlpha)
                    .toString();
        } else {
            canvas.drawBitmap(rgb, offset, scanlength, x, y, width, height, processAlpha, fillPaint);
        }
    }
    
    /**
     * Passing true for useCenter draws a filled wedge back to the centre instead of a chord.
     */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        RectF tmp = new RectF(x, y, x+width, y+height);
        // As in drawArc, the start angle is mirrored and the sweep is negated.
        canvas.drawArc(tmp, 360-startAngle, -arcAngle, true, fillPaint);
    }

    /**
     * Returns the colour unchanged; no mapping to the display happens.
     */
    public int getDisplayColor(int i){
        return i;
    }

    /**
     * Reset clears the previous shape from the shared path, and filling closes the triangle
     * implicitly.
     */
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        final Path path = this.path;
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        canvas.drawPath(path, fillPaint);
    }

	/**
	 * These report only the sum of translate() calls, not the screen offset applied in setCanvas.
	 */
	public int getTranslateX() { return translateX; }
	public int getTranslateY() { return translateY; }

    /**
     * The half-pixel shift centres the 1-pixel stroke on pixel centres, and Android takes corner
     * radii, so an arcWidth of 10 becomes a radius of 5.
     */
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        final RectF rect = rectF;
        rect.set((float) x + 0.5f, (float) y + 0.5f, (float) x + width + 0.5f, (float) y + height + 0.5f);
        canvas.drawRoundRect(rect, (float) arcWidth * 0.5f, (float) arcHeight * 0.5f, strokePaint);
    }

	/**
	 * These report values set by setCanvas, setClip or clipRect, in the coordinates that were in
	 * effect when they were set.
	 */
	public int getClipHeight() { return clipHeight; }
	public int getClipWidth() { return clipWidth; }
	public int getClipX() { return clipX; }
	public int getClipY() { return clipY; }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        final RectF rect = rectF;
        rect.set((float) x + 0.5f, (float) y + 0.5f, (float) x + width + 0.5f, (float) y + height + 0.5f);
        canvas.drawRoundRect(rect, (float) arcWidth * 0.5f, (float) arcHeight * 0.5f, fillPaint);
    }

	public int getColor() { return color; }

    /**
     * Coincident endpoints fill a single pixel instead of stroking a zero-length line; otherwise
     * the endpoints are ordered so the first has the smaller y.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 == x2 && y1 == y2) {
            fillRect(x1, y1, 1, 1);
        } else {
            if (y1 > y2) {
                int tmp = x1;
                int tmp2 = y1;
                x1 = x2;
                y1 = y2;
                x2 = tmp;
                y2 = tmp2;
            }
            canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, strokePaint);
        }
    }

    /**
     * An OR below zero means either side is negative, and an OR of zero means both are zero; with
     * width 0 and height 5, a vertical line from y to y+5 is drawn.
     */
    public void drawRect(int x, int y, int width, int height) {
        if ((width | height) < 0) {
            return;
        }
        if ((width | height) == 0) {
            fillRect(x, y, 1, 1);
            return;
        }
        if (width == 0) {
            drawLine(x, y, x, y + height);
            return;
        }
        if (height == 0) {
            drawLine(x, y, x + width, y);
            return;
        }
        canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, strokePaint);
    }

    /**
     * No half-pixel shift is used here, so the fill covers exactly x to x+width.
     */
    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
    }

    /**
     * A negative origin is trimmed to 0 and shortens the size, so x=-10 with width 50 becomes x=0
     * with width 40; the right and bottom edges are cut to the canvas, so x=300 with width 50 on
     * 320 becomes width 20.
     */
    public void setClip(int x, int y, int width, int height) {
    	
        try {
			
			int finalX, finalY, finalWidth, finalHeight;
			
			finalX = x;
			finalY = y;
			finalWidth = width;
			finalHeight = height;
			
			if(finalX < 0)
			{
				finalWidth+=finalX;
				finalX=0;
			}
			if(finalY < 0)
			{
				finalHeight+=finalY;
				finalY=0;
			}
			
			clipX = finalX;
			clipY = finalY;
			
			clipWidth = ( finalX + finalWidth >= canvasWidth ? canvasWidth - finalX : finalWidth );
			clipHeight = ( finalY + finalHeight >= canvasHeight ? canvasHeight - finalY : finalHeight );
			
			// drop the previous clip before replacing it
            try{
				// The initial -1 skips the restore on the first call; restoring to the count also
				// discards any translation or transform made on the canvas after that save.
				if(savedClipCount > 0) canvas.restoreToCount(savedClipCount);
            }catch (Exception e) {}
			
			// The returned count is the level that the next setClip restores to.
			savedClipCount = canvas.save();
			
			// REPLACE ignores any earlier clip, so the clip is set absolutely rather than
			// intersected.
			canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight, Region.Op.REPLACE);

		} catch (Exception e) {
			String msg = e.getMessage();
		}
		
    }

    /**
     * Intersects with the current clip; a negative side collapses the clip to empty, and the
     * fields are read back from the canvas so they hold the real intersection in local
     * coordinates.
     */
    public void clipRect(int x, int y, int width, int height) {
        if ((width | height) < 0) {
            width = 0;
            height = 0;
        }
        canvas.clipRect(x, y, x + width, y + height);
        clipX = canvas.getClipBounds().left;
        clipY = canvas.getClipBounds().top;
        clipWidth = canvas.getClipBounds().right - clipX;
        clipHeight = canvas.getClipBounds().bottom - clipY;
    }
    
    /**
     * Each component must be 0..255; shifting the OR right by 8 is nonzero for values above 255 or
     * below 0, and for example (255,128,0) gives 0xFF8000.
     */
    public void setRGB(int red, int green, int blue) {
        if (((red | green | blue) >> 8) != 0) {
            throw new IllegalArgumentException();
        }
        color = (red << 16) | (green << 8) | blue;
        textPaint.setColor(color | 0xff000000);
        strokePaint.setColor(color | 0xff000000);
        fillPaint.setColor(color | 0xff000000);
    }

    /**
     * The top byte of the argument is dropped, so any alpha passed in is ignored and drawing stays
     * opaque.
     */
    public void setColor(int RGB) {
        color = RGB & 0xffffff;
        textPaint.setColor(color | 0xff000000);
        strokePaint.setColor(color | 0xff000000);
        fillPaint.setColor(color | 0xff000000);
    }

    /**
     * Offsets add up across calls, and a zero offset leaves both the fields and the canvas
     * untouched.
     */
    public void translate(int x, int y) {
        if ((x | y) != 0) {
            translateX += x;
            translateY += y;
            canvas.translate(x, y);
        }
    }

    /**
     * Codes 0 to 3 keep the region's width and height for anchoring, and codes 4 to 7 swap them,
     * which the TRANS_ROT180 comparison in drawImageRegion depends on.
     */
    public static final int TRANS_NONE				= 0;	// unchanged
    public static final int TRANS_ROT90				= 5;	// rotate clockwise 90deg
    public static final int TRANS_ROT180			= 3;	// rotate 180deg
    public static final int TRANS_ROT270			= 6;	// rotate clockwise 270deg
    public static final int TRANS_MIRROR			= 2;	// horizontal mirror
    public static final int TRANS_MIRROR_ROT90		= 7;	// vertical mirror of rot90
    public static final int TRANS_MIRROR_ROT180		= 1;	// vertical mirror
    public static final int TRANS_MIRROR_ROT270		= 4;	// vertical mirror of rot270

    /**
     * Anchor bits are combined with OR; one horizontal bit and one vertical bit are expected.
     */
    public static final int TOP						= 16;
    public static final int BOTTOM					= 32;
    public static final int LEFT					= 4;
    public static final int RIGHT					= 8;
    public static final int HCENTER					= 1;
    public static final int VCENTER					= 2;

}
