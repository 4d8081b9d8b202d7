/*
 * Base Android activity that hosts the game's current GameScreen, passes key, trackball and
 * options-menu events to it, and drives the game through the activity lifecycle. onCreate sets up
 * the window, the configuration, optional phone tracking and a wake lock. onStart takes the lock
 * again, publishes the context to GameContext, computes the viewport and calls the subclass's
 * startGame. onPause and onStop both go through saveOnPause, whose paused flag makes the canvas
 * pause and onPaused run once per stop. paused, exiting and the other statics are shared by every
 * instance and are read through the class.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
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

import java.util.Locale;

public abstract class GameActivity extends Activity {
    public GameScreen currentScreen = null;
    public static boolean paused = false;
    public static boolean exiting = false;
    protected android.os.PowerManager.WakeLock wakeLock;
    public static boolean profiling = false;

    public static boolean usesPhone = false;
    public static TelephonyManager telephony = null;


    /**
     * Passed to GameContext.computeViewport in onStart; nothing in this class changes either
     * value.
     */
    public static int width = 5000;
    public static int height = 5000;

    public static String platformName = "";
    public static String platformId = "";
    public static String VERSION = "";
    public static String microeditionVersion = "1.0";

    public Configuration configuration;

    /**
     * Sets exiting so other code can see shutdown is under way, waits one second, then finishes
     * the activity and ends the whole process with System.exit(0), so nothing after this call
     * runs.
     */
    public final void exitApp() {
        exiting = true;
        int SLEEP_TIME = 1000;
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (Exception localException) {
        }
        finish();
        System.exit(0);
    }

    /**
     * Only brings the home screen to the front; the activity is not finished and keeps its state.
     */
    public final void goHome() {
        startActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"));
    }

    protected abstract void startGame()
            throws MediaError;

    /**
     * Reads the new display size and passes it to the current screen; any exception, including one
     * from a null currentScreen, is swallowed, and the resize is then silently skipped.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newWidth = 0;
        int newHeight = 0;
        try {
            WindowManager window = (WindowManager) GameContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display d = window.getDefaultDisplay();
            newWidth = d.getWidth();
            newHeight = d.getHeight();

            this.configuration.updateFrom(newConfig);
            this.currentScreen.onResize(newWidth,newHeight);
        } catch (Exception e) {
        }
    }

    /**
     * The paused check makes this body run once when onPause and onStop both call it; onRestart or
     * onStart must clear the flag before it can pause again.
     */
    private void saveOnPause() {if(!paused){
                PlatformManager pm=PlatformManager.getInstance(this);
                if(pm!=null){
                    GameScreen vw=pm.getView();
                    if(vw!=null && vw instanceof GameCanvas) {
                        GameView.pauseGame((GameCanvas)vw);
                    }
                }

                onPaused();
                paused = true;
            }
    }


    protected abstract void onPaused();


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Blocks the calling UI thread for two seconds before the window feature is requested.
        int SLEEP_TIME = 2000;
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (Exception localException) {
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configuration=new Configuration();

        configuration.setToDefaults();
        // -1 is none of the Configuration orientation constants.
        configuration.orientation=-1;

        exiting = false;
        if (profiling) {
          Debug.startMethodTracing(getPackageName());
        }

        // If the icon drawable resolves to null, onCreate fails with a RuntimeException.
        int resId = getResources().getIdentifier("icon", "drawable", getPackageName());
        if (getResources().getDrawable(resId) == null) {
            throw new RuntimeException();
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust the music stream
        // while this activity is in front.
        setVolumeControlStream(3);


        // Runs before GameContext.setContext, so it is handed this activity directly rather than
        // the published context.
        AssetLoader.cleanTempFiles(this);

        // The launch ping's thread reads and writes its record through the context.
        GameContext.setContext(this);
        if (usesPhone == true) {
            telephony = (TelephonyManager)getSystemService("phone");

            GameTracking.init(this, telephony);
            GameTracking.sendTracking();
        }
        PowerManager pm = (PowerManager)getSystemService("power");
        // Flags 26 keep the screen bright and on while the activity is visible; the lock is
        // released in onStop and acquired again in onStart.
        wakeLock = pm.newWakeLock(26, "My Tag");
        wakeLock.acquire();
    }

    /**
     * Builds the menu from the view's items, each of which must be a PriorityLabel; item ids are
     * given as 0, 1, 2 in list order and stored in each label's refCount, so onOptionsItemSelected
     * can map a selection back to its label.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        PlatformManager pm=PlatformManager.getInstance(this);

        GameScreen out=pm.getView();
        if(out!=null){
            int i=0;
            for(Object o: out.items){
                PriorityLabel pl=(PriorityLabel)o;
                MenuItem m=menu.add(Menu.NONE, i++, Menu.NONE, pl.getLabel());
                pl.refCount=m.getItemId();
            }
        }
        return true;
    }

    protected void onDestroy() {
        // Releases the wake lock acquired in onCreate if still held; onCreate must have completed
        // for this to work.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
        exiting = true;
    }
    /**
     * Returning false leaves the key unhandled, so the system's default handling, such as Back,
     * still runs after the canvas has seen it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentScreen instanceof GameCanvas) {
            ((GameCanvas)currentScreen).keyPressed(keyCode);
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentScreen instanceof GameCanvas) {
            ((GameCanvas)currentScreen).keyReleased(keyCode);
        }
        return false;
    }

    /**
     * Finds the label whose refCount equals the selected item id and hands it to the view's
     * listener; with no view, no listener or no match, the item is reported as not handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        PlatformManager pm=PlatformManager.getInstance(this);
        GameScreen out=pm.getView();
        if(out!=null && out.listener!=null){
            for(Object o:out.items){
                PriorityLabel pl=(PriorityLabel)o;
                if(pl.refCount==item.getItemId()){
                    out.listener.onEvent(pl, out);
                    return true;
                }
            }
        }
        return false;
    }

    protected void onPause() {
        super.onPause();
        saveOnPause();
        if (profiling) {
            Debug.stopMethodTracing();
        }
    }

    protected void onRestart() {
        super.onRestart();
        paused = false;
    }

    /**
     * A resume after a pause whose canvas lost focus only clears the flag; every other resume
     * calls startGame. That includes a normal start, where onStart has already cleared paused and
     * called startGame once. currentScreen must be a GameCanvas whenever paused is true, because
     * of the cast.
     */
    protected void onResume() {
        super.onResume();
        if (paused && ((GameCanvas)currentScreen).focusStatus==GameCanvas.FOCUS_UNFOCUSED) {
            paused = false;
        } else {
            try {
                startGame();
            } catch (MediaError cx) {
                cx.printStackTrace();
            }
            paused = false;
        }
    }
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    protected void onStart() {
        super.onStart();
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        DisplayMetrics lDisplayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(lDisplayMetrics);

        String message="ON START : " + lDisplayMetrics.widthPixels+"x"+lDisplayMetrics.heightPixels;

        paused = false;

        // Published again on every start so GameContext refers to this instance after a restart.
        GameContext.setContext(this);

        GameContext.computeViewport(width, height);

        System.setProperty("microedition.sensor.version", "1.0");
        // Holds the upper-cased language code, for example "en" becomes "EN".
        System.setProperty("microedition.locale", Locale.getDefault().getLanguage().toUpperCase());
        System.setProperty("supports.mixing", "none");


        try {
            startGame();
        } catch (MediaError cx) {
            cx.printStackTrace();
        }
    }
    protected void onStop() {
        super.onStop();
        saveOnPause();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
    /**
     * Reports whether the canvas consumes a pointer at the event's coordinates, and this result
     * tells Android whether the trackball event was handled.
     */
    public boolean onTrackballEvent(MotionEvent e) {
        if (currentScreen instanceof GameCanvas) {
            return ((GameCanvas)currentScreen).isPointerConsumed(e.getX(), e.getY());
        }

        return false;
    }

    /**
     * A null or blank key gives null, and "Android-Model" in any letter case gives Build.MODEL.
     * Any other key has its dashes turned into underscores and is looked up as a string resource,
     * so "App-Name" reads the resource App_Name. null is returned when no such resource exists or
     * no context is set.
     */
    public final String getAppProperty(String key) {
        String value = null;

        if ((key == null) || (key.trim().length() == 0))
            value = null;
        else if (key.compareToIgnoreCase("Android-Model") == 0) {
            value = Build.MODEL;
        } else {
            String resourceName = key.replace("-", "_");
            int labelId = 0;
            if (GameContext.getContext() != null) {
                labelId = getResources().getIdentifier(resourceName, "string", GameContext.getContext().getPackageName());
            }

            value = labelId == 0 ? null : getResources().getString(labelId);
        }

        return value;
    }
    /**
     * Throws SoundIOException when starting the VIEW intent fails, and otherwise returns false; it
     * never returns true.
     */
    public final boolean openUrl(String url) throws SoundIOException{
        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
        try {
            startActivity(i);
        } catch (Exception ex) {
            throw new SoundIOException();
        }

        return false;
    }
}
