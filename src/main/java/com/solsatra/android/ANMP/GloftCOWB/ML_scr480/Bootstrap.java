/*
 * Plays one sound through Android's MediaPlayer, first caching its bytes in an app-private file
 * named fileName so the player can read them by file descriptor. The int state moves through 0
 * (unprepared or released), 300 (prepared) and 400 (started), and setMediaTime, prefetch, start
 * and stop all read or set it. close deletes the cached file. The static copy buffer is shared by
 * every instance.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Bootstrap
	implements AssetProvider, MediaPlayerControl
{
	public int state;
	/**
	 * When true, start resets and re-prepares the same player from the cached file on each call
	 * instead of rebuilding it.
	 */
	public static boolean reusePlayer = false;
	public MediaPlayer player;
	protected boolean looping;
	private String fileName;
	private static final byte[] buffer = new byte[4096];

	/**
	 * An existing cached file is set as the source without prepare, which leaves state 0, so the
	 * first start rebuilds the player. Otherwise the stream is copied in 4096-byte chunks,
	 * prepared, and state becomes 300. Each failure nulls the player and throws MediaException.
	 */
	protected Bootstrap(String fileName, InputStream stream) throws MediaException {
		this.state = 0;
		this.player = null;

		this.looping = false;

		this.fileName = null;

		this.fileName = fileName;
		player = new MediaPlayer();
		player.setOnCompletionListener(new MusicRestartListener(this));
		FileOutputStream fileOutStream = null;
		try {
			FileInputStream fis = ScreenLayout.getContext().openFileInput(fileName);
			player.setDataSource(fis.getFD());
			fis.close();
		} catch (Exception exception) {
			// Not cached yet: copy the stream into a private file first
			try {
				fileOutStream = ScreenLayout.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			} catch (Exception exception1) {
				player = null;
				throw new MediaException("openFileOutput FAILED");
			}
			int i;
			try {
				while (true) {
					i = stream.read(buffer);
					if(i < 0)
						break;
					fileOutStream.write(buffer, 0, i);
				}
				fileOutStream.close();
			}catch (IOException e) {
				try {
					fileOutStream.close();
				} catch (IOException e1) {}
				// The partial copy is deleted so a later construction does not treat it as a
				// cached file.
				ScreenLayout.getContext().deleteFile(fileName);
				player = null;
				throw new MediaException("Unsupport this format!");
			}
			setSource(fileName);
			try {
				player.prepare();
				state = 300;
			} catch (Exception exception2) {
				player = null;
				throw new MediaException("Unsupport this format!");
			}
		}
	}

	private void setSource(String name) throws MediaException {
		try {
			FileInputStream is = ScreenLayout.getContext().openFileInput(name);
			player.setDataSource(is.getFD());
			is.close();
		} catch (Exception exception) {
			throw new MediaException("setDataSource FAILED");
		}
	}

	public static void cleanTempFiles(Context context) {
		try {
			String list[] = context.fileList();
			String name = null;

			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					String debugmsg = "file found: " + list[i];
					name = list[i];
					if (name != null && name.endsWith(".tmp")) {
						if (context.deleteFile(name)) {
							debugmsg = "Cleaning temp file " + name;
						}
					}
				}
			}
		} catch (Exception e) {
			String debugmsg = "Error while cleaning temp files: " + e;
			e.printStackTrace();
		}
	}

	/**
	 * Swaps in a fresh prepared player built from the cached file, with a repeat listener in place
	 * of the constructor's restart listener; failures are swallowed.
	 */
	private void recreatePlayer() {
		try {
			player.release();
			player = null;
			player = new MediaPlayer();
			player.setOnCompletionListener(new MusicRepeatListener(this));
			setSource(fileName);
			player.prepare();
			return;
		} catch (Exception e) {
			return;
		}
	}

	public BaseListener openResource(String name) {
		if ("VolumeControl".equals(name)) {
			return new VolumeController(ScreenLayout.getContext().getSystemService("audio"));
		}
		return null;
	}

	public long setMediaTime(long time) {
		// Below 300 no seek happens and -1 is returned. Otherwise 0 is returned even if the seek
		// fails; for example, 2,500,000 seeks to 2500 ms.
		if (this.state < 300) {
			return -1;
		}
		// The time in microseconds is converted to milliseconds.
		int position = (int) (time / 1000L);
		try {
			player.seekTo(position);
		} catch (Exception exception) {
		}
		return 0;
	}

	public void close() {
		try {
			looping  = false;
			player.release();
			state = 0;
			// Removing the cached file makes a new instance with this name copy the stream again.
			ScreenLayout.getContext().deleteFile(fileName);
		} catch (Exception exception) {
		}
	}

	/**
	 * A count above 1 turns on endless looping. A count of 1 or less clears the flag and
	 * turns off looping on the player.
	 */
	public void setLoopCount(int count) {
		if (looping && (count > 1))
			return;
		if (count > 1) {
			looping  = true;
			player.setLooping(looping);
		} else {
			looping  = false;
			player.setLooping(looping);
		}
	}

	public int getState() {
		return player != null ? state : 0;
	}

	public void realize() {
	}

	public void prefetch() {
		try {
			// Prepare only below 300, because MediaPlayer rejects prepare on a player that is
			// already prepared.
			if (state < 300) {
				player.prepare();
			}
			state = 300;
		} catch (Exception exception) {
		}
	}

	/**
	 * releases all resource that this Player object has acquired
	 */
	public void deallocate() {
		try {
			// The reference is kept after release, so start sees state 0 and rebuilds through
			// recreatePlayer.
			if (state != 0) {
				player.release();
			}
			looping = false;
			state = 0;
		} catch (Exception exception) {
		}
	}

	public long getDuration() {
		return player.getCurrentPosition();
	}

	public void start() {
		MediaPlayer mediaplayer = player;
		try {
			if (mediaplayer != null) {
			// Without reusePlayer, state 0 rebuilds and a state between 0 and 300 prefetches. With
			// it, every call reloads the file, so playback begins at the start.
			if (!reusePlayer) {
			if (state == 0) {
				recreatePlayer();
				state = 300;
			} else if (state < 300) {
				prefetch();
			}
			} else {
				player.reset();
				setSource(fileName);
				player.prepare();
			}
				player.start();
				state = 400;
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Pauses if playing, otherwise rewinds.
	 */
	public void stop() {
		looping = false;
		if (player.isPlaying()) {
			player.pause();
		} else {
			setMediaTime(0L);
		}
		// Both branches leave state 300, so the next start plays the prepared player without
		// preparing it again.
		state = 300;
	}

}
