/*
 * Draws onto an Android Canvas with integer coordinates: anchored images and text, image regions
 * with one of eight flips or rotations, lines, rectangles, arcs, round rectangles and triangles,
 * and it keeps track of the clip and translation. Three Paint objects serve every call:
 * strokePaint for outlines, fillPaint for fills and bitmaps, and textPaint for text. setColor and
 * setRgb recolour all three together. setCanvas must run before any drawing call, because those
 * calls draw on canvas. The clip and translation are kept in fields so the getters can report
 * them, while the screen-offset counter and the saved clip count are static and shared by every
 * instance.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Graphics
{

    /**
     * Builds only the paints; canvas stays null until setCanvas is called.
     */
    public Graphics()
    {
        initPaints();
    }

    public Graphics(Canvas c)
    {
        setCanvas(c);
        initPaints();
    }
    /**
     * Returns the shared textPaint with anti-aliasing on, STROKE for style 1 and FILL for any
     * other value; the change stays on textPaint for later calls.
     */
    private Paint selectPaint(int style)
    {
        Paint p;
        p = textPaint;
        p.setAntiAlias(true);
        p.setStyle(style != 1 ? android.graphics.Paint.Style.FILL : android.graphics.Paint.Style.STROKE);
        return p;
    }

    /**
     * All three paints start at 1-pixel width; strokePaint is anti-aliased and outlines, fillPaint
     * is not anti-aliased and fills, and textPaint gets its style per call from selectPaint.
     */
    private void initPaints()
    {
        textPaint = new Paint();
        textPaint.setDither(false);
        textPaint.setStrokeWidth(1.0F);
        textPaint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
        font = Font.getDefault();
        charBuffer = new char[1];
        rectBounds = new RectF();
        pathBuffer = new Path();
        strokePaint = new Paint();
        strokePaint.setDither(false);
        strokePaint.setStrokeWidth(1.0F);
        strokePaint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setDither(false);
        fillPaint.setStrokeWidth(0.0F);
        strokePaint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(android.graphics.Paint.Style.FILL);
    }

    /**
     * Any component outside 0..255, negative ones included, sets a bit above bit 7 in the OR and
     * throws: r = 256 gives 256 >> 8 = 1. The alpha byte is then forced to 0xff, so the colour
     * draws opaque.
     */
    public void setRgb(int r,int g,int b)
    {
        if((r | g | b) >> 8 != 0)
            throw new IllegalArgumentException();
        color = r << 16 | g << 8  | b;
        textPaint.setColor(color | 0xff000000);
        strokePaint.setColor(color | 0xff000000);

        fillPaint.setColor(color | 0xff000000);
    }

    public void setCanvas(Canvas c)
    {
        int x = 0;
        int y = 0;
        canvas = c;

        // A new canvas reports its whole area as the clip; clipX and clipY are not reset here.
        clipWidth = canvas.getWidth();
        clipHeight = canvas.getHeight();
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        if(ScreenLayout.isOffsetApplied())
        {
            x = ScreenLayout.offsetX;
            y = ScreenLayout.offsetY;
        }
        // The screen offset is applied only once, to the first canvas
        if(translateApplied == 0)
        {
            canvas.translate(x, y);
            translateApplied++;
        }
    }

    /**
     * Moves x, y from the anchor point to the top-left corner: bit 8 subtracts the width, 0x20 the
     * height, 2 half the height and 1 half the width. A 100 x 40 image at 200, 100 with anchor 1 |
     * 2 gets its corner at 150, 80.
     */
    public void drawImage(Image img, int x, int y, int anchor)
    {
        int imageWidth = img.getWidth();
        int imageHeight = img.getHeight();
        if((anchor & 8) != 0)
            x -= imageWidth;
        if((anchor & 0x20) != 0)
            y -= imageHeight;
        if((anchor & 2) != 0)
            y -= imageHeight >> 1;
        if((anchor & 1) != 0)
            x -= imageWidth >> 1;

        canvas.drawBitmap(img.bitmap, (float) x, (float) y, fillPaint);
    }

    /**
     * A null font falls back to Font.getDefault(), and the font is applied to textPaint, which
     * drawString uses.
     */
    public void setFont(Font f)
    {
        if(f == null)
        {
            f = Font.getDefault();
        }
        font = f;
        f.applyTo(textPaint);
    }

    /**
     * With no vertical bit (0x10, 0x20, 2) the text is top-anchored, and with no horizontal bit
     * (4, 8, 1) it is left-anchored; the horizontal bit picks Paint's alignment, so x stays the
     * anchor point.
     */
    public void drawString(String str, int offset, int len, int x, int y, int anchor)
    {
        if((anchor & 0x10) == 0 && (anchor & 0x20) == 0 && (anchor & 2) == 0)
            anchor |= 0x10;
        if((anchor & 4) == 0 && (anchor & 1) == 0 && (anchor & 8) == 0)
            anchor |= 4;
        if((anchor & 4) != 0)
            textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
        else
        if((anchor & 8) != 0)
            textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        else
        if((anchor & 1) != 0)
            textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        // Canvas draws text at its baseline and ascent() is negative, so top anchoring moves y
        // down by the ascent and centring moves it by half the ascent; 0x20 leaves y as the
        // baseline. With an ascent of -12, a top-anchored y = 40 becomes 52.
        if((anchor & 0x10) != 0)
            y = (int)((float)y - textPaint.ascent());
        else
        if((anchor & 2) != 0)
            y = (int)((float)y - textPaint.ascent() / 2.0F);
        // Style 0 selects FILL, so text is drawn solid.
        canvas.drawText(str, offset, offset + len, x, y, selectPaint(0));
    }

    /**
     * When the absolute scanlength is below width, nothing is drawn; otherwise width x height
     * pixels are drawn, scanlength ints apart per row, keeping their alpha when processAlpha is
     * set.
     */
    public void drawRGB(int data[], int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
    {
        if(Math.abs(scanlength) < width){
            new StringBuilder().append("DRAWRGB ERROR: ").append(offset).append(" ").append(scanlength).append(" ").append(x).append(" ").append(y).append(" ").append(width).append(" ").append(height).append(" ").append(processAlpha).toString();
        } else
        {
            canvas.drawBitmap(data, offset, scanlength, x, y, width, height, processAlpha, fillPaint);
        }
    }

    /**
     * Draws the width x height part of src at x_src, y_src, and transform 0..7 picks a flip or
     * rotation; the canvas save for a non-zero transform is matched by the restore at the end.
     */
    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
    {
        if(width <= 0 || height <= 0)
            return;
        if(transform != 0)
            canvas.save();
        // Transforms 4..7 turn the region by 90 degrees, so it lands height wide and width tall
        // and the anchor offsets swap: a 30 x 10 region with transform 5 and anchor 1 moves x_dest
        // left by 5.
        if(transform <= 3)
        {
            if((anchor & 1) != 0)
                x_dest -= width >> 1;
            else
            if((anchor & 8) != 0)
                x_dest -= width;
            if((anchor & 2) != 0)
                y_dest -= height >> 1;
            else
            if((anchor & 0x20) != 0)
                y_dest -= height;
        } else
        {
            if((anchor & 1) != 0)
                x_dest -= height >> 1;
            else
            if((anchor & 8) != 0)
                x_dest -= height;
            if((anchor & 2) != 0)
                y_dest -= width >> 1;
            else
            if((anchor & 0x20) != 0)
                y_dest -= width;
        }
        // Each case turns or mirrors the canvas about a corner of the target box and moves x_dest,
        // y_dest so that the bitmap, drawn from there, lands inside that box.
        switch(transform)
        {
        case 0:
        default:
            break;

        case 1:
            canvas.scale(1.0F, -1F, x_dest, y_dest + height);
            y_dest += height;
            break;

        case 2:
            canvas.scale(-1F, 1.0F, x_dest + width, y_dest);
            x_dest += width;
            break;

        case 3:
            canvas.rotate(180F, x_dest + width, y_dest + height);
            y_dest += height;
            x_dest += width;
            break;

        case 4:
            canvas.rotate(-90F, x_dest, y_dest);
            canvas.scale(-1F, 1.0F, x_dest, y_dest);
            break;

        case 5:
            canvas.rotate(90F, x_dest + height, y_dest);
            x_dest += height;
            break;

        case 6:
            canvas.rotate(-90F, x_dest, y_dest + width);
            y_dest += width;
            break;

        case 7:
            canvas.rotate(90F, x_dest + height, y_dest + width);
            canvas.scale(-1F, 1.0F, x_dest + height, y_dest + width);
            y_dest += width;
            x_dest += height;
            break;
        }
        // A region smaller than the image is cut out by clipping to the region at the destination
        // and drawing the whole bitmap shifted back by x_src, y_src.
        if(width != src.imageWidth || height != src.imageHeight)
        {
            canvas.save(2);
             canvas.clipRect(x_dest, y_dest, x_dest + width, y_dest + height, android.graphics.Region.Op.INTERSECT);
             canvas.drawBitmap(src.bitmap, x_dest - x_src, y_dest - y_src, null);
            canvas.restore();
        }
        else
        {
            canvas.drawBitmap(src.bitmap, x_dest, y_dest, null);
        }
        if(transform != 0)
            canvas.restore();
    }

    public void drawStringWithAnchor(java.lang.String string, int x, int y, int anchor)
    {
        java.lang.String newstring = string;
        drawString(newstring, 0, newstring.length(), x, y, anchor);
    }

    public int identity(int a)
    {
        return a;
    }

    public int getColor()
    {
        return color;
    }
    /**
     * Angles are taken counter-clockwise, but Canvas measures them clockwise, so both angles are
     * negated. Start 0 with arc 90 becomes 360 sweeping -90, which is the upper-right quarter.
     */
    public void strokeArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        RectF r = new RectF(x,y,x+width,y+height);
        canvas.drawArc(r, 360-startAngle, -arcAngle, false, strokePaint);
    }

    /**
     * Uses the same angle conversion as strokeArc, filled as a pie slice through the centre.
     */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        RectF r = new RectF(x,y,x+width,y+height);
        canvas.drawArc(r, 360-startAngle,-arcAngle,true,fillPaint);
    }

    /**
     * pathBuffer is reset so earlier shapes do not remain, and filling closes the path back to the
     * first point.
     */
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        Path p = pathBuffer;
        p.reset();
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        p.lineTo(x3, y3);
        canvas.drawPath(p, fillPaint);
    }

    /**
     * The box is shifted by half a pixel so the 1-pixel stroke sits on pixel centres, and the arc
     * sizes are diameters, halved into radii; rectBounds is reused by each call.
     */
    public void strokeRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        RectF rect = rectBounds;
        rect.set((float)x + 0.5F, (float)y + 0.5F, (float)(x + width) + 0.5F, (float)(y + height) + 0.5F);
        canvas.drawRoundRect(rect, (float)arcWidth * 0.5F, (float)arcHeight * 0.5F, strokePaint);

    }

    /**
     * Holds only the sum of translate calls; the setCanvas offset is not counted.
     */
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
     * Uses the same half-pixel box and halved arcs as strokeRoundRect, drawn with fillPaint.
     */
    public void fillRoundRect( int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        RectF rect = rectBounds;
        rect.set((float)x + 0.5F, (float)y + 0.5F, (float)(x + width) + 0.5F, (float)(y + height) + 0.5F);
        canvas.drawRoundRect(rect, (float)arcWidth * 0.5F, (float)arcHeight * 0.5F, fillPaint);
    }

    /**
     * A zero-length line becomes one filled pixel; otherwise the end with the smaller y goes
     * first, and each coordinate gets 0.5 to sit on pixel centres.
     */
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        if(x1==x2&&y1==y2) {
            fillRect(x1, y1, 1, 1);
        } else {
        int top_x;
        int top_y;
        int bot_x;
        int bot_y;
        if(y1 > y2){
            top_x = x1;  top_y = y1;   bot_x = x2;   bot_y = y2;
        }else{
            bot_x = x1; bot_y = y1;    top_x = x2;     top_y = y2;
            }
        canvas.drawLine((float) bot_x + 0.5F, (float) bot_y + 0.5F, (float) top_x + 0.5F, (float) top_y + 0.5F, strokePaint);
       }
        }

    public void translate(int x, int y)
    {
        if((x | y) != 0)
        {
            translateX += x;
            translateY += y;
            canvas.translate(x, y);
        }
    }

    /**
     * (width | height) >= 0 holds only when neither size is negative, so a negative size draws
     * nothing. A 0 x 0 box is one pixel, one zero size gives a line, and other boxes are outlined
     * through width + 1 by height + 1 pixel centres.
     */
    public void drawRect(int x, int y, int width, int height){

        if((width | height) >= 0)
        {
            if((width | height) == 0)
                fillRect(x, y, 1, 1);
            else
            if(width == 0)
                drawLine(x, y, x, y + height);
            else
            if(height == 0)
                drawLine(x, y, x + width, y);
            else{
                canvas.drawRect(x + .5F, y + 0.5F, (x + width) + .5F, (y + height) + 0.5F, strokePaint);
            }
        }
    }

    public void fillRect( int x, int y, int width, int height)
    {
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
    }

    /**
     * Replaces the clip instead of intersecting it. A negative x or y moves to 0 and the size
     * shrinks with it, and the box is cut at the canvas edges: x = -10 with width 50 gives x 0 and
     * width 40. Restoring to the last saved count before saving again keeps clips from stacking;
     * exceptions are swallowed.
     */
    public void setClip(int x,int y, int width,int height)
    {
        try{
             if(x < 0)
             {
                 width += x;
                 x = 0;
             }
             int y1;
             if(y < 0)
             {
                 height += y;
                 y1 = 0;
             } else
             {
                 y1 = y;
             }
             clipX = x;
             clipY = y1;
             clipWidth = x + width >= canvasWidth ? canvasWidth - x : width;
             clipHeight = y1 + height >= canvasHeight ? canvasHeight - y1 : height;
        try{
            if(savedClipCount > 0)
                canvas.restoreToCount(savedClipCount);
        }catch(Exception e){}
             savedClipCount = canvas.save();
             canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight, android.graphics.Region.Op.REPLACE);
        }catch(Exception e){
            String s = e.getMessage();
        }
    }

    /**
     * A negative width or height gives an empty box; the clip fields are then read back from the
     * canvas after the intersection.
     */
    public void intersectClip(int x, int y, int width, int height)
    {
         if((width | height) < 0)
         {
             height =0;
             width =0;
         }
         canvas.clipRect(x,y,width+x,height+y);
         clipX = canvas.getClipBounds().left;
         clipY = canvas.getClipBounds().top;
         clipWidth = canvas.getClipBounds().right - clipX;
         clipHeight = canvas.getClipBounds().bottom -clipY;
    }

    /**
     * The top byte is dropped: 0x80ff0000 is stored as 0xff0000 and all three paints draw it
     * opaque.
     */
    public void setColor(int clr_rgb)
    {
        color = 0xffffff & clr_rgb;
        textPaint.setColor(color | 0xff000000);
        strokePaint.setColor(color | 0xff000000);
        fillPaint.setColor(color | 0xff000000);
    }
            /**
             * Public, so Image saves and restores this canvas directly.
             */
            public Canvas canvas;
    private Font font;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int color;
    private int translateX = 0;
    private int translateY = 0;
    private int canvasWidth;
    private int canvasHeight;
    public static boolean drawingEnabled = true;
    public static int translateApplied = 0;
    private char charBuffer[];
    private Paint textPaint;
    private Paint fillPaint;
    private RectF rectBounds;
    private Paint strokePaint;
    private Path pathBuffer;
    /**
     * Save count of the last setClip, shared by every instance; it is -1 before the first call.
     */
    private static int savedClipCount = -1;
}
