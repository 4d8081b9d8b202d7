/*
 * Wraps an Android Bitmap as an off-screen image, made blank in RGB_565, copied from an int pixel
 * array, or decoded from encoded bytes. getGraphics hands out one ClipTarget per buffer. Each
 * later call restores its canvas to the save taken on the previous call and then saves again, so
 * clips and transforms left by the last user are undone.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class BackBuffer
{

	/**
	 * Read once in the constructor; assigning a new bitmap afterwards does not update them.
	 */
	public final int width, height;

	public Bitmap bitmap;

	public BackBuffer(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	public static BackBuffer create(final int w, final int h)
	{
		Bitmap bmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		return new BackBuffer(bmap);
	}

	public static BackBuffer fromPixels(final int[] pixels, final int w, final int h, final boolean processAlpha)
	{
		// ARGB_4444 keeps 4 bits of alpha per pixel, while RGB_565 stores none.
		final Bitmap.Config config = processAlpha ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
		Bitmap bmap = Bitmap.createBitmap(pixels, w, h, config);
		return new BackBuffer(bmap);
	}

	public static BackBuffer fromBytes(final byte[] data, final int imageOffset, final int imageLength)
	{
		// decodeByteArray returns null for data it cannot decode, and the constructor then fails
		// on getWidth.
		Bitmap bmap = BitmapFactory.decodeByteArray(data, imageOffset, imageLength);
		return new BackBuffer(bmap);
	}

	public void getRGB(final int[] pixels, final int offset, final int stride, final int x, final int y, final int w, final int h)
	{
		bitmap.getPixels(pixels, offset, stride, x, y, w, h);
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	private ClipTarget clipTarget;

	private int clipSaveCount;

	public ClipTarget getGraphics()
	{

		// createBitmap from an int array returns an immutable bitmap, so buffers from fromPixels
		// throw here.
		if (!bitmap.isMutable())
		{
			throw new IllegalStateException();
		}

		if (clipTarget == null)
		{
			clipTarget = new ClipTarget(new Canvas(bitmap));
			// This save comes after ClipTarget.setCanvas's one-time offset translation, so later
			// restores keep that translation.
			clipSaveCount = clipTarget.canvas.save();
		}
		else
		{
			if (clipSaveCount > 0)
			{
				clipTarget.canvas.restoreToCount(clipSaveCount);
			}
			clipSaveCount = clipTarget.canvas.save();
		}

		return clipTarget;

	}
}
