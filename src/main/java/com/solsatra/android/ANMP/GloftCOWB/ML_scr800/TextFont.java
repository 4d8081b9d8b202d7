/*
 * Turns a family, style and size code into text settings on one shared Paint. Eight typefaces,
 * indexed by the bold and italic bits plus a monospace bit, are built once, together with the
 * style bits each one must fake. applyTo picks one of them and sets the size, fake bold and skew.
 * create checks the codes and reuses a cached default when all three are zero, and each new font
 * measures its height and ascent while holding the shared paint's lock.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextFont {
   /**
    * Indexed by the size code shifted right by three: 0 gives 14, 8 gives 11 and 16 gives 18.
    */
   private static float[] textSizes = new float[]{14.0F, 11.0F, 18.0F};
   static Paint paint;
   private byte family;
   private byte style;
   private byte size;
   private byte height;
   private byte ascent;
   private static TextFont instance = null;
   private static Typeface[] typefaces;
   private static byte[] fakeStyles;

   static {
      typefaces = new Typeface[8];
      fakeStyles = new byte[8];

      for(int i = 0; i < 8; ++i) {
         String familyName = null;
         // Bit 4 of the index selects monospace, and a null name gives the default family; the low
         // two bits are Typeface's bold and italic flags.
         if((i & 4) != 0) {
            familyName = "monospace";
         }

         typefaces[i] = Typeface.create(familyName, i & 3);
         // styles the typeface cannot render natively are emulated on the paint
         fakeStyles[i] = (byte) (i & 3 & ~typefaces[i].getStyle());
      }

      paint = new Paint();
      paint.setAntiAlias(true);
   }

   private TextFont(int family, int style, int size) {
      this.family = (byte)family;
      this.style = (byte)style;
      this.size = (byte)size;
      synchronized(paint) {
         Paint fontPaint = this.getPaint();
         int roundedAscent = Math.round(fontPaint.ascent());
         // Ascent is negative, so for an ascent of -13.2 and a descent of 3.4 the height is 3 -
         // (-13) = 16 and the stored ascent is 13.
         this.height = (byte) (Math.round(fontPaint.descent()) - roundedAscent);
         this.ascent = (byte)(-roundedAscent);
      }
   }

   public static TextFont getInstance() {
      return defaultInstance();
   }

   private static TextFont defaultInstance() {
      if(instance == null) {
         instance = new TextFont(0, 0, 0);
      }

      return instance;
   }

   private Paint getPaint() {
      return this.applyTo(paint);
   }

   public static TextFont create(int family, int style, int size) {
      // Style 4 is accepted, but applyTo keeps only the low two style bits, so it has no effect on
      // the paint.
      if(family != 32 && family != 64 && family != 0) {
         throw new IllegalArgumentException();
      } else if(style != 1 && style != 2 && style != 0 && style != 4) {
         throw new IllegalArgumentException();
      } else if(size != 16 && size != 0 && size != 8) {
         throw new IllegalArgumentException();
      } else {
         return family == 0 && style == 0 && size == 0?defaultInstance():new TextFont(family, style, size);
      }
   }

   public Paint applyTo(Paint target) {
      // Family 32 maps to index bit 4; for example family 32 with style 1 gives index 5, bold
      // monospace. Family 64 sets no bit and uses the default family.
      int index = this.style & 3 | (this.family & 32) >> 3;
      byte fakeStyle = fakeStyles[index];
      target.setTypeface(typefaces[index]);
      target.setTextSize(textSizes[this.size >> 3]);
      target.setFakeBoldText((fakeStyle & 1) != 0);
      target.setTextSkewX((fakeStyle & 2) == 0?0.0F:0.25F);
      return target;
   }

   public int getHeight() {
      return this.height;
   }
}
