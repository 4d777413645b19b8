/*
 * Static helpers for a MIDP game: drawing, text layout, key mapping, rectangle tests and parsing
 * of comma-separated numbers. Every image draw ends in drawRegion, which skips any request whose
 * source rectangle falls outside the image, so drawFrame, drawClipped and drawNumber share that
 * bounds check. Text uses a small markup: '@', '#', '$' and '*' start a coloured run and '/' ends
 * it. strip removes these marks before the system font measures a string, and wrapText splits text
 * into lines that fit a width. The only state held here is the static Random; the other state read
 * comes from GameCanvas statics.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {
	static Random random = new Random();
	// colours of the text markup: '@' '#' '$' '*' start a run, '/' ends it
	static final String MARKS = "@#$*";
	/**
	 * Indexed by a mark's position in MARKS, so the two must keep the same length and order.
	 */
	static final int[] MARK_COLORS = { 0xffff00, 0x00ff00, 0xff4040, 0x40c0ff };

	/**
	 * Returns old unchanged when it is already loaded, so callers can call this again and again to
	 * load lazily. Any failure to create the image returns null instead of throwing.
	 */
	static Image loadImage(Image old, String path) {
		if (old != null)
			return old;
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	static int randomInt(int n) {
		// The unsigned shift clears the sign bit, so a negative nextInt() still gives a remainder
		// in 0..n-1. An n of zero or less returns 0 instead of dividing by zero.
		return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
	}

	/**
	 * Fills with one ARGB colour, alpha included, by drawing one prepared row h times with
	 * processAlpha true. Zero or negative sizes draw nothing.
	 */
	static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0)
			return;
		int[] row = new int[w];
		for (int i = 0; i < w; i++)
			row[i] = argb;
		for (int j = 0; j < h; j++)
			g.drawRGB(row, 0, w, x, y + j, w, 1, true);
	}

	static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		// Skips a null image and any source rectangle that is empty or reaches past the image
		// edges, instead of letting Graphics.drawRegion throw.
		if (img == null || w <= 0 || h <= 0 || sx < 0 || sy < 0 || sx + w > img.getWidth() || sy + h > img.getHeight())
			return;
		// An anchor of 0 is read as top-left.
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	// cell 'frame' of a sheet of w x h cells (rows of img.getWidth()/w cells)
	static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int frame) {
		drawFrame(g, img, x, y, w, h, frame, false);
	}

	/**
	 * Frames are numbered row by row. For example, a 64-pixel-wide image with w = 16 has 4
	 * columns, so frame 5 comes from (16, h). flip selects transform 2, the MIDP mirror transform.
	 * cols is at least 1, so a cell wider than the image causes no division by zero.
	 */
	static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int frame, boolean flip) {
		if (img == null || w <= 0)
			return;
		int cols = Math.max(1, img.getWidth() / w);
		drawRegion(g, img, frame % cols * w, frame / cols * h, w, h, flip ? 2 : 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	static void drawClipped(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
		drawRegion(g, img, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Style 3 selects one fill colour and any other style the other. The border is a one-pixel
	 * frame plus a second frame inset by two pixels, both inside w x h.
	 */
	static void drawPanel(Graphics g, int x, int y, int w, int h, boolean border, int style) {
		g.setColor(style == 3 ? 15522977 : 0x2a1a0a);
		g.fillRect(x, y, w, h);
		if (border) {
			g.setColor(10839379);
			g.drawRect(x, y, w - 1, h - 1);
			g.setColor(15439741);
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
		}
	}

	static int textWidth(String s) {
		// The bitmap font measures the marked-up string as it is. The system font measures it with
		// the marks stripped.
		return GameCanvas.useBitmapFont ? BitmapFont.measureText(s) : GameCanvas.font.stringWidth(strip(s));
	}

	static String strip(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
			if (MARKS.indexOf(s.charAt(i)) < 0 && s.charAt(i) != '/')
				sb.append(s.charAt(i));
		return sb.toString();
	}

	// one line of markup text; marks switch the colour, '/' returns to 'color'
	static void drawString(GameCanvas screen, Graphics g, String line, int x, int y, int color) {
		int c = color;
		int start = 0;
		// Runs one step past the end with a virtual '/', so the last run is drawn without a
		// special case.
		for (int i = 0; i <= line.length(); i++) {
			char ch = i < line.length() ? line.charAt(i) : '/';
			int mark = MARKS.indexOf(ch);
			if (mark >= 0 || ch == '/') {
				String part = line.substring(start, i);
				if (part.length() > 0) {
					BitmapFont.drawTextColored(g, part, x, y, c);
					x += textWidth(part);
				}
				// A mark switches to its own colour and '/' returns to the caller's colour. For
				// example, with color 0 the line "a@bc/d" draws "a" in 0, "bc" in 0xffff00, then
				// "d" in 0. Each run starts where the previous run's measured width ended.
				c = mark >= 0 ? MARK_COLORS[mark] : color;
				start = i + 1;
			}
		}
	}

	/**
	 * Draws the text four times at one-pixel offsets in the outline colour, then once on top in
	 * the main colour.
	 */
	static void drawLabel(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
		g.setFont(GameCanvas.font);
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * '&' and '\n' force a break and '\r' is dropped. When the growing line gets too wide, it is
	 * cut at its last space and that space is dropped. If there is no space after the first
	 * character, the line is cut before its last character, which then starts the next line.
	 */
	static String[] wrapText(String s, int width, GameCanvas game) {
		Vector lines = new Vector();
		StringBuffer cur = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '&' || ch == '\n') {
				lines.addElement(cur.toString());
				cur.setLength(0);
			} else if (ch != '\r') {
				cur.append(ch);
				// The length check keeps a single over-wide character on its line instead of
				// emitting an empty line before it.
				if (textWidth(cur.toString()) > width && cur.length() > 1) {
					String t = cur.toString();
					int cut = t.lastIndexOf(' ');
					// For example, "ab cd" overflowing at 'd' gives "ab" and carries "cd". "abcd"
					// with no space gives "abc" and carries "d". A space at index 0 counts as no
					// space.
					if (cut <= 0)
						cut = t.length() - 1;
					lines.addElement(t.substring(0, cut));
					cur.setLength(0);
					cur.append(t.substring(t.charAt(cut) == ' ' ? cut + 1 : cut));
				}
			}
		}
		// A trailing break leaves cur empty, so no empty last line is added. An empty s gives an
		// empty array.
		if (cur.length() > 0)
			lines.addElement(cur.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	static void drawSelectList(GameCanvas game, String[] items, Graphics g, int sel, int x, int y, int w, int h, boolean border) {
		g.setFont(GameCanvas.font);
		int rowH = GameCanvas.fontHeight + 8;
		// Centres the block of rows in h. When the rows are taller than h, top lies above y.
		int top = y + (h - rowH * items.length) / 2;
		for (int i = 0; i < items.length; i++) {
			if (i == sel) {
				g.setColor(0x806020);
				g.fillRect(x + 10, top + i * rowH, w - 20, rowH);
			}
			g.setColor(i == sel ? 0xffff00 : 0xffffff);
			g.drawString(items[i], x + w / 2, top + i * rowH + 4, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// draws the lines from position 'pos' and returns pos kept in its range
	static int drawScrollText(GameCanvas game, Graphics g, String[] lines, int pos, int x, int y, int w, int h, boolean border) {
		int rowH = GameCanvas.fontHeight + 3;
		// max is the first line that still fills the view. With 20 lines and 8 visible, max is 12,
		// so pos 15 becomes 12 and a negative pos becomes 0. Callers should keep the returned
		// value.
		int max = Math.max(0, lines.length - h / rowH);
		pos = Math.max(0, Math.min(pos, max));
		g.setFont(GameCanvas.font);
		g.setColor(0xffffff);
		g.setClip(x, y, w, h);
		for (int i = pos; i < lines.length && (i - pos) * rowH < h; i++)
			g.drawString(lines[i], x, y + (i - pos) * rowH, Graphics.TOP | Graphics.LEFT);
		// Resets the clip to the full screen, not to the clip in force before the call.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		return pos;
	}

	// a yes/no box with the text; returns where the arrow of choice 'sel' stands (1 = yes, left)
	static int[] drawConfirm(GameWorld game, String text, Graphics g, int sel) {
		GameCanvas screen = GameWorld.canvas;
		String[] lines = wrapText(text, 140, screen);
		int lineH = BitmapFont.getFontHeight() + 2;
		// The height holds the text lines, one more line for the choices, and 20 pixels of
		// padding.
		int w = 160, h = lines.length * lineH + lineH + 20;
		int x = (screen.screenWidth - w) / 2, y = (screen.screenHeight - h) / 2;
		drawPanel(g, x, y, w, h, true, 3);
		for (int i = 0; i < lines.length; i++)
			drawString(screen, g, lines[i], x + (w - textWidth(lines[i])) / 2, y + 8 + i * lineH, 0);
		int cy = y + 8 + lines.length * lineH;
		drawString(screen, g, "Có", x + 40, cy, sel == 1 ? 0xff0000 : 0);
		drawString(screen, g, "Không", x + 100, cy, sel == 0 ? 0xff0000 : 0);
		// The arrow sits 12 pixels left of the chosen label.
		return new int[] { sel == 1 ? x + 28 : x + 88, cy };
	}

	static void drawNumber(Graphics g, Image digits, int x, int y, String s, int style, int w, int h) {
		for (int i = 0; i < s.length(); i++) {
			// A non-digit character is skipped but still takes its w-wide place, since x depends
			// on i. style picks a row of ten digit frames, so style 1 draws '3' as frame 13.
			int d = s.charAt(i) - '0';
			if (d >= 0 && d <= 9)
				drawFrame(g, digits, x + i * w, y, w, h, d + style * 10);
		}
	}

	// small number text: colour 0 normal, 1 gain, 2 loss
	static void drawText(Graphics g, int x, int y, String s, int color, boolean centred) {
		g.setFont(GameCanvas.font);
		int c = color == 1 ? 0x00ff00 : color == 2 ? 0xff2020 : 0xffffff;
		drawLabel(g, s, centred ? x - GameCanvas.font.stringWidth(s) / 2 : x, y, c, 0, 0);
	}

	static int mapKeyCode(int keyCode) {
		// Each digit key maps to one bit: '0' gives 128, '1' gives 256, up to '9' at 65536. Any
		// other code gives 0.
		return keyCode >= '0' && keyCode <= '9' ? 128 << keyCode - '0' : 0;
	}

	static int clampStat(int v) {
		return Math.max(0, Math.min(v, 9999));
	}

	static String pathPrefix(String path) {
		// Keeps everything up to and including the last '/'. With no '/', lastIndexOf returns -1
		// and the result is empty.
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	// map editor flags (mirror, quarter turns) to a Sprite.TRANS_ value
	static byte getTransform(int mirror, int turns) {
		byte[][] t = { { 0, 5, 3, 6 }, { 2, 7, 1, 4 } };
		// Only the lowest bit of mirror and turns modulo 4 are used, so values out of range wrap
		// instead of throwing.
		return t[mirror & 1][turns & 3];
	}

	static boolean intersects(Rect a, Rect b) {
		return a != null && b != null && intersects(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height);
	}

	static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Edges are half-open, so rectangles that only touch do not intersect.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	static boolean pointInRect(int rx, int ry, int rw, int rh, int px, int py) {
		// Inclusive on every side, so a point at rx + rw or ry + rh counts as inside.
		return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
	}

	static boolean withinRange(int x1, int y1, int x2, int y2, int r) {
		// A square range, not a circle: (0,0) and (3,3) are within r = 3.
		return Math.abs(x1 - x2) <= r && Math.abs(y1 - y2) <= r;
	}

	static int oppositeDirection(int dir) {
		// Flipping the lowest bit pairs 0 with 1 and 2 with 3.
		return dir ^ 1;
	}

	static int[] parseIntList(String s, int n) {
		// The result is always n long: missing values stay 0 and extra values are ignored.
		int[] result = new int[n];
		int[] all = parseInts(s);
		System.arraycopy(all, 0, result, 0, Math.min(n, all.length));
		return result;
	}

	// the comma separated ints of s
	static int[] parseInts(String s) {
		Vector v = new Vector();
		int start = 0;
		s = s.trim();
		// After the last comma, start can reach s.length() + 1, which ends the loop. Empty pieces,
		// as in "1,,2" or after a trailing comma, are skipped. A piece that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		while (s.length() > 0 && start <= s.length()) {
			int end = s.indexOf(',', start);
			if (end < 0)
				end = s.length();
			String part = s.substring(start, end).trim();
			if (part.length() > 0)
				v.addElement(part);
			start = end + 1;
		}
		int[] result = new int[v.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.parseInt((String) v.elementAt(i));
		return result;
	}

	static int[][] parseGrid(String s, int cols) {
		int[] all = parseInts(s);
		// Values past the last full row are dropped: 7 values with cols 3 give a 2 x 3 grid. A
		// cols of 0 throws ArithmeticException.
		int[][] grid = new int[all.length / cols][cols];
		for (int i = 0; i < grid.length * cols; i++)
			grid[i / cols][i % cols] = all[i];
		return grid;
	}

	/**
	 * Each element of v is an int array holding a map id and then an event id. The first match
	 * returns true.
	 */
	static boolean isEventClosed(int mapId, int eventId, Vector v) {
		for (int i = 0; i < v.size(); i++) {
			int[] e = (int[]) v.elementAt(i);
			if (e[0] == mapId && e[1] == eventId)
				return true;
		}
		return false;
	}
}
