package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * The game's canvas: paints into a back buffer of the display's size, scales it onto the view,
 * maps touches back into buffer space, tracks window focus and, after each draw, runs the pending
 * game-loop task (the loop is driven by drawing).
 */
public abstract class GameCanvas extends BaseCanvas
{
	private static BackBuffer	backBuffer		= null;
	public static boolean	useBackBuffer	= true;

	private static float	pointerX		= -1, pointerY = -1;
	private static int		pointerAction	= -1;

	private static float	scaleX			= 1.0f, scaleY = 1.0f;
	private static boolean	needScale		= false;

	public static int		STATE_ACTIVE	= 0, STATE_INTERRUPTED = 1, STATE_BACKGROUND = 2;

	private int				deviceWidth		= -1, deviceHeight = -1;

	public int				focusStatus;

	/**
	 * Reads the display size before anything else so the back buffer can be sized to the whole
	 * screen, and so getWidth/getHeight report it.
	 */
	public GameCanvas() {
		detectScreenSize();

		focusStatus = STATE_ACTIVE;
	}

	/**
	 * Any null in the context, window manager or display chain leaves the size at -1;
	 * getWidth/getHeight then fall back to the view's own size.
	 */
	private void detectScreenSize() {
		Context context = GameContext.getContext();
		if (context != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				if (display != null) {
					deviceWidth = display.getWidth();
					deviceHeight = display.getHeight();
				}
			}
		}

		// A buffer is only created when both sizes are positive. If no buffer exists and the size
		// is unknown, back-buffering is switched off for every canvas, since the flag is static.
		if (useBackBuffer) {
			if (backBuffer == null || deviceWidth != backBuffer.getWidth() || deviceHeight != backBuffer.getHeight()) {
				if (deviceWidth > 0 && deviceHeight > 0) {
					backBuffer = BackBuffer.create(deviceWidth, deviceHeight);
				}
				else if (backBuffer == null) {
					useBackBuffer = false;
				}
			}
		}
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

			if (scaleX < 1.0f)
				w = w / scaleX + 1.0f;
			if (scaleY < 1.0f)
				h = h / scaleY + 1.0f;

			backBuffer = BackBuffer.create((int) w, (int) h);
		}
	}

	/**
	 * A new surface size gets a new back buffer of that size; the offsets are worked out again
	 * and the game is told the new size.
	 */
	@Override
	public void onResize(int w, int h)
	{
		backBuffer = BackBuffer.create(w, h);

		// changing surface size will lead to rescale
		if (GameContext.hasOffset()) {
			// Resetting the applied translation before reapplying the logical size keeps the
			// offset from being added twice.
			ClipTarget.translateCount = 0;
			GameContext.setLogicalSize(GameContext.logicalWidth, GameContext.logicalHeight);
		}

		onViewportChanged(w, h);
	}

	protected void onViewportChanged(int width, int height) {
	}

	protected void onPointerPressed(int x, int y) {
	}

	protected void onPointerReleased(int x, int y) {
	}

	protected void onPointerDragged(int x, int y) {
	}

	/**
	 * Trackball motion; not used for input.
	 */
	public boolean handlePointer(float x, float y) {
		return false;
	}

	protected void onFocusLost() {
	}

	protected void onFocusGained() {
	}

	public void pressKey(int keyCode) {
		onKeyPressed2(keyCode);
	}

	public void releaseKey(int keyCode) {
		onKeyReleased2(keyCode);
	}

	protected void onKeyPressed2(int keyCode) {
	}

	protected void onKeyReleased2(int keyCode) {
	}

	protected abstract void render(ClipTarget g);

	/**
	 * Asks for the next draw, which also runs the pending game-loop task.
	 */
	public final void refresh() {
		postInvalidate();
	}

	/**
	 * Full-screen mode on or off: hides or shows the status bar over the game.
	 */
	public void setFrozen(boolean fullScreen) {
		if (fullScreen)
			((Activity) GameContext.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			((Activity) GameContext.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Painting is skipped while the activity is exiting.
		if (GameConfig.isExiting) {
			return;
		}

		// fill offsets for scaled screen mode
		if (GameContext.hasOffset()) {
			backBuffer.getGraphics().setColor(0x000000);
			backBuffer.getGraphics().fillRect(-100, -100, getWidth() + 200, getHeight() + 200);
		}

		render(backBuffer.getGraphics());

		// After painting, the offset bands are blacked out again so nothing drawn outside the
		// logical area shows on screen.
		if (GameContext.hasOffset()) {
			ClipTarget g = backBuffer.getGraphics();
			g.setColor(0x000000);

			int ox = GameContext.offsetX;
			int oy = GameContext.offsetY;
			// top
			g.fillRect(0 - ox, 0 - oy, GameContext.screenWidth, oy);
			// bottom
			g.fillRect(0 - ox, GameContext.screenHeight - (oy << 1), GameContext.screenWidth, oy);
			// left
			g.fillRect(0 - ox, 0 - oy, ox, GameContext.screenHeight);
			// right
			g.fillRect(GameContext.screenWidth - (ox << 1), 0 - oy, ox, GameContext.screenHeight);
		}

		// apply downscale translation from back buffer to canvas
		if (needScale) {
			canvas.save();
			canvas.scale(scaleX, scaleY);
		}

		// draw buffer
		canvas.drawBitmap(backBuffer.bitmap, 0.0f, 0.0f, null);

		if (needScale)
			canvas.restore();

		// The game loop runs here: the task parked by GameActivity.callSerially runs once after
		// each draw, queues itself again and asks for the next draw.
		if (!GameActivity.isReady) {
			if (GameActivity.pendingTask != null) {
				GameActivity.pendingTask.run();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int dx = 0, dy = 0;
		if (GameContext.hasOffset()) {
			dx = GameContext.offsetX;
			dy = GameContext.offsetY;
		}

		// Touch points are mapped back into buffer space: the offset is removed, then the scale
		// is undone.
		final float cx = (event.getX() - dx) * (1.0f / scaleX);
		final float cy = (event.getY() - dy) * (1.0f / scaleY);

		pointerAction = event.getAction();

		switch (pointerAction) {
			case MotionEvent.ACTION_DOWN:
				onPointerPressed((int) cx, (int) cy);
				pointerX = cx;
				pointerY = cy;
				break;
			// Up reports the last down or move position, not the up event's own coordinates.
			case MotionEvent.ACTION_UP:
				onPointerReleased((int) pointerX, (int) pointerY);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerX = cx;
				pointerY = cy;
				onPointerDragged((int) cx, (int) cy);
				break;
			default:
				break;
		}

		// Every touch is consumed, so the view keeps getting the rest of the gesture.
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		// Focus moves only between active and interrupted. onFocusGained runs only after a
		// matching loss, so repeated focus events do nothing.
		if (hasWindowFocus) {
			if (focusStatus == STATE_INTERRUPTED) {
				onFocusGained();

				GameConfig.screenInitialized = false;
				focusStatus = STATE_ACTIVE;

				postInvalidate();
			}
		}
		else {
			if (focusStatus == STATE_ACTIVE) {
				GameConfig.screenInitialized = true;
				focusStatus = STATE_INTERRUPTED;

				onFocusLost();
			}
		}
	}

	public final void sleepFrame()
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
