/*
 * Wraps an Android Bitmap whose size is fixed at creation, and builds images from a sub-rectangle,
 * an empty RGB_565 bitmap, an int pixel array or encoded bytes. Drawing into an image goes through
 * one Graphics kept per image, which getGraphics hands out only for mutable bitmaps.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Image
{

    public Image(Bitmap b)
    {
        bitmap = b;
        imageWidth = b.getWidth();
        imageHeight = b.getHeight();
    }

    public static Image createSubImage(Image src, int x, int y, int w, int h, int transform)
    {
        return new Image(Bitmap.createBitmap(src.bitmap, x, y, w, h, null, false));
    }


    public static Image createEmpty(int width, int height)
    {
        return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565));
    }

    /**
     * x and y become the bitmap's width and height; alpha is kept only with hasAlpha, as
     * ARGB_4444.
     */
    public static Image createFromPixels(int data[], int x, int y, boolean hasAlpha)
    {
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if(hasAlpha)
            config = Bitmap.Config.ARGB_4444;
        return new Image(Bitmap.createBitmap(data, x, y, config));
    }

    /**
     * If BitmapFactory cannot decode the bytes it returns null, and the constructor then fails on
     * it.
     */
    public static Image decodeImage(byte data[], int offset, int length)
    {
        return new Image(BitmapFactory.decodeByteArray(data, offset, length));
    }


    public void getPixels(int data[], int pos, int stride, int x, int y, int width, int heigth)
    {
        bitmap.getPixels(data,pos,stride,x,y,width,heigth);
    }

    public int getHeight()
    {
        return imageHeight;
    }

    public int getWidth()
    {
        return imageWidth;
    }

    /**
     * Each call restores the canvas to the state saved on the previous call and saves it again, so
     * clips and canvas transforms left by the earlier user are undone.
     */
    public Graphics getGraphics()
    {
        if(!bitmap.isMutable()) {
            throw new IllegalStateException();
        }
        if(graphics == null)
        {
            graphics = new Graphics(new Canvas(bitmap));
            savedState = graphics.canvas.save();
        }
        else{
            if (savedState>0)graphics.canvas.restoreToCount(savedState);
            savedState = graphics.canvas.save();
        }

        return graphics;
    }

    public final int imageWidth;
    public final int imageHeight;
    public Bitmap bitmap;

    private Graphics graphics;
    private int savedState;

}
