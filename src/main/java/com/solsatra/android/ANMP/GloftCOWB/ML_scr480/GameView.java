/*
 * Base view for the game's drawing surface: subclasses supply render, which draws into one static
 * off-screen image that onDraw then copies to the Android canvas, scaled when needed and framed by
 * black borders when ScreenLayout applies an offset. Raw touch events are mapped back into buffer
 * coordinates, by removing the offset and dividing by the scale, before they reach the onTouch
 * hooks. Screen size is read from the default display at construction, and the buffer is recreated
 * on size changes and by setScale. Window focus changes drive a normal/interrupted state that
 * calls onFocusLost and onFocusGained once per transition.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

public abstract class GameView extends Screen
{

    /**
     * Width and height start at -1 so that, if display detection fails, getWidth and getHeight
     * fall back to the superclass values.
     */
    public GameView()
    {
        screenWidth = -1;
        screenHeight = -1;
        needsRedraw = false;
        detectScreenSize();
        focusStatus = FOCUS_NORMAL;
        textPaint = new Paint();
        textPaint.setColor(0xff000000);
    }

    /**
     * Marks the last touch with a 20-pixel disc whose color depends on the action (down, up or
     * move), then draws a striped 100 by 30 panel at the top left showing the touch coordinates.
     * The caller's clip is saved first and restored at the end so later drawing is unaffected.
     */
    private void drawDebugOverlay(Graphics g)
    {
        switch(touchAction)
        {
        case 0:
            g.setColor(255);
            break;

        case 1:
            g.setColor(0xff0000);
            break;

        case 2:
            g.setColor(65280);
            break;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip((int)touchX - 11, (int)touchY - 11, 22, 22);
        g.fillArc((int)touchX - 10, (int)touchY - 10, 20, 20, 0, 360);
        g.setColor(0);
        g.fillRect((int)touchX - 1, (int)touchY - 1, 2, 2);
        g.setClip(0, 0, 101, 31);
        for(int i = 0; i < 30; i += 2)
            g.drawLine(0, i, 100, i);

        g.setColor(0xffffff);
        g.drawStringWithAnchor((new StringBuilder()).append("TSX: ").append(touchX).toString(), 1, 1, 0);
        g.drawStringWithAnchor((new StringBuilder()).append("TSY: ").append(touchY).toString(), 1, 15, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Reads the display size, leaving the -1 defaults when the context, window manager or display
     * is missing. The buffer is recreated only when it is in use and either absent or of another
     * size; with no valid size and no buffer, back-buffer use is switched off, while an existing
     * buffer is kept.
     */
    private void detectScreenSize()
    {
        Object obj = ScreenLayout.getContext();
        if(obj != null)
        {
            WindowManager windowmanager = (WindowManager)((Context) (obj)).getSystemService("window");
            if(windowmanager != null)
            {
                obj = windowmanager.getDefaultDisplay();
                if(obj != null)
                {
                    screenWidth = ((Display) (obj)).getWidth();
                    screenHeight = ((Display) (obj)).getHeight();
                    (new StringBuilder()).append("orientation: ").append(((Display) (obj)).getOrientation()).toString();
                } else
                {
                    (new StringBuilder()).append("Can't detect screen size. display is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight).toString();
                }
            } else
            {
                (new StringBuilder()).append("Can't detect screen size. windowManager is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight).toString();
            }
        } else
        {
            (new StringBuilder()).append("Can't detect screen size. context is null!!! Using default: ").append(screenWidth).append("x").append(screenHeight).toString();
        }
        if(useBackBuffer && (backBuffer == null || screenWidth != backBuffer.getWidth() || screenHeight != backBuffer.getHeight()))
        {
            if(screenWidth > 0 && screenHeight > 0)
            {
                (new StringBuilder()).append("Creating buffer ").append(screenWidth).append(", ").append(screenHeight).toString();
                backBuffer = Image.createEmpty(screenWidth, screenHeight);
                return;
            }
            if(backBuffer == null)
            {
                (new StringBuilder()).append("Can not Creating buffer ").append(screenWidth).append(", ").append(screenHeight).append(" ==> Not USE_BACKBUFFER").toString();
                useBackBuffer = false;
                return;
            }
        }
    }

    /**
     * Stores the canvas scale and, when it differs from 1 on either axis, enlarges the buffer so
     * it still fills the screen after scaling down: a 320 by 240 buffer with scaleX 0.5 gets width
     * 320 / 0.5 + 1 = 641, while scaleX 2 keeps 320.
     */
    public static void setScale(float f, float f1)
    {
        scaleX = f;
        scaleY = f1;
        needScale = scaleX != 1.0F || scaleY != 1.0F;
        if(needScale && useBackBuffer && backBuffer != null)
        {
            float f2 = backBuffer.getWidth();
            float f3 = backBuffer.getHeight();
            backBuffer = Image.createEmpty((int)(scaleX >= 1.0F ? f2 : f2 / scaleX + 1.0F), (int)(scaleY >= 1.0F ? f3 : f3 / scaleY + 1.0F));
            (new StringBuilder()).append("Re-create backbuffer ").append(backBuffer.getWidth()).append("-").append(backBuffer.getHeight()).toString();
        }
        (new StringBuilder()).append("setScale: ").append(scaleX).append(", ").append(scaleY).append(" needScale ").append(needScale).toString();
    }

    protected abstract void render(Graphics g);

    @Override
    public int getWidth()
    {
        // -1 means the display size was not detected.
        if(screenWidth == -1)
            return super.getWidth();
        else
            return screenWidth;
    }

    @Override
    public int getHeight()
    {
        if(screenHeight == -1)
            return super.getHeight();
        else
            return screenHeight;
    }

    public final void repaint()
    {
        postInvalidate();
    }

    @Override
    protected void onCanvasResize(int i, int j)
    {
    }

    /**
     * Sleeps about 15 ms per call to pace the loop; an interrupt is swallowed.
     */
    public final void throttleFrame()
    {
        try
        {
            Thread.sleep(15L);
        }
        catch(Exception exception) { }
    }

    public void setPaused(boolean flag)
    {
    }

    public boolean onTrackball(float f, float f1)
    {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(GameActivity.finished)
        {
            (new StringBuilder()).append("onDraw return m_finish ").append(GameActivity.finished).toString();
            return;
        }
        // Clears an area 100 pixels larger than the view on every side, so no stale pixels remain
        // around the translated drawing area.
        if(ScreenLayout.isOffsetApplied())
        {
            backBuffer.getGraphics().setColor(0);
            backBuffer.getGraphics().fillRect(-100, -100, getWidth() + 200, getHeight() + 200);
        }
        render(backBuffer.getGraphics());
        if(ScreenLayout.isOffsetApplied())
        {
            // black borders around the offset view area
            backBuffer.getGraphics().setColor(0);
            // With offsetY 20 and viewHeight 480, the top band starts at -20 and the bottom band
            // at 480 - 40 = 440, each 20 high; the side bands follow the same rule with offsetX
            // and viewWidth.
            int i = 0 - ScreenLayout.offsetX;
            int j = 0 - ScreenLayout.offsetY;
            backBuffer.getGraphics().fillRect(i, j, ScreenLayout.viewWidth, ScreenLayout.offsetY);
            backBuffer.getGraphics().fillRect(i, ScreenLayout.viewHeight - (ScreenLayout.offsetY << 1), ScreenLayout.viewWidth, ScreenLayout.offsetY);
            backBuffer.getGraphics().fillRect(i, j, ScreenLayout.offsetX, ScreenLayout.viewHeight);
            backBuffer.getGraphics().fillRect(ScreenLayout.viewWidth - (ScreenLayout.offsetX << 1), j, ScreenLayout.offsetX, ScreenLayout.viewHeight);
        }
        if(needScale)
        {
            canvas.save();
            canvas.scale(scaleX, scaleY);
        }
        // The overlay is drawn into the buffer, so it is copied and scaled together with the game
        // frame.
        if(showDebugInfo)
            drawDebugOverlay(backBuffer.getGraphics());
        canvas.drawBitmap(backBuffer.bitmap, 0.0F, 0.0F, null);
        if(needScale)
            canvas.restore();
        // While GameMain is not ready, its pending runnable runs after every frame drawn.
        if(!GameMain.ready && GameMain.pendingRunnable != null)
            GameMain.pendingRunnable.run();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        int i = 0;
        int j = 0;
        if(ScreenLayout.isOffsetApplied())
        {
            i = ScreenLayout.offsetX;
            j = ScreenLayout.offsetY;
        }
        // Maps the raw position into buffer coordinates: with offsetX 20 and scaleX 2, a touch at
        // x 340 becomes (340 - 20) * 0.5 = 160.
        float f = (motionevent.getX() - (float)i) * (1.0F / scaleX);
        float f1 = (motionevent.getY() - (float)j) * (1.0F / scaleY);
        // Actions 0, 1 and 2 are MotionEvent's down, up and move; any other action is stored but
        // not dispatched.
        touchAction = motionevent.getAction();
        switch(touchAction)
        {
        case 0:
            // On down the hook receives the position before touchX and touchY are updated, whereas
            // move updates them first.
            onTouchDown((int)f, (int)f1);
            touchX = f;
            touchY = f1;
            break;

        case 2:
            touchX = f;
            touchY = f1;
            onTouchMove((int)f, (int)f1);
            break;

        case 1:
            // Up reports the last stored down or move position, not the position carried by the up
            // event.
            onTouchUp((int)touchX, (int)touchY);
            break;
        }
        // Every event is consumed.
        return true;
    }

    protected void onTouchDown(int i, int j)
    {
    }

    protected void onTouchMove(int i, int j)
    {
    }

    protected void onTouchUp(int i, int j)
    {
    }

    protected void onKeyPressed(int i)
    {
    }

    protected void onKeyReleased(int i)
    {
    }

    public void onKeyDownGame(int i)
    {
        onKeyPressed(i);
    }

    public void onKeyUpGame(int i)
    {
        onKeyReleased(i);
    }

    @Override
    public void onSizeChanged(int i, int j)
    {
        (new StringBuilder()).append("Canvas onSizeChange: ").append(i).append(", ").append(j).toString();
        // A 240 by 320 or 320 by 240 view always gets a 320 by 240 buffer and resize notice,
        // whatever size the canvas reports.
        if((ScreenLayout.viewWidth == 240 && ScreenLayout.viewHeight == 320) || (ScreenLayout.viewWidth == 320 && ScreenLayout.viewHeight == 240))
            backBuffer = Image.createEmpty(320, 240);
        else
            backBuffer = Image.createEmpty(i, j);
        if(ScreenLayout.isOffsetApplied())
        {
            Graphics.translateApplied = 0;
            ScreenLayout.setDesignSize(ScreenLayout.designWidth, ScreenLayout.designHeight);
        }
        if((ScreenLayout.viewWidth == 240 && ScreenLayout.viewHeight == 320) || (ScreenLayout.viewWidth == 320 && ScreenLayout.viewHeight == 240))
            onCanvasResize(320, 240);
        else
            onCanvasResize(i, j);
    }

    @Override
    public void onWindowFocusChanged(boolean flag)
    {
        (new StringBuilder()).append("onWindowFocusChanged: hasWindowFocus ").append(flag).append(" m_FocusStatus ").append(focusStatus).append(" wasInterrupted ").append(GameActivity.interrupted).toString();
        // Only two transitions act: losing focus while normal marks the activity interrupted and
        // calls onFocusLost, and regaining focus while interrupted clears that mark, calls
        // onFocusGained and requests a redraw; repeated events in the same direction do nothing.
        if(flag)
        {
            if(focusStatus == FOCUS_INTERRUPTED)
            {
                onFocusGained();
                GameActivity.interrupted = false;
                focusStatus = FOCUS_NORMAL;
                postInvalidate();
            }
        } else
        if(focusStatus == FOCUS_NORMAL)
        {
            GameActivity.interrupted = true;
            focusStatus = FOCUS_INTERRUPTED;
            onFocusLost();
        }
    }

    protected void onFocusLost()
    {
    }

    protected void onFocusGained()
    {
    }

    public static boolean showDebugInfo = false;
    /**
     * Shared by every GameView instance, as are the scale and touch fields below.
     */
    private static Image backBuffer = null;
    private static Paint textPaint;
    public static boolean useBackBuffer = true;
    /**
     * Last touch position in buffer coordinates, -1 until the first down or move event.
     */
    private static float touchX = -1F;
    private static float touchY = -1F;
    private static int touchAction = -1;
    /**
     * Canvas scale factors; needScale records whether either one differs from 1.
     */
    private static float scaleX = 1.0F;
    private static float scaleY = 1.0F;
    private static boolean needScale = false;
    private static int lastAction = -1;
    private static Graphics graphicsContext = new Graphics();
    public static int FOCUS_NORMAL = 0;
    public static int FOCUS_INTERRUPTED = 1;
    public static int FOCUS_SUSPENDED = 2;
    private int screenWidth;
    private int screenHeight;
    boolean needsRedraw;
    public int focusStatus;

}
