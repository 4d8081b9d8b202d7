package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Wraps an Android {@link Bitmap} as a drawable image.
 */
public class Image {
	public final int width, height;
	public Bitmap bitmap;
	private Graphics canvasCache;
	private int savedState;

	public Image(Bitmap bm) {
		this.bitmap = bm;
		this.width = bm.getWidth();
		this.height = bm.getHeight();
	}

	/**
	 * Creates a new image from a region of the specified image.
	 * The transform parameter is ignored.
	 *
	 * @param img the source image to be used
	 * @param x the x location of the region to be used as the source
	 * @param y the y location of the region to be used as the source
	 * @param w the width of the region to be used as the source
	 * @param h the height of the region to be used as the source
	 * @param transf the transform (unused)
	 * @return an image containing a copy of the specified region
	 */
	public static Image createSubImage(Image img, int x, int y, int w, int h,
			int transf) {
		// The transf argument is never applied.
		Bitmap out = Bitmap.createBitmap(img.bitmap, x, y, w, h, null, false);
		return new Image(out);
	}

	/**
	 * Creates a new, mutable RGB_565 image with the specified width and height.
	 */
	public static Image createImage(int w, int h) {
		// RGB_565 has no alpha channel, so the image is opaque.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		return new Image(out);
	}
	/**
	 * Creates a new image from the specified pixel array.
	 * With alpha the image uses ARGB_4444, otherwise RGB_565.
	 */
	public static Image createFromPixels(int[] rgb, int width, int height,
			boolean processAlpha) {
		// ARGB_4444 keeps only 4 bits per channel, so alpha and colors lose precision.
		Bitmap.Config conf = !processAlpha ? Bitmap.Config.RGB_565
				: Bitmap.Config.ARGB_4444;
		Bitmap out;
		out = Bitmap.createBitmap(rgb, width, height, conf);
		return new Image(out);
	}

	/**
	 * Creates a new image decoded from the specified range of a byte array.
	 *
	 * @param imageData the array of image data
	 * @param imageOffset the offset into the image data
	 * @param imageLength the length of the image data
	 */
	public static Image createFromBytes(byte[] imageData, int imageOffset,
			int imageLength) {
		// decodeByteArray returns null on undecodable data, and the constructor then throws a
		// NullPointerException.
		Bitmap out = BitmapFactory.decodeByteArray(imageData, imageOffset,
				imageLength);
		return new Image(out);
	}

	/**
	 * Copies ARGB pixel data from the specified region of this image
	 * into the supplied array.
	 *
	 * @param rgbData the array that receives the pixel information
	 * @param offset the index of the first element to receive pixel information
	 * @param scanlength the number of array elements between consecutive rows
	 * @param x the x-coordinate of the upper-left corner of the region to retrieve
	 * @param y the y-coordinate of the upper-left corner of the region to retrieve
	 * @param width the width of the region to retrieve
	 * @param height the height of the region to retrieve
	 */
	public void getPixels(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	/**
	 * Gets the height of this image.
	 *
	 * @return the height of the image in pixels
	 *
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Gets the width of this image.
	 *
	 * @return the width of the image, in pixels
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns a graphics context that draws into this image. The canvas state
	 * is restored to its initial state on every call.
	 *
	 * @throws IllegalStateException if the image is not mutable
	 */
	public Graphics getCanvas() {
		if (!bitmap.isMutable()) {
			throw new IllegalStateException();
		}
		// One Graphics is cached per image, and every call returns the same object.
		if (canvasCache == null) {
			canvasCache = new Graphics(new Canvas(bitmap));
			savedState = canvasCache.canvas.save();
		} else {
			// Restoring to the first save undoes transforms and clips from earlier callers before
			// a fresh save.
			if (savedState > 0)
				canvasCache.canvas.restoreToCount(savedState);

			savedState = canvasCache.canvas.save();
		}
		return canvasCache;
	}
}
