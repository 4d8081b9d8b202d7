package com.solsatra.android.ANMP.GloftCOWB.ML;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a run, with Robolectric as the phone: starts the launcher at the display size
 * given by -Dwidth (and -Dheight), then the activity it starts; draws that activity's window into a
 * Bitmap frame after frame, idling the main looper between frames, and saves every -Devery'th frame
 * as target/frames/frame-NNNN.png (the folder is emptied first). -Dinput gives key and touch input as
 * "frame:key:CODE" (a key code number or a KeyEvent name without KEYCODE_), "frame:touch:X,Y" and
 * "frame:drag:X,Y" (a touch that also moves, as a finger does), separated by ';'; each goes down at its
 * frame and up two frames later. Each activity Intent that the app starts (a link to open, the home
 * screen) is printed as a RUN: line with its action and data, from Robolectric's record of started
 * activities. Each frame is 76 ms of the game's time, whatever the machine's load: idling the looper advances
 * Robolectric's clock, which answers the games' System.currentTimeMillis() (robolectric.properties names their
 * packages in instrumentedPackages), and 76 ms is the frame the games pace themselves to (frameInterval).
 *
 * mvn -q test -Dtest=Run -Dwidth=400 -Dframes=200 -Dinput="60:key:DPAD_CENTER;90:touch:200,120"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run
{
	@Test
	public void run() throws Exception
	{
		int width = Integer.getInteger("width", 400);
		int height = Integer.getInteger("height", width == 480 ? 320 : width == 320 ? 240 : width == 854 ? 480 : width * 3 / 5);
		int frames = Integer.getInteger("frames", 100);
		int every = Integer.getInteger("every", 10);
		String[] input = System.getProperty("input", "").split(";");

		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");
		phone();
		Robolectric.buildActivity(GloftMultiple.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
		{
			System.out.println("RUN: the launcher started nothing");
			return;
		}
		String name = next.getComponent().getClassName();
		System.out.println("RUN: the launcher started " + name);
		Class<? extends Activity> type;
		try
		{
			type = Class.forName(name).asSubclass(Activity.class);
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("RUN: " + name + " could not start: it is not in the build yet");
			return;
		}
		Activity activity = Robolectric.buildActivity(type, next).setup().get();

		File dir = new File("target/frames");
		dir.mkdirs();
		for (File old : dir.listFiles())
		{
			old.delete();
		}
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		List<Object> releases = new ArrayList<>();
		List<Integer> releaseFrames = new ArrayList<>();
		for (int f = 1; f <= frames && !activity.isFinishing(); f++)
		{
			for (int r = releases.size() - 1; r >= 0; r--)
			{
				if (releaseFrames.get(r) == f)
				{
					send(activity, releases.remove(r));
					releaseFrames.remove(r);
				}
			}
			for (String event : input)
			{
				String[] part = event.trim().split(":");
				if (part.length < 3 || Integer.parseInt(part[0]) != f)
				{
					continue;
				}
				long now = SystemClock.uptimeMillis();
				if (part[1].equals("key"))
				{
					int code = part[2].matches("\\d+") ? Integer.parseInt(part[2]) : KeyEvent.keyCodeFromString("KEYCODE_" + part[2]);
					send(activity, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
					releases.add(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
				}
				else
				{
					String[] xy = part[2].split(",");
					float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
					send(activity, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
					if (part[1].equals("drag"))
					{
						send(activity, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
					}
					releases.add(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
				}
				releaseFrames.add(f + 2);
			}
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			root.draw(new Canvas(frame));
			if (f % every == 0 || f == frames)
			{
				File png = new File(dir, String.format("frame-%04d.png", f));
				try (FileOutputStream out = new FileOutputStream(png))
				{
					frame.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("RUN: saved " + png);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(76));
			for (Intent asked; (asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			{
				System.out.println("RUN: frame " + f + ": the app started an activity: " + asked.getAction() + " " + asked.getData()
						+ (asked.getCategories() == null ? "" : " " + asked.getCategories()));
			}
		}
		System.out.println("RUN: " + name + (activity.isFinishing() ? " finished" : " still running"));
	}

	/**
	 * The phone's part that the games read, set before the launcher starts (Run and each build's test driver call
	 * it): the telephony service's device id and line number, which each build's launch ping sends, and a media info
	 * for every sound a media player is given (a second long, prepared at once), so that Robolectric's media player
	 * stand-in prepares, starts, loops and stops the games' players as a phone does.
	 */
	public static void phone()
	{
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("358240051111110");
		shadowOf(telephony).setLine1Number("15555550100");
		ShadowMediaPlayer.setMediaInfoProvider(source -> sound());
	}

	/**
	 * A second of sound. At its end a looping player starts again from 0 and any other completes: in place of
	 * Robolectric's own end event, whose restart of a looping player leaves a second end event pending each time
	 * round, so that they double until the main looper never idles.
	 */
	private static ShadowMediaPlayer.MediaInfo sound()
	{
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
		info.events.clear();
		info.scheduleEventAtOffset(1000, (player, shadow) -> {
			shadow.doStop();
			if (player.isLooping())
			{
				shadow.setCurrentPosition(0);
				shadow.doStart();
			}
			else
			{
				shadow.invokeCompletionListener();
			}
		});
		return info;
	}

	private static void send(Activity activity, Object event)
	{
		if (event instanceof KeyEvent)
		{
			activity.dispatchKeyEvent((KeyEvent) event);
		}
		else
		{
			activity.dispatchTouchEvent((MotionEvent) event);
		}
	}
}
