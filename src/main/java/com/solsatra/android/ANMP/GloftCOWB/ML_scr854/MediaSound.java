/*
 * Wraps an Android MediaPlayer around a sound stream by copying the stream into a private app file
 * and playing that file. The methods start, stop, deallocate and close move playerState between 0,
 * 300 and 400, and later calls read it to choose between rebuilding, preparing or resuming the
 * player.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a sound through an Android {@link MediaPlayer} backed by a temporary file.
 *
 * @see MediaPlayerControl
 */
public class MediaSound implements ControlProvider, MediaPlayerControl {
	/**
	 * Static, so every instance copies through the same 4096-byte array.
	 */
	private static final byte[] copyBuffer = new byte[4096];
	/**
	 * When true, start resets and reloads the player from its file on every call.
	 */
	public static boolean reloadOnStart = false;

	// 0 closed, 300 prefetched, 400 started
	public int playerState = 0;
	public MediaPlayer player = null;
	protected boolean looping = false;
	private String fileName;

	protected MediaSound(String fileName, InputStream sound)
			throws MediaException {
		int bytesRead;
		this.fileName = fileName;

		player = new MediaPlayer();
		player.setOnCompletionListener(new ReplayListener(this));

		// If a file with this name already exists, the player reads it directly and skips prepare,
		// so playerState stays 0 and the first start rebuilds the player.
		try {
			FileInputStream fis = AppContext.getContext().openFileInput(
					fileName);
			player.setDataSource(fis.getFD());
			fis.close();
		} catch (Exception e) {

			// copy sound stream to temp file
			FileOutputStream fos = null;
			try {
				fos = AppContext.getContext()
						.openFileOutput(fileName, Context.MODE_PRIVATE);
			} catch (Exception ex) {
				throw new MediaException("openFileOutput FAILED");
			}

			try {
				// Reads until read returns -1, and each pass writes only the bytesRead bytes
				// filled in the buffer.
				while ((bytesRead = sound.read(copyBuffer)) >= 0) {
					fos.write(copyBuffer, 0, bytesRead);
				}
				fos.close();
			} catch (IOException ioe) {
				try {
					fos.close();
				} catch (IOException ce) {
				}
				// Removes the partial copy so no truncated file stays under this name.
				AppContext.getContext().deleteFile(fileName);
				throw new MediaException("copy FAILED");
			}

			setDataSourceFromFile(fileName);

			try {
				player.prepare();
				playerState = 300;
			} catch (Exception ep) {
				player = null;
				throw new MediaException("Unsupport this format!");
			}
		}

	}

	private void setDataSourceFromFile(String fileName) throws MediaException {
		try {
			FileInputStream fis = AppContext.getContext().openFileInput(
					fileName);
			player.setDataSource(fis.getFD());
			fis.close();
		} catch (Exception ex) {
			throw new MediaException("setDataSource FAILED");
		}
	}

	/** Deletes leftover temporary files. */
	public static void cleanTempFiles(Context ctx) {
		try {
			String[] files = ctx.fileList();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {

					String fileName = files[i];
					// Only names ending in .tmp are removed, which matches the names SoundFactory
					// builds.
					if (fileName != null && fileName.endsWith(".tmp")) {
						boolean success = ctx.deleteFile(fileName);
						if (success) {
							String msg = "Cleaning temp file " + fileName;
						}
					}
				}
			}
		} catch (Exception ex) {
			String msg = "Error while cleaning temp files: " + ex;

			ex.printStackTrace();
		}
	}

	private void recreatePlayer() {
		try {
			if (player != null) {
				player.release();
			}
			player = null;
			player = new MediaPlayer();
			player.setOnCompletionListener(new LoopListener(this));
			setDataSourceFromFile(fileName);
			player.prepare();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public int getState() {
		return player != null ? playerState : 0;
	}

	@Override
	public Control getControl(String controlType) {
		Control control = null;

		// Any other name, including null, gives null, and each match builds a new controller.
		if ("VolumeControl".equals(controlType)) {
			control = new VolumeController(AppContext
					.getContext().getSystemService(Context.AUDIO_SERVICE));
		}

		return control;
	}

	@Override
	public long getMediaTime() {
		return player.getCurrentPosition();
	}

	@Override
	public void realize() {

	}

	@Override
	public void prefetch() {
		try {
			// When the state is already 300 or 400, prepare is skipped and only the state is set
			// to 300.
			if (playerState < 300) {
				player.prepare();
			}
			playerState = 300;
		} catch (Exception ep) {
		}
	}

	@Override
	public void start() {
		MediaPlayer p = player;
		if (p == null) {
			return;
		}
		try {
			if (!reloadOnStart) {
				// State 0 means the player was released or never prepared, so it is rebuilt from
				// the temp file before it starts.
				if (playerState == 0) {
					recreatePlayer();
					playerState = 300;
				} else if (playerState < 300) {
					prefetch();
				}
			} else {
				player.reset();
				setDataSourceFromFile(fileName);
				player.prepare();
			}
			player.start();

			playerState = 400;
		} catch (Exception ex) {

		}
	}

	@Override
	public void stop() {
		looping = false;
		if (playerState == 0) {
			return;
		}
		// A playing sound is paused in place and a stopped one is rewound to 0, so with
		// reloadOnStart false the next start sees state 300 and resumes without a rebuild.
		if (player.isPlaying()) {
			player.pause();
		} else {
			seek(0);
		}
		playerState = 300;
	}

	@Override
	public void deallocate() {
		// The temp file is kept, so a later start can rebuild the player from it.
		try {
			if (player != null) {
				player.release();
			}
			looping = false;
			playerState = 0;
		} catch (Exception ex) {
		}
	}

	@Override
	public void close() {
		try {
			looping = false;
			player.release();
			playerState = 0;

			AppContext.getContext().deleteFile(fileName);
		} catch (Exception ex) {
		}
	}

	@Override
	public void setLoopCount(int count) {
		// A count of 2 or more turns looping on, and a repeat request while already looping
		// returns early; a count of 1, 0 or less turns it off.
		if ((looping) && (count > 1)) {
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

	@Override
	public long seek(long us) {
		// Returns -1 before the player is prefetched, and 0 otherwise, even if seekTo throws.
		if (playerState < 300) {
			return -1;
		}
		try {
			// Converts microseconds to milliseconds; for example, 2,500,000 becomes 2500 ms.
			int milis = (int) (us / 1000L);
			player.seekTo(milis);
		} catch (Exception ex) {
		}
		return 0;
	}
}
