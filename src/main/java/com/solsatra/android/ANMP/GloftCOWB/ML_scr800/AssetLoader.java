/*
 * Plays one sound through an Android MediaPlayer that reads from a private app file. The
 * constructor first tries to open that file. Only when opening fails does it copy the given stream
 * into the file, point the player at it and prepare it. playState is shared by every method: it is
 * 0 after close or deallocate, 300 after a prepare, prefetch or stop, and 400 after start, and
 * start, seek and prefetch branch on it. close releases the player and deletes the file, and
 * cleanTempFiles deletes leftover .tmp files.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetLoader implements ServiceProvider, Player {
	/**
	 * Static, so every instance copies through this same array.
	 */
	private static final byte[] copyBuffer = new byte[4096]; // buffer approx
																// 4K

	public static boolean alwaysReset = false;

    /**
     * When the file already opens, the player gets its data source but is not prepared, and
     * playState stays 0, so the first start() rebuilds it through recreatePlayer.
     */
    protected AssetLoader(String filePath, InputStream is)
			throws MediaException {

		fileName = filePath;
		mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new RewindOnCompletion(this));

		try {

			FileInputStream openFileInput = GameContext.getContext()
					.openFileInput(fileName);
			mediaPlayer.setDataSource(openFileInput.getFD());
			// The descriptor is handed to setDataSource before the stream is closed.
			openFileInput.close();

		} catch (Exception ex1) {
            FileOutputStream fo = null;

			// if the file was not found, create it
			try { 
				// MODE_PRIVATE creates or truncates a file that only this app can read.
				fo = GameContext.getContext().openFileOutput(fileName,
						Context.MODE_PRIVATE);
			} catch (Exception ex) {
				throw new MediaException("openFileOutput FAILED");
			}

			try {
				int read = 0;
				// read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
				// nothing and loops again.
				while ((read = is.read(copyBuffer)) >= 0) {
					fo.write(copyBuffer, 0, read);
				}

				fo.close();
			} catch (IOException ioe) {
				try {
					fo.close();
				} catch (IOException ce) {
				}
				// The partial copy is deleted so a later attempt does not open a truncated file.
				GameContext.getContext().deleteFile(fileName);
				throw new MediaException("copy FAILED");
			}
			setDataSourceFromFile(fileName);

			try {
				mediaPlayer.prepare();
			} catch (Exception exp2) {
				// A failed prepare drops the player reference before the MediaException is thrown.
				mediaPlayer = null;	
				throw new MediaException("Unsupport this format!");
			}

            this.playState = 300;
		}
	}

    private String fileName;



    /**
     * Any failure here, including a missing file, becomes a MediaException.
     */
    private void setDataSourceFromFile(String fileName2)
			throws MediaException {
		try {
			FileInputStream openFileInput = GameContext.getContext()
					.openFileInput(fileName2);
			mediaPlayer.setDataSource(openFileInput.getFD());
			openFileInput.close();
		} catch (Exception e) {
            throw new MediaException("setDataSource FAILED");
		}

	}


    /**
     * cleans up tempfiles from the app memory storage.
     */
    public static void cleanTempFiles(Context context) {
    	try {
            String files[] = context.fileList();
            if(files != null)
                    for (int i = 0; i < files.length; i++) {

						String location = "file found: " + files[i];

                        String filename = files[i];
                        // Only names ending in .tmp are deleted, which matches the names
                        // SoundFactory.createPlayer generates.
                        if (filename != null && filename.endsWith(".tmp")) {
                        	if ( context.deleteFile(filename) == true){
                        		String delLocation = "Cleaning temp file "
                                        + filename;
                        	}
                        }
                    }
    	}catch(Exception e) {
    		
    		// An exception ends the loop early, and files not yet visited are left in place.
    		String error = "Error while cleaning temp files: " + e;
    		e.printStackTrace();
    	}
    	
    }

    /**
     * Releases the current MediaPlayer and builds a new one, because a released one cannot be
     * reused.
     */
    private void recreatePlayer() {
	    	try {
	            if (mediaPlayer != null)
	                mediaPlayer.release();
	            mediaPlayer = null;
	            mediaPlayer = new MediaPlayer();
	    		mediaPlayer.setOnCompletionListener(new RewindOnCompletion(this));
	            // The data source must be set before prepare; errors from either step are
	            // swallowed, so callers never see an exception.
	            setDataSourceFromFile(fileName);
	            mediaPlayer.prepare();
	        } catch (Exception e) {
	        }

	}

    /** latest mediaplayr in async mode */
    public MediaPlayer mediaPlayer = null;

    /** player state, used for tracking if we have prefetched the media stream or not */
    public int playState = 0;

    /**
     * Set by setLoopCount and cleared by close, deallocate and stop; only the flag is cleared
     * there, not the player's own looping.
     */
    protected boolean looping = false;

	@Override
	public Service getService(String arg0) {
		// Only the exact name "VolumeControl" yields a service, a new VolumeController on each
		// call; any other name, including null, gives null.
		return "VolumeControl".equals(arg0) ? new VolumeController(GameContext
				.getContext().getSystemService(Context.AUDIO_SERVICE))
				: null;

	}

	@Override
	public long seek(long time) {

		// Below state 300, seeking is refused with -1; otherwise 0 is returned even when seekTo
		// throws.
		if (playState < 300)
			return -1;

		// The time in microseconds is converted to milliseconds.
		int mSec = (int) (time / 1000);

		try {
			// Example: a time of 2,500,000 microseconds becomes seekTo(2500).
			mediaPlayer.seekTo(mSec);
		} catch (Exception ex) {
		}

		return 0;

	}

	@Override
	public void close() {
        // If release throws, playState and the file are left unchanged.
        try {
            looping = false;
            mediaPlayer.release();
            this.playState = 0;
            GameContext.getContext().deleteFile(fileName);
        } catch (Exception exp) {

        }
	}

	@Override
	public void setLoopCount(int iN) {
        // Once looping is on, it is not set again; a count of 1 or less clears the flag and
        // calls setLooping(false).
        if (looping && iN > 1) {
            return;
        }
        // Example: setLoopCount(3) turns looping on, while 1, 0 or -1 turn it off; the count
        // itself is not kept, so any value above 1 loops without end.
        if (iN > 1) {
            looping = true;
            mediaPlayer.setLooping(true);
        } else {
            looping = false;
            mediaPlayer.setLooping(false);
        }
	}

	@Override
	public int getState() {
        // A null player reports 0 regardless of playState.
        return mediaPlayer != null ? playState : 0;
	}

	@Override
	public void realize() {

        // No action needed
    }

	@Override
	public void prefetch() {
        try {
            // prepare runs only below state 300; if it throws, the assignment to 300 is skipped.
            if (playState < 300) {
                mediaPlayer.prepare();
            }
            this.playState = 300;
        } catch (Exception ignore) {

        }

	}

	@Override
	public void deallocate() {

        try {
            // Release happens only when the state is not 0, so a second call does not release
            // again.
            if (playState != 0)
                mediaPlayer.release();
            looping = false;
            this.playState = 0;
        } catch (Exception exp) {

        }

	}

	@Override
	public long getDuration() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public void start() {

        // mp only tests for a player; the later calls use the field, which recreatePlayer
        // replaces.
        MediaPlayer mp = mediaPlayer;
		try {
            if (mp != null) {
                if (!alwaysReset) {
                    // State 0 follows close, deallocate or a constructor that found its file, so
                    // the player is rebuilt from the file rather than prepared.
                    if (this.playState == 0) {
                        recreatePlayer();
                        this.playState = 300;
                    } else if (this.playState < 300) {
                        prefetch();
                    } 
                }
                else {
                	// With alwaysReset set, the player is reset, given the file again and prepared
                	// before every start, whatever the state.
                	mediaPlayer.reset();
                    setDataSourceFromFile(fileName);
                    mediaPlayer.prepare();
                }

                mediaPlayer.start();

                // Reached only when no call above threw.
                this.playState = 400;
            }
        } catch (Exception exp) {
        }
	}

	@Override
	public void stop() {
		looping = false;
		// A playing sound is paused in place, while one that is not playing is rewound to 0
		// through seek, which does nothing below state 300; either way the state ends at 300, so
		// the next start skips prepare.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			seek(00);
		}
		playState = 300;
	}

}
