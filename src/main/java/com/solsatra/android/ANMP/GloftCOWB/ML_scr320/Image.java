/*
 * Wraps an Android Bitmap whose size is fixed when the object is built, made blank, from ARGB
 * pixels or from encoded image bytes, and lends out one Graphics per image over a Canvas on that
 * bitmap, rolling the canvas back to a saved state on each getGraphics call.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Image
{

	public final int width;
	public final int height;

	public Bitmap bitmap;

	private Graphics graphics;
	private int savedState;

	
	
	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

    public static Image createBlank(int width, int height) {
        return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565));
    }
	
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        Bitmap.Config config;
        // With alpha the pixels keep transparency at four bits per channel; without it they are
        // stored as RGB_565 and alpha is dropped.
        if (processAlpha) {
            config = Bitmap.Config.ARGB_4444;
        } else {
            config = Bitmap.Config.RGB_565;
        }

        return new Image(Bitmap.createBitmap(rgb, width, height, config));
    }

	public static Image createFromBytes(byte[] bytes, int offset, int length) {
		return new Image(BitmapFactory.decodeByteArray(bytes, offset, length));
	}

	public void getRGB(int[] pixels, int offset, int stride,
			int x, int y, int width, int height)
    {
        bitmap.getPixels(pixels, offset, stride, x, y, width, height);
    }

    public Graphics getGraphics() {
        if (!bitmap.isMutable()) {
            throw new IllegalStateException();
        }
        // The Graphics is made once and reused; its first save marks the clean state that later
        // calls restore to, so clips or transforms left by the previous user do not carry over.
        if (graphics == null) {
            graphics = new Graphics(new Canvas(bitmap));
            savedState = graphics.canvas.save();
        } else {
            // reset the canvas state left by the previous user
            if (savedState > 0) {
                graphics.canvas.restoreToCount(savedState);
            }
            savedState = graphics.canvas.save();
        }
        
        return graphics;
    }
    
	public int getHeight() { return height; }
	public int getWidth() { return width; }    
}
