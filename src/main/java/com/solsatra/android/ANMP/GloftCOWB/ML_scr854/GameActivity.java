/*
 * Base Activity that runs the game, with subclasses supplying startGame and pauseGame. The static
 * initialized flag guards pausing: pauseScene pauses at most once until onStart, onRestart or
 * onResume clears the flag. onResume skips startGame while the flag is set and the current scene
 * is a GameCanvas in STATE_PAUSED. Key and trackball events go to the scene when it is a
 * GameCanvas, and the options menu is built from the current scene's commands. A full wake lock is
 * taken in onCreate and onStart and released in onStop and onDestroy.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses supply pauseGame and startGame; the lifecycle methods decide when each runs.
 */
public abstract class GameActivity extends Activity {
	protected abstract void startGame() throws StartGameException;

	protected abstract void pauseGame();

	public static boolean initialized = false;
	public static boolean exiting = false;
	public static boolean profiling = false;
	public static boolean telephonyEnabled = false;
	public static TelephonyManager telephonyManager = null;
	public Configuration config;
	protected WakeLock wakeLock;
	public static String platformName = "";
	public static String platformId = "";
	public static String VERSION = "";
	public static String sensorVersion = "1.0";
	public Scene scene = null;
	public static int cacheLimit = 5000;
	public static int cacheSize = 5000;

	/**
	 * Setting exiting makes GameCanvas.onDraw stop drawing. After a one-second wait, the activity
	 * finishes and the process ends.
	 */
	public final void exitGame() {
		exiting = true;
		try {
			Thread.sleep(1000);
		} catch (Exception exception) {

		}
		finish();
		System.exit(0);
	}

	/**
	 * Only brings the home screen forward; the activity and process stay alive.
	 */
	public final void requestExit() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	/**
	 * Because of the initialized guard, onPause followed by onStop pauses the scene and the game
	 * only once.
	 */
	private void pauseScene() {
		if (!initialized) {
			SceneManager sm = SceneManager.attach(this);
			if (sm != null && sm.getScene() != null
					&& sm.getScene() instanceof GameCanvas) {
				GameView.pauseTarget((GameCanvas) sm.getScene());
			}
			pauseGame();
			initialized = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Any exception here is swallowed, for example when scene is still null, and the resize is
		// then skipped.
		try {
			WindowManager wm = (WindowManager) AppContext.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			config.updateFrom(newConfig);
			scene.onResize(width, height);
		} catch (Exception exception) {
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			Thread.sleep(2000);
		} catch (Exception exception) {
		}

		// requestWindowFeature must run before any content view is set, so it stays in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		config = new Configuration();
		config.setToDefaults();
		config.orientation = -1;

		exiting = false;
		if (profiling) {
			Debug.startMethodTracing(getPackageName());
		}
		// The null check turns a null icon drawable into a RuntimeException, which stops the
		// activity from being created.
		int icon_id = getResources().getIdentifier("icon", "drawable",
				getPackageName());
		Drawable icon = getResources().getDrawable(icon_id);
		if (icon == null) {
			throw new RuntimeException();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		MediaSound.cleanTempFiles(this);

		if (telephonyEnabled) {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			Tracker.collectDeviceInfo(this, telephonyManager);
			Tracker.sendTracking();
		}
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// The wake lock keeps the screen on while the activity is started; onStop releases it and
		// onStart takes it again.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SceneManager sm = SceneManager.attach(this);
		Scene screen = sm.getScene();
		if (screen != null) {
			int i = 0;
			// Each command's menu item id is its position in commands. The id is stored in
			// usageCount so that onOptionsItemSelected can match a chosen item back to its
			// command.
			for (TaggedLabel cmd : (ArrayList<TaggedLabel>) screen.commands) {
				cmd.usageCount = menu.add(0, i, 0, cmd.getLabel()).getItemId();
				i++;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroy();
		exiting = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (scene instanceof GameCanvas) {
			((GameCanvas) scene).keyPressed(keyCode);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (scene instanceof GameCanvas) {
			((GameCanvas) scene).keyReleased(keyCode);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SceneManager sm = SceneManager.attach(this);
		Scene screen = sm.getScene();
		// A selection is passed on only when the scene has a listener. The first command whose
		// usageCount equals the item id is delivered.
		if (screen != null && screen.listener != null) {
			for (TaggedLabel cmd : (ArrayList<TaggedLabel>) screen.commands) {
				if (cmd.usageCount == item.getItemId()) {
					screen.listener.attachRenderer(cmd, screen);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseScene();
		if (profiling) {
			Debug.stopMethodTracing();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initialized = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Example: if a loss of focus paused the canvas (m_FocusStatus is STATE_PAUSED and
			// initialized is true), resuming leaves the restart to onWindowFocusChanged. Otherwise
			// startGame runs again.
			if (initialized && scene instanceof GameCanvas && ((GameCanvas) scene).m_FocusStatus == GameCanvas.STATE_PAUSED) {
				initialized = false;
			} else {
				startGame();
			}
		} catch (StartGameException ge) {
			ge.printStackTrace();
		}
		// The flag is cleared on every path, so the next onPause or onStop pauses again.
		initialized = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		initialized = false;
		AppContext.setContext(this);
		// cacheLimit and cacheSize are passed as the design width and height. At their values of
		// 5000, no display exceeds the design area, so no offset is recorded.
		AppContext.setDesignSize(cacheLimit, cacheSize);
		System.setProperty("microedition.sensor.version", "1.0");
		System.setProperty("microedition.locale", Locale.getDefault().getLanguage().toUpperCase());
		System.setProperty("supports.mixing", "none");
		try {
			startGame();
		} catch (StartGameException ge) {
			ge.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		pauseScene();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		if (scene instanceof GameCanvas) {
			return ((GameCanvas) scene).isTouchHandled(event.getX(), event.getY());
		}
		return false;
	}

	public final String getAppProperty(String token) {
		// A null or blank token gives null, and "Android-Model" in any case gives the device
		// model. Otherwise hyphens become underscores to form a string resource name, for example
		// "App-Name" becomes "App_Name".
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		if (token.compareToIgnoreCase("Android-Model") == 0) {
			return Build.MODEL;
		}
		token = token.replace("-", "_");

		// With no stored Context, the id stays 0 and the result is null.
		int id = (AppContext.getContext() != null) ? getResources()
				.getIdentifier(token, "string",
						(AppContext.getContext()).getPackageName()) : 0;
		if (id == 0) {
			return null;
		}
		return getResources().getString(id);
	}

	public final boolean openUrl(String url) throws DataException {

		Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		boolean success = false;
		try {

			startActivity(openURL);
			success = false;
			return success;
		} catch (Exception e) {
			throw new DataException();
		}

	}
}
