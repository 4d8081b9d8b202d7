/*
 * Draws onto an Android Canvas with integer coordinates using three Paints: textPaint for text,
 * strokePaint for outlines and lines, and fillPaint for fills and bitmaps. setColor and setRgb
 * give all three the same opaque colour. Anchor bit flags choose the reference point for images
 * and text, and transform codes 0 to 7 choose rotations and mirrors in drawImageTransformed.
 * Outlines and lines are shifted by half a pixel so that one-pixel strokes land on pixel centres.
 * The static fields are shared by all instances and control the letterbox offset and the clip save
 * level.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

public class Graphics
{	public static boolean enabled=true;
	/**
	 * Counts letterbox translations; once it is above 0, no later setCanvas applies the offset.
	 */
	public static int translateApplied = 0;
	/**
	 * Save count from the last setClipRect, restored before the next clip is set; it is -1 until
	 * first use and shared by every instance.
	 */
	private static int savedClipLevel = -1;

    /**
     * Sum of the offsets passed to translate; the letterbox shift from setCanvas is not included.
     */
    private int translateX = 0;
    private int translateY = 0;

	private int canvasWidth;
	private int canvasHeight;

    /**
     * Bounds as last set by setClip or setClipRect; setCanvas sets only the width and height, to
     * the canvas size.
     */
    private int clipLeft, clipTop, clipWidth, clipHeight;
    private Paint textPaint;
	private Paint strokePaint;
	private Paint fillPaint;
    private int color;
    public Canvas canvas;

    private TextFont font;
	private char[] charBuffer;

    private RectF rectBuffer;
	private Path pathBuffer;

	/**
	 * Changes textPaint itself rather than a copy, so a style of 1 (stroke) stays on textPaint for
	 * later text.
	 */
	private Paint configurePaint(int paintStyle) {
		Paint paint = textPaint;
		paint.setAntiAlias(true);
		paint.setStyle((paintStyle == 1) ?
				Paint.Style.STROKE :
				Paint.Style.FILL);
		return paint;
	}

	public Graphics()
	{
		init();
	}

    public Graphics(Canvas c)
    {
    	setCanvas(c);
    	init();
	}

    /**
     * Graphics(Canvas) calls setCanvas before this, so the canvas already exists when the paints
     * are built.
     */
    private void init() {
        // Initialize paint for rendering text
        textPaint = new Paint();
        textPaint.setDither(false);
        textPaint.setStrokeWidth(1);
        textPaint.setStrokeCap(Paint.Cap.SQUARE);
        // The font is fetched here, but it is not applied to textPaint until setFont runs.
        font = TextFont.getInstance();
        charBuffer = new char[1];
        // Initialize buffer for round rect drawing
        rectBuffer = new RectF();
		// Initialize buffer for triangles
		pathBuffer = new Path();
		
        strokePaint = new Paint();
        strokePaint.setDither(false);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
  
        fillPaint = new Paint();
        fillPaint.setDither(false);
        fillPaint.setStrokeWidth(0);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        // Fills stay aliased, so filled edges are hard while strokes are smoothed.
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
    }
    
	public void setClip(int x, int y, int width, int height) {
		// The OR is negative when either value is negative, because the sign bit survives it; both
		// are then zeroed, which gives an empty clip.
		if ((width | height) < 0) {
			width = 0;
			height = 0;
			}

			// clipRect intersects with the current clip, so the stored bounds are read back from
			// the canvas; for example, 0,0,100,100 under a current clip of 50,50 to 200,200 stores
			// left 50, top 50, width 50 and height 50.
			canvas.clipRect(x, y, x + width, y + height);
			
			clipLeft = canvas.getClipBounds().left;
			clipTop = canvas.getClipBounds().top; 
			clipWidth = canvas.getClipBounds().right - clipLeft; 
			clipHeight = canvas.getClipBounds().bottom - clipTop; 
	}

	public void setColor(int rgb) {
		// The top byte is dropped and the paints get 0xff alpha. Example: 0x80FF0000 stores
		// 0xFF0000 and paints with 0xFFFF0000.
		color = 0xffffff & rgb;
        textPaint.setColor(color | 0xff000000);
        strokePaint.setColor(color | 0xff000000);
        fillPaint.setColor(color | 0xff000000);
	}


    public void setRgb(int r, int g, int b) {
		// The result is nonzero when any component is negative or above 255. Example: r=0x12,
		// g=0x34, b=0x56 gives 0x123456.
		if ((r | g | b) >> 8 != 0) {
			throw new IllegalArgumentException();
		}
		color = (r << 16) | (g << 8) | b;
        textPaint.setColor(color | 0xff000000);
        strokePaint.setColor(color | 0xff000000);
        fillPaint.setColor(color | 0xff000000);
	}

    public void setCanvas(Canvas c) {
    	canvas = c;
    	clipWidth  = c.getWidth();
    	clipHeight = c.getHeight();

        	canvasWidth = c.getWidth();
        	canvasHeight = c.getHeight();
        
        	int dx=0;int dy=0;
        	
        	// The offset is applied only when letterboxed, and only by the first setCanvas across
        	// all instances, because translateApplied is static and is not reset here.
        	if(GameContext.isLetterboxed()){
        		dx = GameContext.offsetX;
        		dy = GameContext.offsetY;
        	}
        	if (translateApplied == 0 ){
        		canvas.translate(dx,dy);
        		translateApplied +=1;
        	}
    }

	/**
	 * Bit 8 moves the image left by its width, 0x20 moves it up by its height, and 1 and 2 centre
	 * it using half sizes; for example, a 40x20 image at 100,50 with anchor 1|2 is drawn at 80,40.
	 */
	public void drawImage(BitmapImage img, int x, int y, int anchor) {
		int dx = 0, dy = 0;
		int w = img.getWidth();
		int h = img.getHeight();
		
		if ((anchor & 8) != 0) {
			x -= w;
		}
		
		if ((anchor & 0x20) != 0) {
			y -= h;
		}

		if ((anchor & 2) != 0) {
			dy -= h >> 1;
		}
		
		if ((anchor & 1) != 0) {
			dx -= w >> 1;
		}
		
		dx += x;
		dy += y;

		canvas.drawBitmap(img.bitmap, dx, dy, fillPaint);
	}

    public void setFont(TextFont aFont) {
		TextFont font2Use = aFont;
		if (font2Use == null)
			font2Use = TextFont.getInstance();

		font = font2Use;
		font.applyTo(textPaint);
	}

	public void drawTextAligned(String str, int strOffset, int end, int x,
			int y, int anchor) {
		// default to top when no vertical anchor is given
		if ((anchor & 0x10) == 0 && (anchor & 0x20) == 0
				&& (anchor & 2) == 0) {
			anchor |= 0x10;
		}
		// default to left when no horizontal anchor is given
		if ((anchor & 4) == 0 && (anchor & 1) == 0
				&& (anchor & 8) == 0) {
			anchor |= 4;
		}

		// LEFT takes priority over RIGHT and CENTER when more than one horizontal bit is set.
		if ((anchor & 4) != 0) {
			textPaint.setTextAlign(Paint.Align.LEFT);
		} else if ((anchor & 8) != 0) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
		} else if ((anchor & 1) != 0) {
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		int drawY;
		// drawText takes a baseline and ascent() is negative, so subtracting it moves the baseline
		// below a top anchor, and half of it gives a centre anchor; for example, an ascent of -12
		// with a top anchor at y=10 draws at 22. A bottom anchor uses y as the baseline.
		if ((anchor & 0x10) != 0)
			drawY = (int) (y - textPaint.ascent());
		else if ((anchor & 2) != 0)
			drawY = (int) (y - textPaint.ascent() / 2.0f);
		else
			drawY = y;
		
       // configurePaint(0) sets FILL, so the text is drawn as solid glyphs.
       Paint paint = configurePaint(0);

	   // end is an end index into str, not a length.
	   canvas.drawText(str, strOffset, end, x, drawY, paint);
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) {
		// When the absolute stride is shorter than the width, nothing is drawn.
		if (Math.abs(scanlength)<width ) {
			StringBuilder sb = new StringBuilder();
			sb.append("DRAWRGB ERROR: ");
			sb.append(offset).append(' ').append(scanlength).append(' ');
			sb.append(x).append(' ').append(y).append(' ').append(width)
				.append(' ').append(height).append(' ').append(processAlpha);
		
		} else {    	    			
    		// processAlpha decides whether the alpha bytes in rgbData are used.
    		canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, fillPaint);
		}
	}
	
	public void drawImageTransformed(BitmapImage img, int srcX, int srcY,
			int srcW, int srcH, int transform, int dstX, int dstY, int anchor) {
		
		// A zero or negative source size draws nothing.
		if ( srcW <= 0 || srcH <= 0) {
			return;
		}		
			
		// The canvas is saved only when transforming; the matching restore is at the end.
		if (transform != 0) // save CTM if we are going to make any transforms
			canvas.save();
			
		// adjust anchor location
		if (transform <=3 ) 
		{
			// Transforms 0 to 3 keep the drawn box at srcW by srcH, so anchoring uses those sizes.
			if ((anchor & 1) != 0) {
				dstX -= srcW / 2;
			} else if ((anchor & 8) != 0) {
				dstX -= srcW;
			}
			if ((anchor & 2) != 0) {
				dstY -= srcH / 2;
			} else if ((anchor & 0x20) != 0) {
				dstY -= srcH;
			}
		}
		else
		{
			// Transforms 4 to 7 swap the box's width and height, so srcH is used across and srcW
			// down.
			if ((anchor & 1) != 0) {
				dstX -= srcH / 2;
			} else if ((anchor & 8) != 0) {
				dstX -= srcH;
			}
			if ((anchor & 2) != 0) {
				dstY -= srcW / 2;
			} else if ((anchor & 0x20) != 0) {
				dstY -= srcW;
			}
		}
		
		// Each case rotates or mirrors the canvas about a corner of the destination box and moves
		// dstX, dstY to the point where the image's top-left now lands. For example, case 5
		// rotates 90 degrees about (dstX+srcH, dstY), so drawing from there fills dstX to
		// dstX+srcH across and dstY to dstY+srcW down.
		switch (transform) {
		case 0: 

			break;
		case 5:
			canvas.rotate(90.f, dstX + srcH, dstY);
			dstX += srcH;
			break;
		case 3:
			canvas.rotate(180.f, dstX + srcW, dstY + srcH);
			dstX += srcW;
			dstY += srcH;
			break;
		case 6:
			canvas.rotate(-90.f, dstX, dstY + srcW);
			dstY += srcW;
			break;
		case 2:
			canvas.scale(-1, 1, dstX + srcW, dstY);
			dstX += srcW;
			break;
		case 7:
			canvas.rotate(90.f, dstX + srcH, dstY + srcW);
			canvas.scale(-1, 1, dstX + srcH, dstY + srcW);
			dstX += srcH;
			dstY += srcW;
			break;
		case 1:
			canvas.scale(1, -1, dstX, dstY + srcH);
			dstY += srcH;
			break;
		case 4:
			canvas.rotate(-90.f, dstX, dstY);
			canvas.scale(-1, 1, dstX, dstY);
			break;
		}
		// A full-image source draws the whole bitmap; otherwise a clip in transformed space cuts
		// out the region, and the bitmap is shifted back by srcX, srcY so that region sits at
		// dstX, dstY.
		if (srcW == img.width && srcH == img.height)
			canvas.drawBitmap(img.bitmap, dstX, dstY, null);
		else 
		{
			// Saves before the temporary clip; the restore below removes it.
			canvas.save(2);
			canvas.clipRect(dstX, dstY, dstX + srcW, dstY + srcH,
					Region.Op.INTERSECT);
			canvas.drawBitmap(img.bitmap, dstX - srcX, dstY - srcY, null);
			canvas.restore();
		}
		if (transform != 0) // restore CTM if we have applied any transforms
			canvas.restore();
	}

	public void drawText(String str, int x, int y, int anchor) {
		drawTextAligned(str, 0, str.length(), x, y, anchor);
	}

	public int identity(int i){return i;}

	public int getColor() {
		return color;
	}

	public void strokeArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		RectF rectf = new RectF(x, y, x+width, y+height);
		// The start angle is mirrored to 360 - startAngle and the sweep is negated, which turns
		// counterclockwise angles into Android's clockwise ones; for example, start 0 with arc 90
		// becomes start 360 with sweep -90, the upper-right quarter.
		canvas.drawArc(rectf, 360 - startAngle, -arcAngle, false, strokePaint);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,	int arcAngle) {
		RectF rectf = new RectF(x, y, x+width, y+height);
		// As in strokeArc, the start angle is mirrored to match Android's clockwise angles.
		canvas.drawArc(rectf, 360 - startAngle, -arcAngle, true, fillPaint);
	}

	/**
	 * Reuses pathBuffer, reset on each call; the open path is closed implicitly when filled.
	 */
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = pathBuffer;
		path.reset();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		canvas.drawPath(path, fillPaint);
	}

    
    public int getTranslateX() {
		return translateX;
	}

    
    public int getTranslateY() {
		return translateY;
	}

    

    public int getClipHeight() {
		return clipHeight;
	}

    public int getClipWidth() {
		return clipWidth;
	}

    public int getClipLeft() {
		return clipLeft;
	}

    public int getClipTop() {
		return clipTop;
	}
    public void strokeRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		RectF rectf = rectBuffer;
		// Corner sizes are halved because drawRoundRect takes radii, while these arguments are
		// full arc width and height.
		rectf.set(x+0.5f, y+0.5f, x+width+0.5f, y+height+0.5f);
		canvas.drawRoundRect(rectf, arcWidth*0.5f, arcHeight*0.5f, strokePaint);
	}

    public void fillRoundRect(int x, int y, int w, int h, int rw, int rh) {
		RectF rectf = rectBuffer;
		// Uses the same half-pixel offset and halved radii as strokeRoundRect, unlike fillRect,
		// which uses whole coordinates.
		rectf.set(x+0.5f, y+0.5f, x+w+0.5f, y+h+0.5f);
        canvas.drawRoundRect(rectf, rw*0.5f, rh*0.5f, fillPaint);
    }

    
    public void translate(int x, int y) {
		// A zero move is skipped; otherwise the canvas and the stored totals move together, so
		// getTranslateX and getTranslateY track the net shift.
		if ((x|y) != 0) {
			translateX += x;
			translateY += y;
			canvas.translate(x, y);
		}
	}

    public void drawLine(int x0, int y0, int x1, int y1) {
		// A zero-length line is drawn as a single filled pixel.
		if (x0 == x1 && y0 == y1) {
			this.fillRect(x0, y0, 1, 1);
		} else {
			// Swap original points if necessary (y1 < y0)
			if (y0 > y1) {
				int tmp = y0;
				y0 = y1;
				y1 = tmp;
				tmp = x0;
				x0 = x1;
				x1 = tmp;
			}
			// The ends move by half a pixel to hit pixel centres.
			canvas.drawLine(x0+0.5f, y0+0.5f, x1+0.5f, y1+0.5f, strokePaint);
		}
	} 
 
    public void drawRect(int x0, int y0, int width, int height) {
		// A negative width or height draws nothing; a zero size falls back to a point or a line,
		// so degenerate rectangles still show.
		if ((width | height) >= 0) {
			if ((width | height) == 0) {
				this.fillRect(x0, y0, 1, 1);
			} else if (width == 0) {
				this.drawLine(x0, y0, x0, y0 + height);
			} else if (height == 0) {
				this.drawLine(x0, y0, x0 + width, y0);
			} else {
				canvas.drawRect(x0 + 0.5f, y0 + 0.5f, x0 + width + 0.5f, y0 + height + 0.5f, strokePaint);
			}
		}
		
	}

    public void fillRect(int x0, int y0, int width, int height) {
        // Covers x0 to x0+width exactly, with no half-pixel offset.
        canvas.drawRect(x0, y0, x0+width, y0+height, fillPaint);
    }
    

	/**
	 * Clamps the rectangle to the canvas and stores it; for example, on a 480-wide canvas, nX=-10
	 * with nWidth=50 gives left 0 and width 40, while nX=460 with nWidth=50 gives width 20.
	 */
	public void setClipRect(int nX, int nY, int nWidth, int nHeight) {
		try {
		if (nX < 0) {
			nWidth += nX;
			nX = 0;
		}

		if (nY < 0) {
			nHeight += nY;
			nY = 0;
		}

			clipLeft = nX;
			clipTop = nY;

			if (nX + nWidth >= canvasWidth)
				clipWidth = (canvasWidth - nX);
			else
				clipWidth = nWidth;

			if (nY + nHeight < canvasHeight)
				clipHeight = nHeight;
			else
				clipHeight = (canvasHeight - nY);
		
		try{
			// Restores to the count saved by the previous setClipRect, so successive clips do not
			// stack; an exception here is ignored.
			if(savedClipLevel>0)canvas.restoreToCount(savedClipLevel);
			}
			catch(Exception e){}
			
			savedClipLevel = canvas.save();
			// REPLACE sets the clip to this rectangle without intersecting it with the old clip.
			canvas.clipRect(clipLeft, clipTop, clipLeft + clipWidth, clipTop
					+ clipHeight, Region.Op.REPLACE);
		} catch (Exception e) {
		String s = e.getMessage();
		}
		 
	}
}
