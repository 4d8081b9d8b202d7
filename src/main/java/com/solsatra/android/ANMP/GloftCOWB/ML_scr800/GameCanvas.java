package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * The game's canvas: paints into a back buffer of the display's size, letterboxes and scales it
 * onto the view, maps touches back into buffer space, tracks window focus and, after each draw,
 * runs the game-loop task that PlatformManager parked (the loop is driven by drawing).
 */
public abstract class GameCanvas extends GameScreen {

    private static BitmapImage backBuffer = null;
    private static boolean useBackBuffer = true;

    private static float touchX = -1;
    private static float touchY = -1;

    private static float scaleX = 1f;
    private static float scaleY = 1f;
    private static boolean needScale = false;

    public static int FOCUS_FOCUSED = 0;
    public static int FOCUS_UNFOCUSED = 1;

    public int focusStatus;

    private int displayWidth = -1;
    private int displayHeight = -1;

    public GameCanvas() {
        initScreenBuffer();
        focusStatus = FOCUS_FOCUSED;
    }

    protected abstract void paint(Graphics g);

    /** Key hooks, called with the Android key code. */
    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    /** Pointer pressed. */
    protected void onTouchDown(int x, int y) {
    }

    /** Pointer moved while down. */
    protected void onTouchMove(int x, int y) {
    }

    /** Pointer released, at the last pressed or moved position. */
    protected void onTouchUp(int x, int y) {
    }

    /** Focus lost, or the activity paused. */
    protected void onPause() {
    }

    /** Focus gained again after a loss. */
    protected void onSuspend() {
    }

    public void keyPressed(int keyCode) {
        onKeyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        onKeyReleased(keyCode);
    }

    /**
     * Trackball motion; not used for input.
     */
    public boolean isPointerConsumed(float x, float y) {
        return false;
    }

    @Override
    public int getHeight() {
        // -1 means the display size is unknown, so the view's own size is used.
        return displayHeight == -1 ? super.getHeight() : displayHeight;
    }

    @Override
    public int getWidth() {
        return displayWidth == -1 ? super.getWidth() : displayWidth;
    }

    private void initScreenBuffer() {
        Context ctx = GameContext.getContext();
        // Without a display the default size is kept
        if (ctx != null) {
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    displayWidth = display.getWidth();
                    displayHeight = display.getHeight();
                }
            }
        }

        if (useBackBuffer) {
            if (backBuffer == null || displayWidth != backBuffer.getWidth() || displayHeight != backBuffer.getHeight()) {
                if (displayWidth > 0 && displayHeight > 0) {
                    backBuffer = BitmapImage.createEmpty(displayWidth, displayHeight);
                } else if (backBuffer == null) {
                    useBackBuffer = false;
                }
            }
        }
    }

    /**
     * Scale factors map buffer pixels to canvas pixels; 1 on both axes turns scaling off. A
     * downscale makes the back buffer larger, so that it still fills the screen.
     */
    public static void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
        needScale = (scaleX != 1) || (scaleY != 1);

        if (needScale && useBackBuffer && backBuffer != null) {
            float realWidth = backBuffer.getWidth();
            float realHeight = backBuffer.getHeight();
            backBuffer = BitmapImage.createEmpty((int) (scaleX < 1 ? (realWidth / scaleX + 1) : realWidth), (int) (scaleY < 1 ? (realHeight / scaleY + 1) : realHeight));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (GameActivity.exiting) {
            return;
        }
        if (GameContext.isLetterboxed()) {
            backBuffer.getGraphics().setColor(0);
            backBuffer.getGraphics().fillRect(-100, -100, getWidth() + 200, getHeight() + 200);
        }

        this.paint(backBuffer.getGraphics());

        // The bands outside the design area are blacked out again after painting.
        if (GameContext.isLetterboxed()) {
            Graphics g = backBuffer.getGraphics();
            int offsetX = GameContext.offsetX;
            int offsetY = GameContext.offsetY;
            g.setColor(0);
            // top, bottom, left, right
            g.fillRect(0 - offsetX, 0 - offsetY, GameContext.screenWidth, offsetY);
            g.fillRect(0 - offsetX, GameContext.screenHeight - (offsetY << 1), GameContext.screenWidth, offsetY);
            g.fillRect(0 - offsetX, 0 - offsetY, offsetX, GameContext.screenHeight);
            g.fillRect(GameContext.screenWidth - (offsetX << 1), 0 - offsetY, offsetX, GameContext.screenHeight);
        }

        if (needScale) {
            canvas.save();
            canvas.scale(scaleX, scaleY);
        }
        canvas.drawBitmap(backBuffer.bitmap, 0, 0, null);
        if (needScale) {
            canvas.restore();
        }

        // The game loop runs here: the task parked by PlatformManager.runWhenReady runs once
        // after each draw, parks itself again and asks for the next draw.
        if (!PlatformManager.ready && PlatformManager.pendingTask != null) {
            PlatformManager.pendingTask.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int offsetX = 0;
        int offsetY = 0;
        if (GameContext.isLetterboxed()) {
            offsetX = GameContext.offsetX;
            offsetY = GameContext.offsetY;
        }

        // The offset is removed, then the scale is undone.
        float x = (event.getX() - offsetX) * (1.0f / scaleX);
        float y = (event.getY() - offsetY) * (1.0f / scaleY);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown((int) x, (int) y);
                touchX = x;
                touchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = x;
                touchY = y;
                onTouchMove((int) x, (int) y);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp((int) touchX, (int) touchY);
                break;
        }
        // Every touch is consumed, so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * Focus moves only between focused and unfocused; onSuspend runs only after a matching loss,
     * so repeated focus events do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            if (focusStatus == FOCUS_UNFOCUSED) {
                onSuspend();
                focusStatus = FOCUS_FOCUSED;
                postInvalidate();
            }
        } else {
            if (focusStatus == FOCUS_FOCUSED) {
                focusStatus = FOCUS_UNFOCUSED;
                onPause();
            }
        }
    }

    /**
     * A new surface size gets a new back buffer of that size; the letterbox is worked out again
     * and the game is told the new size.
     */
    @Override
    public void onResize(int w, int h) {
        backBuffer = BitmapImage.createEmpty(w, h);
        if (GameContext.isLetterboxed()) {
            Graphics.translateApplied = 0;
            GameContext.computeViewport(GameContext.designWidth, GameContext.designHeight);
        }
        onSizeChanged(w, h);
    }
}
