package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The main file holds only a slot count in its first byte; each slot lives in its own file named
 * fileName + "_" + slot.
 */
public class SaveData {
   private String fileName = null;
   private int slotCount = 0;
   private int nextSlot = 0;
   private int dataLength = 0;

   private SaveData() {
      this.fileName = new String("game2.sav");

     FileInputStream input;
      try {
         input = GameContext.getContext().openFileInput(this.fileName);
         // Cast to byte, so a count above 127 reads back negative, and an empty file (read gives
         // -1) also gives -1.
         this.slotCount = (byte) input.read();
         input.close();
      } catch (Exception e) {
         FileOutputStream output;
         try {
            // Private mode (mode 2, world-writeable, is refused since Android 7); if the file cannot
            // be written, slotCount stays 0
            // and no error is reported.
            output = GameContext.getContext().openFileOutput(this.fileName, Context.MODE_PRIVATE);
            output.write(0);
            this.slotCount = 0;
            output.close();
         } catch (Exception e2) {
            ;
         }
      }

   }

   private SaveData(String name, boolean create) throws SaveException {
      // Slashes are replaced because the name is used as a plain file name inside the app's files
      // directory.
      name = name.replace('/', 'S');
      this.fileName = new String(name);

      FileInputStream input;
      boolean missing;
      try {
         input = GameContext.getContext().openFileInput(this.fileName);
         this.slotCount = (byte) input.read();
         input.close();
         missing = false;
      } catch (Exception e) {
         missing = true;
         // With create, a missing file is made with a count of zero; without it, the constructor
         // throws.
         if(create) {
            missing = false;

            FileOutputStream output;
            try {
               output = GameContext.getContext().openFileOutput(this.fileName, Context.MODE_PRIVATE);
               output.write(0);
               this.slotCount = 0;
               output.close();
            } catch (Exception e2) {
               missing = true;
            }
         }
      }

      if(missing) {
         throw new SaveException();
      }
   }

   private int readInt(FileInputStream input) throws IOException {
      byte[] bytes = new byte[4];

      // If the stream ends early, read returns -1, which becomes 0xFF here rather than an error.
      for(int i = 0; i < bytes.length; ++i) {
         bytes[i] = (byte) input.read();
      }

      // Big-endian: bytes 00 00 01 02 give 258.
      int value = (bytes[0] & 255) << 24;
      value |= (bytes[1] & 255) << 16;
      value |= (bytes[2] & 255) << 8;
      value |= bytes[3] & 255;
      return value;
   }

   public static SaveData openLegacy(String name, String vendor, String suite) {
      return null;
   }

   public static SaveData open(String name, boolean create) throws SaveException {
      SaveException error = null;
      SaveData saveData = null;
      try {
         saveData = new SaveData(name, create);
      } catch (SaveException e) {
       error = new SaveException();
      }

      if(error != null) {
            throw error;
         }

      return saveData;
   }

   private void writeSlot(int slot, byte[] data, int offset, int length) throws IOException {
      FileOutputStream output = null;
      // A null record (save(null, 0, 0), as GameEngine.writeSaveData adds one) is stored empty.
      if (data == null) {
         data = new byte[0];
      }

      try {
         // Slot file layout: one byte of slot number, a four-byte big-endian length, then the
         // data.
         output = GameContext.getContext().openFileOutput(this.fileName + "_" + slot, Context.MODE_PRIVATE);
         output.write(slot);
         this.dataLength = length;
         // Matches readInt's byte order, so loadBytes can read it back.
         byte[] header = new byte[]{(byte) (this.dataLength >> 24), (byte) (this.dataLength >> 16), (byte) (this.dataLength >> 8), (byte) this.dataLength};
         output.write(header);
         output.write(data, offset, length);
      } catch (Exception e) {
         throw e;
      } finally {
         if(output != null) {
            try {
               output.close();
            } catch (IOException e) {
               ;
            }
         }

      }

   }

   private void readSlotCount() throws IOException {
      FileInputStream input = GameContext.getContext().openFileInput(this.fileName);
      // Unlike the constructors, there is no byte cast, so counts 128..255 stay positive; an empty
      // file gives 0.
      this.slotCount = input.read();
      if(this.slotCount < 0) {
         this.slotCount = 0;
      }

      input.close();
   }

   public int save(byte[] data, int offset, int length) {
      int result = 0;

      try {
         this.readSlotCount();
      } catch (Exception e) {
         return result;
      }

      FileOutputStream output = null;

      try {
         // Opening the main file for output truncates it, so the count must be rewritten below or
         // it is lost.
         output = GameContext.getContext().openFileOutput(this.fileName, Context.MODE_PRIVATE);
         this.nextSlot = this.slotCount + 1;
         this.writeSlot(this.nextSlot, data, offset, length);
         // The new count is written only after the slot file succeeds; if writeSlot throws, the
         // old count is written back.
         output.write(this.slotCount + 1);
      } catch (Exception e) {
         if(output != null) {
            try {
               output.write(this.slotCount);
            } catch (IOException e2) {
               ;
            }
         }
         return result;
      } finally {
         if(output != null) {
            try {
               output.close();
            } catch (IOException e) {
               ;
            }
         }

      }

      // The returned slot number is one past the count read, e.g. count 3 gives slot 4; a failed
      // write returns 0.
      this.slotCount = this.nextSlot;
      result = this.nextSlot;
      return result;
   }

   public int loadValue(int slot) throws SaveException {
      try {
         FileInputStream input = GameContext.getContext().openFileInput(this.fileName + "_" + slot);
         byte slotId = (byte) input.read();
         // This returns the length field of the slot, not its data.
         int value = this.readInt(input);
         input.close();
         return value;
      } catch (Exception e) {
         boolean fail = true;
         if(fail) {
            throw new SaveException();
         } else {
            return 0;
         }
      }
   }

   public byte[] loadBytes(int slot) {
      FileInputStream input = null;
      try {
         input = GameContext.getContext().openFileInput(this.fileName + "_" + slot);
         // A single read may return fewer bytes than dataLength; the rest of the array is then
         // left zero.
         this.nextSlot = (byte) input.read();
         this.dataLength = this.readInt(input);
         byte[] data = new byte[this.dataLength];
         input.read(data, 0, this.dataLength);
         input.close();
         return data;
      } catch (Exception e) {
         if(input != null) {
            try {
               input.close();
            } catch (IOException e2) {
               ;
            }
         }
         return null;
      }
   }

   public void saveSlot(int slot, byte[] data, int offset, int length) throws SaveException {
      try {
         this.readSlotCount();
      } catch (Exception e) {
         return;
      }

      // Overwriting a slot requires at least one existing record; with a count of 0 nothing is
      // written.
      if(this.slotCount > 0) {

          FileOutputStream output = null;

         try {
            // Truncates the main file, so the count is written back first, before the slot.
            output = GameContext.getContext().openFileOutput(this.fileName, Context.MODE_PRIVATE);
            output.write(this.slotCount);
            this.writeSlot(slot, data, offset, length);
         }   catch (Exception e) {
            throw new SaveException(e.toString());
      }

         finally {
            if (output != null) {
               try {
                  output.close();
               } catch (Exception e) {
               }
            }
         }

      }
   }

   public void close() {
   }

   public int getSlotCount() throws SaveException {
      try {
         this.readSlotCount();
      } catch (Exception e) {
         throw new SaveException(e.toString());
      }

      return this.slotCount;
   }
}
