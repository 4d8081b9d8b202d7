/*
 * Wraps an input stream in a Music player, handing it a temporary file name.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import java.io.InputStream;

public final class SoundFileFactory {


  static int loadCount = 0;


  public static Player createSoundFile(InputStream is, String type) throws MediaException  {

    int a = is.hashCode();
    // The name comes from the stream's hash code, so equal hash codes give the same file name.
    String filename = new String("SndDmp" + a + ".tmp");

    Music mp = new Music(filename, is);
    String msg = "created temp file '" + filename + "' for sound" ;
    return mp;
  }


}
