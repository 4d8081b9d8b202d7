package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

public abstract class GameCanvas extends Screen
{
	private static Paint	textPaint;

	public static boolean	showDebug		= false;

	private static Image	backBuffer		= null;
	public static boolean	useBackBuffer	= true;

	private static float	pointerX		= -1, pointerY = -1;
	private static int		pointerAction	= -1;

	private static float	scaleX			= 1.0f, scaleY = 1.0f;
	private static boolean	needScale		= false;

	private static int		lastPointerIndex= -1;
	
	private static Graphics debugGraphics	= new Graphics();

	public static int		FOCUS_ACTIVE	= 0, FOCUS_INTERRUPTED = 1, FOCUS_BACKGROUND = 2;

	private int				deviceWidth		= -1, deviceHeight = -1;

    boolean					redrawPending	= false;
	public int				focusState;

	/**
	 * Reads the display size before anything else so the back buffer can be sized to the whole
	 * screen, and so getWidth/getHeight report it.
	 */
	public GameCanvas() {
		detectScreenSize();
		
		focusState = FOCUS_ACTIVE;

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
	}

	/**
	 * Any null in the context, window manager or display chain leaves the size at -1;
	 * getWidth/getHeight then fall back to the view's own size.
	 */
	private void detectScreenSize() {
		// get the width and height of devices screen - they could be different
		// from canvas dimensions
		Context context = AppContext.getContext();
		if (context != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				if (display != null) {
					deviceWidth = display.getWidth();
					deviceHeight = display.getHeight();

					String s = "orientation: " + display.getOrientation();
				}
				else {
					String s = "Can't detect screen size. display is null!!! Using default: " + deviceWidth + "x"
							+ deviceHeight;
				}
			}
			else {
				String s = "Can't detect screen size. windowManager is null!!! Using default: " + deviceWidth + "x"
						+ deviceHeight;
			}
		}
		else {
			String s = "Can't detect screen size. context is null!!! Using default: " + deviceWidth + "x"
					+ deviceHeight;
		}

		// A buffer is only created when both sizes are positive. If no buffer exists and the size
		// is unknown, back-buffering is switched off for every canvas, since the flag is static.
		if (useBackBuffer) {
			// The existing buffer is kept when the size is unknown, so a failed detection later
			// does not drop a working buffer.
			if (backBuffer == null || deviceWidth != backBuffer.getWidth() || deviceHeight != backBuffer.getHeight()) {
				if (deviceWidth > 0 && deviceHeight > 0) {
					String s = "Creating buffer " + deviceWidth + ", " + deviceHeight;
					backBuffer = Image.createBlank(deviceWidth, deviceHeight);
				}
				else {
					if (backBuffer == null) {
						String s = "Can not Creating buffer " + deviceWidth + ", " + deviceHeight
								+ " ==> Not USE_BACKBUFFER";
						useBackBuffer = false;
					}
				}
			}
		}
	}
	
	private void drawDebugOverlay(Graphics g) {
		switch (pointerAction) {
			case MotionEvent.ACTION_DOWN:
				g.setColor(0x0000FF);
				break;
			case MotionEvent.ACTION_UP:
				g.setColor(0xFF0000);
				break;
			case MotionEvent.ACTION_MOVE:
				g.setColor(0x00FF00);
				break;
		}
		
		// save clipping region state
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		
		// The clip is one pixel wider than the 20px touch marker on each side, so only the marker
		// area is painted.
		g.setClip((int)pointerX - 11, (int)pointerY - 11, 22, 22);
		g.fillArc((int)pointerX - 10, (int)pointerY - 10, 20, 20, 0, 360);
		
		g.setColor(0x000000);
		g.fillRect((int)pointerX - 1, (int)pointerY - 1, 2, 2);
		
		// The text box covers 0..100 x 0..30; the lines every 2px darken it so the white text
		// stays readable.
		g.setClip(0, 0, 101, 31);
		// for better readability
		for (int i = 0; i < 30; i += 2)
			g.drawLine(0, i, 100, i);
		
		g.setColor(0xFFFFFF);
		
		g.drawString("TSX: " + pointerX, 1, 1, 0);
		g.drawString("TSY: " + pointerY, 1, 15, 0);
		
		// restore clipping region state
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Scale factors map buffer pixels to canvas pixels; a value of 1.0 on both axes turns scaling
	 * off.
	 */
	public static void setScale(float x, float y) {
		scaleX = x;
		scaleY = y;

		needScale = scaleX != 1.0f || scaleY != 1.0f;

		if (needScale && useBackBuffer && backBuffer != null) {
			// on scaling increase backbuffer size to fill the entire screen
			// also add 1px more to size to compensate rounding error

			float w = backBuffer.getWidth();
			float h = backBuffer.getHeight();

			// Only shrinking needs a larger buffer: at scaleX 0.5 a 480px buffer becomes 480 / 0.5
			// + 1 = 961px wide, so after scaling it still covers the screen.
			if (scaleX < 1.0f)
				w = w / scaleX + 1.0f;
			if (scaleY < 1.0f)
				h = h / scaleY + 1.0f;

			backBuffer = Image.createBlank((int) w, (int) h);
			String s = "Re-create backbuffer " + backBuffer.getWidth() + "-" + backBuffer.getHeight();
		}

		String s = "setScale: " + scaleX + ", " + scaleY + " needScale " + needScale;
	}
	
	@Override
	protected void onResize(int w, int h) {
	}

	/**
	 * A 240x320 or 320x240 screen always gets a 320x240 buffer and resize, whatever the surface
	 * size; otherwise the surface size is used.
	 */
	@Override
	public void onSizeChanged(int w, int h)
	{
		String s = "Canvas onSizeChange: " + w + ", " + h;

		if ((AppContext.screenWidth == 240 && AppContext.screenHeight == 320) ||
			(AppContext.screenWidth == 320 && AppContext.screenHeight == 240))
			backBuffer = Image.createBlank(320, 240);
		else
			backBuffer = Image.createBlank(w, h);

		// changing surface size will lead to rescale
		if (AppContext.isScaled()) {
			// Resetting the applied translation before reapplying the design size keeps the offset
			// from being added twice.
			Graphics.translateApplied = 0;
			AppContext.setDesignSize(AppContext.designWidth, AppContext.designHeight);
		}

		if ((AppContext.screenWidth == 240 && AppContext.screenHeight == 320) ||
			(AppContext.screenWidth == 320 && AppContext.screenHeight == 240))
			onResize(320, 240);
		else
			onResize(w, h);
	}

	protected void pointerPressed(int x, int y)
	{
	}
	
	public boolean hitTest(float pX, float pY) {
		return false;
	}
	
	protected void pointerReleased(int x, int y)
	{
	}

	protected void pointerDragged(int x, int y)
	{
	}
	
	protected void onActiveChanged(boolean active) {
	}
	
	protected void onEnter() {
	}

	protected void onExit() {
	}
	
	public void dispatchKeyPressed(int keyCode) {
		keyPressed(keyCode);
	}

	public void dispatchKeyReleased(int keyCode) {
		keyReleased(keyCode);
	}
	
	protected abstract void render(Graphics g);
	
	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}
	
	public final void repaint() {
		postInvalidate();
	}

	/**
	 * Full-screen mode on or off: hides or shows the status bar over the game.
	 */
	public void setRun(boolean fullScreen) {
		if (fullScreen)
			((Activity) AppContext.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			((Activity) AppContext.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Painting is skipped while the activity is exiting.
		if (GameActivity.exiting) {
			String s = "onDraw return " + "m_finish " + GameActivity.exiting;
			return;
		}
		
		// fill offsets for scaled screen mode
		if (AppContext.isScaled()) {
			backBuffer.getGraphics().setColor(0x000000);
			backBuffer.getGraphics().fillRect(-100, -100, getWidth() + 200, getHeight() + 200);
		}
		
		render(backBuffer.getGraphics());
		
		// After painting, the offset bands are blacked out again so nothing drawn outside the
		// design area shows on screen.
		if (AppContext.isScaled()) {
			backBuffer.getGraphics().setColor(0x000000);

			int ox = AppContext.offsetX;
			int oy = AppContext.offsetY;
			// top
			backBuffer.getGraphics().fillRect(0 - ox, 0 - oy,
					AppContext.screenWidth, oy);
			// bottom
			backBuffer.getGraphics().fillRect(0 - ox,
					AppContext.screenHeight - (oy << 1),
					AppContext.screenWidth, oy);

			// left
			backBuffer.getGraphics().fillRect(0 - ox, 0 - oy,
					ox, AppContext.screenHeight);
			// right
			backBuffer.getGraphics().fillRect(
					AppContext.screenWidth - (ox << 1), 0 - oy,
					ox, AppContext.screenHeight);
		}

		// apply downscale translation from back buffer to canvas
		if (needScale) {
			// save and restore bracket the scale so it does not carry over into later draws on the
			// same canvas.
			canvas.save();
			canvas.scale(scaleX, scaleY);
		}
		
		// The overlay is drawn into the buffer, so it is scaled along with the frame.
		if (showDebug)
			drawDebugOverlay(backBuffer.getGraphics());

		// draw buffer
		canvas.drawBitmap(backBuffer.bitmap, 0.0f, 0.0f, null);
		
		if (needScale)
			canvas.restore();

		// Post handlers to make things working correctly. MUST
		if (!ScreenManager.running) {
			if (ScreenManager.pendingRunnable != null) {
				ScreenManager.pendingRunnable.run();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int dx = 0, dy = 0;
		if (AppContext.isScaled()) {
			dx = AppContext.offsetX;
			dy = AppContext.offsetY;
		}
		
		// Touch points are mapped back into buffer space: the letterbox offset is removed, then
		// the scale is undone. With offsetX 40 and scaleX 0.5, a raw x of 140 becomes (140 - 40) *
		// 2 = 200.
		final float cx = (event.getX() - dx) * (1.0f / scaleX);
		final float cy = (event.getY() - dy) * (1.0f / scaleY);

		pointerAction = event.getAction();

		switch (pointerAction) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed((int) cx, (int) cy);
				pointerX = cx;
				pointerY = cy;
				break;
			// Up reports the last down or move position, not the up event's own coordinates.
			case MotionEvent.ACTION_UP:
				pointerReleased((int) pointerX, (int) pointerY);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerX = cx;
				pointerY = cy;
				pointerDragged((int) cx, (int) cy);
				break;
			// Other actions, such as cancel, are recorded but not dispatched.
			default:
				break;
		}
	
		// Every touch is consumed, so the view keeps getting the rest of the gesture.
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		String s = "onWindowFocusChanged: hasWindowFocus " + hasWindowFocus + " m_FocusStatus " + focusState
				+ " wasInterrupted " + GameActivity.sceneLoaded;

		// Focus moves only between active and interrupted. onExit runs only after a
		// matching loss, so repeated focus events do nothing.
		if (hasWindowFocus) {
			if (focusState == FOCUS_INTERRUPTED) {
				onExit();

				GameActivity.sceneLoaded = false;
				focusState = FOCUS_ACTIVE;

				postInvalidate();
			}
		}
		else {
			if (focusState == FOCUS_ACTIVE) { 
				GameActivity.sceneLoaded = true;
				focusState = FOCUS_INTERRUPTED;

				onEnter();
			}
		}
	}

	public final void serviceRepaints()
	{
		try {
			Thread.sleep(15L);
		} catch (Exception e) {
		}
	}

	@Override
	public int getHeight() {
		// -1 means detection failed, so the view's own size is used.
		return deviceHeight == -1 ? super.getHeight() : deviceHeight;
	}
	
	@Override
	public int getWidth() {
		return deviceWidth == -1 ? super.getWidth() : deviceWidth;
	}
}
