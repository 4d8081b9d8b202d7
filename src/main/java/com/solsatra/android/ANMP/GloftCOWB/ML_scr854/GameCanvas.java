/*
 * Base scene that draws through one shared off-screen image. onDraw has the subclass paint into
 * it, masks the border outside the centered design area when AppContext recorded offsets,
 * optionally scales it, and copies it to the view canvas. Touch coordinates are shifted by the
 * same offsets and divided by the scale, so onPress, onDrag and onRelease receive design-area
 * coordinates. Focus changes move m_FocusStatus between STATE_RUNNING and STATE_PAUSED and set
 * GameActivity.initialized, which GameActivity.onResume reads. The back buffer and scale are
 * static, so setScale and onResize replace them for every canvas.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

public abstract class GameCanvas extends Scene {

    /**
     * The last touch action and its position in design coordinates. drawTouchDebug shows them, and
     * ACTION_UP reports the stored position.
     */
    private static int TOUCH_ACTION = -1;
    private static float TOUCH_X = -1;
    private static float TOUCH_Y = -1;

    public static boolean showTouchDebug = false;

    private static Paint blackPaint;
   
    /**
     * The shared back buffer stays null until initScreenBuffer or onResize creates one, and onDraw
     * draws into it without a null check.
     */
    private static Image BACK_BUFFER = null;

    public static boolean useBackBuffer = true;
    
    private static float scaleX = 1f;
    private static float scaleY = 1f;
    private static boolean needScale = false;
    private static int lastOrientation = -1;

    protected abstract void paint(Graphics g);

    @Override
    protected void onSizeChanged(int w, int h) {
    }

    protected void onKeyPress(int keyCode) {
    }

    protected void onKeyRelease(int keyCode) {
    }

    protected void onPress(int x, int y) {
    }

    public boolean isTouchHandled(float x, float y) {
        return false;
    }

    protected void onRelease(int x, int y) {
    }

    protected void onDrag(int x, int y) {
    }

    public void keyPressed(int keyCode) {
        onKeyPress(keyCode);
    }

    public void keyReleased(int keyCode) {
        onKeyRelease(keyCode);
    }

    private static Graphics scratchGraphics = new Graphics();

    private int m_height = -1;
    private int m_width = -1;

    /**
     * blackPaint is static and is rebuilt by each new canvas.
     */
    public GameCanvas() {
        initScreenBuffer();
        m_FocusStatus = STATE_RUNNING;
        blackPaint = new Paint();
        blackPaint.setColor(0xff000000);
    }

    @Override
    public int getHeight() {
        // Stays -1 until initScreenBuffer reads a display; after that the display height is
        // reported instead of the view's own height.
        return m_height == -1 ? super.getHeight() : m_height;
    }

    @Override
    public int getWidth() {
        return m_width == -1 ? super.getWidth() : m_width;
    }

    public final void repaint() {
        postInvalidate();
    }

    public final void sleep() {
        try {
            Thread.sleep(15);
        } catch (Exception e) {

        }
    }

    boolean m_Paused = false;

    /**
     * Colors the marker by the last action: blue for down, red for up, green for move. The circle
     * is clipped to a 22-pixel square around the touch, then stripes and coordinates are drawn in
     * the 101 by 31 top-left corner. Finally the previous clip is restored.
     */
    private void drawTouchDebug(Graphics g) {
        switch (TOUCH_ACTION) {
            case MotionEvent.ACTION_DOWN:
                g.setColor(0x0000ff);
                break;
            case MotionEvent.ACTION_UP:
                g.setColor(0xff0000);
                break;
            case MotionEvent.ACTION_MOVE:
                g.setColor(0x00ff00);
                break;
        }
        int lastClipX = g.getClipX();
        int lastClipY = g.getClipY();
        int lastClipW = g.getClipWidth();
        int lastClipH = g.getClipHeight();
        g.setClipRegion(((int) TOUCH_X) - 11, ((int) TOUCH_Y) - 11, 22, 22);
        g.fillArc(((int) TOUCH_X) - 10, ((int) TOUCH_Y) - 10, 20, 20, 0, 360);
        g.setColor(0x000000);
        g.fillRect(((int) TOUCH_X) - 1, ((int) TOUCH_Y) - 1, 2, 2);
        g.setClipRegion(0, 0, 101, 31);
        for (int i = 0; i < 30; i = i + 2) {
            g.drawLine(0, i, 100, i);
        }
        g.setColor(0xffffff);
        g.drawText("TSX: " + TOUCH_X, 1, 1, 0);
        g.drawText("TSY: " + TOUCH_Y, 1, 15, 0);
        g.setClipRegion(lastClipX, lastClipY, lastClipW, lastClipH);
    }

    private void initScreenBuffer() {
        Display display = null;
        Context ctx = AppContext.getContext();
        // Without a display the default size is kept
        if (ctx != null) {
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
                if (display != null) {
                    m_width =  display.getWidth();
                    m_height = display.getHeight();
                }
            }
        }
        
        // The buffer is rebuilt only when its size differs from the display. If the display size
        // is unknown and no buffer exists yet, back buffering is switched off for all canvases.
        if(useBackBuffer) {
            if(BACK_BUFFER == null || m_width != BACK_BUFFER.getWidth() || m_height != BACK_BUFFER.getHeight()) {
                if(m_width > 0 && m_height > 0) {
                    BACK_BUFFER = Image.createImage(m_width, m_height);
                }
                else if(BACK_BUFFER == null) {
                    useBackBuffer = false;
                }
            }
        }
    }
    
    public static void setScale(float sx, float sy)
    {
        scaleX = sx;
        scaleY = sy;
        needScale = (scaleX != 1) || (scaleY != 1);
        
        //-- recreate BACK_BUFFER
        if(needScale && useBackBuffer && BACK_BUFFER != null)
        {
            float realWidth = (float)BACK_BUFFER.getWidth() ;
            float realHeight = (float)BACK_BUFFER.getHeight() ;
            BACK_BUFFER = Image.createImage((int)(scaleX < 1 ? (realWidth/scaleX + 1) : realWidth), (int)(scaleY < 1 ? (realHeight/scaleY + 1) : realHeight));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (GameActivity.exiting) {
            return;
        }
        // Blacks out the whole buffer, reaching 100 pixels past each edge of the view, before the
        // frame is painted.
        if (AppContext.isOffsetApplied()) {
        	BACK_BUFFER.getCanvas().setColor(0);
            BACK_BUFFER.getCanvas().fillRect(-100, -100, getWidth() + 200, getHeight() + 200);
        }
        
        this.paint(BACK_BUFFER.getCanvas());
        if (AppContext.isOffsetApplied()) {
        	int paddingTop = 0;
        	int paddingLeft = 0;
        	int offsetY = AppContext.offsetY;
        	int offsetX = AppContext.offsetX;
        	
        	
        	BACK_BUFFER.getCanvas().setColor(0);
            // Four black bars mask the top, bottom, left and right borders, placed as if (0,0)
            // were the design area's corner. Example: screen height 534 with offsetY 27 puts the
            // top bar at -27 and the bottom bar at 534 - 54 = 480, just below a 480-high design
            // area.
            BACK_BUFFER.getCanvas().fillRect(paddingLeft - offsetX,
                    paddingTop - offsetY,
                    AppContext.screenWidth,
                    offsetY
            );
            BACK_BUFFER.getCanvas().fillRect(paddingLeft - offsetX,
                    AppContext.screenHeight-(offsetY<<1),
            		AppContext.screenWidth,
                    offsetY
            );
            
            BACK_BUFFER.getCanvas().fillRect(paddingLeft - offsetX,
                    paddingTop - offsetY,
                    offsetX,
                    AppContext.screenHeight
            );
            BACK_BUFFER.getCanvas().fillRect(AppContext.screenWidth-(offsetX<<1),
                    paddingTop - offsetY,
                    offsetX,
                    AppContext.screenHeight
            );
        }
        
        if (needScale) {
            // save and restore confine the scale to the bitmap copy, so later drawing on the view
            // canvas is unscaled.
            canvas.save();
            canvas.scale(scaleX, scaleY);

        }
        if (showTouchDebug) {
            drawTouchDebug(BACK_BUFFER.getCanvas());
        }
        canvas.drawBitmap(BACK_BUFFER.bitmap, 0, 0, null);
        if (needScale) {
            canvas.restore();
        }
        // While SceneManager is not ready, its pending task runs after every frame that is copied
        // to the view.
        if (!SceneManager.ready && SceneManager.pendingTask != null) {
            SceneManager.pendingTask.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int offsetx = 0;
        int offsety = 0;
        if (AppContext.isOffsetApplied()) {
            offsetx = AppContext.offsetX;
            offsety = AppContext.offsetY;
        }

        // Example: a touch at x = 427 with offsetX 27 and scaleX 0.5 gives (427 - 27) * 2 = 800.
        float rel_x = (event.getX() - offsetx) * (1.0f / scaleX);
        float rel_y = (event.getY() - offsety) * (1.0f / scaleY);

        TOUCH_ACTION = event.getAction();
        switch (TOUCH_ACTION) {
            case MotionEvent.ACTION_DOWN:
                onPress((int) rel_x, (int) rel_y);
                TOUCH_X = rel_x;
                TOUCH_Y = rel_y;
                break;
            case MotionEvent.ACTION_MOVE:
                TOUCH_X = rel_x;
                TOUCH_Y = rel_y;
                onDrag((int) rel_x, (int) rel_y);
                break;
            case MotionEvent.ACTION_UP:
                // The release reports the last stored down or move position, not the up event's
                // own coordinates. Other actions only update TOUCH_ACTION.
                onRelease((int) TOUCH_X, (int) TOUCH_Y);
                break;
        }
        // Returning true for every event keeps the move and up events of the same gesture coming
        // to this view.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Each transition runs only from the opposite state, so repeated callbacks do not run the
        // hooks twice, and STATE_OTHER triggers neither. onFocusGained runs before the status
        // returns to running.
        if(hasWindowFocus)
        {
            if(m_FocusStatus == STATE_PAUSED)
            {
            	onFocusGained();
                GameActivity.initialized = false;
                m_FocusStatus = STATE_RUNNING;
                postInvalidate();
            }
        }
        else
        {
            if(m_FocusStatus == STATE_RUNNING)
            {
                GameActivity.initialized = true;
                m_FocusStatus = STATE_PAUSED;
                onFocusLost();
            }
        }       
    }
    
    protected void onFocusLost() {
    	
    }
    
    public void onFocusChanged(boolean gainFocus) {
    }
    
    protected void onFocusGained() {
    	
    }

    @Override
    public void onResize(int w, int h) {
        // QVGA screens in either orientation use a fixed landscape buffer
        if (AppContext.screenWidth == 240 && AppContext.screenHeight == 320 || AppContext.screenWidth == 320 && AppContext.screenHeight == 240) {
            BACK_BUFFER = Image.createImage(320, 240);
        } else {
            BACK_BUFFER = Image.createImage(w, h);
        }
        // With offsets in use, the translation flag in Graphics is reset and setDesignSize runs
        // again. This recomputes the offsets and screen size for the new display.
        if(AppContext.isOffsetApplied()) {
        	Graphics.translateApplied = 0;
        	AppContext.setDesignSize(AppContext.designWidth, AppContext.designHeight);
        } 
        if (AppContext.screenWidth == 240 && AppContext.screenHeight == 320 || AppContext.screenWidth == 320 && AppContext.screenHeight == 240) {
            onSizeChanged(320, 240);
        } else {
            onSizeChanged(w, h);
        }
    }
    
    /**
     * The values m_FocusStatus takes; GameActivity.onResume compares it with STATE_PAUSED.
     */
    public static int STATE_RUNNING = 0;
    public static int STATE_PAUSED = 1;
    public static int STATE_OTHER = 2;

    public int m_FocusStatus;
}
