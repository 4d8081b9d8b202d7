/*
 * Abstract Android activity that hosts a game screen: onCreate sets up the window, sound, optional
 * telephony tracking and a screen wake lock, and onStart registers this activity with GameContext
 * before calling the subclass's initScreen. onPause and onStop both go through handlePause, which
 * tells a game screen it lost focus and calls releaseScreen. The static screenInitialized flag
 * keeps that release to once per cycle, and onResume uses the same flag to decide whether to
 * rebuild the screen. Key and trackball input goes to currentScreen when it is a GameCanvas. The
 * options menu is built from, and reports back to, the screen held by the GameActivity singleton.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.Locale;

public abstract class GameConfig extends Activity
{
	/**
	 * When true, onCreate starts method tracing named after the package and onPause stops it.
	 */
	public static boolean tracingEnabled = false;;
	/**
	 * When true, onCreate stores the telephony service here, hands it to DeviceTracking and then
	 * records a launch.
	 */
	public static boolean usesTelephony = false;
	public static TelephonyManager telephonyManager = null;

	public BaseCanvas currentScreen;

	/**
	 * Becomes true once handlePause has disposed and released the screen, so the onStop that
	 * follows onPause skips that work; onStart, onRestart and onResume set it back to false.
	 */
	public static boolean screenInitialized = false;

	protected PowerManager.WakeLock wakeLock;

	/**
	 * Passed to GameContext.setLogicalSize in onStart, so any new values must be assigned before
	 * the activity starts.
	 */
	public static int memoryBudget = 5000, memoryReserve = 5000;
	
	/**
	 * Cleared in onCreate and set by exitGame and onDestroy.
	 */
	public static boolean isExiting = false;

	public static String sdkVersion = "1.0";
	
	public static String publisherCode = "", gameCode = "", VERSION = "";

	public GameConfig()
	{
		this.currentScreen = null;
	}

	protected abstract void initScreen() throws GameException;

	protected abstract void releaseScreen();

	/**
	 * Sets isExiting, sleeps one second, finishes the activity and then ends the whole process
	 * with System.exit(0), which does not return.
	 */
	public final void exitGame()
	{
		isExiting = true;
		
		try
		{
			Thread.sleep(1000);	
		}
		catch(Exception e){}
		
		finish();
		System.exit(0);
	}

	/**
	 * Brings up the home screen with a MAIN/HOME intent and leaves this activity running in the
	 * background instead of finishing it.
	 */
	public final void goHome()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Returns null for a null or blank key. "Android-Model" in any case gives the device model.
	 * Any other key has its dashes turned into underscores and is looked up as a string resource,
	 * e.g. "Game-Name" becomes "Game_Name". The result is null when no such resource exists (id 0)
	 * or when GameContext has no context yet.
	 */
	public final String getAttribute(String key)
	{
		String value = null;

		if((key == null) || (key.trim().length() == 0))
		{
			return value;
		}

		if(key.compareToIgnoreCase("Android-Model") == 0)
		{
			value = android.os.Build.MODEL;
		}
		else
		{
			int id = 0;

			key = key.replace("-", "_");

			if(GameContext.getContext() != null)
			{
				id = getResources().getIdentifier(key, "string", GameContext.getContext().getPackageName());
			}

			value = (id == 0) ? null : getResources().getString(id);
		}

		return value;
	}

	/**
	 * Copies the new values into configuration and tells currentScreen to resize to the default
	 * display's size. Any exception is swallowed, including one from a null currentScreen or a
	 * configuration that onCreate has not yet created.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		try
		{
			WindowManager wm = (WindowManager) GameContext.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// containing the screen width and height
			int screenWidth = display.getWidth(); // deprecated
			int screenHeight = display.getHeight(); // deprecated

			configuration.updateFrom(newConfig);
			
			((BaseCanvas) currentScreen).onResize(screenWidth, screenHeight);
		}
		catch(Exception e) {}
	}

	/**
	 * Created in onCreate with default values and an orientation of -1, then updated on each
	 * configuration change.
	 */
	public Configuration configuration;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try
		{
			Thread.sleep(2000);
		}
		catch(Exception e) {}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		configuration = new Configuration();
		
		configuration.setToDefaults();
		configuration.orientation = -1;
		
		isExiting = false;
		
		if(tracingEnabled)
		{
			Debug.startMethodTracing(GameConfig.this.getPackageName());
		}

		// get the icon of the application
		// crash if icon is missing
		int resID = getResources().getIdentifier("icon", "drawable", this.getPackageName());
		

		Drawable draw = getResources().getDrawable(resID);
		if(draw == null)
		{
			throw new RuntimeException();
		}

		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);    

		SoundClip.init(this);

		if(usesTelephony)
		{
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			DeviceTracking.initDeviceInfo(GameConfig.this, telephonyManager);
			DeviceTracking.trackLaunch();
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen fully on while the activity is in the foreground.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		// Because the lock is not reference counted, a single release undoes any number of
		// acquires, so the acquire in onResume and the release in onPause stay balanced across
		// cycles.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
	}

	/**
	 * Adds one entry per Option of the current screen and uses the list position as the item id.
	 * That id is stored in the Option's enabled field, which onOptionsItemSelected matches later;
	 * for example, three options get ids 0, 1 and 2. Returning true lets the menu show even when
	 * it has no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// getInstance also rebinds the singleton to this activity.
		GameActivity activityInstance = GameActivity.getInstance(this);
		
		BaseCanvas canvas = activityInstance.getScreen();
		if (canvas != null) {
			Iterator i = canvas.menuItems.iterator();
			int index = 0;
			while (i.hasNext()) {
				Option o = (Option) i.next();
				o.enabled = menu.add(0, index, 0, o.getLabel()).getItemId(); 
				index++;
			}
		}
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
	    // Already let go in onPause; the lock is not reference counted, so this does nothing.
	    wakeLock.release(); 
	    super.onDestroy();
	    isExiting = true;
	}
	
	/**
	 * Passes the key code to a GameCanvas screen and returns false, reporting the event as
	 * unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(currentScreen instanceof GameCanvas) {
			GameCanvas game = (GameCanvas)currentScreen;
			game.pressKey(keyCode);
		}
		
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(currentScreen instanceof GameCanvas) {
			GameCanvas game = (GameCanvas)currentScreen;
			game.releaseKey(keyCode);
		}
		
		return false;
	}

	/**
	 * Finds the Option whose stored id equals the chosen item's id and gives it, with its screen,
	 * to the screen's listener. Returns false when there is no screen, no listener or no match.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		GameActivity activityInstance = GameActivity.getInstance(this);
		BaseCanvas canvas = activityInstance.getScreen();
		if (canvas == null || canvas.optionListener == null) {
			return false;
		}

		Iterator i = canvas.menuItems.iterator();
		while(i.hasNext()) {
			Option o = (Option) i.next();
			if (o.enabled == item.getItemId()) {
				canvas.optionListener.onMenuItemSelected(o, canvas);
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * The body runs only while screenInitialized is false, so onPause followed by onStop releases
	 * the screen once: a GameCanvas screen is told it lost focus, and then releaseScreen runs.
	 */
	private void handlePause() {
		if (!screenInitialized) {
			GameActivity instance = GameActivity.getInstance(this);
			if (instance != null) {
				BaseCanvas baseCanvas = instance.getScreen();
				if (baseCanvas != null)
					if (baseCanvas instanceof GameCanvas)
						GameView.disposeScreen((GameCanvas) baseCanvas);
			}
			releaseScreen();
			screenInitialized = true;
		}		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		wakeLock.release();
		handlePause();
		if(tracingEnabled)
		{
			Debug.stopMethodTracing();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Clears the flag so that the next pause or stop releases the screen again.
		screenInitialized = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		wakeLock.acquire();
		// If the screen was already released and the GameCanvas reports STATE_INTERRUPTED, the
		// existing screen is kept; otherwise initScreen builds it again. Both paths clear the
		// flag. Because && short-circuits, the cast only happens when screenInitialized is true,
		// and then currentScreen must be a non-null GameCanvas.
		if (screenInitialized && ((GameCanvas) currentScreen).focusStatus == GameCanvas.STATE_INTERRUPTED)
		{
			screenInitialized = false;			
		}
		else
		{
			try{ initScreen();}catch (GameException e) { e.printStackTrace(); }
			screenInitialized = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Registers this activity as GameContext's context and applies the memory sizes. It then sets
	 * system properties for the sensor version, the locale (the upper-cased language code, e.g.
	 * "en" becomes "EN") and mixing support before building the screen. onStart leaves
	 * screenInitialized false, so the onResume that follows calls initScreen again, and initScreen
	 * must cope with running twice in a row.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		int width = metrics.widthPixels; 
		int height = metrics.heightPixels; 
		String s = "ON START : " + width + "x" + height;

		screenInitialized = false;

		GameContext.setContext(this);
		GameContext.setLogicalSize(memoryBudget, memoryReserve);

		System.setProperty("microedition.sensor.version", "1.0");

		System.setProperty("microedition.locale", Locale.getDefault().getLanguage().toUpperCase());
		System.setProperty("supports.mixing", "none");

		try{ initScreen();}catch (GameException e){ e.printStackTrace(); }
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		handlePause();
	}

	/**
	 * Passes the event's x and y to a GameCanvas screen's handlePointer and returns its result;
	 * any other screen gets false.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		if(currentScreen instanceof GameCanvas) {
			GameCanvas game = (GameCanvas)currentScreen;
			return game.handlePointer(event.getX(), event.getY());
		} else {
			return false;
		}
	}

	/**
	 * Starts a VIEW intent for the parsed URL and returns false once it is launched. Any failure
	 * to start, such as no activity handling the scheme, is rethrown as BrowserLaunchException.
	 */
	public final boolean openUrl(String url) throws BrowserLaunchException
	{
		boolean secure = false;

		Uri uri = Uri.parse(url);
				
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		try
		{
			startActivity(intent);
			secure = false;
		}
		catch(Exception e)
		{
			throw new BrowserLaunchException();
		}

		return secure;
	}
}
