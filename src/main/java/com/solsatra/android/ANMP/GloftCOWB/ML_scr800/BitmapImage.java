/*
 * Wraps an Android Bitmap whose width and height are fixed when it is built. Factories crop an
 * image, create a blank or pixel-built one, or decode bytes. getGraphics returns the same Graphics
 * on every call. Each time, it restores the canvas to the count saved by the previous call and
 * then saves again, so clips and transforms left from earlier drawing are dropped.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class BitmapImage
{
	private int canvasSaveCount;
	public Bitmap bitmap;
    public final int width;
    public final int height;
	private Graphics graphics;

    public BitmapImage(Bitmap b)
    {
    	bitmap = b;
    	width = b.getWidth();
    	height = b.getHeight();
    }
    
    public static BitmapImage cropBitmap(BitmapImage source, int x, int y, int w, int h, int time)
    {
      // The new bitmap is cut from the region x, y, w, h of the source, with no matrix and no
      // filtering.
      return new BitmapImage(Bitmap.createBitmap(source.bitmap, x, y, w, h, null, false));
    }

    public static BitmapImage createEmpty(int width, int height)
    {
        return new BitmapImage(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565));
    }
 
    public static BitmapImage createFromPixels(int[] pix, int width, int height, boolean withTransp)
    {
    	Bitmap.Config bitmapConf = Bitmap.Config.RGB_565;
    	if (withTransp) {    		
    		// ARGB_4444 keeps an alpha channel; RGB_565 has none, so transparency is dropped when
    		// withTransp is false.
    		bitmapConf = Bitmap.Config.ARGB_4444;
    	}
        return new BitmapImage(Bitmap.createBitmap(pix, width, height, bitmapConf));
    }
    
    public static BitmapImage decodeBytes(byte[] b, int off, int len)
    {
        return new BitmapImage(BitmapFactory.decodeByteArray(b, off, len));
    }

	public void getPixels(int[] pix, int offset, int scanLen, int x, int y, int w, int h)
	{
		bitmap.getPixels(pix, offset, scanLen, x, y, w, h);
	}


    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
    	return width;
    }
    
    public Graphics getGraphics()
    {
    	// Only a mutable bitmap can back a Canvas; images from decodeBytes are immutable and throw
    	// here.
    	if (!bitmap.isMutable())
    		throw new IllegalStateException();
    	
    	if (graphics == null) {
    		graphics = new Graphics(new Canvas(bitmap));
        	canvasSaveCount = graphics.canvas.save();
    	} else {
    		if (canvasSaveCount > 0)
    			graphics.canvas.restoreToCount(canvasSaveCount);

        	canvasSaveCount = graphics.canvas.save();
    	}
    	
    	return graphics;
    }
}
