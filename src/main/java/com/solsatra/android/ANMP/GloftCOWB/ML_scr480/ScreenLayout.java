/*
 * Keeps process-wide display state in static fields: the context, the design resolution, the
 * measured display size and the offsets that center the design on it. It also looks up resources.
 * setContext must run before setDesignSize or getResourceAsStream, since both read the stored
 * context. Loading tries a packaged drawable first and falls back to the asset manager.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class ScreenLayout {

    private static Context mContext = null;

    /**
     * Stays -1 until setDesignSize reads the display orientation.
     */
    private static int rotation = -1;

    /**
     * Becomes true once either axis gets a centering offset and is never cleared here.
     */
    private static boolean offsetApplied = false;

    public static int offsetX = 0;

    public static int offsetY = 0;

    public static String resourcePrefix = "";
 
    public static int designWidth = 800;

    public static int designHeight = 480;

    public static int viewWidth = -1;

    public static int viewHeight = -1;


    /* Stores the design size and computes the offsets that center it
     * on the current display.
     */
    public static void setDesignSize( int width, int height ) {
        designWidth = width;
        designHeight = height;

        WindowManager wm = (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE ); 
        Display display = wm.getDefaultDisplay();
        rotation = display.getOrientation();

        int currentWidth = 0;
        int currentHeight = 0;

        // Upright or upside down, display width pairs with design width: an 854x480 display and
        // the 800x480 default give offsetX = (854 - 800) >> 1 = 27, while offsetY keeps its prior
        // value.
        if ( rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ) {
            currentWidth = display.getWidth();
            currentHeight = display.getHeight();

            if ( currentWidth > width ) {
                offsetX = ( currentWidth - width ) >> 1;
                offsetApplied = true;
            }

            if ( currentHeight > height ) {
                offsetY = ( currentHeight - height ) >> 1;
                offsetApplied = true;
            }
        } else if ( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ) {
            currentWidth = display.getWidth();
            currentHeight = display.getHeight();

            if ( currentWidth > height ) {
                offsetX = ( currentWidth - height ) >> 1;
                offsetApplied = true;
            }

            if ( currentHeight > width ) {
                offsetY = ( currentHeight - width ) >> 1;
                offsetApplied = true;
            }
        }

        // An unrecognised rotation leaves both sizes at 0.
        viewWidth = currentWidth;
        viewHeight = currentHeight;
    }

    public static Context getContext() {
        return mContext;
    }

    public static final InputStream getResourceAsStream( String name ) 
    {
        // The leading slash is stripped after the prefix is added, so it only goes when the prefix
        // is empty or itself starts with one.
        name = resourcePrefix + name;
        if ( name.startsWith( "/" ) )
        {
            name = name.substring( 1 );
        }

        // For "img/Title.png" this gives "title.png", base name "title", folder "img/" and lookup
        // name "img/res_title".
        final String k_file = name.substring( name.lastIndexOf( '/' ) + 1 ).toLowerCase();

        int k_index = k_file.indexOf( '.' );
        String k_filename = ( k_index != -1 ) ? k_file.substring( 0, k_index ) : k_file;

        final String k_folder = name.substring( 0, name.lastIndexOf( '/' ) + 1 );

        k_filename = k_folder + "res_" + k_filename;
        // A result of 0 means no such drawable and falls through to the assets.
        k_index = mContext.getResources().getIdentifier( k_filename, "drawable",
                            mContext.getPackageName() );
        
        InputStream stream;

        if ( k_index != 0 ) 
        {
            stream = mContext.getResources().openRawResource( k_index );
            if( stream != null )
            {
                return stream;
            }
        }

        // Assets use the prefixed path with its original case and extension; a missing file
        // returns null instead of throwing.
        final AssetManager assets = mContext.getAssets();
        stream = null;

        try 
        {
            stream = assets.open( name );
        } 
        catch ( final IOException e ) 
        {
            stream = null;
        }

        return stream;
    }

    public static boolean isOffsetApplied() {
        return offsetApplied;
    }

    public static void setContext(Context a_context) {
        mContext = a_context;
    }

}
