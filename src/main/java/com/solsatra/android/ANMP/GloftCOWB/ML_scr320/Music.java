package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Music implements Player
{
	public int			state			= 0;
	public MediaPlayer	player			= null;
	protected boolean	looping			= false;	// switch on/off sound loop
	public static boolean alwaysReset	= false;
	private String		fileName;

	private static final byte[]	copyBuffer		= new byte[4096];  

	/**
	 * Plays from a private app file named fileName. If that file cannot be opened, the stream is
	 * copied into it and the player is prepared from the copy.
	 */
	protected Music(String fileName, InputStream input) throws MediaException {
		
		this.fileName = fileName;
		player = new MediaPlayer();

		player.setOnCompletionListener(new MusicLoopListener(this));
		// set data source
		try {
			// try reading original file
			FileInputStream fis = AppContext.getContext().openFileInput(
					fileName);
			// When this first attempt succeeds, prepare() is not called and state stays 0; start()
			// then rebuilds and prepares the player.
			player.setDataSource(fis.getFD());
			fis.close();
		} catch (Exception e) {
			// on error -> copy the stream into the file and try again
			FileOutputStream fos = null;
			try {
				fos = AppContext.getContext().openFileOutput(fileName,
						Context.MODE_PRIVATE);
			} catch (Exception eFos) {
				throw new MediaException("openFileOutput FAILED");
			}

			try {
				int read;
				while ((read = input.read(copyBuffer)) >= 0)
					fos.write(copyBuffer, 0, read);
				fos.close();
			} catch (IOException eFio) {
			}

			// Throws MediaException if the copied file still cannot be opened.
			prepareDataSource(fileName);

			try {
				player.prepare();
				state = 300;
			} catch (Exception e2) {
				// On a format failure the player is cleared, so getState() reports 0 from then on.
				player = null;
				throw new MediaException("Unsupport this format!");
			}
		}
	}

	public static void cleanTempFiles(Context context) {
		try {
			String[] list = context.fileList();
			if (list != null) {
				for (int i = 0; i < list.length; ++i) {
					String nom = "file found: " + list[i];
					String s_file = list[i];
					if (s_file != null && s_file.endsWith(".tmp")) {
						if (context.deleteFile(s_file)) {
							nom = "Cleaning temp file " + s_file;
						}
					}
				}
			}
		}
		catch (Exception e) {
			String out = "Error while cleaning temp files: " + e;
			e.printStackTrace();
		}
	}
	
	/**
	 * Used by start() when the state is 0. The new player gets a SoundLoopListener, unlike the
	 * constructor's MusicLoopListener.
	 */
	private void rebuildPlayer()
	{
		try {
			if (player != null)
				player.release();
			player = null;
			player = new MediaPlayer();

			player.setOnCompletionListener(new SoundLoopListener(this));
			prepareDataSource(fileName);
			player.prepare();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void prepareDataSource(String filePath) throws MediaException {
		try {
			FileInputStream fis = AppContext.getContext().openFileInput(
					filePath);
			player.setDataSource(fis.getFD());
			fis.close();

		} catch (Exception e) {
			throw new MediaException("setDataSource FAILED");
		}
	}

	public long seek(long position)
	{
		long ret = -1L;
		// Seeking needs a prepared player; a state below 300 returns -1.
		if (state < 300)
			return ret;
		// The position is reduced modulo 1000 before seeking: for example, 2500 seeks to 500.
		position %= 1000L;

		try {
			player.seekTo((int) position);
		}
		catch (Exception e) {
		}
		ret = 0;

		return ret;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume()
	{
		try {
			if (state < 300)
				player.prepare();

			state = 300;
		} catch (Exception e) {
		}
	}

	@Override
	public void dispose()
	{
		try {
			if (state != 0)
				player.release();
			looping = false;
			state = 0;
		} catch (Exception e) {
		}
	}

	/**
	 * The volume value is used only as a loop switch. A value above 1 turns looping on, and it
	 * stays on until a value of 1 or less.
	 */
	@Override
	public void setVolume(int val) {
		if (!looping || val <= 1) {
			if (val > 1) {
				looping = true;
				player.setLooping(true);
			}
			else {
				looping = false;
				player.setLooping(false);
			}
		}
	}

	@Override
	public void close() {
		try {
			looping = false;
			player.release();
			state = 0;
			
			// close() also deletes the cached copy of the file. Only dispose() keeps it, so the
			// file can be reused later.
			AppContext.getContext().deleteFile(fileName);
		} catch (Exception e) {
		}
	}

	@Override
	public int getState() {
		return (player != null) ? state : 0;
	}

	@Override
	public void start() {
		MediaPlayer mp = player;
		try {
			if (mp != null) {
				// Without alwaysReset, state 0 rebuilds the player and states 1..299 re-prepare
				// it. With alwaysReset, the player is reset and reloaded from the file on every
				// start.
				if (!alwaysReset) {
					if (state == 0) {
						rebuildPlayer();
						state = 300;
					}
					else if (state < 300)
						resume();
				}
				else {
					player.reset();
					prepareDataSource(fileName);
					player.prepare();
				}
				player.start();
				state = 400;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void stop() {
		// A paused player keeps its position. A player that was not playing is seeked to 0, so the
		// next start begins from the top.
		looping = false;
		if (player.isPlaying())
			player.pause();
		else
			seek(0);
		state = 300;
	}
}
