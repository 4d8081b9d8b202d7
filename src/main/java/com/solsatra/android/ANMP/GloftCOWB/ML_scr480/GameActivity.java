/*
 * Base Android activity for a game: subclasses supply startGame and pauseGame, and this class
 * calls them from lifecycle callbacks. Key and trackball events go to the screen field when it is
 * a GameView, while the options menu is built from the screen GameMain reports. onCreate sets up
 * fullscreen, the audio stream and a wake lock, and onStart registers the activity and design size
 * with ScreenLayout. onPause and onStop pause the game once, guarded by the static interrupted
 * flag, and onResume either just clears that flag or starts the game again.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.app.Activity;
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
import android.view.WindowManager;

import java.util.Iterator;
import java.util.Locale;

public abstract class GameActivity extends Activity
{

    protected abstract void startGame();

    protected abstract void pauseGame();

    public GameActivity()
    {
        screen = null;
    }

    /**
     * The interrupted flag makes a pause followed by a stop pause the game only once. ViewRegistry
     * is told of the lost focus before pauseGame runs.
     */
    private void handleInterruption()
    {
        if(!interrupted)
        {
            GameMain gamemain = GameMain.getInstance(this);
            if(gamemain != null)
            {
                Screen s = gamemain.getScreen();
                if(s != null && s instanceof GameView)
                    ViewRegistry.focusLost((GameView)s);
            }
            pauseGame();
            interrupted = true;
        }
    }

    public final void exitApp()
    {
        // finished is set before the one-second wait; then the activity finishes and System.exit
        // ends the process.
        finished = true;
        try
        {
            Thread.sleep(1000L);
        }
        catch(Exception exception) { }
        finish();
        System.exit(0);
    }

    public final void goHome()
    {
        // Shows the home screen without finishing this activity.
        Intent intent = (new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.HOME");
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration1)
    {
        super.onConfigurationChanged(configuration1);
        try
        {
            // Reads the display's current size; any exception, including one from a null screen,
            // is swallowed.
            Display display = ((WindowManager)ScreenLayout.getContext().getSystemService("window")).getDefaultDisplay();
            int i = display.getWidth();
            int j = display.getHeight();
            configuration.updateFrom(configuration1);
            Screen s = screen;
            s.onSizeChanged(i, j);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // 1024 is the fullscreen window flag, and requestWindowFeature(1) removes the title, which
        // must happen before any content is set.
        getWindow().setFlags(1024, 1024);
        try
        {
            // Blocks the main thread for two seconds before setup continues.
            Thread.sleep(2000L);
        }
        catch(Exception exception) { }
        requestWindowFeature(1);
        configuration = new Configuration();
        configuration.setToDefaults();
        configuration.orientation = -1;
        finished = false;
        if(profiling)
            Debug.startMethodTracing(getPackageName());
        int i = getResources().getIdentifier("icon", "drawable", getPackageName());
        // Setup stops with an exception unless a drawable named icon resolves.
        if(getResources().getDrawable(i) == null)
            throw new RuntimeException();
        // Stream 3 is the music stream, so the volume keys change game audio.
        setVolumeControlStream(3);
        Bootstrap.cleanTempFiles(this);
        if(useTelephony)
        {
            telephonyManager = (TelephonyManager)getSystemService("phone");
            AdTracker.init(this, telephonyManager);
            AdTracker.startDefaultTracking();
        }
        PowerManager powermanager = (PowerManager)getSystemService("power");
        // 26 is a full wake lock, which keeps the screen and keyboard light on. It is released in
        // onPause and onDestroy and taken again in onResume.
        wakeLock = powermanager.newWakeLock(26, "My Tag");
        wakeLock.acquire();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Screen s = GameMain.getInstance(this).getScreen();
        if(s != null)
        {
            int i = 0;
            for(Iterator iterator = s.items.iterator(); iterator.hasNext();)
            {
                OptionItem optionitem1 = (OptionItem)iterator.next();
                // Menu ids are the items' positions, and each returned id is kept on its
                // OptionItem so onOptionsItemSelected can match it.
                optionitem1.menuId = menu.add(0, i, 0, optionitem1.getLabel()).getItemId();
                i++;
            }

        }
        return true;
    }

    @Override
    protected void onDestroy()
    {
        if(wakeLock.isHeld())
            wakeLock.release();
        super.onDestroy();
        finished = true;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        if(screen instanceof GameView)
            ((GameView)screen).onKeyDownGame(i);
        // Returning false leaves the key unhandled, so the system's default handling, such as for
        // Back, still runs.
        return false;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyevent)
    {
        if(screen instanceof GameView)
            ((GameView)screen).onKeyUpGame(i);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        Screen s = GameMain.getInstance(this).getScreen();
        // The first item whose stored menu id matches is sent to the screen's listener. With no
        // listener or no match, the selection is left to the system.
        if(s != null && s.listener != null)
        {
            Iterator iterator = s.items.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                OptionItem optionitem1 = (OptionItem)iterator.next();
                if(optionitem1.menuId == menuitem.getItemId())
                {
                    s.listener.onCommand(optionitem1, s);
                    return true;
                }
            } while(true);
        }
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(wakeLock.isHeld())
            wakeLock.release();
        handleInterruption();
        if(profiling)
            Debug.stopMethodTracing();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // After a stop, clearing the flag here, and again in onStart, sends onResume down the
        // startGame branch.
        interrupted = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(!wakeLock.isHeld())
            wakeLock.acquire();
        // interrupted is still true only after a pause without a stop; in that case a GameView in
        // FOCUS_INTERRUPTED state just has the flag cleared. Every other case calls startGame,
        // which therefore also runs right after onStart and must tolerate repeated calls.
        if(interrupted && screen instanceof GameView && ((GameView)screen).focusStatus == GameView.FOCUS_INTERRUPTED)
        {
            interrupted = false;
        } else
        {
            try
            {
                // keeps the checked catch clause below legal
                if(false)
                    throw (ActionException)null;
                startGame();
            }
            catch(ActionException actionexception)
            {
                actionexception.printStackTrace();
            }
            interrupted = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int i = displaymetrics.heightPixels;
        int j = displaymetrics.widthPixels;
        (new StringBuilder()).append("ON START : ").append(j).append("x").append(i).toString();
        interrupted = false;
        ScreenLayout.setContext(this);
        // The design size stays 5000 by 5000 unless defaultWidth and defaultHeight are changed
        // before this runs.
        ScreenLayout.setDesignSize(defaultWidth, defaultHeight);
        System.setProperty("microedition.sensor.version", "1.0");
        // Publishes the device language in upper case, for example EN.
        System.setProperty("microedition.locale", Locale.getDefault().getLanguage().toUpperCase());
        System.setProperty("supports.mixing", "none");
        try
        {
            // keeps the checked catch clause below legal
            if(false)
                throw (ActionException)null;
            startGame();
        }
        catch(ActionException actionexception)
        {
            actionexception.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        handleInterruption();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionevent)
    {
        boolean flag = false;
        if(screen instanceof GameView)
            flag = ((GameView)screen).onTrackball(motionevent.getX(), motionevent.getY());
        return flag;
    }

    public final String getLocalizedString(String s)
    {
        // A blank or null name gives null, and "Android-Model" in any case gives the device model.
        if(s == null || s.trim().length() == 0)
            return null;
        if(s.compareToIgnoreCase("Android-Model") == 0)
            return Build.MODEL;
        // Hyphens become underscores to form a string resource name, so "menu-start" looks up
        // menu_start. A missing context or resource gives null.
        String s1 = s.replace("-", "_");
        int i = 0;
        if(ScreenLayout.getContext() != null)
            i = getResources().getIdentifier(s1, "string", ScreenLayout.getContext().getPackageName());
        if(i == 0)
            return null;
        else
            return getResources().getString(i);
    }

    public final boolean openUrl(String s)
        throws MediaIOException
    {
        // Any failure to start the viewer is rethrown as MediaIOException; on success the result
        // is false.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s));
        try
        {
            startActivity(intent);
        }
        catch(Exception exception)
        {
            throw new MediaIOException();
        }
        return false;
    }

    public Configuration configuration;
    public Screen screen;
    /**
     * Static flags shared by all instances; interrupted links handleInterruption, onRestart,
     * onStart and onResume.
     */
    public static boolean interrupted = false;
    public static boolean finished = false;
    public static boolean profiling = false;
    public static boolean useTelephony = false;
    public static TelephonyManager telephonyManager = null;
    protected PowerManager.WakeLock wakeLock;
    /**
     * onStart reads these as the design size for ScreenLayout.
     */
    public static int defaultWidth = 5000;
    public static int defaultHeight = 5000;
    public static String carrier = "";
    public static String gameName = "";
    public static String VERSION = "";
    public static String engineVersion = "1.0";

}
