package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class AppContext {
	private static Context mContext = null;

	/**
	 * Centers the design area on a larger screen by storing half the spare pixels as offsets; for
	 * example an 854-wide screen with an 800 design gives offsetX 27.
	 */
	public static void setDesignSize(int width, int height) {
		designWidth = width;
		designHeight = height;

		final WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);

		final Display d = wm.getDefaultDisplay();
		orientation = d.getOrientation();

		int screenWidth;
		int screenHeight;

		if (orientation == 0 || orientation == 2) // default rotation, or turned by 180 degrees
		{
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();

			if (screenWidth > width) {
				offsetX = (screenWidth - width) >> 1;
				scaled = true;
			}

			if (screenHeight > height) {
				offsetY = (screenHeight - height) >> 1;
				scaled = true;
			}
		} else
		{
			// At 90 and 270 degrees the design width is compared with the screen height and vice
			// versa; any other value stores a screen size of 0.
			if (orientation == 1 || orientation == 3) { // rotated by 90 or 270 degrees
				screenWidth = d.getWidth();
				screenHeight = d.getHeight();

				if (screenWidth > height) {
					offsetX = (screenWidth - height) >> 1;
					scaled = true;
				}
				if (screenHeight > width) {
					offsetY = (screenHeight - width) >> 1;
					scaled = true;
				}

			} else {
				screenWidth = screenHeight = 0;
			}
		}

		AppContext.screenWidth = screenWidth;
		AppContext.screenHeight = screenHeight;
	}

	public static boolean isScaled() {
		return scaled;
	} // end isScaled

	private static int orientation = -1;
	private static boolean scaled = false;
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static String resourceDir = "";
	public static int designWidth = 800, designHeight = 480;
	public static int screenWidth = -1, screenHeight = -1;

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Maps, for example, "/img/Title.png" under "/scr320" to the drawable "scr320/img/res_title";
	 * without one, opens the asset "scr320/img/Title.png", or returns null.
	 */
	public static final InputStream getResourceAsStream(String path) {
		String fullPath = resourceDir + path;

		if (fullPath.startsWith("/"))
			fullPath = fullPath.substring(1);

		// The resource name is the lower-cased file name with everything from its first dot
		// removed.
		String id = fullPath.substring(fullPath.lastIndexOf('/') + 1);
		id = id.toLowerCase();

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

	public static void setContext(Context value) {
		mContext = value;
	}

	/**
	 * The loop tells the host it has paused (MathUtil.startOnce). The activity's own onPause has
	 * already paused it, so there is nothing more to report.
	 */
	public static void onPause() {
	}
}
