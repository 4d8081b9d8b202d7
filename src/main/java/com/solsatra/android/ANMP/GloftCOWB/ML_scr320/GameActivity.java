/*
 * Abstract base activity that hosts a game, with subclasses supplying startGame and loadContent.
 * onStart stores the activity in AppContext, sets the design size and system properties, then
 * starts the game. onPause and onStop call setupScene, which releases a GameCanvas scene and loads
 * content at most once per cycle of the shared sceneLoaded flag. onResume uses that flag to decide
 * whether to start the game again. Key, trackball and menu events are passed to currentScreen or
 * to the ScreenManager scene's commands and listener.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.Locale;

public abstract class GameActivity extends Activity
{
	/**
	 * Set true only by setupScene; cleared by onStart, onRestart and onResume.
	 */
	public static boolean sceneLoaded = false;
	public static boolean exiting = false;
	public static boolean profiling = false;
	public static boolean phoneListening = false;
	public static TelephonyManager telephonyManager = null;


	public static int connectTimeout = 5000;
	public static int readTimeout = 5000;
	public static String userAgent = "";
	public static String buildId = "";
	public static String VERSION = "";
	public static String sensorVersion = "1.0";


	public Configuration configuration;
	protected PowerManager.WakeLock wakeLock;
	public Screen currentScreen = null;

	/**
	 * Runs its body only while sceneLoaded is false, so onPause followed by onStop loads content
	 * once. The GameView is released for a GameCanvas scene before loadContent runs.
	 */
	private void setupScene() {
		if (!GameActivity.sceneLoaded) {
			ScreenManager sm = ScreenManager.getInstance(this);

			if (sm != null) {
				Screen scene = sm.getScene();

				if (scene != null && scene instanceof GameCanvas) {
					GameView.release(((GameCanvas) scene));
				}
			}

			loadContent();
			GameActivity.sceneLoaded = true;
			
		}
	}

	protected abstract void startGame() throws ErrorException;
	protected abstract void loadContent();

	/**
	 * Sets exiting, waits one second, finishes and then ends the process with System.exit, so it
	 * does not return normally.
	 */
	public final void exitApp() {
		exiting = true;

		try {
			Thread.sleep(1000L);
		} catch (Exception e) {
		}
		finish();
		System.exit(0);
	}

	public final void goHome() {
		Intent localIntent = new Intent("android.intent.action.MAIN")
				.addCategory("android.intent.category.HOME");
		startActivity(localIntent);
	}

	/**
	 * Returns null for null or blank names, and Build.MODEL for "Android-Model" in any case.
	 * Otherwise hyphens become underscores before the string lookup, so "App-Name" looks up
	 * App_Name. It also returns null when there is no AppContext context or no such resource.
	 */
	public final String getResourceString(String resName) {
		int id;
		if ((resName == null) || (resName.trim().length() == 0))
			return null;
		if (resName.compareToIgnoreCase("Android-Model") == 0)
			return Build.MODEL;
		else
			resName = resName.replace("-", "_");

		if (AppContext.getContext() != null) {
			id = getResources().getIdentifier(resName, "string",
					AppContext.getContext().getPackageName());
		} else
			id = 0;

		if (id == 0)
			return null;
		else
			return getResources().getString(id);
	}

	/**
	 * Returns false after a successful start; any failure to start the viewer becomes a
	 * StreamException.
	 */
	public final boolean openUrl(String url) throws StreamException {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			this.startActivity(i);
		} catch (Exception e) {
			throw new StreamException();
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any exception, including a null currentScreen, is ignored, so the screen is simply not
		// resized.
		try {
			WindowManager tmp = ((WindowManager) AppContext.getContext().getSystemService("window"));
			int screenWidth = tmp.getDefaultDisplay().getWidth();
			int screenHeight = tmp.getDefaultDisplay().getHeight();
			configuration.updateFrom(newConfig);

			this.currentScreen.onSizeChanged(screenWidth, screenHeight);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		try {
			Thread.sleep(2000L);
		} catch (Exception e) {
		}
		
		requestWindowFeature(1);
		this.configuration = new Configuration();
		this.configuration.setToDefaults();
		this.configuration.orientation = -1;

		GameActivity.exiting = false;

		if (profiling) {
			Debug.startMethodTracing(getPackageName());
		}
		
		int id = getResources().getIdentifier("icon", "drawable",
							   getPackageName());
		
		// Startup fails with an exception if the icon drawable cannot be obtained.
		Drawable icon = getResources().getDrawable(id);
		if (icon != null)
			;
		else
			throw new RuntimeException();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Music.cleanTempFiles(this);
		// Telephony lookup, network setup and the ping happen only when phoneListening is set
		// before creation.
		if (phoneListening) {
			telephonyManager = (TelephonyManager) getSystemService("phone");
			Network.init(this, telephonyManager);
			Network.ping();
		}
		PowerManager pm = (PowerManager) getSystemService("power");
		// The full wake lock is held while the activity is started; onStop releases it and
		// onRestart takes it again.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ScreenManager sm = ScreenManager.getInstance(this);
		Screen scene = sm.getScene();

		if (scene != null) {
			long i = 0L;
			// Each command gets the menu item id equal to its position (0, 1, 2 ...), stored in
			// its flags so onOptionsItemSelected can find it again.
			for (Iterator localIterator = scene.commands.iterator(); localIterator.hasNext();) {
				Command command = (Command) localIterator.next();
				command.flags = menu.add(0, (int) i, 0, command.getLabel()).getItemId();
				i += 1L;
			}
		}
		return true;
	}

	

	@Override
	protected void onDestroy() {
		// Checked first because onStop may already have released the lock.
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
		GameActivity.exiting = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are forwarded to a GameCanvas but never reported as consumed, so the system's own
		// key handling still runs.
		if (this.currentScreen instanceof GameCanvas) {
			((GameCanvas) this.currentScreen).keyPressed(keyCode);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if (this.currentScreen instanceof GameCanvas)
			((GameCanvas) this.currentScreen).keyReleased(keyCode);
		
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ScreenManager sm = ScreenManager.getInstance(this);
		Screen scene = sm.getScene();

		// Returns false when there is no scene, no listener or no command whose stored id matches;
		// the first match goes to the listener.
		if ((scene == null) || (scene.listener == null)) {
			return false;
		}
		Iterator localIterator = scene.commands.iterator();
		while (localIterator.hasNext()) {
			Command command = (Command) localIterator.next();
			if (command.flags != item.getItemId())
				continue;
			scene.listener.onSelect(command, scene);
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Sets sceneLoaded, which lets a following onResume without onStop restart the game.
		setupScene();
		
		if (profiling) {
			Debug.stopMethodTracing();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Cleared so that the onStart and onResume that follow start the game only once, from
		// onStart.
		sceneLoaded = false;
		if (!wakeLock.isHeld())
			wakeLock.acquire();
	}

	

	@Override
	protected void onResume() {
		super.onResume();

		// When onStart has just started the game, or the GameCanvas focus was interrupted, the
		// game is not started again; otherwise the game restarts through startGame.
		if (!sceneLoaded || (currentScreen instanceof GameCanvas
				&& ((GameCanvas) currentScreen).focusState == GameCanvas.FOCUS_INTERRUPTED)) {
			sceneLoaded = false;
		} else {
			try {
				startGame();
			} catch (ErrorException e) {
				e.printStackTrace();
			}
			
			sceneLoaded = false;
			
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int densityDPI = metrics.heightPixels;
		String dinfo = "ON START : " + metrics.widthPixels + "x"+densityDPI;
		
		sceneLoaded = false;
		
		AppContext.setContext(this);
		AppContext.setDesignSize(connectTimeout, readTimeout);
		
		// Set before startGame so game code reading them sees these values. The locale is the
		// upper-cased language code, for example "en" becomes "EN".
		System.setProperty("microedition.sensor.version", "1.0");
		System.setProperty("microedition.locale", Locale.getDefault().getLanguage().toUpperCase());
		System.setProperty("supports.mixing", "none");
		
		try {
			startGame();
		} catch (ErrorException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Content is loaded here as well as in onPause; the sceneLoaded flag makes the second call
		// do nothing.
		setupScene();
		if (wakeLock.isHeld())
			wakeLock.release();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (this.currentScreen instanceof GameCanvas)
		{
			// The event's coordinates go to hitTest, and its result tells the system whether the
			// event was handled.
			return ((GameCanvas) this.currentScreen).hitTest(event.getX(), event.getY()); 
		}
		return false;
	}
}
