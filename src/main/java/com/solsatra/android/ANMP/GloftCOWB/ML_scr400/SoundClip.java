package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays one sound through an Android MediaPlayer that reads a copy of the sound data kept as a
 * private app file. State is 0 when closed, 300 when prefetched and 400 after start.
 */
public class SoundClip implements MediaPlayer.OnCompletionListener {
	/**
	 * Static and shared by all instances, so concurrent constructors would overwrite each other's
	 * copy data.
	 */
	private static final byte[] copyBuffer = new byte[4096];
	public static boolean reloadOnStart = false;

	public int state = 0;
	public MediaPlayer player = null;
	protected boolean looping = false;
	private String fileName;

	/**
	 * Deletes the temporary sound files left by an earlier run.
	 */
	public static void init(Context context) {
		try {
			String[] files = context.fileList();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null && files[i].endsWith(".tmp")) {
						context.deleteFile(files[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The temp file name depends only on the stream's hash code, so two streams with the same hash
	 * share one file.
	 */
	public static SoundClip create(InputStream data, String type) throws GameException {
		return new SoundClip("SndDmp" + data.hashCode() + ".tmp", data);
	}

	/**
	 * If the temp file already exists it is used directly, with no prepare and the state left at 0;
	 * otherwise the stream is copied into it first. Throws GameException if the file cannot be
	 * opened or written (a partly written file is deleted), or, leaving player null, if the copy
	 * cannot be prepared.
	 */
	protected SoundClip(String fileName, InputStream data) throws GameException {
		int bytesRead;
		this.fileName = fileName;

		player = new MediaPlayer();
		player.setOnCompletionListener(this);

		try {
			FileInputStream fis = GameContext.getContext().openFileInput(fileName);
			player.setDataSource(fis.getFD());
		} catch (Exception e) {
			// copy sound stream to temp file
			FileOutputStream fos = null;
			try {
				fos = GameContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			} catch (Exception ex) {
				throw new GameException("openFileOutput FAILED");
			}

			try {
				while ((bytesRead = data.read(copyBuffer)) >= 0) {
					fos.write(copyBuffer, 0, bytesRead);
				}
				fos.close();
			} catch (IOException ioe) {
				GameContext.getContext().deleteFile(fileName);
				throw new GameException("copy FAILED");
			}

			setDataSourceFromFile(fileName);

			try {
				player.prepare();
				state = 300;
			} catch (Exception ep) {
				player = null;
				throw new GameException("Unsupport this format!");
			}
		}
	}

	private void setDataSourceFromFile(String fileName) throws GameException {
		try {
			FileInputStream fis = GameContext.getContext().openFileInput(fileName);
			player.setDataSource(fis.getFD());
			fis.close();
		} catch (Exception ex) {
			throw new GameException("setDataSource FAILED");
		}
	}

	/**
	 * A released MediaPlayer cannot be prepared again, so a closed clip gets a new one. Errors are
	 * swallowed, so the player may stay unprepared.
	 */
	private void recreatePlayer() {
		try {
			player = null;
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			setDataSourceFromFile(fileName);
			player.prepare();
		} catch (Exception ex) {
		}
	}

	/**
	 * A finished sound rewinds and counts as prefetched again, so it can be started anew.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		state = 300;
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(0);
		}
	}

	public int getState() {
		// A null player always reports the closed state.
		return player != null ? state : 0;
	}

	public long getMediaTime() {
		return player.getCurrentPosition();
	}

	public void realize() {
	}

	public void prefetch() {
		try {
			if (state < 300) {
				player.prepare();
			}
			state = 300;
		} catch (Exception ep) {
		}
	}

	/**
	 * A closed clip is rebuilt and one below prefetched is prepared. With reloadOnStart the source
	 * is reloaded on every start.
	 */
	public void start() {
		if (player == null) {
			return;
		}
		try {
			if (!reloadOnStart) {
				if (state == 0) {
					recreatePlayer();
					state = 300;
				} else if (state < 300) {
					prefetch();
				}
			} else {
				player.reset();
				setDataSourceFromFile(fileName);
				player.prepare();
			}
			player.start();

			state = 400;
		} catch (Exception ex) {
		}
	}

	/**
	 * A playing clip pauses and keeps its position; one that is not playing rewinds to 0.
	 */
	public void stop() {
		looping = false;
		if (player.isPlaying()) {
			player.pause();
		} else {
			setMediaTime(0);
		}
		state = 300;
	}

	public void deallocate() {
		try {
			if (state != 0) {
				player.release();
			}
			looping = false;
			state = 0;
		} catch (Exception ex) {
		}
	}

	/**
	 * Releases the player and deletes the temp file.
	 */
	public void close() {
		try {
			looping = false;
			player.release();
			state = 0;

			GameContext.getContext().deleteFile(fileName);
		} catch (Exception ex) {
		}
	}

	/**
	 * A count above 1 turns on endless looping; once looping is on, later counts above 1 are
	 * ignored. A count of 1 or less clears the flag and turns looping off on the player.
	 */
	public void setLoopCount(int count) {
		if (looping && count > 1) {
			return;
		}
		if (count > 1) {
			looping = true;
			player.setLooping(true);
		} else {
			looping = false;
			player.setLooping(false);
		}
	}

	/**
	 * Keeps only time % 1000, so positions wrap; returns -1 before the clip is prefetched.
	 */
	public long setMediaTime(long time) {
		if (state < 300) {
			return -1;
		}
		try {
			player.seekTo((int) (time % 1000L));
		} catch (Exception ex) {
		}
		return 0;
	}
}
