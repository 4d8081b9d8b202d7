package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application context, the resource prefix of this build and the offsets that centre the
 * logical screen on a larger display.
 */
public class GameContext {
	private static Context mContext = null;

	private static boolean offset = false;
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static String resourcePrefix = "";
	public static int logicalWidth = 400, logicalHeight = 240;
	public static int screenWidth = -1, screenHeight = -1;

	/**
	 * Centers the logical area on a larger screen by storing half the spare pixels as offsets; for
	 * example a 480-wide screen with a 400 logical width gives offsetX 40.
	 */
	public static void setLogicalSize(int width, int height) {
		logicalWidth = width;
		logicalHeight = height;

		final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		final Display d = wm.getDefaultDisplay();
		final int orientation = d.getOrientation();

		int screenWidth;
		int screenHeight;

		if (orientation == 0) // default rotation
		{
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();

			if (screenWidth > width) {
				offsetX = (screenWidth - width) >> 1;
				offset = true;
			}
			if (screenHeight > height) {
				offsetY = (screenHeight - height) >> 1;
				offset = true;
			}
		} else if (orientation == 1) { // rotated by 90 degrees
			// The logical width is compared with the screen height and vice versa; other
			// rotations store a screen size of 0.
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();

			if (screenWidth > height) {
				offsetX = (screenWidth - height) >> 1;
				offset = true;
			}
			if (screenHeight > width) {
				offsetY = (screenHeight - width) >> 1;
				offset = true;
			}
		} else {
			screenWidth = screenHeight = 0;
		}

		GameContext.screenWidth = screenWidth;
		GameContext.screenHeight = screenHeight;
	}

	public static boolean hasOffset() {
		return offset;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context value) {
		mContext = value;
	}

	/**
	 * Maps, for example, "/4" under "/scr400" to the drawable "scr400/res_4"; without one, opens
	 * the asset "scr400/4", or returns null.
	 */
	public static final InputStream getResourceAsStream(String name) {
		String fullPath = resourcePrefix + name;

		if (fullPath.startsWith("/"))
			fullPath = fullPath.substring(1);

		// The resource name is the lower-cased file name with everything from its first dot
		// removed.
		String id = fullPath.substring(fullPath.lastIndexOf('/') + 1).toLowerCase();
		final int idx = id.indexOf('.');
		if (idx != -1)
			id = id.substring(0, idx);
		id = fullPath.substring(0, fullPath.lastIndexOf('/') + 1) + "res_" + id;
		final int resid = mContext.getResources().getIdentifier(id, "drawable", mContext.getPackageName());

		InputStream is;
		if (resid != 0) {
			is = mContext.getResources().openRawResource(resid);
			if (is != null)
				return is;
		}

		// otherwise fall back to the assets
		final AssetManager assets = mContext.getAssets();
		is = null;
		try {
			is = assets.open(fullPath);
		} catch (IOException e) {
		}
		return is;
	}
}
