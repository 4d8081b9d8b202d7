import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the data files a resolution build reads through GameContext.getResourceAsStream (packs, sprites, the
 * bitmap font, text packs, levels, sounds and the promo data), in the formats of the build's own readers, as plain
 * placeholders. The build-specific values (prefix, output folder, screen, tile, font) come from a properties file:
 *
 *     java tools/DataGen.java tools/scr400.properties
 *
 * Formats (all little-endian): each section below names the reader of its files by build 400's names (the other
 * builds read the same formats under their own names).
 */
public class DataGen {
	static Properties cfg;
	static File out;
	static int W, H, TILE;
	/** Scale of the sprite packs /4 /5 and the layouts /20: drawn at W/S x H/S, written S times larger. */
	static int S = 1;

	/**
	 * A build-specific value of the properties file, else the default given: build 400's value, but for outlawReach,
	 * which each build's properties give (build 400's is 56).
	 */
	static String opt(String key, String dflt) {
		return cfg.getProperty(key, dflt);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		cfg = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "tools/scr400.properties")) {
			cfg.load(in);
		}
		out = new File(cfg.getProperty("out"));
		out.mkdirs();
		W = Integer.parseInt(cfg.getProperty("width"));
		H = Integer.parseInt(cfg.getProperty("height"));
		TILE = Integer.parseInt(cfg.getProperty("tile"));
		Fonts.init(cfg.getProperty("font"), Integer.parseInt(cfg.getProperty("fontSize")),
				Integer.parseInt(cfg.getProperty("smallFontSize")));

		write("0", Sounds.mimeTable());
		write("1", Maths.pack());
		write("2", Sounds.pack());
		S = Integer.parseInt(opt("scale", "1"));
		W /= S;
		H /= S;
		Sheet.defaultScale = S;
		Font main = Fonts.main, small = Fonts.small;
		if (S != 1) { // the words on the sheets are drawn at the design size too
			Fonts.main = Fonts.main.deriveFont(Fonts.main.getSize2D() / S);
			Fonts.small = Fonts.small.deriveFont(Fonts.small.getSize2D() / S);
		}
		write("4", Sheets.menuPack());
		write("5", Sheets.gamePack());
		write("20", Layouts.pack());
		// the bitmap font's own sizes where they differ from the words on the sheets (build 800's dialogue fits
		// two lines in its 70 px box)
		Fonts.main = main.deriveFont(Float.parseFloat(opt("bitmapFontSize", String.valueOf(main.getSize2D()))));
		Fonts.small = small.deriveFont(Float.parseFloat(opt("bitmapSmallFontSize", String.valueOf(small.getSize2D()))));
		Sheet.defaultScale = 1;
		W *= S;
		H *= S;
		write("FONT", Fonts.pack());
		Fonts.main = main;
		Fonts.small = small;
		write("19", Sheets.moduleMapPack());
		for (String lang : cfg.getProperty("languages").split(","))
			write(lang, Texts.pack());
		Levels.writeAll();
		write("dataIGP", Promo.pack());
	}

	static void write(String name, byte[] data) throws IOException {
		try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
			f.write(data);
		}
		System.out.println("wrote " + cfg.getProperty("prefix") + "/" + name + " (" + data.length + " bytes)");
	}

	// ---------------------------------------------------------------------------------------------------------
	// Byte writing

	/** A growing little-endian byte buffer. */
	static final class Bytes {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();

		Bytes u8(int v) {
			b.write(v & 0xff);
			return this;
		}

		Bytes u16(int v) {
			u8(v);
			return u8(v >> 8);
		}

		Bytes u32(int v) {
			u16(v);
			return u16(v >> 16);
		}

		Bytes be16(int v) {
			u8(v >> 8);
			return u8(v);
		}

		Bytes be32(int v) {
			be16(v >> 16);
			return be16(v);
		}

		Bytes add(byte[] data) {
			b.write(data, 0, data.length);
			return this;
		}

		Bytes ascii(String s) {
			return add(s.getBytes(StandardCharsets.ISO_8859_1));
		}

		int size() {
			return b.size();
		}

		byte[] get() {
			return b.toByteArray();
		}
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The pack container (GameScreen.openNamedStream, seekToPosition): u16 count of offsets, the absolute u32
	 * offsets (the last one is the end), then the entries; each entry starts with a lead byte the reader keeps in
	 * lastByte (the MIME index of a sound, 0 elsewhere) before the payload.
	 */
	static final class Pack {
		final List<byte[]> entries = new ArrayList<>();
		final List<Integer> leads = new ArrayList<>();

		Pack add(byte[] payload) {
			return add(0, payload);
		}

		Pack add(int lead, byte[] payload) {
			entries.add(payload);
			leads.add(lead);
			return this;
		}

		byte[] get() {
			int count = entries.size() + 1;
			Bytes b = new Bytes().u16(count);
			int pos = 2 + 4 * count;
			for (byte[] e : entries) {
				b.u32(pos);
				pos += 1 + e.length;
			}
			b.u32(pos);
			for (int i = 0; i < entries.size(); i++)
				b.u8(leads.get(i)).add(entries.get(i));
			return b.get();
		}
	}

	/**
	 * One array as GameScreen.readArray reads it: a header byte (element size << 4, 8 when the count is a u16,
	 * kind 0 byte, 1 short, 2 int), the count, then the elements.
	 */
	static byte[] shortArray(short[] a) {
		Bytes b = new Bytes().u8((1 << 4) | 8 | 1).u16(a.length);
		for (short v : a)
			b.u16(v);
		return b.get();
	}

	static byte[] intArray(int[] a) {
		Bytes b = new Bytes().u8((2 << 4) | 8 | 2).u16(a.length);
		for (int v : a)
			b.u32(v);
		return b.get();
	}

	// ---------------------------------------------------------------------------------------------------------
	// Colours: one hue per thing, lighter for a selected state, grey for a disabled one

	static int argb(int rgb) {
		return 0xff000000 | rgb;
	}

	static final int[] HUES = { 0xd04040, 0x40a040, 0x4060d0, 0xd0a020, 0x9040c0, 0x20a0a0, 0xd06020, 0x808080,
			0xa06040, 0x60c0e0, 0xc04080, 0x80a020 };

	static int hue(int i) {
		return HUES[Math.floorMod(i, HUES.length)];
	}

	static int lighter(int rgb) {
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		return ((r + 255) / 2 << 16) | ((g + 255) / 2 << 8) | ((b + 255) / 2);
	}

	static int darker(int rgb) {
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		return (r / 2 << 16) | (g / 2 << 8) | (b / 2);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Sprites

	/**
	 * A sprite sheet as SpriteSheet.load reads it (version 1503). Written with the flags 0x10 (16-bit module sizes),
	 * 0x400 (16-bit frame-module offsets and rectangles), 0x8000 (per-frame rectangle lists: body, second box,
	 * hit box, as Actor and MenuTouchController read them), 0x40000 (16-bit animation-frame offsets) and 0x1000000
	 * (palettes, ARGB 8888, 16 colours; pixels 4 bits each). Modules are solid shapes (a filled or outlined
	 * rectangle in a fixed colour) or small images whose colour index 1 takes the current palette's body colour
	 * and 2..15 a word or glyph (2 the dark outline, 3..15 the text colour in coverage steps).
	 */
	static final class Sheet {
		static final int FLAGS = 0x10 | 0x400 | 0x8000 | 0x40000 | 0x1000000;
		final List<int[]> modules = new ArrayList<>(); // {type byte, w, h, argb}
		final List<byte[]> pixels = new ArrayList<>();
		final List<int[]> fmodules = new ArrayList<>(); // {module, ox, oy, flags}
		final List<int[]> frames = new ArrayList<>(); // {first fmodule, count}
		final List<int[][]> rects = new ArrayList<>(); // per frame: {x, y, w, h}...
		final List<int[]> aframes = new ArrayList<>(); // {frame, time, ox, oy, flags}
		final List<int[]> anims = new ArrayList<>(); // {first aframe, count}
		/** Sheets made while defaultScale is above 1 are written that many times larger (DataGen.S). */
		static int defaultScale = 1;
		int scale = defaultScale;
		int[][] palettes = { textPalette(0xffffff, 0x808080) };

		/** Palettes: body colour (index 1) and text colour (3..15) of each state. */
		Sheet palettes(int[][] p) {
			palettes = p;
			return this;
		}

		static int[] textPalette(int text, int body) {
			int[] p = new int[16];
			p[0] = 0;
			p[1] = argb(body);
			p[2] = argb(0x101010);
			for (int i = 3; i < 16; i++) {
				int k = i - 2;
				int r = ((text >> 16) & 0xff) * k / 13 + 0x10 * (13 - k) / 13;
				int g = ((text >> 8) & 0xff) * k / 13 + 0x10 * (13 - k) / 13;
				int b = (text & 0xff) * k / 13 + 0x10 * (13 - k) / 13;
				p[i] = argb((r << 16) | (g << 8) | b);
			}
			return p;
		}

		int module(int type, int w, int h, int argb, byte[] px) {
			modules.add(new int[] { type, w, h, argb });
			pixels.add(px);
			return modules.size() - 1;
		}

		/** A filled rectangle module (type 254) in a fixed colour; an alpha below 255 blends. */
		int fill(int w, int h, int argb) {
			return module(254, w, h, argb, new byte[0]);
		}

		/** An outlined rectangle module (type 255); SpriteSheet draws it w-1 by h-1. */
		int outline(int w, int h, int argb) {
			return module(255, w, h, argb, new byte[0]);
		}

		/** An image module from colour indices (0..15), one per pixel, row by row. */
		int image(int w, int h, int[] idx) {
			byte[] px = new byte[(w * h + 1) / 2];
			for (int i = 0; i < w * h; i++)
				px[i >> 1] |= (i & 1) == 0 ? idx[i] << 4 : idx[i];
			return module(0, w, h, 0, px);
		}

		/** A solid image in palette colour 1, so the current palette picks its colour. */
		int solid(int w, int h) {
			int[] idx = new int[w * h];
			java.util.Arrays.fill(idx, 1);
			return image(w, h, idx);
		}

		/** A word as an image module (outline 2, text 3..15 over transparent). */
		int word(String s, Font f) {
			Fonts.Glyphs g = Fonts.render(s, f);
			return image(g.w, g.h, g.idx);
		}

		/** A frame of frame-modules {module, ox, oy, flags}; its rectangle list is given by rects(). */
		int frame(int[]... fms) {
			frames.add(new int[] { fmodules.size(), fms.length });
			for (int[] fm : fms)
				fmodules.add(fm.length == 4 ? fm : new int[] { fm[0], fm[1], fm[2], 0 });
			rects.add(new int[0][]);
			return frames.size() - 1;
		}

		/** Sets the rectangle list of the last frame (0 body, 1 second body box, 2 hit box, 3 extra). */
		Sheet rects(int[]... r) {
			rects.set(rects.size() - 1, r);
			return this;
		}

		/** An animation of frames, each shown for time ticks at offset 0. */
		int anim(int time, int... fr) {
			anims.add(new int[] { aframes.size(), fr.length });
			for (int f : fr)
				aframes.add(new int[] { f, time, 0, 0, 0 });
			return anims.size() - 1;
		}

		int frameCount() {
			return frames.size();
		}

		int animCount() {
			return anims.size();
		}

		/** Bounding box of a frame from its modules (hyper-frames counted by their own box). */
		int[] bounds(int f) {
			int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
			int[] fr = frames.get(f);
			for (int i = fr[0]; i < fr[0] + fr[1]; i++) {
				int[] fm = fmodules.get(i);
				int ax, ay, bx, by;
				if ((fm[3] & 0x10) != 0) {
					int[] b = bounds(fm[0]);
					ax = fm[1] + b[0];
					ay = fm[2] + b[1];
					bx = ax + b[2];
					by = ay + b[3];
				} else {
					int[] m = modules.get(fm[0]);
					ax = fm[1];
					ay = fm[2];
					bx = ax + m[1];
					by = ay + m[2];
				}
				x0 = Math.min(x0, ax);
				y0 = Math.min(y0, ay);
				x1 = Math.max(x1, bx);
				y1 = Math.max(y1, by);
			}
			if (x0 > x1)
				return new int[4];
			return new int[] { x0, y0, x1 - x0, y1 - y0 };
		}

		/** This sheet scale times larger: sizes and offsets multiplied, image pixels repeated. */
		Sheet scaled() {
			Sheet t = new Sheet();
			t.scale = 1;
			t.palettes = palettes;
			for (int i = 0; i < modules.size(); i++) {
				int[] m = modules.get(i);
				byte[] px = pixels.get(i);
				int w = m[1] * scale, h = m[2] * scale;
				if (m[0] != 0) {
					t.module(m[0], w, h, m[3], px);
					continue;
				}
				int[] idx = new int[w * h];
				for (int y = 0; y < h; y++)
					for (int x = 0; x < w; x++) {
						int k = (y / scale) * m[1] + x / scale;
						idx[y * w + x] = (px[k >> 1] >> ((k & 1) == 0 ? 4 : 0)) & 15;
					}
				t.image(w, h, idx);
			}
			for (int[] fm : fmodules)
				t.fmodules.add(new int[] { fm[0], fm[1] * scale, fm[2] * scale, fm[3] });
			t.frames.addAll(frames);
			for (int[][] r : rects) {
				int[][] q = new int[r.length][];
				for (int i = 0; i < r.length; i++)
					q[i] = new int[] { r[i][0] * scale, r[i][1] * scale, r[i][2] * scale, r[i][3] * scale };
				t.rects.add(q);
			}
			for (int[] af : aframes)
				t.aframes.add(new int[] { af[0], af[1], af[2] * scale, af[3] * scale, af[4] });
			t.anims.addAll(anims);
			return t;
		}

		byte[] get() {
			if (scale != 1)
				return scaled().get();
			Bytes b = new Bytes().u16(1503).u32(FLAGS);
			b.u16(modules.size());
			for (int[] m : modules) {
				b.u8(m[0]);
				if (m[0] != 0)
					b.u32(m[3]);
				b.u16(m[1]).u16(m[2]);
			}
			b.u16(fmodules.size());
			for (int[] fm : fmodules) {
				if (fm[0] > 1023)
					throw new IllegalStateException("module index " + fm[0]);
				b.u8(fm[0]).u16(fm[1]).u16(fm[2]).u8((fm[3] & 0x3f) | ((fm[0] >> 8) << 6));
			}
			int nrects = 0;
			for (int[][] r : rects)
				nrects += r.length;
			b.u16(nrects);
			for (int[][] r : rects)
				for (int[] q : r)
					b.u16(q[0]).u16(q[1]).u16(q[2]).u16(q[3]);
			b.u16(frames.size());
			for (int i = 0; i < frames.size(); i++)
				b.u8(frames.get(i)[1]).u16(frames.get(i)[0]).u8(rects.get(i).length);
			for (int i = 0; i < frames.size(); i++) {
				int[] r = bounds(i);
				b.u16(r[0]).u16(r[1]).u16(r[2]).u16(r[3]);
			}
			b.u16(aframes.size());
			for (int[] af : aframes) {
				if (af[0] > 1023)
					throw new IllegalStateException("frame index " + af[0]);
				b.u8(af[0]).u8(af[1]).u16(af[2]).u16(af[3]).u8((af[4] & 0x3f) | ((af[0] >> 8) << 6));
			}
			b.u16(anims.size());
			for (int[] a : anims)
				b.u8(a[1]).u16(a[0]);
			if (!modules.isEmpty()) {
				b.u16(0x8888).u8(palettes.length).u8(16);
				for (int[] p : palettes)
					for (int c : p)
						b.u32(c);
				b.u16(5632);
				for (byte[] px : pixels)
					b.u16(px.length).add(px);
			}
			return b.get();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// The bitmap font /FONT (GameScreen.loadStep phase 0 steps 1-3, SpriteSheet.setCharMap/drawText)

	/**
	 * Rasterises a TrueType font of this machine into the glyph form SpriteSheet draws text with: one frame per
	 * character whose first frame-module's x offset is the advance (it points at the empty module 0) and whose
	 * second holds the glyph image; frame 0 carries the metrics (y offsets 0, line height, line pitch), frame 1
	 * is the glyph of unknown characters. Entry 0 of the pack is the character map as a short array: the bucket
	 * count (256), then one (character, frame) pair per bucket.
	 */
	static final class Fonts {
		static Font main, small;
		static final int GAP = 2;

		static void init(String path, int size, int smallSize) throws Exception {
			Font base = Font.createFont(Font.TRUETYPE_FONT, new File(path));
			main = base.deriveFont((float) size);
			small = base.deriveFont((float) smallSize);
		}

		static final class Glyphs {
			int w, h, ascent, advance;
			int[] idx;
		}

		static FontMetrics metrics(Font f) {
			BufferedImage im = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = im.createGraphics();
			g.setFont(f);
			return g.getFontMetrics();
		}

		/** Renders s white on a transparent cell with a one-pixel dark outline, as colour indices. */
		static Glyphs render(String s, Font f) {
			FontMetrics fm = metrics(f);
			Glyphs r = new Glyphs();
			r.advance = fm.stringWidth(s);
			r.ascent = fm.getAscent();
			r.w = r.advance + 2;
			r.h = fm.getAscent() + fm.getDescent() + 2;
			BufferedImage im = new BufferedImage(r.w, r.h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = im.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(f);
			g.setColor(java.awt.Color.WHITE);
			g.drawString(s, 1, 1 + fm.getAscent());
			int[] cov = new int[r.w * r.h];
			for (int y = 0; y < r.h; y++)
				for (int x = 0; x < r.w; x++)
					cov[y * r.w + x] = im.getRGB(x, y) >>> 24;
			r.idx = new int[r.w * r.h];
			for (int y = 0; y < r.h; y++)
				for (int x = 0; x < r.w; x++) {
					int c = cov[y * r.w + x];
					if (c > 20) {
						r.idx[y * r.w + x] = Math.min(15, 3 + (c * 13) / 256);
					} else {
						boolean near = false;
						for (int dy = -1; dy <= 1; dy++)
							for (int dx = -1; dx <= 1; dx++) {
								int xx = x + dx, yy = y + dy;
								if (xx >= 0 && yy >= 0 && xx < r.w && yy < r.h && cov[yy * r.w + xx] > 110)
									near = true;
							}
						r.idx[y * r.w + x] = near ? 2 : 0;
					}
				}
			return r;
		}

		/** Characters with a glyph: printable ASCII and Latin-1. */
		static List<Integer> chars() {
			List<Integer> l = new ArrayList<>();
			for (int c = 33; c < 127; c++)
				l.add(c);
			for (int c = 161; c < 256; c++)
				if (c != 173)
					l.add(c);
			return l;
		}

		/** Text colours of the palettes: 0 white, 1 light yellow, 2 light green, 3 red, 4 grey, 5 orange. */
		static final int[] COLOURS = { 0xffffff, 0xfff080, 0xa0ffa0, 0xff5050, 0x909090, 0xffa030 };

		static Sheet sheet(Font f) {
			FontMetrics fm = metrics(f);
			int height = fm.getAscent() + fm.getDescent();
			Sheet s = new Sheet();
			int[][] pal = new int[COLOURS.length][];
			for (int i = 0; i < pal.length; i++)
				pal[i] = Sheet.textPalette(COLOURS[i], 0);
			s.palettes(pal);
			int empty = s.image(0, 0, new int[0]);
			s.frame(new int[] { empty, 0, 0 }, new int[] { empty, 0, height }, new int[] { empty, 0, height + GAP });
			Glyphs q = render("?", f);
			s.frame(new int[] { empty, q.advance + 1, 0 }, new int[] { s.image(q.w, q.h, q.idx), -1, -1 });
			s.frame(new int[] { empty, fm.charWidth(' '), 0 });
			for (int c : chars()) {
				Glyphs g = render(new String(Character.toChars(c)), f);
				s.frame(new int[] { empty, g.advance + 1, 0 }, new int[] { s.image(g.w, g.h, g.idx), -1, -1 });
			}
			return s;
		}

		/** The frame of character c in sheet(): 2 for the space, then chars() in order, 1 for the rest. */
		static short[] charMap() {
			List<Integer> l = chars();
			short[] m = new short[1 + 2 * 256];
			m[0] = 256;
			for (int c = 0; c < 256; c++) {
				int i = l.indexOf(c);
				m[1 + 2 * c] = (short) c;
				m[2 + 2 * c] = (short) (c == 32 ? 2 : i >= 0 ? 3 + i : 1);
			}
			return m;
		}

		static byte[] pack() {
			return new Pack().add(shortArray(charMap())).add(sheet(small).get()).add(sheet(main).get()).get();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Text packs /EN /FR /DE /ES /IT /BR /PT (GameScreen.loadText: entry 0; loadStep phase 1 step 1: entry level+1)

	/**
	 * Each entry (after the pack's lead byte): one more byte the reader skips, u32 count, count u32 cumulative
	 * end offsets, the UTF-8 bytes. Entry 0 holds the labels every
	 * screen shows (getText(id)); entry 1 + level the dialogue lines of that level (GameScreen.strings, spoken
	 * through SpeechBubble: a line "#<p><f>text" puts the box at the top (p 0) or bottom and shows portrait f).
	 * English words in every language file.
	 */
	static final class Texts {
		static String[] labels() {
			String[] t = new String[112];
			java.util.Arrays.fill(t, "");
			t[6] = "Yes";
			t[7] = "No";
			t[10] = opt("soundLabel", "Sound");
			t[11] = opt("musicLabel", "Sound effects");
			t[12] = "On";
			t[13] = "Off";
			t[14] = "Loading...";
			t[16] = "Press a key";
			t[17] = "Placeholder data - build " + W;
			t[18] = "Quit the game?";
			t[21] = "Start a new game? The saved progress is lost.";
			for (int i = 0; i < 10; i++)
				t[25 + i] = "Level " + (i + 1);
			t[36] = "Difficulty";
			t[37] = "Easy";
			t[38] = "Normal";
			t[39] = "Hard";
			t[41] = "Choose the difficulty";
			t[43] = "Main menu";
			t[44] = "New game";
			t[48] = "More games";
			t[50] = "Options";
			t[51] = "Help";
			t[53] = "About";
			t[55] = "Quit";
			t[56] = "Reset progress";
			t[57] = "Vibration";
			t[59] = "Reset all progress?";
			t[60] = "All progress has been reset.";
			t[63] = "Play";
			t[64] = "Level select";
			t[65] = "Continue";
			t[66] = "Resume";
			t[67] = "Restart level";
			t[68] = "OK/Back: try again   Exit: main menu";
			t[69] = "Leave the level for the main menu?";
			t[70] = "Restart the level?";
			t[72] = "HOW TO PLAY\n\nMove with the arrow keys or the pad on the left of the screen. Attack with the "
					+ "fire key or the button on the right. Beat the enemies, pick up what they leave and reach the "
					+ "end of each level.\n\nThe pause key or the pause button opens the menu.";
			t[74] = "ABOUT\n\nVersion %s0\n\nThis build runs with placeholder data: plain shapes, a bitmap font made "
					+ "from DejaVu Sans Bold, and tiny sounds.";
			t[75] = "Congratulations!\n\nYou have finished every level.";
			t[78] = "Mission failed.";
			for (int i = 0; i < 10; i++)
				t[81 + i] = "LEVEL " + (i + 1) + "\n\nBeat the outlaw, take the bag of gold and walk on to the "
						+ "sign post at the end of the street.";
			t[93] = "Mission report";
			t[94] = "Enemies";
			t[95] = "Bonus";
			t[96] = "Items";
			t[97] = "Time";
			t[98] = "Tries";
			t[99] = "Score";
			t[102] = "Cheat on";
			t[104] = "More games";
			t[106] = "Congratulations!\n\nYou have finished every level. Hard mode is now open.";
			t[107] = "Would you like to see more games?";
			t[108] = "More games";
			return t;
		}

		/** Dialogue of a level: a greeting at the start and a line at the goal. */
		static String[] lines(int level) {
			return new String[] { "#01Welcome to level " + (level + 1) + ". Watch out for the outlaw!",
					"#13Go on, stranger. The street is yours.", "#01Well done!" };
		}

		/**
		 * Index of a level's first line in its entry: build 800 reads a level's entry into the one table getText
		 * and the dialogue both read (GameEngine.loadTextTable into menuHelp), so there the entry holds the labels
		 * and then the lines (levelLabels=1); build 400 keeps the lines alone.
		 */
		static int lineBase() {
			return opt("levelLabels", "0").equals("1") ? labels().length : 0;
		}

		static byte[] entry(String[] s) {
			Bytes head = new Bytes();
			if (opt("textLead", "1").equals("1")) // build 400 reads one more byte before the count; 800 does not
				head.u8(0);
			head.u32(s.length);
			Bytes body = new Bytes();
			for (String x : s) {
				body.add(utf8(x));
				head.u32(body.size());
			}
			return head.add(body.get()).get();
		}

		static byte[] pack() {
			Pack p = new Pack().add(entry(labels()));
			for (int i = 0; i < Integer.parseInt(cfg.getProperty("levels")); i++) {
				List<String> t = new ArrayList<>();
				if (lineBase() > 0)
					t.addAll(java.util.Arrays.asList(labels()));
				t.addAll(java.util.Arrays.asList(lines(i)));
				p.add(entry(t.toArray(new String[0])));
			}
			return p.get();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// /1 math tables (GameScreen.loadStage "/1": entry 0 the cosine table, entry 1 read and dropped)

	static final class Maths {
		/** cos of 0..90 degrees in 65 steps (a full turn is 256 steps), 256 = 1.0, as readArray reads an int[]. */
		static byte[] pack() {
			int[] cos = new int[65];
			boolean sin = opt("mathTable", "cos").equals("sin"); // build 800's MathUtil.sin reads a sine table
			for (int i = 0; i <= 64; i++)
				cos[i] = (int) Math.round((sin ? Math.sin(i * Math.PI / 128) : Math.cos(i * Math.PI / 128)) * 256);
			return new Pack().add(intArray(cos)).add(intArray(new int[0])).get();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Sounds: /0 the MIME table (GameScreen.loadMimePack), /2 the sounds (SoundController, Sprite.loadSound)

	static final class Sounds {
		static final String[] MIME = { "audio/midi", "audio/x-wav" };

		/** Read raw (not a pack): u8 count, then u8 length + the type's bytes each. */
		static byte[] mimeTable() {
			Bytes b = new Bytes().u8(MIME.length);
			for (String m : MIME)
				b.u8(m.length()).ascii(m);
			return b.get();
		}

		/**
		 * As many entries as the build's loader reads (sounds=, build 400's 45): 0..8 the music (played with MIME
		 * index 0), the rest the effects, whose lead byte 1 selects audio/x-wav.
		 */
		static byte[] pack() {
			Pack p = new Pack();
			for (int id = 0; id < Integer.parseInt(opt("sounds", "45")); id++) {
				if (id < 9)
					p.add(0, midi(60 + id));
				else
					p.add(1, wav(300 + 40 * (id - 9)));
			}
			return p.get();
		}

		/** A one-note standard MIDI file (format 0, one track). */
		static byte[] midi(int note) {
			Bytes trk = new Bytes().u8(0).u8(0xc0).u8(0) // program 0
					.u8(0).u8(0x90).u8(note).u8(0x50) // note on
					.u8(0x60).u8(0x80).u8(note).u8(0) // note off after 96 ticks
					.u8(0).u8(0xff).u8(0x2f).u8(0); // end of track
			byte[] t = trk.get();
			return new Bytes().ascii("MThd").be32(6).be16(0).be16(1).be16(96).ascii("MTrk").be32(t.length).add(t).get();
		}

		/** A 60 ms beep: 8 kHz, 8-bit mono PCM WAV. */
		static byte[] wav(int freq) {
			int n = 480;
			Bytes data = new Bytes();
			for (int i = 0; i < n; i++) {
				double env = Math.min(1, Math.min(i, n - i) / 40.0);
				data.u8(128 + (int) (60 * env * Math.sin(2 * Math.PI * freq * i / 8000.0)));
			}
			byte[] d = data.get();
			return new Bytes().ascii("RIFF").u32(36 + d.length).ascii("WAVE").ascii("fmt ").u32(16).u16(1).u16(1)
					.u32(8000).u32(8000).u16(1).u16(8).ascii("data").u32(d.length).add(d).get();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Sprite packs /4 (screens, HUD, menus: GameScreen.sprites[]) and /5 (game objects: GameScreen.images[])

	static final class Sheets {
		/** Anchors of a frame's shape relative to the draw point. */
		static final int CENTRE = 0, FEET = 1, BOTTOM_LEFT = 2, BOTTOM_RIGHT = 3, TOP_LEFT = 4;

		static int[] at(int anchor, int w, int h) {
			switch (anchor) {
			case FEET:
				return new int[] { -w / 2, -h };
			case BOTTOM_LEFT:
				return new int[] { 0, -h };
			case BOTTOM_RIGHT:
				return new int[] { -w, -h };
			case TOP_LEFT:
				return new int[] { 0, 0 };
			default:
				return new int[] { -w / 2, -h / 2 };
			}
		}

		/** One frame: a filled shape with a one-pixel dark border; its body boxes (rects 0 and 1) are the shape. */
		static int box(Sheet s, int w, int h, int rgb, int anchor) {
			int[] o = at(anchor, w, h);
			int f = s.frame(new int[] { s.fill(w, h, argb(darker(rgb))), o[0], o[1] },
					new int[] { s.fill(w - 2, h - 2, argb(rgb)), o[0] + 1, o[1] + 1 });
			s.rects(new int[] { o[0], o[1], w, h }, new int[] { o[0], o[1], w, h });
			return f;
		}

		/** A button: a filled shape with a border and a word on it. */
		static int button(Sheet s, String word, int w, int h, int rgb, int anchor) {
			int[] o = at(anchor, w, h);
			Fonts.Glyphs g = Fonts.render(word, Fonts.main);
			int f = s.frame(new int[] { s.fill(w, h, argb(0x202020)), o[0], o[1] },
					new int[] { s.fill(w - 2, h - 2, argb(rgb)), o[0] + 1, o[1] + 1 },
					new int[] { s.image(g.w, g.h, g.idx), o[0] + (w - g.w) / 2, o[1] + (h - g.h) / 2 });
			s.rects(new int[] { o[0], o[1], w, h });
			return f;
		}

		/** A shape in palette colour 1 (the state picks the colour), with a word. */
		static int paletteBox(Sheet s, String word, int w, int h, int anchor) {
			int[] o = at(anchor, w, h);
			Fonts.Glyphs g = Fonts.render(word, Fonts.main);
			int f = s.frame(new int[] { s.fill(w, h, argb(0x202020)), o[0], o[1] },
					new int[] { s.solid(w - 2, h - 2), o[0] + 1, o[1] + 1 },
					new int[] { s.image(g.w, g.h, g.idx), o[0] + (w - g.w) / 2, o[1] + (h - g.h) / 2 });
			s.rects(new int[] { o[0], o[1], w, h });
			return f;
		}

		/** Fills the sheet up to n frames with small boxes of the sheet's hue, each a different shade. */
		static void fillFrames(Sheet s, int n, int w, int h, int rgb, int anchor) {
			while (s.frameCount() < n) {
				int i = s.frameCount();
				int c = (i % 3 == 0) ? rgb : (i % 3 == 1) ? lighter(rgb) : darker(rgb);
				box(s, w, h, c, anchor);
			}
		}

		/** Fills the sheet up to n animations; animation i shows frame i (or i modulo the frame count). */
		static void fillAnims(Sheet s, int n) {
			while (s.animCount() < n) {
				int i = s.animCount();
				s.anim(2, i % s.frameCount());
			}
		}

		/** Shapes of a game object: every frame the same body in the object's colour, shades by frame. */
		static Sheet object(int frames, int anims, int w, int h, int rgb, int anchor) {
			Sheet s = new Sheet();
			fillFrames(s, frames, w, h, rgb, anchor);
			fillAnims(s, anims);
			return s;
		}

		static byte[] menuPack() {
			Pack p = new Pack();
			byte[][] e = { logo().get(), object(64, 64, 24, 24, 0xc08040, CENTRE).get(), // sprites[3]
					dialog().get(), // sprites[9]
					hud().get(), // sprites[10]
					levelCards().get(), // sprites[14]
					menu().get() }; // sprites[11]
			for (String i : opt("menuOrder", "0,1,2,3,4,5").split(",")) // build 800 reads the cards before the HUD
				p.add(e[Integer.parseInt(i)]);
			return p.get();
		}

		/** sprites[0], the logo screen: animations 0 and 2 drawn at the screen centre. */
		static Sheet logo() {
			Sheet s = new Sheet();
			box(s, W * 3 / 5, H / 3, 0x8a1c1c, CENTRE);
			box(s, W * 3 / 5 - 20, 8, 0xe0c060, CENTRE);
			int[] o = at(CENTRE, W * 3 / 5 - 20, 8);
			s.frame(new int[] { s.fill(W * 3 / 5 - 20, 8, argb(0xe0c060)), o[0], o[1] + H / 8 });
			s.anim(8, 0);
			s.anim(8, 1);
			s.anim(8, 2);
			return s;
		}

		/** sprites[9], dialogue: 0 the box, 6 the "go on" arrow (also the loading animation), the rest portraits. */
		static Sheet dialog() {
			Sheet s = new Sheet();
			// 0 the box: SpeechBubble draws it at the middle of its width (dialogX + dialogWidth / 2, 45 + 155) from
			// the top; the portrait (TOP_LEFT at dialogX) and the text (from dialogX + portraitWidth) sit inside it
			// (build 800's Timer draws the box from its top-left corner at (100, 15) or (100, 410), the portrait at
			// (120, y - 13) and the text from x 290: dialogBox=left, a box 35 high at the design size)
			boolean left = opt("dialogBox", "centre").equals("left");
			// (400: the lower box starts at SpeechBubble's offsetY 186 and the "go on" arrow is drawn 67 below the
			// box's offset, so the box is 52 high and the arrow drawn 21 higher: both stay on the screen)
			int bw = left ? W - 70 : W - 90, bh = left ? 35 : 52, bx = left ? 0 : -bw / 2;
			int pw = left ? 30 : 40, ph = left ? 28 : 42, arrowY = left ? 0 : -21;
			// build 480's DialogueBox draws the box at (-60, 15) or (-60, 250), the portrait at (60, 8) or (60, 243),
			// the text from (141, 27) or (141, 277) and the "go on" arrow at (427, 105) or (427, 355): dialogFrame=x,w,h
			// is the box from its draw point, dialogArrowY the arrow's offset
			String[] frame = opt("dialogFrame", "").split(",");
			if (frame.length == 3) {
				bx = Integer.parseInt(frame[0]);
				bw = Integer.parseInt(frame[1]);
				bh = Integer.parseInt(frame[2]);
			}
			arrowY = Integer.parseInt(opt("dialogArrowY", "" + arrowY));
			s.frame(new int[] { s.fill(bw, bh, argb(0xe0c060)), bx, 0 }, new int[] { s.fill(bw - 4, bh - 4, argb(0x303848)), bx + 2, 2 });
			for (int i = 1; i < 16; i++) {
				if (i == 6) {
					int[] o = at(CENTRE, 12, 12);
					s.frame(new int[] { s.fill(12, 12, argb(0xffe040)), o[0], o[1] + arrowY });
				} else {
					int[] o = { 3, left ? 10 : 5 };
					s.frame(new int[] { s.fill(pw, ph, argb(0x101010)), o[0], o[1] }, new int[] { s.fill(pw - 2, ph - 2, argb(hue(i))), o[0] + 1, o[1] + 1 });
				}
			}
			for (int i = 0; i < 16; i++)
				s.anim(4, i);
			return s;
		}

		/**
		 * sprites[10], the game HUD (layout sprite 2): frames 0..30 the weapon and item icons the HUD layouts show
		 * (GameScreen.drawLeftGauge/drawRightGauge set their frame), 31 the pause button (also animation 0), drawn
		 * at the bottom-right corner of the screen and reaching up to the top-right corner, 32 its pressed look.
		 */
		static Sheet hud() {
			Sheet s = new Sheet();
			int pause = Integer.parseInt(opt("pauseFrame", "31")); // build 800 draws the pause button as frame 30
			for (int i = 0; i < pause; i++)
				box(s, 22, 14, hue(i + 3), CENTRE);
			// the pause button is drawn at the bottom-right corner of the screen (W, H) and shows at the top right
			pauseButton(s, 0x406080); // 31
			pauseButton(s, lighter(0x406080)); // 32 pressed
			fillFrames(s, 40, 20, 12, 0x40a040, CENTRE);
			s.anim(4, pause);
			fillAnims(s, 40);
			return s;
		}

		static int pauseButton(Sheet s, int rgb) {
			int w = 28, h = 20, x = -w - 4, y = -H + 1;
			Fonts.Glyphs g = Fonts.render("II", Fonts.main);
			int f = s.frame(new int[] { s.fill(w, h, argb(0x202020)), x, y }, new int[] { s.fill(w - 2, h - 2, argb(rgb)), x + 1, y + 1 },
					new int[] { s.image(g.w, g.h, g.idx), x + (w - g.w) / 2, y + (h - g.h) / 2 });
			s.rects(new int[] { x, y, w, h });
			return f;
		}

		/** sprites[14], level cards: 2..11 the large card of level 1..10, 12..21 the small one; palette 2 blinks. */
		static Sheet levelCards() {
			Sheet s = new Sheet();
			s.palettes(new int[][] { Sheet.textPalette(0xffffff, 0x3060a0), Sheet.textPalette(0xffffff, 0x6090d0),
					Sheet.textPalette(0xffffff, 0xe0a020) });
			box(s, 20, 20, 0x3060a0, CENTRE);
			box(s, 20, 20, 0x3060a0, CENTRE);
			// build 800 draws the cards from their top-left corners in a row: previous (-16, 92), current (262, 134),
			// next (538, 176) (GameEngine.drawPageSelector): levelCards=row, every card 134 x 100 at the design size
			boolean row = opt("levelCards", "centre").equals("row");
			for (int i = 0; i < 10; i++)
				paletteBox(s, "" + (i + 1), row ? 134 : 110, row ? 100 : 80, row ? TOP_LEFT : CENTRE);
			for (int i = 0; i < 10; i++)
				paletteBox(s, "" + (i + 1), row ? 134 : 60, row ? 100 : 44, row ? TOP_LEFT : CENTRE);
			fillFrames(s, 24, 20, 20, 0x3060a0, CENTRE);
			fillAnims(s, 24);
			return s;
		}

		/**
		 * sprites[11], menus: the menu buttons of the layouts (0..44), the soft keys (72 "Back" at the bottom
		 * right, 74 "OK" at the bottom left, 76 "Skip", 104 "Exit", each followed by its pressed look), the
		 * "New" badge (131, 143..147), the bars of the pause screens (animations 35, 36, 37).
		 */
		static Sheet menu() {
			Sheet s = new Sheet();
			// 0 menu button, 1 selected, 2 disabled, 3 panel, 4 title bar (the layouts name these)
			box(s, 200, 22, 0x305070, CENTRE);
			box(s, 210, 24, 0xd09020, CENTRE);
			box(s, 200, 22, 0x505050, CENTRE);
			box(s, W - 40, H - 70, 0x202830, CENTRE);
			box(s, W, 26, 0x603020, TOP_LEFT);
			fillFrames(s, 35, 20, 20, 0x305070, CENTRE);
			// 35..44 arrows: left, pressed, right, pressed, left and right at the end of the list, up, pressed,
			// down, pressed
			button(s, "<", 30, 40, 0x305070, CENTRE);
			button(s, "<", 30, 40, lighter(0x305070), CENTRE);
			button(s, ">", 30, 40, 0x305070, CENTRE);
			button(s, ">", 30, 40, lighter(0x305070), CENTRE);
			button(s, "<", 30, 40, 0x404040, CENTRE);
			button(s, ">", 30, 40, 0x404040, CENTRE);
			button(s, "^", 30, 30, 0x305070, CENTRE);
			button(s, "^", 30, 30, lighter(0x305070), CENTRE);
			button(s, "v", 30, 30, 0x305070, CENTRE);
			button(s, "v", 30, 30, lighter(0x305070), CENTRE);
			// 45, 46 the yes/no buttons of a question, normal and selected
			box(s, 80, 22, 0x305070, CENTRE);
			box(s, 86, 24, 0xd09020, CENTRE);
			int shift = Integer.parseInt(opt("softKeyShift", "0")); // build 800: the soft keys are 74..79, "Exit" 106
			// build 480 also draws the right soft key's "Back" as frame 72 (MenuController slot 13 at the bottom right)
			int back = Integer.parseInt(opt("backFrame", "-1"));
			if (back >= 0) {
				fillFrames(s, back, 20, 20, 0x305070, CENTRE);
				button(s, "Back", 64, 26, 0x803030, BOTTOM_RIGHT);
				button(s, "Back", 64, 26, lighter(0x803030), BOTTOM_RIGHT);
			}
			fillFrames(s, 72 + shift, 20, 20, 0x305070, CENTRE);
			button(s, "Back", 64, 26, 0x803030, BOTTOM_RIGHT); // 72
			// softKeyBox=x,y,w,h: the rect of frame 72, from which build 400's MenuTouchController.drawSpriteButton takes the
			// right soft key's touch box (in the main menu 20 px right and down of where the keys are drawn)
			String[] box = opt("softKeyBox", "").split(",");
			if (box.length == 4)
				s.rects(new int[] { Integer.parseInt(box[0]), Integer.parseInt(box[1]), Integer.parseInt(box[2]), Integer.parseInt(box[3]) });
			button(s, "Back", 64, 26, lighter(0x803030), BOTTOM_RIGHT);
			button(s, "OK", 64, 26, 0x308030, BOTTOM_LEFT); // 74
			button(s, "OK", 64, 26, lighter(0x308030), BOTTOM_LEFT);
			button(s, "Skip", 64, 26, 0x806030, BOTTOM_RIGHT); // 76
			button(s, "Skip", 64, 26, lighter(0x806030), BOTTOM_RIGHT);
			fillFrames(s, 104 + shift, 20, 20, 0x305070, CENTRE);
			button(s, "Exit", 64, 26, 0x803030, BOTTOM_RIGHT); // 104
			button(s, "Exit", 64, 26, lighter(0x803030), BOTTOM_RIGHT);
			int badge = Integer.parseInt(opt("badgeShift", "0")); // build 480: the badge is 133 and 145..149
			fillFrames(s, 131 + badge, 20, 20, 0x305070, CENTRE);
			button(s, "New", 40, 18, 0xe02020, CENTRE); // 131
			fillFrames(s, 143 + badge, 20, 20, 0x305070, CENTRE);
			for (int i = 143; i <= 147; i++)
				button(s, "New", 40, 18, 0xe02020, CENTRE);
			fillFrames(s, 150 + badge, 20, 20, 0x305070, CENTRE);
			fillAnims(s, 35);
			int bar = s.frame(new int[] { s.fill(W, 30, argb(0x603020)), 0, H - 30 });
			s.anim(4, bar); // 35 bottom bar of the pause menu
			s.anim(4, bar); // 36
			int title = s.frame(new int[] { s.fill(W, 26, argb(0x603020)), 0, 0 });
			s.anim(4, title); // 37 title bar
			fillAnims(s, 64);
			return s;
		}

		/** /5: the game objects, images[0..38] (GameScreen.loadStep phase 1 steps 13-51; type maps typeMapA..D). */
		static byte[] gamePack() {
			Pack p = new Pack();
			// build 800 has 44 sheets in another order: gameRoles maps its slot to the sheet of build 400's slot
			Map<Integer, Integer> roles = new LinkedHashMap<>();
			for (String r : opt("gameRoles", "").split(","))
				if (!r.isEmpty())
					roles.put(Integer.parseInt(r.split(":")[0]), Integer.parseInt(r.split(":")[1]));
			// the sheets a loader gives an alpha palette (build 800's slot 13: setBlendMode(0, 1), alpha = palette 1's red)
			List<String> alpha = java.util.Arrays.asList(opt("alphaPalette", "").split(","));
			// sheets whose frames a loader names past their own (build 480: the player's remapped frames up to 187)
			Map<Integer, Integer> least = new LinkedHashMap<>();
			for (String r : opt("minFrames", "").split(","))
				if (!r.isEmpty())
					least.put(Integer.parseInt(r.split(":")[0]), Integer.parseInt(r.split(":")[1]));
			for (int i = 0; i < Integer.parseInt(opt("gameSprites", "39")); i++) {
				Sheet s = gameObject(roles.getOrDefault(i, roles.containsValue(i) ? 1000 + i : i));
				fillFrames(s, least.getOrDefault(i, 0), 8, 8, hue(i), CENTRE);
				if (alpha.contains("" + i)) {
					int[] opaque = new int[16];
					java.util.Arrays.fill(opaque, 0xffffffff);
					s.palettes(new int[][] { s.palettes[0], opaque });
				}
				p.add(s.get());
			}
			return p.get();
		}

		static Sheet gameObject(int i) {
			switch (i) {
			case 0: // the player (type 0); animation 56 is also the running cursor of the logo screen. Shots: the
					// muzzle (rect 2) in animations 21 (ahead), 22/20 (down/up ahead), 23/19 (down/up); the blow in 66
				Sheet player = fighter(0x3070e0, new int[][] { { 19, 0, -44, 6, 6 }, { 20, 8, -40, 6, 6 }, { 21, 10, -28, 6, 6 },
						{ 22, 8, -16, 6, 6 }, { 23, 0, -6, 6, 6 }, { 66, 9, -34, 22, 20 } });
				// (fallAnim=a: builds 320 and 480: the jump off a ledge (state 21) sets the fall's speed once, the
				// distance down over animation a's frame count + 1, and the speeds last one tick: with no frames
				// the fall carries him the whole distance; it keeps its first frame's entry, whose time and pose
				// the animation players read whatever the count)
				int fall = Integer.parseInt(opt("fallAnim", "-1"));
				if (fall >= 0)
					player.anims.get(fall)[1] = 0;
				return player;
			case 12: // the outlaws (type 30 uses images[12], type 31 images[15]): the blow or the muzzle in the
					// animations of their attack states (3, 4, 6, 22, 29; Actor.startAnim/tickHit)
			case 15: // the blow is outlawReach wide: type 30 strikes from 3 tiles off (Actor.findClearPosition)
				int reach = Integer.parseInt(opt("outlawReach", "22"));
				return fighter(0xd03030, new int[][] { { 3, 9, -34, reach, 20 }, { 4, 9, -34, reach, 20 }, { 6, 9, -34, reach, 20 },
						{ 22, 9, -34, reach, 20 }, { 29, 9, -28, 6, 6 } });
			case 4: // effects, and the sign post of the level's end (type 32, animation 0)
				return signAndEffects();
			case 6: // pickups (type 15): animations 0..2 money, 3..6 and 10 health, 7/13/15/16 weapons
				return pickups();
			case 37: // touch controls and the aim/ammo icons
				return touchControls();
			case 1: // the aim mark (type 34): an outlined square around the point
				return reticle();
			default:
				return object(8, 200, 16, 16, hue(i), FEET);
			}
		}

		/**
		 * A figure (18 x 40, standing on its feet) with 280 animations; animation i shows frame i % 8, except the
		 * strikes {animation, x, y, w, h}: those show the figure, then for one frame the figure with the hit
		 * rectangle (rect 2, from the feet; the actor makes a shot there or hits what it overlaps) drawn yellow,
		 * then the figure again.
		 */
		static Sheet fighter(int rgb, int[][] strikes) {
			Sheet s = object(8, 0, 18, 40, rgb, FEET);
			int[] strikeFrame = new int[280];
			for (int[] k : strikes) {
				strikeFrame[k[0]] = s.frame(new int[] { s.fill(18, 40, argb(darker(rgb))), -9, -40 },
						new int[] { s.fill(16, 38, argb(lighter(rgb))), -8, -39 },
						new int[] { s.fill(k[3], k[4], argb(0xffe040)), k[1], k[2] });
				s.rects(new int[] { -9, -40, 18, 40 }, new int[] { -9, -40, 18, 40 }, new int[] { k[1], k[2], k[3], k[4] });
			}
			for (int i = 0; i < 280; i++) {
				if (strikeFrame[i] > 0)
					s.anim(1, i % 8, strikeFrame[i], i % 8);
				else
					s.anim(2, i % 8);
			}
			return s;
		}

		static Sheet reticle() {
			Sheet s = new Sheet();
			while (s.frameCount() < 8)
				s.frame(new int[] { s.outline(17, 17, argb(0x101010)), -8, -8 }, new int[] { s.outline(15, 15, argb(0xffe040)), -7, -7 },
						new int[] { s.fill(3, 3, argb(0xffe040)), -1, -1 });
			fillAnims(s, 200);
			return s;
		}

		static Sheet pickups() {
			Sheet s = new Sheet();
			for (int i = 0; i < 20; i++) {
				int c = i <= 2 ? 0xf0c020 : (i <= 6 || i == 10) ? 0x30c040 : (i == 7 || i == 13 || i == 15 || i == 16) ? 0x909090
						: 0xc080f0;
				box(s, 12, 12, c, FEET);
			}
			fillAnims(s, 160);
			return s;
		}

		static Sheet signAndEffects() {
			Sheet s = new Sheet();
			// frame 0: the sign post, a pole with a board
			int f = s.frame(new int[] { s.fill(4, 36, argb(0x5a3018)), -2, -36 }, new int[] { s.fill(30, 14, argb(0x202020)), -15, -40 },
					new int[] { s.fill(28, 12, argb(0xf0d040)), -14, -39 });
			s.rects(new int[] { -15, -40, 30, 40 }, new int[] { -15, -40, 30, 40 });
			fillFrames(s, 160, 16, 16, 0xe08030, CENTRE);
			// build 480's quick-time events (GameScene.showHint, drawGauge) show the key to press on this sheet:
			// animation qteKeys + k the digit key k, qteKeys + 10 + k the same key after a wrong press (red), 162 the
			// fire key to press again and again, drawn above its progress bar
			int qte = Integer.parseInt(opt("qteKeys", "-1"));
			if (qte < 0) {
				fillAnims(s, 200);
				return s;
			}
			for (int k = 0; k < 20; k++)
				button(s, "" + k % 10, 22, 22, k < 10 ? 0x305070 : 0xc03030, CENTRE);
			int fire = cornerButton(s, "Fire", 44, 22, -22, -27, 0xb03030);
			for (int i = 0; i < 200; i++)
				if (i >= qte && i < qte + 20)
					s.anim(4, 160 + i - qte);
				else
					s.anim(i == 162 ? 4 : 2, i == 162 ? fire : i % 160);
			return s;
		}

		/**
		 * images[37]: the game's touch controls and action icons (GameScreen.drawGame, MenuTouchController), drawn at the
		 * bottom-right corner (W, H) unless said: 0..12 the ammo count, 13 the action area behind the buttons, 14
		 * "Reload" (key '*'), 16 "Fire" (key 5), 33 "Skill" (key 0), each followed by its pressed look, 18..32 the
		 * action icons (24 while yielding, 28..31 alerts); drawn at the pad's centre (60, H - 60): 35 the pad, 36 the
		 * knob at rest, 37..45 the knob pushed towards the digit key 1..9 (frame = key - 12); 46 ">" and 48 "<" the
		 * two halves of the screen in the simple control scheme (drawn at 5/6 and 1/6 of the width).
		 */
		static Sheet touchControls() {
			Sheet s = new Sheet();
			for (int i = 0; i <= 12; i++) { // 0..12 ammo count
				Fonts.Glyphs g = Fonts.render("" + i, Fonts.small);
				s.frame(new int[] { s.image(g.w, g.h, g.idx), -10 - g.w, -6 - g.h });
			}
			s.frame(new int[] { s.fill(130, 112, 0x50000000), -132, -114 }); // 13 the action area
			cornerButton(s, "Reload", 60, 44, -130, -50, 0x806030); // 14
			cornerButton(s, "Reload", 60, 44, -130, -50, lighter(0x806030));
			cornerButton(s, "Fire", 62, 50, -66, -54, 0xb03030); // 16
			cornerButton(s, "Fire", 62, 50, -66, -54, lighter(0xb03030));
			while (s.frameCount() < 33) { // 18..32 action icons, inside the top-left of the fire button
				int i = s.frameCount();
				s.frame(new int[] { s.fill(16, 10, argb(0x202020)), -63, -51 }, new int[] { s.fill(14, 8, argb(hue(i))), -62, -50 });
			}
			cornerButton(s, "Skill", 62, 44, -66, -110, 0x306080); // 33
			cornerButton(s, "Skill", 62, 44, -66, -110, lighter(0x306080));
			s.frame(new int[] { s.fill(100, 100, 0x60000000), -50, -50 }, new int[] { s.outline(100, 100, argb(0xc0c0c0)), -50, -50 }); // 35
			for (int i = -1; i < 9; i++) { // 36 the knob at rest, 37..45 pushed towards keys 1..9
				int dx = i < 0 ? 0 : (i % 3 - 1) * 30, dy = i < 0 ? 0 : (i / 3 - 1) * 30;
				s.frame(new int[] { s.fill(32, 32, argb(0x202020)), dx - 16, dy - 16 },
						new int[] { s.fill(30, 30, argb(0xd0d0d0)), dx - 15, dy - 15 });
			}
			button(s, ">", 56, 56, 0x406040, CENTRE); // 46
			button(s, ">", 56, 56, lighter(0x406040), CENTRE);
			button(s, "<", 56, 56, 0x406040, CENTRE); // 48
			button(s, "<", 56, 56, lighter(0x406040), CENTRE);
			fillFrames(s, 64, 16, 16, 0x808080, CENTRE);
			fillAnims(s, 64);
			return s;
		}

		/** A button with a word at (x, y) from the draw point, w by h. */
		static int cornerButton(Sheet s, String word, int w, int h, int x, int y, int rgb) {
			Fonts.Glyphs g = Fonts.render(word, Fonts.main);
			int f = s.frame(new int[] { s.fill(w, h, argb(0x202020)), x, y }, new int[] { s.fill(w - 2, h - 2, argb(rgb)), x + 1, y + 1 },
					new int[] { s.image(g.w, g.h, g.idx), x + (w - g.w) / 2, y + (h - g.h) / 2 });
			s.rects(new int[] { x, y, w, h });
			return f;
		}

		/** /19: module maps (GameScreen.spriteMap rows {image, mapping, entry}); empty entries keep every module. */
		static byte[] moduleMapPack() {
			Pack p = new Pack();
			// build 800 reads each entry with MathUtil.readArray (loadPalette), which needs an array: an empty int[]
			boolean arrays = opt("moduleMaps", "empty").equals("array");
			for (int i = 0; i < 9; i++)
				p.add(arrays ? intArray(new int[0]) : new byte[0]);
			return p.get();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// /20: the screen layouts (GameScreen.loadItemSet 0..22, drawn by setSlotState/drawTextEntry/applyFrame)

	/**
	 * Each layout is a run of records: u8 kind, s16 id, s16 x, s16 y, u8 spare, then a body by kind: 201 an
	 * outlined rectangle (s16 w, h, u8 r, g, b, 2 spare), 202 a filled one (s16 w, h, u8 alpha, r, g, b, 2 spare),
	 * 203 a text box (s16 w, h, u8 font (0 the body font sprites[6], 1 the small one), palette, horizontal and
	 * vertical alignment (0 start, 1 centre, 2 end), spare, three animation bytes (0: still), the palette of a
	 * disabled entry, spare), 205 a sprite frame (u8 layout sprite (Constants.spriteIds: 0 sprites[3], 2
	 * sprites[10], 3 sprites[11], 4 sprites[9], 5 sprites[14]), frame, frame when blinking, frame when
	 * selected, palette, draw flag, 2 spare, s16 spare, animation clock (0 still), 2 movement, 2 bytes skipped),
	 * 209 a bare rectangle (s16 w, h). A menu layout holds two head records and then a (button, label) pair per
	 * entry, as many as the menu shows entries (GameScreen.buildFrameTables; drawAnchoredSlots reads the cells in
	 * blocks of the entry count).
	 */
	static final class Layouts {
		static final class L {
			final Bytes b = new Bytes();

			L head(int kind, int x, int y) {
				b.u8(kind).u16(0).u16(x * S).u16(y * S).u8(0); // coordinates at the design size, written S times
				return this;
			}

			L outline(int x, int y, int w, int h, int rgb) {
				head(201, x, y).b.u16(w * S).u16(h * S).u8(rgb >> 16).u8(rgb >> 8).u8(rgb).u8(0).u8(0);
				return this;
			}

			L fill(int x, int y, int w, int h, int alpha, int rgb) {
				head(202, x, y).b.u16(w * S).u16(h * S).u8(alpha).u8(rgb >> 16).u8(rgb >> 8).u8(rgb).u8(0).u8(0);
				return this;
			}

			L text(int x, int y, int w, int h, int font, int pal, int ha, int va) {
				return text(x, y, w, h, font, pal, ha, va, 4);
			}

			L text(int x, int y, int w, int h, int font, int pal, int ha, int va, int disabledPal) {
				head(203, x, y).b.u16(w * S).u16(h * S).u8(font).u8(pal).u8(ha).u8(va).u8(0).u8(0).u8(0).u8(0)
						.u8(disabledPal).u8(0);
				return this;
			}

			L sprite(int x, int y, int sprite, int frame, int blink, int selected, int pal, int draw) {
				head(205, x, y).b.u8(sprite).u8(frame).u8(blink).u8(selected).u8(pal).u8(draw).u8(0).u8(0).u16(0)
						.u16(0).u16(0).u16(0).u16(0);
				return this;
			}

			L rect(int x, int y, int w, int h) {
				head(209, x, y).b.u16(w * S).u16(h * S);
				return this;
			}

			/** The head pair of a menu and n entries: a button (sprites[11] 0 normal, 1 selected) and its label. */
			L menu(int n, int top, int step) {
				for (int i = 0; i < n; i++) {
					int y = top + i * step;
					sprite(W / 2, y, 3, 0, 1, 1, 0, 1);
					text(W / 2 - 100, y - 11, 200, 22, 0, 0, 1, 1);
				}
				return this;
			}

			byte[] get() {
				return b.get();
			}
		}

		static final int SPR3 = 0, SPR10 = 2, SPR11 = 3, SPR9 = 4, SPR14 = 5;

		static byte[] pack() {
			Pack p = new Pack();
			for (int i = 0; i < 23; i++)
				p.add(layout(i).get());
			return p.get();
		}

		/** A menu screen: title bar and title text, then the entries. */
		static L menuScreen(int n) {
			int step = n > 6 ? 24 : n > 5 ? 26 : 30;
			int top = 40 + (H - 40 - 30 - n * step) / 2 + step / 2;
			return new L().sprite(0, 0, SPR11, 4, 4, 4, 0, 1).text(0, 0, W, 26, 0, 1, 1, 1).menu(n, top, step);
		}

		static L layout(int i) {
			int P = Integer.parseInt(opt("pauseFrame", "31")); // the pause button of sprites[10]
			switch (i) {
			case 0: // game HUD: top bar, portrait, health frame, score text; 4 the pause button (touch key 12)
				// (build 320 fills record 2 after the health bar, GameScreen.paintScene -> placeUnit(0, 2) ->
				// drawSpriteSpec: hudFrame=line makes it a 1-px line under the bar)
				boolean line = opt("hudFrame", "outline").equals("line");
				return new L().fill(0, 0, W, 22, 160, 0x000000).sprite(12, 11, SPR10, 23, 23, 23, 0, 1)
						.outline(29, line ? 16 : 6, 102, line ? 1 : 10, 0xffffff).text(W - 150, 3, 110, 16, 0, 0, 2, 1)
						.sprite(W, H, SPR10, P, P, P, 0, 1);
			case 1: // health bar: 0 its bounds, 1 the empty bar, 2 the bar, 3 the bar when low
				return new L().rect(30, 7, 100, 8).fill(30, 7, 100, 8, 255, 0x402020).fill(30, 7, 100, 8, 255, 0x30c040)
						.fill(30, 7, 100, 8, 255, 0xe03030);
			case 2: // weapons (sprites[10] icons; sprites[3] is freed while a level plays): 0..3 curve points,
					// 4/5 second slot and its icon, 6/7 weapon and its icon (6 is also touch button 10), 8 endless,
					// 9/10 ammo: 10 the rounds and the slash (right-aligned), then 9 the reserve or, for an endless
					// one (50000), 8 its sign in the reserve's place (GameScreen.drawRightGauge draws 8 and 10 alone)
				return new L().rect(W - 60, 40, 0, 0).rect(W - 60, 40, 0, 0).rect(60, 40, 0, 0).rect(60, 40, 0, 0)
						.sprite(18, 34, SPR10, 20, 20, 20, 0, 1).sprite(18, 34, SPR10, 6, 6, 6, 0, 1)
						.sprite(W - 24, 34, SPR10, 21, 21, 21, 0, 1).sprite(W - 24, 34, SPR10, 0, 0, 0, 0, 1)
						.sprite(W - 89, 34, SPR10, 22, 22, 22, 0, 1).text(W - 104, 27, 40, 14, 1, 0, 0, 1)
						.text(W - 154, 27, 50, 14, 1, 0, 2, 1);
			case 3: // title screen: 0 background, 1 "press a key", 2 the title, 3 the title panel, 4 its band
				return new L().fill(0, 0, W, H, 255, 0x1c2a3c).text(0, H - 46, W, 20, 0, 1, 1, 1)
						.text(0, H / 2 - 38, W, 30, 0, 0, 1, 1).fill(40, H / 2 - 50, W - 80, 64, 255, 0x8a1c1c)
						.fill(50, H / 2 + 2, W - 100, 4, 255, 0xe0c060);
			case 4: // main menu background (drawn once into the stage image)
			case 19: // the other menus' background (GameScreen.renderToOffscreen draws it into the stage image)
				return new L().fill(0, 0, W, H, 255, 0x1c2a3c).fill(0, H - 30, W, 30, 255, 0x10161e);
			case 5: // yes/no question: 0 panel, 1 question, then (button, label) for yes and no
				return new L().fill(20, 50, W - 40, 130, 230, 0x202830).text(30, 60, W - 60, 70, 0, 0, 1, 1)
						.sprite(W / 2 - 70, 155, SPR11, 45, 46, 46, 0, 1).text(W / 2 - 110, 145, 80, 20, 0, 0, 1, 1)
						.sprite(W / 2 + 70, 155, SPR11, 45, 46, 46, 0, 1).text(W / 2 + 30, 145, 80, 20, 0, 0, 1, 1);
			case 6: // main menu: 5 entries (of the 6 in GameScreen.mainMenuItems, "play" or "continue" is taken out)
				return menuScreen(5);
			case 7: // level select: title bar, title, the cards (2 centre, 3 previous, 4 and 6 sliding in, 5 next),
					// 7/8 the level name; levelCardsAt=x,y,step,nameY puts the centre card at (x, y), the others step
					// apart and the name at nameY (build 320 draws the centre card again at (93, 70), where a row card
					// sits centred on its screen)
				String[] at = opt("levelCardsAt", W / 2 + ",112,130,178").split(",");
				int cx = Integer.parseInt(at[0]), cy = Integer.parseInt(at[1]), step = Integer.parseInt(at[2]);
				int nameY = Integer.parseInt(at[3]);
				return new L().sprite(0, 0, SPR11, 4, 4, 4, 0, 1).text(0, 0, W, 26, 0, 1, 1, 1)
						.sprite(cx, cy, SPR14, 2, 2, 2, 0, 1).sprite(cx - step, cy, SPR14, 12, 12, 12, 0, 1)
						.sprite(cx - 2 * step, cy, SPR14, 12, 12, 12, 0, 1).sprite(cx + step, cy, SPR14, 13, 13, 13, 0, 1)
						.sprite(cx + 2 * step, cy, SPR14, 13, 13, 13, 0, 1).sprite(W / 2, nameY, SPR11, 0, 0, 0, 0, 1)
						.text(W / 2 - 100, nameY - 11, 200, 22, 0, 0, 1, 1);
			case 8: // arrows: 0 left, 1 right (level select), 2 up, 3 down (help)
				return new L().sprite(24, 112, SPR11, 35, 35, 35, 0, 1).sprite(W - 24, 112, SPR11, 37, 37, 37, 0, 1)
						.sprite(W - 24, 60, SPR11, 41, 41, 41, 0, 1).sprite(W - 24, 170, SPR11, 43, 43, 43, 0, 1);
			case 9: // options: 6 entries
			case 22: // options with the promo's second link: 6 entries
				return menuScreen(Integer.parseInt(opt("optionsEntries", "6")));
			case 10: // pause: 6 entries
				return menuScreen(6);
			case 11: // pause options: 2 entries
				return menuScreen(Integer.parseInt(opt("pauseOptionsEntries", "2")));
			case 12: // difficulty: 3 entries
				return menuScreen(3);
			case 13: // loading: 0 background, 1 briefing, 2 "press a key", 3 band, 4 "loading", 5 band, 6 the
					// loading graphic revealed with the progress, 7 its bounds
				return new L().fill(0, 0, W, H, 255, 0x141c28).text(20, 30, W - 40, 140, 0, 0, 1, 1)
						.text(0, H - 50, W, 20, 0, 1, 1, 1).fill(0, 24, W, 2, 255, 0xe0c060).text(0, 4, W, 20, 0, 1, 1, 1)
						.fill(0, H - 26, W, 2, 255, 0xe0c060).fill(W / 4, H - 24, W / 2, 10, 255, 0xd09020)
						.rect(W / 4, H - 24, W / 2, 10);
			case 14: // help: 0 the text box, 1 title bar, 2 title
				return new L().text(20, 40, W - 50, H - 80, 0, 0, 1, 1).sprite(0, 0, SPR11, 4, 4, 4, 0, 1)
						.text(0, 0, W, 26, 0, 1, 1, 1);
			case 16: // options: 0 the bounds whose height is where the soft-key strip starts
				return new L().rect(0, 0, W, H - 30);
			case 18: // mission report: 0 background, 1 title bar, labels 2 (title) 5 8 11 14 17 with values 6 9
					// 12 15 18, 3 and 4 the score
				L l = new L().fill(0, 0, W, H, 255, 0x1c2a3c).sprite(0, 0, SPR11, 4, 4, 4, 0, 1)
						.text(0, 0, W, 26, 0, 1, 1, 1).text(40, H - 60, 160, 20, 0, 1, 0, 1)
						.text(W - 200, H - 60, 160, 20, 0, 1, 2, 1);
				for (int r = 0; r < 5; r++) {
					int y = 36 + r * 24;
					l.text(40, y, 160, 20, 0, 0, 0, 1).text(W - 200, y, 160, 20, 0, 0, 2, 1).fill(40, y + 20, W - 80, 1,
							255, 0x506070);
				}
				return l;
			case 20: // main menu with the promo entry: 6 entries (7 in onlineMenuItems, one taken out)
			case 21:
				return menuScreen(6);
			default: // not drawn by this build
				return new L().fill(0, 0, 0, 0, 0, 0);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Levels: a tile-set pack and a map pack per level (GameScreen.stringTable pairs, loadStep phase 1)

	/**
	 * Tile-set packs /6 /7 /8 /9 (steps 3-4): entries 0..3 are tile sheets, one frame per tile drawn from its
	 * top-left corner (which entries a level loads depends on its flags, GameScreen.levelFlags). Map packs
	 * /10 .. /18, /LAYER (steps 8-9, 56): entry 0 the actors (records of a count byte and that many s16 values,
	 * Actor.initFromData), 1 the scripts (GameScreen.loadPaths), 2 the tile kinds (0 walkable, 1 blocked; one
	 * byte a tile, row by row), then for each layer three entries: tile indices (255 empty), tile flip flags,
	 * and a header of two u16 (columns, rows): 3-5 the back layer 0, 6-8 the main layer 1, 9-11 and 12-14 the
	 * front layers 3/4. A layer that does not wrap must be larger than the view (Sprite.setLayerPosition clamps
	 * it to size - view - 1): 40 x 13 tiles (800 x 260) here.
	 */
	static final class Levels {
		static final String[] PACKS = { "/7", "/10", "/7", "/11", "/6", "/12", "/7", "/13", "/8", "/14", "/9", "/15", "/6",
				"/16", "/8", "/17", "/9", "/18", "/9", "/LAYER" };
		static final int COLS = 40, ROWS = 13, STREET = 6;
		// tiles: 0 sand, 1 sand (other shade), 2 wall, 3 boardwalk, 4 sky, 5 window, 6 door, 7 roof
		static final int[] TILE_COLOURS = { 0xc8a060, 0xbc9654, 0x8a5a32, 0x6a4424, 0x78a8e0, 0x2a2a3a, 0x4a2a14,
				0x5a3018 };

		static void writeAll() throws IOException {
			java.util.Set<String> done = new java.util.HashSet<>();
			int n = Integer.parseInt(cfg.getProperty("levels"));
			for (int level = 0; level < n; level++) {
				String tiles = PACKS[2 * level].substring(1), map = PACKS[2 * level + 1].substring(1);
				if (done.add(tiles))
					write(tiles, tileSet(tiles));
				write(map, map(level));
			}
		}

		static Sheet tileSheet(int shade) {
			Sheet s = new Sheet();
			for (int i = 0; i < TILE_COLOURS.length; i++) {
				int c = TILE_COLOURS[i];
				int k = (shade % 3) * 12;
				c = Math.max(0, ((c >> 16) & 0xff) - k) << 16 | Math.max(0, ((c >> 8) & 0xff) - k) << 8
						| Math.max(0, (c & 0xff) - k);
				s.frame(new int[] { s.fill(TILE, TILE, argb(c)), 0, 0 });
			}
			return s;
		}

		static byte[] tileSet(String name) {
			int shade = name.charAt(0) - '6';
			Pack p = new Pack();
			for (int i = 0; i < 4; i++)
				p.add(tileSheet(shade).get());
			return p.get();
		}

		static byte[] header(int cols, int rows) {
			return new Bytes().u16(cols).u16(rows).get();
		}

		/** The main layer: sky, a row of wooden houses with windows and doors, the boardwalk, the street. */
		static byte[] mainTiles() {
			byte[] t = new byte[COLS * ROWS];
			for (int r = 0; r < ROWS; r++)
				for (int c = 0; c < COLS; c++) {
					int v;
					if (r < 1)
						v = 4;
					else if (r == 1)
						v = (c / 6) % 2 == 0 ? 7 : 4;
					else if (r < 5)
						v = (c / 6) % 2 == 0 ? (r == 4 && c % 6 == 2 ? 6 : (r == 2 && c % 3 == 1 ? 5 : 2)) : 4;
					else if (r == 5)
						v = 3;
					else
						v = (r + c) % 2;
					t[r * COLS + c] = (byte) v;
				}
			return t;
		}

		static byte[] fill(int v) {
			byte[] t = new byte[COLS * ROWS];
			java.util.Arrays.fill(t, (byte) v);
			return t;
		}

		static byte[] kinds() {
			byte[] t = new byte[COLS * ROWS];
			for (int r = 0; r < STREET; r++)
				for (int c = 0; c < COLS; c++)
					t[r * COLS + c] = 1;
			// (ledge=first,last,top: builds 320 and 480: a ledge over columns first..last, open (0) above the
			// street; its first half has the edge the player climbs (tile kind 12, up) in the row above the one he
			// walks in (actors(): y floor + 60), its second half the edge he jumps off (kind 13, down) in row top,
			// below the row he lands in; a byte holds the kind less one, as the map readers add one)
			String[] l = opt("ledge", "").split(",");
			if (l.length == 3) {
				int first = Integer.parseInt(l[0]), last = Integer.parseInt(l[1]), mid = (first + last) / 2;
				for (int c = first; c <= last; c++) {
					for (int r = 0; r < STREET; r++)
						t[r * COLS + c] = 0;
					t[(c <= mid ? (STREET * TILE + 60) / TILE - 1 : Integer.parseInt(l[2])) * COLS + c] =
							(byte) (c <= mid ? 11 : 12);
				}
			}
			return t;
		}

		static void actor(Bytes b, int... v) {
			b.u8(v.length);
			for (int x : v)
				b.u16(x);
		}

		/**
		 * The player (type 0) at the left, a script trigger (type 101) that opens the level with a line of
		 * dialogue, an outlaw (type 30), a bag of gold (type 15, reward 2), and at the right end the sign post
		 * (type 32): holding the fire key (key bit 5, held) inside its box (100 x 80 around its foot, to the map's right end) runs
		 * script 2, which completes the mission; and the aim mark
		 * (type 34, GameScreen.focusSprite: it follows the player's target, and the player's shots fly to it).
		 */
		static byte[] actors(int level) {
			Bytes b = new Bytes();
			int floor = STREET * TILE;
			actor(b, 0, 1, 60, floor + 60, 0, 0, 20, 100, 100);
			actor(b, 101, 2, 60, floor + 60, 0, 0, 1);
			actor(b, 30, 3, 300 + 20 * level, floor + 70, 0, 0, 20, 150, 0, 0, 0, 0, 0, 0, 0,
					Integer.parseInt(opt("outlawKind", "0")), 0, 0, 0, 0, 20, 0);
			actor(b, 15, 4, 460, floor + 60, 2, 0, 20, 0, 0);
			// (signTrigger=x,y,w,h: build 320 draws the sign only while its box, this trigger box included, lies
			// wholly inside the view, whose right edge stops at x 799)
			String[] t = opt("signTrigger", "-40,-60,100,80").split(",");
			actor(b, 32, 5, COLS * TILE - 60, floor + 50, 0, 0, 20, Integer.parseInt(t[0]), Integer.parseInt(t[1]),
					Integer.parseInt(t[2]), Integer.parseInt(t[3]), 5, 1, 2);
			actor(b, 34, 6, 90, floor + 40, 0, 0, 20);
			// build 480: a quick-time trigger (type 104, kind 32: Actor.updateTrigger) across the street at x
			// qteTrigger, 60 wide: the player entering it waits 3000 ms for one direction key (showHint(3)); the
			// right key plays the blow (animation 66), a wrong key or the time costs a hit
			int qte = Integer.parseInt(opt("qteTrigger", "-1"));
			if (qte >= 0)
				actor(b, 104, 7, qte, floor, 60, (ROWS - STREET) * TILE, 0, 32, 0, 66, 0, 3000, 0, 0, 20, -1);
			return b.get();
		}

		/** Scripts: id 1 the opening lines (0 and 1 of the level's dialogue), id 2 the mission's end. */
		static byte[] scripts() {
			Bytes b = new Bytes().u8(2);
			// script 1: one global track; at tick 0 command 102 shows dialogue lines 0..1 until a key
			b.u16(1).u8(1).u16(0);
			b.u8(1).u8(0).u16(1).u16(0).u8(1).u8(102).u16(0).u8(0).u16(Texts.lineBase()).u16(Texts.lineBase() + 1).u16(0);
			// script 2: at tick 0 command 37 with action 8 enters the mission-complete state
			b.u16(2).u8(1).u16(0);
			b.u8(1).u8(0).u16(1).u16(0).u8(1).u8(37).u16(8);
			return b.get();
		}

		static byte[] map(int level) {
			Pack p = new Pack();
			p.add(actors(level)).add(scripts()).add(kinds());
			p.add(fill(4)).add(new byte[COLS * ROWS]).add(header(COLS, ROWS)); // layer 0: sky
			p.add(mainTiles()).add(new byte[COLS * ROWS]).add(header(COLS, ROWS)); // layer 1
			p.add(fill(255)).add(new byte[COLS * ROWS]).add(header(COLS, ROWS)); // layers 3/4: empty
			p.add(fill(255)).add(new byte[COLS * ROWS]).add(header(COLS, ROWS));
			return p.get();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// /dataIGP: the promo ("more games") screen (PromoScreen.loadMetadata, loadStep)

	/**
	 * u16 count of offsets, the u32 offsets (relative to the end of this table; the last is the end), then the
	 * entries: 0 metadata (strings and string arrays with u16 lengths: 4 header strings, the screen tag, 2
	 * flags, the mirror flag, the languages, the promoted games (IGP-PROMOS keys), the two game lists and the
	 * extra list, one more flag, the data version), 1 the texts of each language (u16 block length, u16 text
	 * length, the UTF-8 text, u16 spare, u16 count, count-1 u16 end offsets), 2 the font (a PNG whose palette
	 * colour 1 is the ink, then u16 metrics length, u16 highest code, and per glyph u16 code, x, y, w, h bytes),
	 * 3 the 15 icons, 4 the promoted game's picture, 5 the custom page and one badge per language, 6 and 7 the
	 * list icons, 8 the operator page's picture; every picture is a u16 length and a palette PNG.
	 */
	static final class Promo {
		static final String[] LANGS = { "EN", "FR", "DE", "ES", "IT", "BR", "PT" };

		static Bytes str(Bytes b, String s) {
			byte[] x = utf8(s);
			return b.u16(x.length).add(x);
		}

		static Bytes strs(Bytes b, String... s) {
			b.u16(s.length);
			for (String x : s)
				str(b, x);
			return b;
		}

		static byte[] metadata() {
			Bytes b = new Bytes().u16(0);
			for (int i = 0; i < 4; i++)
				str(b, "");
			str(b, W + "x" + H).u16(0).u16(0).u16(1);
			strs(b, LANGS);
			strs(b, "GAME1");
			strs(b, "WN");
			strs(b, "BS");
			strs(b);
			b.u16(0);
			str(b, "2.2");
			return b.get();
		}

		/** Texts by PromoScreen.computeLayout's numbering for one promoted game and one-entry lists. */
		static String[] texts() {
			return new String[] { "Game One", "More games", "New games", "Best sellers", "More games", "",
					"Please wait...", "Get it", "Get it", "Get it", "Get it", "OK", "Back", "Get it now", "Get it now",
					"", "", "Leave the game?", "New games", "Best sellers", "", "Loading..." };
		}

		static byte[] strings() {
			Bytes b = new Bytes();
			String[] t = texts();
			for (int lang = 0; lang < LANGS.length; lang++) {
				Bytes text = new Bytes();
				Bytes ends = new Bytes();
				for (int i = 0; i < t.length; i++) {
					text.add(utf8(t[i]));
					if (i < t.length - 1)
						ends.u16(text.size());
				}
				Bytes block = new Bytes().u16(text.size()).add(text.get()).u16(0).u16(t.length).add(ends.get());
				b.u16(block.size()).add(block.get());
			}
			return b.get();
		}

		/** A palette PNG (colour type 3, 8 bits) with a tRNS chunk: palette entries are ARGB. */
		static byte[] png(int w, int h, int[] pal, int[] idx) {
			Bytes raw = new Bytes();
			for (int y = 0; y < h; y++) {
				raw.u8(0);
				for (int x = 0; x < w; x++)
					raw.u8(idx[y * w + x]);
			}
			Deflater d = new Deflater();
			d.setInput(raw.get());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished())
				z.write(buf, 0, d.deflate(buf));
			Bytes plte = new Bytes(), trns = new Bytes();
			for (int c : pal) {
				plte.u8(c >> 16).u8(c >> 8).u8(c);
				trns.u8(c >>> 24);
			}
			Bytes b = new Bytes().add(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(b, "IHDR", new Bytes().be32(w).be32(h).u8(8).u8(3).u8(0).u8(0).u8(0).get());
			chunk(b, "PLTE", plte.get());
			chunk(b, "tRNS", trns.get());
			chunk(b, "IDAT", z.toByteArray());
			chunk(b, "IEND", new byte[0]);
			return b.get();
		}

		static void chunk(Bytes b, String tag, byte[] data) {
			CRC32 crc = new CRC32();
			byte[] t = tag.getBytes(StandardCharsets.ISO_8859_1);
			crc.update(t);
			crc.update(data);
			b.be32(data.length).add(t).add(data).be32((int) crc.getValue());
		}

		/** A box in one colour with a dark border and an optional word on it, as a block (u16 length + PNG). */
		static byte[] picture(int w, int h, int rgb, String word) {
			int[] pal = Sheet.textPalette(0xffffff, rgb);
			pal[0] = argb(0x101010);
			int[] idx = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					idx[y * w + x] = (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? 0 : 1;
			if (word != null) {
				Fonts.Glyphs g = Fonts.render(word, Fonts.main);
				int ox = (w - g.w) / 2, oy = (h - g.h) / 2;
				for (int y = 0; y < g.h; y++)
					for (int x = 0; x < g.w; x++)
						if (g.idx[y * g.w + x] != 0 && ox + x >= 0 && oy + y >= 0 && ox + x < w && oy + y < h)
							idx[(oy + y) * w + ox + x] = g.idx[y * g.w + x];
			}
			byte[] p = png(w, h, pal, idx);
			return new Bytes().u16(p.length).add(p).get();
		}

		/** An arrow of size s pointing left or right, one colour on transparent. */
		static byte[] arrow(int s, boolean right, int rgb) {
			int[] idx = new int[s * s];
			for (int y = 0; y < s; y++)
				for (int x = 0; x < s; x++) {
					int dx = right ? x : s - 1 - x;
					if (dx <= s / 2 + Math.min(y, s - 1 - y) - s / 2 + s / 2 && Math.abs(y - s / 2) <= (s / 2) - dx / 2)
						idx[y * s + x] = 1;
				}
			byte[] p = png(s, s, new int[] { 0, argb(rgb) }, idx);
			return new Bytes().u16(p.length).add(p).get();
		}

		/** The round corners of the button: black (replaced by the button colour) with transparent corners. */
		static byte[] corners() {
			int s = 6;
			int[] idx = new int[s * s];
			for (int y = 0; y < s; y++)
				for (int x = 0; x < s; x++) {
					double dx = Math.min(x, s - 1 - x) - 2.5, dy = Math.min(y, s - 1 - y) - 2.5;
					idx[y * s + x] = (dx < 0 && dy < 0 && dx * dx + dy * dy > 6.5) ? 0 : 1;
				}
			byte[] p = png(s, s, new int[] { 0, argb(0) }, idx);
			return new Bytes().u16(p.length).add(p).get();
		}

		static byte[] icons() {
			Bytes b = new Bytes();
			for (int i = 0; i < 4; i++)
				b.add(picture(12, 12, 0x808080, null));
			b.add(arrow(20, false, 0xffffff)).add(arrow(20, false, 0xffd040)); // 4 pressed, 5 left
			b.add(arrow(20, true, 0xffffff)).add(arrow(20, true, 0xffd040)); // 6 pressed, 7 right
			String[] key = opt("promoBackKey", "44x20").split("x"); // build 800 writes its words at 24 px: a larger key
			b.add(picture(Integer.parseInt(key[0]), Integer.parseInt(key[1]), 0x803030, "Back")); // 8 the back key
			b.add(picture(16, 20, 0x404040, null)); // 9
			b.add(picture(80, 20, 0x305070, null)); // 10 header
			b.add(picture(16, 16, 0x40a040, null)); // 11 list entry
			b.add(picture(52, 24, 0x303030, null)); // 12 soft key
			b.add(picture(52, 24, 0x606060, null)); // 13 soft key pressed
			b.add(corners()); // 14
			return b.get();
		}

		/** The promo font: printable ASCII in rows of a 1-bit atlas (palette 0 clear, 1 ink). */
		static byte[] font() {
			Font f = Fonts.main;
			FontMetrics fm = Fonts.metrics(f);
			int h = fm.getAscent() + fm.getDescent();
			int aw = 256, x = 0, y = 0;
			List<int[]> glyphs = new ArrayList<>();
			for (int c = 32; c < 127; c++) {
				int w = fm.charWidth(c) + 1;
				if (x + w > aw) {
					x = 0;
					y += h;
				}
				glyphs.add(new int[] { c, x, y, w, h });
				x += w;
			}
			int ah = y + h;
			BufferedImage im = new BufferedImage(aw, ah, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = im.createGraphics();
			g.setFont(f);
			g.setColor(java.awt.Color.WHITE);
			for (int[] q : glyphs)
				g.drawString(String.valueOf((char) q[0]), q[1], q[2] + fm.getAscent());
			int[] idx = new int[aw * ah];
			for (int yy = 0; yy < ah; yy++)
				for (int xx = 0; xx < aw; xx++)
					idx[yy * aw + xx] = (im.getRGB(xx, yy) >>> 24) > 100 ? 1 : 0;
			byte[] p = png(aw, ah, new int[] { 0, argb(0xffffff) }, idx);
			Bytes m = new Bytes();
			for (int[] q : glyphs)
				m.u16(q[0]).u8(q[1]).u8(q[2]).u8(q[3]).u8(q[4]);
			return new Bytes().u16(p.length).add(p).u16(m.size()).u16(126).add(m.get()).get();
		}

		static byte[] pack() {
			List<byte[]> e = new ArrayList<>();
			e.add(metadata());
			e.add(strings());
			e.add(font());
			e.add(icons());
			e.add(picture(100, 50, 0x8a1c1c, null)); // 4 the promoted game (small enough that the button below the
			// middle of the screen clears it)
			Bytes custom = new Bytes().add(picture(160, 80, 0x305070, null));
			for (int i = 0; i < LANGS.length; i++)
				custom.add(picture(36, 16, 0xe02020, null));
			e.add(custom.get()); // 5
			e.add(new byte[0]); // 6, 7: the one-entry lists have no icons of their own
			e.add(new byte[0]);
			e.add(picture(90, 90, 0x20a0a0, null)); // 8 the operator page
			Bytes b = new Bytes().u16(e.size() + 1);
			int pos = 0;
			for (byte[] x : e) {
				b.u32(pos);
				pos += x.length;
			}
			b.u32(pos);
			for (byte[] x : e)
				b.add(x);
			return b.get();
		}
	}
}
