package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

/**
 * Engine base of the 480x320 build: the frame loop, the off-screen buffer and screen effects,
 * drawing helpers, 8.8 fixed point and 256-unit angles, random numbers, the pack reader and the
 * record store. GameScene extends it and overrides the hooks (onTick, onPaint, onResume, onPause,
 * the key and pointer hooks).
 *
 * The loop is draw-driven: run() handles one frame and re-queues itself through
 * GameMain.postRunnable; GameView's onDraw calls render(Graphics), which draws the frame, and
 * then runs the parked task.
 */
public abstract class MathUtil extends GameView implements Runnable {

    static MathUtil instance;

    /** The activity that started the engine. */
    static GameActivity activity;

    private static GameMain gameMain;

    /** Negative while the loop is stopped; run() then ends the app. */
    private static int loopState = -1;

    private static boolean inPaint;

    private static long lastTick;

    private long lastRunTime;

    private static int frameInterval = 76;

    /** Milliseconds between the last two painted frames, 0..1000. */
    static int frameTime;

    /** Frames painted since the start. */
    static int frameCounter;

    /** Set when the loop resumes after a suspension; cleared after the next update. */
    static boolean interrupted;

    /** True while the loop is suspended. */
    static boolean isPaused;

    static final Object pauseLock = new Object();

    /** A pointer is down. */
    static boolean touchMode;

    /** Set when the pointer is lifted; cleared after the next update. */
    static boolean pointerReleased;

    /** While set, GameScreen.updateKeyState clears the key state; cleared after each update. */
    static boolean keyResetPending;

    /** While set, SoundPlayer plays no sound. */
    static boolean soundDisabled;

    private static long lastVibrateTime;

    private static Random random;

    private static int width = 480;

    private static int height = 320;

    /** Where the frame draws: the view's Graphics, or the off-screen buffer while an effect needs it. */
    public static Graphics graphics = null;

    /** The Graphics the view handed to paint for this frame. */
    static Graphics screenGraphics = null;

    /** The off-screen buffer. */
    static Image screenBuffer = null;

    private static Graphics bufferGraphics = null;

    // Screen effects: one flag bit per effect, with parameter arrays for 0, 1, 4, 7-11 and 13.
    private static int renderFlags = 0;

    private static int effectDirtyFlags = 0;

    private static int redrawRequested = 0;

    static int[][] effectParamList = null;

    private static int effectTime;

    private static int bufferX;

    private static int bufferY;

    private static int bufferWidth;

    private static int bufferHeight;

    private static int[] effectBuffer;

    private static int fillColor;

    private static int[] fillPixels;

    /** One in 8.8 fixed point; also the full step of interpolate. */
    static final int curveScale = 256;

    private static int angleScale = 256;

    private static int quarterAngle = toFixed(90);

    private static int halfAngle = toFixed(180);

    private static int threeQuarterAngle = toFixed(270);

    private static int fullAngle = toFixed(360);

    private static int[] sinTable;

    private static int[] atanTable;

    /** Point computed by interpolate. */
    static int resultX;

    static int resultY;

    /** End points left by clipLineToRect. */
    static int[][] clipPoints = new int[2][2];

    static int[] tempRect = new int[4];

    // The open pack.
    private static InputStream dataStream;

    private static InputStream readStream;

    private static String packName;

    private static int packPart;

    private static int partSize;

    private static int[] dataOffsets;

    private static int contentPos;

    /** Type byte of the entry read last. */
    static int packEntryType;

    /** MIME types of the sound entries, read by selectPack. */
    private static byte[][] mimeTable;

    private static String encoding = "UTF-8";

    private static Hashtable profileStarts = new Hashtable();

    public MathUtil(Object activity, Object manager) {
        instance = this;
        loopState = -1;
        inPaint = true;
        MathUtil.activity = (GameActivity) activity;
        gameMain = (GameMain) manager;
        bindScreen();
        lastTick = System.currentTimeMillis();
        lastRunTime = lastTick;
    }

    private void bindScreen() {
        if (gameMain != null && gameMain.getScreen() != this) {
            gameMain.setScreen(this);
        }
    }

    // ---- Frame loop and lifecycle ----

    /** Starts the loop once; a second call does nothing until the loop has stopped. */
    public void start() {
        if (loopState < 0) {
            width = 480;
            height = 320;
            long now = System.currentTimeMillis();
            if (random == null) {
                random = new Random(now);
            } else {
                random.setSeed(now);
            }
            loopState = 0;
            if (gameMain != null) {
                gameMain.postRunnable(this);
            }
        }
    }

    /** Wakes a suspended loop; the timers restart so the first frame does not count the pause. */
    public void resume() {
        if (isPaused) {
            long now = System.currentTimeMillis();
            lastTick = now;
            lastRunTime = now;
            isPaused = false;
            paused = false;
            bindScreen();
            interrupted = true;
            forceRedraw = fullRedraw = repaintRequested = true;
            if (!inPaint) {
                postInvalidate();
            }
            resetKeys();
        }
    }

    /** Suspends the loop until resume() (the activity's pause). */
    public void pause() {
        if (!isPaused) {
            isPaused = true;
            paused = true;
        }
    }

    /** Stops the loop; the next run() ends the app. */
    static void quit() {
        loopState = -1;
    }

    @Override
    public void run() {
        try {
            inPaint = false;
            if (loopState >= 0) {
                if (!isPaused) {
                    postInvalidate();
                    onTick();
                    interrupted = false;
                    forceRedraw = fullRedraw = repaintRequested = false;
                    keyResetPending = false;
                    pointerReleased = false;
                    long now = System.currentTimeMillis();
                    lastRunTime = Math.min(lastRunTime, now);
                    // Frame pacing: frameInterval less the time spent since the last run, at
                    // least 1 ms.
                    Thread.sleep(Math.max(1L, frameInterval - (now - lastRunTime)));
                    lastRunTime = System.currentTimeMillis();
                } else {
                    lastRunTime = Math.min(lastRunTime, System.currentTimeMillis());
                    Thread.sleep(1L);
                }
                // One frame per call: the loop re-queues itself instead of blocking.
                gameMain.postRunnable(this);
                return;
            }
        } catch (Exception e) {
            loopState = -1;
        }
        activity.exitApp();
    }

    @Override
    protected void render(Graphics g) {
        screenGraphics = g;
        if (!isPaused && !inPaint) {
            inPaint = true;
            long now = System.currentTimeMillis();
            // Clamped so a clock step backwards or a long stall gives no odd time step.
            frameTime = (int) (now - lastTick);
            if (frameTime < 0) {
                frameTime = 0;
            }
            if (frameTime > 1000) {
                frameTime = 1000;
            }
            lastTick = now;
            frameCounter++;
            frameCount = frameTick = tickCount = frameCounter;
            frameDelta = frameStep = tickValue = frameTime;
            updateEffects(frameTime);
            try {
                // While an effect needs the drawn frame, updateAll draws into the off-screen
                // buffer, which is then copied to the view in one drawImage call.
                if (usesOffscreenBuffer()) {
                    graphics = bufferGraphics;
                } else {
                    graphics = g;
                }
                currentGraphics = graphics;
                onPaint();
                if (effectParamList != null) {
                    // Param 4 of effect 1 skips the copy for this one frame.
                    int skipCopy = effectParamList[1][4];
                    effectParamList[1][4] = 0;
                    if (usesOffscreenBuffer()) {
                        if (skipCopy == 0) {
                            graphics = g;
                            g.drawImage(screenBuffer, 0, 0, 20);
                        }
                        redrawRequested = 0;
                    }
                }
            } catch (Exception e) {
                // An exception while painting stops the loop; run() then ends the app.
                loopState = -1;
            }
            inPaint = false;
        }
    }

    /** Game update of one frame, called from run(). */
    public void onTick() {}

    /** Input and drawing of one frame into graphics, called from render. */
    abstract void onPaint();

    /** Focus lost: the loop is suspended. */
    public void onPause() {
        pause();
    }

    /** Focus gained again after a loss: the loop resumes. */
    public void onResume() {
        resume();
    }

    @Override
    protected void onFocusLost() {
        onPause();
    }

    @Override
    protected void onFocusGained() {
        onResume();
    }

    /** The size the drawing code works with. */
    @Override
    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    /** Pointer pressed. */
    public void onPointerPressed(int x, int y) {}

    /** Pointer released, at the last pressed or moved position. */
    public void onPointerReleased(int x, int y) {}

    /** Pointer moved while down. */
    public void onPointerDragged(int x, int y) {}

    @Override
    protected void onTouchDown(int x, int y) {
        touchMode = true;
        onPointerPressed(x, y);
    }

    @Override
    protected void onTouchUp(int x, int y) {
        touchMode = false;
        pointerReleased = true;
        onPointerReleased(x, y);
    }

    @Override
    protected void onTouchMove(int x, int y) {
        onPointerDragged(x, y);
    }

    /** The key state is cleared before the next update. */
    static void resetKeys() {
        keyResetPending = true;
    }

    // Vibrates at most once every 200 ms.
    static void vibrate(int duration) {
        try {
            long now = System.currentTimeMillis();
            if (lastVibrateTime < now) {
                gameMain.vibrate(duration);
                lastVibrateTime = now + 200L;
            }
        } catch (Exception e) {}
    }

    static void freeMemory() {
        System.gc();
    }

    // ---- Screen and off-screen buffer ----

    static int getScreenWidth() {
        return width;
    }

    static int getScreenHeight() {
        return height;
    }

    /** Builds the off-screen buffer and the effect parameters. */
    static void initEffects() {
        renderFlags = 0;
        effectTime = 0;
        bufferX = 0;
        bufferY = 0;
        bufferWidth = width;
        bufferHeight = height;
        // Only effects 0, 1, 4, 7-11 and 13 get parameter arrays; the other slots stay null.
        effectParamList = new int[14][];
        effectParamList[0] = new int[5];
        initDefaults(0);
        effectParamList[1] = new int[6];
        initDefaults(1);
        effectParamList[4] = new int[4];
        effectParamList[7] = new int[3];
        initDefaults(7);
        effectParamList[8] = new int[6];
        initDefaults(8);
        effectParamList[9] = new int[20];
        initDefaults(9);
        effectParamList[10] = new int[2];
        initDefaults(10);
        effectParamList[11] = new int[5];
        initDefaults(11);
        effectParamList[13] = new int[7];
        initDefaults(13);
        screenBuffer = Image.createEmpty(bufferWidth, bufferHeight);
        bufferGraphics = screenBuffer.getGraphics();
        effectDirtyFlags = 0;
    }

    /** Graphics of the off-screen buffer. */
    static Graphics createBufferGraphics() {
        return bufferGraphics;
    }

    static Image getScreenBuffer() {
        return screenBuffer;
    }

    /** Copies the image onto the view's Graphics of this frame. */
    static void drawBuffer(Image image) {
        screenGraphics.drawImage(image, 0, 0, 20);
    }

    // ---- Drawing helpers ----

    static void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    /** Colour, with alpha, of the next fillAlphaRect: a 50 x 50 block of it is kept. */
    static void setArgbColor(int color) {
        if (color != fillColor || fillPixels == null) {
            fillColor = color;
            if (fillPixels == null) {
                fillPixels = new int[2500];
            }
            for (int index = 0; index < 2500; index++) {
                fillPixels[index] = color;
            }
        }
    }

    /** Blends the setArgbColor colour over the rectangle, 50 x 50 blocks at a time. */
    static void fillAlphaRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        for (int left = x; left < x + rectWidth; left += 50) {
            int blockWidth = Math.min(50, x + rectWidth - left);
            for (int top = y; top < y + rectHeight; top += 50) {
                g.drawRGB(fillPixels, 0, 50, left, top, blockWidth, Math.min(50, y + rectHeight - top), true);
            }
        }
    }

    static void fillRect(int x, int y, int rectWidth, int rectHeight) {
        fillRect(graphics, x, y, rectWidth, rectHeight);
    }

    static void fillRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        g.fillRect(x, y, rectWidth, rectHeight);
    }

    static void drawRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        g.drawRect(x, y, rectWidth, rectHeight);
    }

    static void drawLine(int x1, int y1, int x2, int y2) {
        drawLine(graphics, x1, y1, x2, y2);
    }

    static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    static void fillRoundRect(int x, int y, int rectWidth, int rectHeight, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, rectWidth, rectHeight, arcWidth, arcHeight);
    }

    static void drawRoundRect(int x, int y, int rectWidth, int rectHeight, int arcWidth, int arcHeight) {
        graphics.strokeRoundRect(x, y, rectWidth, rectHeight, arcWidth, arcHeight);
    }

    static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // Fills a rectangle with line-by-line colour steps; direction 4/8 sweeps along x, 16/32 along y.
    static void fillGradient(int x, int y, int rectWidth, int rectHeight, int fromColor, int toColor, int direction) {
        int red = fromColor >> 16 & 0xff;
        int green = fromColor >> 8 & 0xff;
        int blue = fromColor & 0xff;
        int deltaRed = (toColor >> 16 & 0xff) - red;
        int deltaGreen = (toColor >> 8 & 0xff) - green;
        int deltaBlue = (toColor & 0xff) - blue;
        int right = rectWidth + x - 1;
        int bottom = rectHeight + y - 1;
        // Colour steps are in 16.16 per line across the span.
        int span = direction == 4 || direction == 8 ? right - x : bottom - y;
        int redStep = (deltaRed << 16) / span;
        int greenStep = (deltaGreen << 16) / span;
        int blueStep = (deltaBlue << 16) / span;
        int redFixed = red << 16;
        int greenFixed = green << 16;
        int blueFixed = blue << 16;
        for (int line = 0; line <= span; line++) {
            graphics.setColor(redFixed >> 16 << 16 | greenFixed >> 16 << 8 | blueFixed >> 16);
            if (direction == 4) {
                drawLine(right - line, y, right - line, bottom);
            } else if (direction == 8) {
                drawLine(x + line, y, x + line, bottom);
            } else if (direction == 16) {
                drawLine(x, bottom - line, right, bottom - line);
            } else if (direction == 32) {
                drawLine(x, y + line, right, y + line);
            }
            redFixed += redStep;
            greenFixed += greenStep;
            blueFixed += blueStep;
        }
    }

    static void drawString(String text, int x, int y, int anchor) {
        // Anchor bit 2 (vertical centre) becomes 0x40 (baseline): text is not centred vertically.
        int adjusted = (anchor & 2) != 0 ? anchor & ~2 | 0x40 : anchor;
        try {
            graphics.drawStringWithAnchor(text, x, y, adjusted);
        } catch (Exception e) {}
    }

    static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        try {
            g.drawImage(image, x, y, anchor);
        } catch (Exception e) {}
    }

    static void drawImageRegion(Image image, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x,
            int y, int anchor) {
        graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
    }

    /** Draws the whole image turned by 90 degrees (5), or turned and mirrored (7). */
    static void drawImageRotated(Graphics g, Image image, int x, int y, int anchor, boolean mirrored) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mirrored ? 7 : 5, x, y, anchor);
    }

    /** Draws the pixels at x, y whatever translation g has. */
    static void drawRGB(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int pixelWidth,
            int pixelHeight, boolean processAlpha) {
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        // The translation is folded into the coordinates, then restored.
        g.translate(-translateX, -translateY);
        g.drawRGB(rgb, offset, scanLength, x + translateX, y + translateY, pixelWidth, pixelHeight, processAlpha);
        g.translate(translateX, translateY);
    }

    static Image createRgbImage(int[] rgb, int imageWidth, int imageHeight, boolean processAlpha) {
        return Image.createFromPixels(rgb, imageWidth, imageHeight, processAlpha);
    }

    /** Replaces the clip. */
    static void setClip(int x, int y, int rectWidth, int rectHeight) {
        setClip(graphics, x, y, rectWidth, rectHeight);
    }

    static void setClip(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        g.setClip(x, y, rectWidth, rectHeight);
    }

    /** Intersects the clip with the rectangle. */
    static void clipRect(Graphics g, int x, int y, int rectWidth, int rectHeight) {
        g.intersectClip(x, y, rectWidth, rectHeight);
    }

    static int getClipX(Graphics g) {
        return g.getClipX();
    }

    static int getClipY(Graphics g) {
        return g.getClipY();
    }

    static int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    static int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }

    static boolean hasClip(Graphics g) {
        return g != null;
    }

    // ---- Screen effects ----

    private static void initDefaults(int effect) {
        switch (effect) {
            case 0:
                effectParamList[0][4] = 250;
                break;
            case 1:
                effectParamList[1][3] = 250;
                break;
            case 7:
                effectParamList[7][1] = -1;
                effectParamList[7][0] = -1;
                effectParamList[7][2] = 0;
                break;
            case 8:
                effectParamList[8][1] = 0;
                effectParamList[8][2] = 40;
                effectParamList[8][3] = 0xffffff;
                effectParamList[8][4] = 0;
                effectParamList[8][5] = 8;
                effectParamList[8][0] = -1;
                break;
            case 9:
                effectParamList[9][0] = 172;
                effectParamList[9][1] = 104;
                effectParamList[9][2] = 2;
                effectParamList[9][6] = 1 << 8;
                effectParamList[9][7] = 2 << 8;
                effectParamList[9][8] = 4;
                effectParamList[9][9] = 4;
                effectParamList[9][10] = 16;
                effectParamList[9][11] = 112;
                effectParamList[9][12] = 64;
                effectParamList[9][13] = 72;
                effectParamList[9][14] = 3;
                break;
            case 10:
                effectParamList[10][1] = 255;
                effectParamList[10][0] = -1;
                break;
            case 11:
                effectParamList[11][1] = 100;
                effectParamList[11][2] = -1;
                effectParamList[11][0] = -1;
                effectParamList[11][3] = 100;
                effectParamList[11][4] = 100;
                break;
            case 13:
                effectParamList[13][0] = 0;
                for (int index = 1; index < 7; index++) {
                    effectParamList[13][index] = -1;
                }
                break;
            default:
                break;
        }
    }

    /** Switches an effect on. */
    static void beginEffect(int effect) {
        renderFlags |= 1 << effect;
        // Effects 0-4 read back the drawn frame, so the frame goes through the off-screen buffer.
        if ((1 << effect & 0x1f) != 0) {
            effectDirtyFlags |= 1 << effect;
        }
    }

    /** Switches an effect off; the fade (0) first falls back to zero in updateEffects. */
    static void stopEffect(int effect) {
        if (effect == 0 && effectParamList[0][3] != 3) {
            if (effectParamList[0][3] < 2) {
                effectParamList[0][3] = 2;
            }
        } else {
            renderFlags &= ~(1 << effect);
            if ((1 << effect & 0x1f) != 0) {
                effectDirtyFlags &= ~(1 << effect);
            }
        }
    }

    /** The effects no longer need the off-screen buffer. */
    static void clearBufferedEffects() {
        effectDirtyFlags = 0;
    }

    /** Switches every effect off. */
    static void stopAllEffects() {
        renderFlags = 0;
    }

    /** Switches the per-draw modes (5-8 and 10-13) off. */
    static void endEffect() {
        renderFlags &= ~0x3de0;
    }

    static boolean isFlagSet(int effect) {
        return (renderFlags & 1 << effect) != 0;
    }

    /** Whether this frame goes through the off-screen buffer. */
    static boolean usesOffscreenBuffer() {
        return redrawRequested != 0 || effectDirtyFlags != 0;
    }

    static void setEffectParam(int effect, int index, int value) {
        effectParamList[effect][index] = value;
    }

    /** One scale for width and height of effect 11. */
    static void setEffectScale(int scale) {
        setEffectParam(11, 1, scale);
        setEffectParam(11, 3, scale);
        setEffectParam(11, 4, scale);
    }

    /** Fade (effect 0) from start to target, both 0..128; it rises in updateEffects. */
    static void startFade(int start, int target, int extra) {
        effectParamList[0][0] = 1;
        effectParamList[0][1] = (target < 0 ? 0 : target > 128 ? 128 : target) << 10;
        effectParamList[0][2] = (start < 0 ? 0 : start > 128 ? 128 : start) << 10;
        effectParamList[0][3] = 0;
    }

    /** Parameters of effect 4 (direction, first and last frame, loops). */
    static void setFadeArea(int direction, int startFrame, int endFrame, int loops) {
        effectParamList[4][0] = direction;
        effectParamList[4][1] = startFrame;
        effectParamList[4][2] = endFrame;
        effectParamList[4][3] = loops;
    }

    /** The screen region the buffer effects work on. */
    static void setViewport(int x, int y, int regionWidth, int regionHeight) {
        bufferX = x;
        bufferY = y;
        bufferWidth = regionWidth;
        bufferHeight = regionHeight;
    }

    /** Limits drawing on g to the setViewport region. */
    static void drawOverlay(Graphics g) {
        setClip(g, bufferX, bufferY, bufferWidth, bufferHeight);
    }

    // Advances the fade (effect 0) and the second timed effect (effect 1).
    private static void updateEffects(int delta) {
        if (effectParamList == null) {
            return;
        }
        if (isFlagSet(0)) {
            int level = effectParamList[0][2];
            // Param 3: 0 rising, 1 at the target, 2 falling, 3 finished. The level moves by
            // param 4 per millisecond.
            if (effectParamList[0][3] == 0) {
                if (level < effectParamList[0][1]) {
                    int next = level + effectParamList[0][4] * delta;
                    if (next >= effectParamList[0][1]) {
                        next = effectParamList[0][1];
                        effectParamList[0][3] = 1;
                    }
                    effectParamList[0][2] = next;
                }
            } else if (effectParamList[0][3] == 2 && level > 0) {
                int next = level - effectParamList[0][4] * delta;
                if (next <= 0) {
                    effectParamList[0][3] = 3;
                    stopEffect(0);
                    next = 0;
                }
                effectParamList[0][2] = next;
            }
        }
        if (isFlagSet(1)) {
            // Param 5 counts frames that need a redraw; negative means every frame.
            if (effectParamList[1][5] != 0) {
                if (effectParamList[1][5] > 0) {
                    effectParamList[1][5]--;
                }
                redrawRequested = 1;
            }
            int level = effectParamList[1][1];
            if (effectParamList[1][2] == 0) {
                if (level < effectParamList[1][0]) {
                    int next = level + effectParamList[1][3] * delta;
                    if (next >= effectParamList[1][0]) {
                        next = effectParamList[1][0];
                        effectParamList[1][2] = 1;
                        stopEffect(1);
                    }
                    effectParamList[1][1] = next;
                }
            } else if (effectParamList[1][2] == 2 && level > 0) {
                int next = level - effectParamList[1][3] * delta;
                if (next <= 0) {
                    effectParamList[1][2] = 3;
                    stopEffect(1);
                    next = 0;
                }
                effectParamList[1][1] = next;
            }
        }
        effectTime += delta;
    }

    private static int[] obtainEffectBuffer() {
        if (effectBuffer == null) {
            effectBuffer = new int[width * 32];
        }
        return effectBuffer;
    }

    // Smears the buffered frame towards the previous pixel (effect 0), forwards or backwards.
    static void drawFadeOverlay(Graphics g) {
        if ((renderFlags & 1) != 0) {
            int[] buffer = obtainEffectBuffer();
            int left = bufferX;
            int top = bufferY;
            int regionWidth = bufferWidth;
            int regionHeight = bufferHeight;
            int mode = effectParamList[0][0];
            // The level is stored shifted left by 10 (0..128): 128 keeps the previous pixel, 0
            // the captured one.
            int level = effectParamList[0][2] >> 10;
            int rowsPerBlock = buffer.length / regionWidth;
            if (mode == 0) {
                int previous = 0;
                int offsetY = 0;
                int rows = rowsPerBlock - 1;
                boolean done = false;
                while (!done) {
                    if (regionHeight - offsetY < rowsPerBlock) {
                        done = true;
                        rows = regionHeight - offsetY;
                    }
                    screenBuffer.getPixels(buffer, 0, regionWidth, left, top + offsetY, regionWidth, rows);
                    if (offsetY == 0) {
                        previous = buffer[0];
                    }
                    int count = regionWidth * rows;
                    int redBlue = 0xff00ff & previous;
                    int green = previous & 0xff00;
                    for (int index = 0; index < count; index++) {
                        int pixel = buffer[index];
                        int pixelRedBlue = 0xff00ff & pixel;
                        int pixelGreen = pixel & 0xff00;
                        // Red and blue blend together in one int; their masks keep them apart.
                        redBlue = ((redBlue - pixelRedBlue) * level >> 7) + pixelRedBlue & 0xff00ff;
                        green = ((green - pixelGreen) * level >> 7) + pixelGreen & 0xff00;
                        buffer[index] = 0xff000000 | redBlue | green;
                    }
                    drawRGB(g, buffer, 0, regionWidth, left, top + offsetY, regionWidth, rows, false);
                    previous = redBlue | green;
                    offsetY += rows;
                }
            } else if (mode == 1) {
                int previous = 0;
                int rows = rowsPerBlock - 1;
                int offsetY = regionHeight - (rowsPerBlock - 1);
                boolean done = false;
                while (!done) {
                    int startY;
                    if (offsetY < 0) {
                        done = true;
                        startY = 0;
                        rows = rowsPerBlock - 1 + offsetY;
                    } else {
                        startY = offsetY;
                    }
                    screenBuffer.getPixels(buffer, 0, regionWidth, left, top + startY, regionWidth, rows);
                    if (startY == regionHeight - (rowsPerBlock - 1)) {
                        previous = buffer[regionWidth * rows - 1];
                    }
                    int redBlue = 0xff00ff & previous;
                    int green = previous & 0xff00;
                    for (int index = regionWidth * rows - 1; index >= 0; index--) {
                        int pixel = buffer[index];
                        int pixelRedBlue = 0xff00ff & pixel;
                        int pixelGreen = pixel & 0xff00;
                        redBlue = ((redBlue - pixelRedBlue) * level >> 7) + pixelRedBlue & 0xff00ff;
                        green = ((green - pixelGreen) * level >> 7) + pixelGreen & 0xff00;
                        buffer[index] = 0xff000000 | redBlue | green;
                    }
                    drawRGB(g, buffer, 0, regionWidth, left, top + startY, regionWidth, rows, false);
                    previous = redBlue | green;
                    offsetY = startY - rows;
                }
            }
        }
    }

    // ---- Fixed point, angles, geometry ----

    /** Degrees to angle units, 256 a turn: 90 gives 64. */
    static int toFixed(int degrees) {
        return angleScale * degrees / 360;
    }

    /** Angle units back to degrees: 64 gives 90. */
    static int toDegrees(int angle) {
        return angle * 360 >> 8;
    }

    /** Pixels to 8.8 fixed point. */
    static int toFixedPoint(int value) {
        return value << 8;
    }

    /** 8.8 fixed point to pixels, rounded to nearest: 383 gives 1 and 384 gives 2. */
    static int toPixels(int value) {
        return value + 128 >> 8;
    }

    static int cos(int angle) {
        return sin(quarterAngle - angle);
    }

    static int sin(int angle) {
        // Each quadrant folds onto the table of quarterAngle + 1 values (8.8); the mask wraps a
        // negative angle too, as fullAngle is a power of two: sin(-64) = sin(192) = -256.
        int wrapped = angle & fullAngle - 1;
        int value;
        if (wrapped <= quarterAngle) {
            value = sinTable[wrapped];
        } else if (wrapped < halfAngle) {
            value = sinTable[halfAngle - wrapped];
        } else if (wrapped <= threeQuarterAngle) {
            value = -sinTable[wrapped - halfAngle];
        } else {
            value = -sinTable[fullAngle - wrapped];
        }
        return value;
    }

    private static int tan(int angle) {
        int cos = cos(angle);
        return cos == 0 ? Integer.MAX_VALUE : (sin(angle) << 8) / cos;
    }

    private static int binarySearchAngle(int low, int high, int value) {
        while (low + 1 < high) {
            int middle = low + high >> 1;
            if (value > tan(middle)) {
                low = middle;
                continue;
            }
            high = middle;
        }
        return value < tan(high) ? low : high;
    }

    /** Angle (0..255) of the vector dx, dy. */
    static int angle(int dx, int dy) {
        if (atanTable == null) {
            // Ratio 0..256 to an angle in 0..quarterAngle, built once from the sine table.
            atanTable = new int[curveScale + 1];
            for (int index = 0; index < curveScale + 1; index++) {
                atanTable[index] = index > 0 ? binarySearchAngle(0, quarterAngle, index) : 0;
            }
        }
        int angle;
        // In each octant the smaller component is divided by the larger, so the index stays 0..256.
        if (dx == 0) {
            angle = dy > 0 ? quarterAngle : dy == 0 ? 0 : threeQuarterAngle;
        } else if (dx > 0) {
            if (dy >= 0) {
                angle = dx >= dy ? atanTable[curveScale * dy / dx] : quarterAngle - atanTable[curveScale * dx / dy];
            } else {
                int negY = -dy;
                angle = dx >= negY ? fullAngle - atanTable[negY * curveScale / dx]
                        : atanTable[curveScale * dx / negY] + threeQuarterAngle;
            }
        } else {
            int negX = -dx;
            if (dy >= 0) {
                angle = negX >= dy ? halfAngle - atanTable[curveScale * dy / negX]
                        : atanTable[negX * curveScale / dy] + quarterAngle;
            } else {
                int negY = -dy;
                angle = negX >= negY ? atanTable[negY * curveScale / negX] + halfAngle
                        : threeQuarterAngle - atanTable[negX * curveScale / negY];
            }
        }
        return angle;
    }

    static int abs(int value) {
        return Math.abs(value);
    }

    static int min(int a, int b) {
        return Math.min(a, b);
    }

    static int max(int a, int b) {
        return Math.max(a, b);
    }

    static int log2(int value) {
        int bits = 0;
        while ((value >>= 1) > 0) {
            bits++;
        }
        return bits;
    }

    // Quadratic Bezier point at t (0..curveScale); the result goes to resultX/resultY.
    static void interpolate(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        int tSquared = t * t;
        int inverse = curveScale - t;
        int inverseSquared = inverse * inverse;
        int cross = inverse * t;
        // The weights sum to curveScale squared, 65536.
        resultX = (x0 * inverseSquared + x1 * 2 * cross + x2 * tSquared) / (1 << 16);
        resultY = (y0 * inverseSquared + y1 * 2 * cross + y2 * tSquared) / (1 << 16);
        interpX = bezierX = lerpX = interpolatedX = resultX;
        interpY = bezierY = lerpY = interpolatedY = resultY;
    }

    private static int fixedMul(int a, int b) {
        return (int) ((long) a * b + 128 >> 8);
    }

    private static int fixedDiv(int a, int b) {
        return (int) (((long) a << 8 << 1) / b + 1L) >> 1;
    }

    // Clips the line through the two points to the rectangle; the end points go to clipPoints.
    // Returns 0 when it misses, 2 when it touches at one point, 4 for a segment.
    static int clipLineToRect(int x1, int y1, int x2, int y2, int left, int top, int rectWidth, int rectHeight) {
        int right = rectWidth + left;
        int bottom = rectHeight + top;
        int startX;
        if (x1 - x2 == 0) {
            if (x2 < left || x2 > right) {
                return 0;
            }
            startX = x2;
            y2 = top;
        } else {
            int slope = fixedDiv(y1 - y2, x1 - x2);
            if (slope == 0) {
                if (y2 < top || y2 > bottom) {
                    return 0;
                }
                bottom = y2;
                x2 = right;
                startX = left;
            } else {
                int intercept = -fixedMul(slope, x2) + y2;
                y2 = fixedMul(slope, left) + intercept;
                if (y2 >= top && y2 <= bottom) {
                    startX = left;
                } else {
                    y2 = y2 < top ? top : bottom;
                    startX = fixedDiv(intercept - y2, -slope);
                    if (startX < left || startX > right) {
                        return 0;
                    }
                }
                int rightY = fixedMul(slope, right) + intercept;
                if (rightY >= top && rightY <= bottom) {
                    bottom = rightY;
                    x2 = right;
                } else {
                    if (rightY >= top) {
                        top = bottom;
                    }
                    x2 = fixedDiv(intercept - top, -slope);
                    if (x2 < left || x2 > right) {
                        return 0;
                    }
                    bottom = top;
                }
            }
        }
        clipPoints[0][0] = startX;
        clipPoints[0][1] = y2;
        clipPoints[1][0] = x2;
        clipPoints[1][1] = bottom;
        return startX == x2 && y2 == bottom ? 2 : 4;
    }

    /** Whether two rectangles given by inclusive corners overlap. */
    static boolean rectsIntersect(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2,
            int bottom2) {
        return left1 <= right2 && left2 <= right1 && top1 <= bottom2 && top2 <= bottom1;
    }

    static void setRect(int[] rect, int x, int y, int rectWidth, int rectHeight) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = rectWidth;
        rect[3] = rectHeight;
    }

    /** A number in min..max-1; max itself when both are equal. */
    static int randomInt(int min, int max) {
        if (max != min) {
            int value = random.nextInt();
            max = (value < 0 ? -value : value) % (max - min) + min;
        }
        return max;
    }

    static int nextRandom() {
        return random.nextInt();
    }

    // ---- Bytes (little-endian) ----

    static byte readByte(byte[] buffer, int offset) {
        return buffer[offset];
    }

    static short readShort(byte[] buffer, int offset) {
        return (short) ((buffer[offset + 1] & 0xff) << 8 | buffer[offset] & 0xff);
    }

    static int readInt(byte[] buffer, int offset) {
        return buffer[offset] & 0xff | (buffer[offset + 1] & 0xff) << 8 | (buffer[offset + 2] & 0xff) << 16
                | (buffer[offset + 3] & 0xff) << 24;
    }

    static int writeByte(byte[] buffer, int offset, byte value) {
        buffer[offset] = value;
        return offset + 1;
    }

    static int writeShort(byte[] buffer, int offset, short value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        return offset + 2;
    }

    static int writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        buffer[offset + 2] = (byte) (value >>> 16);
        buffer[offset + 3] = (byte) (value >>> 24);
        return offset + 4;
    }

    // ---- Packs ----
    // A pack "name" may go on in parts "name.1", "name.2"... Part 0 starts with a little-endian
    // 16-bit entry count and one little-endian 32-bit offset per entry, counted from the start of
    // the pack; entry i spans offset[i]..offset[i+1], and its first byte is its type.

    private static InputStream openPart(String name, int part) {
        // The open stream is kept for the same pack and part; another part of the same pack keeps
        // the offset table, another pack drops it.
        if (dataStream != null) {
            if (name != null && name.compareTo(packName) == 0) {
                if (packPart == part) {
                    return dataStream;
                }
                closePart();
            } else {
                closePack();
            }
        }
        if (dataStream == null) {
            try {
                String fileName = part > 0 ? name + "." + part : name;
                InputStream stream = ScreenLayout.getResourceAsStream(fileName);
                packPart = part;
                if (part == 0) {
                    packName = fileName;
                    // Offsets of partSize and more lie in the numbered parts.
                    partSize = stream.available();
                    int count = (stream.read() & 0xff) + ((stream.read() & 0xff) << 8);
                    dataOffsets = new int[count];
                    for (int index = 0; index < count; index++) {
                        dataOffsets[index] = (stream.read() & 0xff) + ((stream.read() & 0xff) << 8)
                                + ((stream.read() & 0xff) << 16) + ((stream.read() & 0xff) << 24);
                    }
                    contentPos = dataOffsets[0];
                } else {
                    contentPos = 0;
                }
                dataStream = stream;
            } catch (Throwable e) {}
        }
        return dataStream;
    }

    private static void closePart() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (Throwable e) {}
            dataStream = null;
            readStream = null;
        }
    }

    /** Opens a pack; the pack already open stays open. */
    static void openPack(String name) {
        if (dataStream == null || name == null || name.compareTo(packName) != 0) {
            openPart(name, 0);
        }
    }

    static void closePack() {
        closePart();
        packName = null;
        dataOffsets = null;
    }

    /** Moves to an entry of the open pack and returns its payload size. */
    static int selectEntry(int index) {
        int offset = dataOffsets[index];
        int size = dataOffsets[index + 1] - offset - 1;
        int part = 0;
        try {
            while (offset >= partSize) {
                offset -= partSize;
                part++;
            }
            InputStream stream = openPart(packName, part);
            // The stream only moves forward: a target behind it reopens the part.
            if (contentPos > offset) {
                closePart();
                stream = openPart(packName, part);
            }
            stream.skip(offset - contentPos);
            contentPos = offset;
            readStream = stream;
        } catch (Throwable e) {}
        return size;
    }

    /** Reads the entry's type byte; readInt and readBytes then read its payload. */
    static void beginEntry() {
        packEntryType = (byte) readStreamByte();
    }

    private static int readStreamByte() {
        int value = 0;
        try {
            value = readStream.read();
        } catch (Exception e) {}
        contentPos++;
        return value;
    }

    static int readInt() {
        return readStreamByte() & 0xff | (readStreamByte() & 0xff) << 8 | (readStreamByte() & 0xff) << 16
                | (readStreamByte() & 0xff) << 24;
    }

    static int readBytes(byte[] buffer, int offset, int length) {
        int position = offset;
        int remaining = length;
        while (remaining > 0) {
            try {
                int read = readStream.read(buffer, position, remaining);
                if (read < 0) {
                    break;
                }
                remaining -= read;
                position += read;
                continue;
            } catch (Exception e) {}
            break;
        }
        contentPos += length;
        return length;
    }

    /** A whole entry of the open pack, read on into the next part where it spans parts. */
    static byte[] loadData(int index) {
        int remaining;
        int offset;
        int available;
        InputStream stream;
        byte[] data;
        try {
            remaining = selectEntry(index);
            beginEntry();
            stream = dataStream;
            available = stream.available();
            data = new byte[remaining];
            offset = 0;
        } catch (Throwable e) {
            return null;
        }
        while (remaining > 0) {
            try {
                int read = stream.read(data, offset, Math.min(remaining, available));
                offset += read;
                contentPos += read;
                remaining -= read;
                if (remaining != 0 && read != -1) {
                    stream = openPart(packName, packPart + 1);
                    available = stream.available();
                    continue;
                }
            } catch (Throwable e) {}
            break;
        }
        return data;
    }

    /** An entry that holds a serialized (possibly nested) byte/short/int array. */
    static Object loadPackObject(int index) {
        return readArray(new ByteArrayInputStream(loadData(index)));
    }

    static int[] getPaletteData(int index) {
        return (int[]) loadPackObject(index);
    }

    /** Reads the math tables (the sine table in entry first) from the pack and closes it. */
    static void loadTextPack(String name, int first, int second) {
        openPack(name);
        sinTable = (int[]) loadPackObject(first);
        loadPackObject(second);
        closePack();
    }

    /**
     * Reads the MIME types of the sound entries once: a count byte, then for each a length byte
     * and its bytes. The open pack is not disturbed.
     */
    static void selectPack(String name) {
        if (mimeTable == null) {
            try {
                InputStream stream = ScreenLayout.getResourceAsStream(name);
                int count = stream.read();
                mimeTable = new byte[count][];
                for (int index = 0; index < count; index++) {
                    mimeTable[index] = new byte[stream.read()];
                    int position = 0;
                    while (position < mimeTable[index].length) {
                        int read = stream.read(mimeTable[index], position, mimeTable[index].length - position);
                        if (read < 0) {
                            break;
                        }
                        position += read;
                    }
                }
                stream.close();
            } catch (Exception e) {}
        }
    }

    /** MIME type of a sound entry's type byte; an index past the table gives "". */
    static String getMimeType(int type) {
        String text = "";
        if (type < mimeTable.length) {
            try {
                text = new String(mimeTable[type], encoding);
            } catch (Exception e) {}
        }
        return text;
    }

    private static int readShortFrom(InputStream stream) throws IOException {
        return stream.read() & 0xff | (stream.read() & 0xff) << 8;
    }

    private static Object readArray(InputStream stream) {
        Object result;
        try {
            int header = stream.read();
            // High nibble: element size code; bit 3: 16-bit count; low three bits: type. Types 0-2
            // are flat byte, short and int arrays; others nest, an element size of 2 meaning
            // arrays of arrays.
            int elementSize = header >> 4;
            int type = header & 7;
            int count = (header & 8) != 0 ? readShortFrom(stream) : stream.read();
            switch (type) {
                case 0: {
                    byte[] bytes = new byte[count];
                    result = bytes;
                    for (int index = 0; index < count; index++) {
                        bytes[index] = (byte) stream.read();
                    }
                    break;
                }
                case 1: {
                    short[] shorts = new short[count];
                    result = shorts;
                    for (int index = 0; index < count; index++) {
                        // Element size 0 stores each value as one signed byte.
                        shorts[index] = elementSize == 0 ? (byte) stream.read() : (short) readShortFrom(stream);
                    }
                    break;
                }
                case 2: {
                    int[] ints = new int[count];
                    result = ints;
                    for (int index = 0; index < count; index++) {
                        if (elementSize == 0) {
                            ints[index] = (byte) stream.read();
                        } else if (elementSize == 1) {
                            ints[index] = (short) readShortFrom(stream);
                        } else {
                            ints[index] = readShortFrom(stream) | readShortFrom(stream) << 16;
                        }
                    }
                    break;
                }
                default: {
                    Object[] items;
                    switch (type & 3) {
                        case 0:
                            items = elementSize == 2 ? new byte[count][] : new byte[count][][];
                            break;
                        case 1:
                            items = elementSize == 2 ? new short[count][] : new short[count][][];
                            break;
                        default:
                            items = elementSize == 2 ? new int[count][] : new int[count][][];
                            break;
                    }
                    result = items;
                    for (int index = 0; index < count; index++) {
                        items[index] = readArray(stream);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    // ---- Records: record 1 of a RecordStore store ----

    static byte[] loadBytes(String name) {
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.open(name, true);
            data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {}
        if (store != null) {
            store.close();
        }
        return data;
    }

    static void saveRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.open(name, true);
            // The data always lives in record 1: overwritten when present, added otherwise.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {}
        if (store != null) {
            store.close();
        }
    }

    // ---- Text ----

    static void setEncoding(String name) {
        encoding = name;
    }

    /** Profiler and text layout values; the engine takes them as they are. */
    static void setFontStyle(int first, int second, int color, boolean flag, boolean flag1) {}

    /** Replaces "%s<digit>" placeholders with the argument. */
    static String insertParam(String format, String argument) {
        int pos = 0;
        String[] args = {argument};
        String result = "";
        if (format.indexOf('%') < 0) {
            return format;
        }
        int start = 0;
        do {
            pos = format.indexOf('%', pos);
            if (pos >= 0 && pos != format.length() - 1) {
                if (format.charAt(pos + 1) == 's') {
                    int argIndex = pos + 2 < format.length() ? format.charAt(pos + 2) - 48 : -1;
                    if (argIndex >= 0 && argIndex <= 9) {
                        result = result + format.substring(start, pos) + args[argIndex];
                        start = pos + 3;
                        pos = start;
                    } else {
                        pos++;
                    }
                } else {
                    pos++;
                }
            } else {
                result = result + format.substring(start);
                pos = -1;
            }
        } while (pos >= 0);
        return result;
    }

    // ---- Log and profiling ----

    static void log(String message) {
        android.util.Log.d("MathUtil", message);
    }

    /** Logs the message when the condition fails. */
    static void check(boolean condition, String message) {
        if (!condition) {
            log(message);
        }
    }

    static void beginProfile(String name) {
        if (GameActivity.profiling) {
            profileStarts.put(name, Long.valueOf(System.currentTimeMillis()));
        }
    }

    static void endProfile(String name) {
        Long start = (Long) profileStarts.remove(name);
        if (start != null) {
            log(name + ": " + (System.currentTimeMillis() - start.longValue()) + " ms");
        }
    }

    // ---- The names this build's callers use for the members above ----

    static int toAngle(int degrees) { return toFixed(degrees); }
    static int toAngleUnits(int degrees) { return toFixed(degrees); }
    static int toPixel(int value) { return toPixels(value); }
    static int toWorld(int value) { return toFixedPoint(value); }
    static int cellToWorld(int value) { return toFixedPoint(value); }
    static int toCoordinate(int value) { return toPixels(value); }
    static int fromFixed(int value) { return toPixels(value); }
    static int sinOf(int angle) { return sin(angle); }
    static int cosOf(int angle) { return cos(angle); }
    static int angleOf(int dx, int dy) { return angle(dx, dy); }
    static int absValue(int value) { return abs(value); }
    static int minOf(int a, int b) { return min(a, b); }
    static int randomRange(int min, int max) { return randomInt(min, max); }
    static int random(int min, int max) { return randomInt(min, max); }
    static int segmentIntersectsRect(int x1, int y1, int x2, int y2, int left, int top, int rectWidth, int rectHeight) {
        return clipLineToRect(x1, y1, x2, y2, left, top, rectWidth, rectHeight);
    }
    static byte[] loadRecord(String name) { return loadBytes(name); }
    static void setTextEncoding(String name) { setEncoding(name); }
    static String replaceToken(String format, String argument) { return insertParam(format, argument); }
    static void collectGarbage() { freeMemory(); }
    static void quitApp() { quit(); }
    static void logMessage(String message) { log(message); }
    static void debugPrint(String message) { log(message); }
    static void debugAssert(boolean condition, String message) { check(condition, message); }
    static void beginSection(String name) { beginProfile(name); }
    static void endSection(String name) { endProfile(name); }
    static void profileBegin(String name) { beginProfile(name); }
    static void profileEnd(String name) { endProfile(name); }
    static void openResource(String name) { openPack(name); }
    static void closeResource() { closePack(); }
    static int seekEntry(int index) { return selectEntry(index); }
    static int readStreamInt() { return readInt(); }
    static int readStreamBytes(byte[] buffer, int offset, int length) { return readBytes(buffer, offset, length); }
    static byte[] getResource(int index) { return loadData(index); }
    static byte[] loadResource(int index) { return loadData(index); }
    static void setDrawColor(int rgb) { setColor(rgb); }
    static void setSolidColor(int rgb) { setColor(rgb); }
    static void setCurrentColor(int rgb) { setColor(rgb); }
    static void setAlphaColor(int color) { setArgbColor(color); }
    static void fillSolidRect(int x, int y, int rectWidth, int rectHeight) { fillRect(x, y, rectWidth, rectHeight); }
    static void fillCurrentRect(int x, int y, int rectWidth, int rectHeight) { fillRect(x, y, rectWidth, rectHeight); }
    static void fillBar(Graphics g, int x, int y, int rectWidth, int rectHeight) { fillRect(g, x, y, rectWidth, rectHeight); }
    static void strokeBar(Graphics g, int x, int y, int rectWidth, int rectHeight) { drawRect(g, x, y, rectWidth, rectHeight); }
    static void drawBox(Graphics g, int x, int y, int rectWidth, int rectHeight) { drawRect(g, x, y, rectWidth, rectHeight); }
    static void drawFrame(Graphics g, int x, int y, int rectWidth, int rectHeight) { drawRect(g, x, y, rectWidth, rectHeight); }
    static Image createRGBImage(int[] rgb, int imageWidth, int imageHeight, boolean processAlpha) {
        return createRgbImage(rgb, imageWidth, imageHeight, processAlpha);
    }
    static Image getBufferImage() { return getScreenBuffer(); }

    /** Sizes are given for the 480x320 design screen, which this build draws at, so they stay. */
    static int scale(int value) {
        return value;
    }

    static int scaleValue(int value) { return scale(value); }

    // ---- Fields under the names this build's callers use; each keeps the value of the field named ----

    /** = isPaused. */
    static boolean paused;
    /** = interrupted: the whole frame is drawn again. */
    static boolean forceRedraw, fullRedraw, repaintRequested;
    /** = frameCounter. */
    static int frameCount, frameTick, tickCount;
    /** = frameTime. */
    static int frameDelta, frameStep, tickValue;
    /** = graphics, as set for the frame or by setCurrentGraphics. */
    static Graphics currentGraphics;
    /** = resultX / resultY. */
    static int interpX, bezierX, lerpX, interpolatedX;
    static int interpY, bezierY, lerpY, interpolatedY;
    /** = curveScale. */
    static final int fixedOne = curveScale, bezierScale = curveScale, ringSteps = curveScale, stepTotal = curveScale,
            stepScale = curveScale, interpolationScale = curveScale;
    /** The same arrays as clipPoints and tempRect. */
    static final int[][] limits = clipPoints, intersectionPoints = clipPoints, snapTable = clipPoints;
    static final int[] tmpRect = tempRect;

    static void setCurrentGraphics(Graphics g) {
        graphics = currentGraphics = g;
    }

    static Graphics getScreenGraphics() { return screenGraphics; }
    static void quadBezier(int x0, int y0, int x1, int y1, int x2, int y2, int t) { interpolate(x0, y0, x1, y1, x2, y2, t); }
    static void bezier(int x0, int y0, int x1, int y1, int x2, int y2, int t) { interpolate(x0, y0, x1, y1, x2, y2, t); }
    static void lerpPoint(int x0, int y0, int x1, int y1, int x2, int y2, int t) { interpolate(x0, y0, x1, y1, x2, y2, t); }
    static int rayBlocked(int x1, int y1, int x2, int y2, int left, int top, int rectWidth, int rectHeight) {
        return clipLineToRect(x1, y1, x2, y2, left, top, rectWidth, rectHeight);
    }
    static int angleBetween(int dx, int dy) { return angle(dx, dy); }
    static int sinScaled(int angle) { return sin(angle); }
    static int cosOffset(int angle) { return cos(angle); }
    static void setDrawMode(int effect) { beginEffect(effect); }
    static void setDrawParam(int effect, int index, int value) { setEffectParam(effect, index, value); }
    static void resetDrawMode() { endEffect(); }
    static void fillBubble(int x, int y, int rectWidth, int rectHeight, int arcWidth, int arcHeight) {
        fillRoundRect(x, y, rectWidth, rectHeight, arcWidth, arcHeight);
    }
    static void strokeBubble(int x, int y, int rectWidth, int rectHeight, int arcWidth, int arcHeight) {
        drawRoundRect(x, y, rectWidth, rectHeight, arcWidth, arcHeight);
    }
    static void strokeLine(int x1, int y1, int x2, int y2) { drawLine(x1, y1, x2, y2); }
    static void drawSegment(int x1, int y1, int x2, int y2) { drawLine(x1, y1, x2, y2); }
    static void drawOutline(Graphics g, int x, int y, int rectWidth, int rectHeight) { drawRect(g, x, y, rectWidth, rectHeight); }
    static int getDisplayHeight() { return getScreenHeight(); }
    static byte readFlag(byte[] buffer, int offset) { return readByte(buffer, offset); }
    static void logPhase(String message) { log(message); }
    static int[] loadPalette(int index) { return getPaletteData(index); }
    static byte[] readPackEntry(int index) { return loadData(index); }
    static int intersectSegments(int x1, int y1, int x2, int y2, int left, int top, int rectWidth, int rectHeight) {
        return clipLineToRect(x1, y1, x2, y2, left, top, rectWidth, rectHeight);
    }
    static int approxDistance(int dx, int dy) { return angle(dx, dy); }
    static int magnitude(int value) { return abs(value); }

    /** Length of the vector dx, dy. */
    static int length(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** Nothing to set up: the text settings are fixed in this build. */
    static void initDisplaySettings(int first, int second, int color, boolean flag, boolean flag1) {}

    static void clearTouchState() {
        touchMode = false;
    }
    static void initPack(String name) { selectPack(name); }
    static byte[] readPackData(int index) { return loadData(index); }

    static void setPaint(int color) { setArgbColor(color); }
    static void setFillColor(int rgb) { setColor(rgb); }
    static void clearRect(int x, int y, int rectWidth, int rectHeight) { fillRect(x, y, rectWidth, rectHeight); }
    static void setClipRect(int x, int y, int rectWidth, int rectHeight) { setClip(x, y, rectWidth, rectHeight); }
    static void debugLog(String message) { log(message); }
    static int rand(int min, int max) { return randomInt(min, max); }
    static int vectorLength(int dx, int dy) { return length(dx, dy); }

    /** The frame reaches the view in render(Graphics), which copies the off-screen buffer after onPaint. */
    static void flushGraphics() {}

    /** GameView draws its debug overlay while showDebugInfo is set. */
    static void enableDebugView() {
        showDebugInfo = true;
    }

    static void disableDebugView() {
        showDebugInfo = false;
    }

}
