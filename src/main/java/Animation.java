/*
 * Loads a sprite animation from a binary resource into arrays of image parts, frames and
 * sequences, then draws or measures one frame of a sequence. load reads the header, image names,
 * parts, per-frame boxes with their drawables, and sequences, and finally calls computeBounds. The
 * drawing and query methods reach a frame through sequences[seq][frameNo], and that index is
 * shared by frames, boxes and bounds. Images are fetched lazily by drawFrame and cached in images,
 * so load must succeed before any draw. Most accessors return an empty result for a null
 * animation.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
	/**
	 * For each frame, its drawables as {part index, x, y, transform code}.
	 */
	public short[][][] frames;
	/**
	 * Each sequence lists frame indices in play order; each index selects an entry of frames,
	 * boxes and bounds alike.
	 */
	public short[][] sequences;
	/**
	 * For each frame, {width, height} of the union of its placed parts, filled by computeBounds.
	 */
	public int[][] bounds;
	private static final int FLIP_DIAGONAL_BOTH = 5;
	/**
	 * Image resource paths, each prefixed with the directory part of the animation path; used to
	 * fill images on first draw.
	 */
	public String[] imageNames = null;
	int imageCount = 1;
	private static final int TYPE_E = 0x5;
	private static final int FLAG_COUNT = 8;
	private static final int STATE_0 = 0;
	private static final int TYPE_A = 1;
	private static final int FLIP_H = 1;
	private static final int STATE_1 = 1;
	private static final int FLIP_NONE = 0;
	private static final int MODE_0 = 0;
	private static final int MODE_1 = 1;
	/**
	 * Image cache parallel to imageNames; entries stay null until drawFrame first needs them.
	 */
	public Image[] images = null;
	private static final int MODE_2 = 2;
	private static final int MODE_3 = 3;
	/**
	 * For each frame, the body box as left, top, right, bottom in slots 0 to 3 and the hit box the
	 * same way in slots 4 to 7.
	 */
	public short[][] boxes = null;
	private static final int TYPE_NONE = 0;
	private static final int TYPE_B = 2;
	private static final int MODE_4 = 4;
	private static final int TYPE_C = 3;
	private static final int STATE_2 = 2;
	private static final int FLIP_V_ROT = 2;
	private static final int STATE_3 = 3;
	/**
	 * Image regions as {x, y, width, height, image index}.
	 */
	public short[][] parts = null;
	private static final int TYPE_D = 4;
	private static final int TYPE_H = 4;
	private static final int STATE_SHIFT = 2;
	private static final int ROT_90 = 4;
	private static final int TYPE_F = 6;
	private static final int ROT_180 = 3;
	private static final int TYPE_G = 7;

	/**
	 * Turns a false result from load into an exception, so a constructed instance is always fully
	 * loaded.
	 */
	public Animation(final String path) {
		if (!load(this, path)) {
			throw new IllegalArgumentException("ani load error " + path);
		}
	}

	static void clear(Animation ani) {
		if (ani == null) {
			return;
		}
		ani.images = null;
		ani.imageNames = null;
		ani.parts = null;
		ani.boxes = null;
		ani.frames = null;
		ani.sequences = null;
	}

	static int getSequenceCount(Animation ani) {
		if (ani == null) {
			return 0;
		}
		return ani.sequences.length;
	}

	/**
	 * seq is not clamped here, so an index past the end throws.
	 */
	static int getSequenceLength(Animation ani, int seq) {
		if (ani == null) {
			return 0;
		}
		return ani.sequences[seq].length;
	}

	/**
	 * Draws every drawable of the chosen frame at (x, y); when flipped, the whole frame is
	 * mirrored about x.
	 */
	public static void drawFrame(Animation ani, Graphics g, int x, int y, int seq, int frameNo, boolean flipped) {
		if (ani == null) {
			return;
		}
		// Only too-large indices fall back to 0; a negative seq or frameNo still throws.
		if (seq >= ani.sequences.length) {
			seq = 0;
		}
		if (frameNo > (ani.sequences[seq].length - 1)) {
			frameNo = 0;
		}
		short frame = ani.sequences[seq][frameNo];
		int xOffset = 0;
		int yOffset = 0;
		int transform = 0;
		for (int i = 0; i < ani.frames[frame].length; ++i) {
			// Offsets and transform are reset so no value carries over from the previous drawable.
			xOffset = (yOffset = 0);
			transform = 0;
			short[] drawable = ani.frames[frame][i];
			short[] part = ani.parts[drawable[0]];
			// Maps the stored code to the transform passed to drawRegion and shifts the drawable
			// by the negated part width part[2] or height part[3]; e.g. code 2 gives transform 3,
			// so a 16x8 part at (10, 5) starts at (-6, -3). Unlisted codes draw with transform 0
			// and no shift.
			switch (drawable[3]) {
			case 5: {
				transform = 7;
				xOffset = -part[3];
				yOffset = -part[2];
				break;
			}
			case 6: {
				transform = 1;
				yOffset = -part[3];
				break;
			}
			case 2: {
				transform = 3;
				xOffset = -part[2];
				yOffset = -part[3];
				break;
			}
			case 3: {
				transform = 6;
				yOffset = -part[2];
				break;
			}
			case 4: {
				transform = 2;
				xOffset = -part[2];
				break;
			}
			case 0: {
				transform = 0;
				break;
			}
			case 7: {
				transform = 4;
				break;
			}
			case 1: {
				transform = 5;
				xOffset = -part[3];
				break;
			}
			}
			Image partImage = ani.images[part[4]];
			// First use loads the image and stores it, so later draws reuse it.
			if (partImage == null) {
				ani.images[part[4]] = ImageUtil.loadImage(ani.images[part[4]], ani.imageNames[part[4]]);
				partImage = ani.images[part[4]];
			}
			if (flipped) {
				// Swaps the transforms in pairs 0 with 2, 1 with 3, 4 with 5 and 6 with 7.
				switch (transform) {
				case 0: {
					transform = 2;
					break;
				}
				case 1: {
					transform = 3;
					break;
				}
				case 2: {
					transform = 0;
					break;
				}
				case 3: {
					transform = 1;
					break;
				}
				case 4: {
					transform = 5;
					break;
				}
				case 5: {
					transform = 4;
					break;
				}
				case 6: {
					transform = 7;
					break;
				}
				case 7: {
					transform = 6;
					break;
				}
				}
				// The x offset is negated and the anchor moved to the right edge, so the part
				// lands mirrored about x.
				ImageUtil.drawRegion(g, partImage, part[0], part[1], part[2], part[3], transform,
						-drawable[1] + x + xOffset, drawable[2] + y + yOffset, Graphics.TOP | Graphics.RIGHT);
			} else {
				ImageUtil.drawRegion(g, partImage, part[0], part[1], part[2], part[3], transform, drawable[1] + x + xOffset,
						drawable[2] + y + yOffset, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Debug overlay: body box in green, hit box in red, both relative to (x, y).
		if (GameWorld.showBoxes) {
			Rect box = getBodyBox(ani, seq, frameNo);
			g.setColor(0, 255, 0);
			if (box != null) {
				g.drawRect(x + box.x, y + box.y, box.width, box.height);
			}
			box = getHitBox(ani, seq, frameNo);
			g.setColor(255, 0, 0);
			if (box != null) {
				g.drawRect(x + box.x, y + box.y, box.width, box.height);
			}
		}
	}

	/**
	 * Fills ani from the resource and returns false on a header mismatch or any exception, leaving
	 * ani partly filled.
	 */
	public static boolean load(Animation ani, String aniPath) {
		InputStream spriteStream = null;
		try {
			spriteStream = "a".getClass().getResourceAsStream(aniPath);
			DataInputStream spriteInput = new DataInputStream(spriteStream);
			String pathPrefix = ImageUtil.pathPrefix(aniPath);
			boolean isAni = true;
			byte[] magic = new byte[] { 74, 65, 67, 75 };
			byte[] version = new byte[] { 48, 49, 48 }; // [JACK/010]
			byte[] header = new byte[7];
			// The header must be the 4 magic bytes followed by the 3 version bytes.
			spriteInput.read(header);
			int k = 0;
			while (k < magic.length) {
				if ((isAni) && (magic[k] != header[k])) {
					isAni = false;
				}
				++k;
			}
			k = 0;
			while (k < version.length) {
				if ((isAni) && (version[k] != header[(k + 4)])) {
					isAni = false;
				}
				++k;
			}
			if (!isAni) {
				System.out.println("not this ani type");
				return false;
			}
			// Signed byte, so a stored value above 127 becomes negative and the array allocation
			// throws, which returns false.
			ani.imageCount = ((spriteInput.readByte() << 24) >> 24);
			ani.images = new Image[ani.imageCount];
			ani.imageNames = new String[ani.imageCount];
			
			for (int i = 0; i < ani.imageCount; i++) {
				ani.imageNames[i] = pathPrefix + spriteInput.readUTF();
			}
			// read() is unsigned, so up to 255 parts.
			ani.parts = new short[spriteInput.read()][5];
			k = 0;
			while (k < ani.parts.length) {
				ani.parts[k][4] = ((short) ((spriteInput.readByte() << 24) >> 24));
				ani.parts[k][0] = ((short) ((spriteInput.readShort() << 16) >> 16));
				ani.parts[k][1] = ((short) ((spriteInput.readShort() << 16) >> 16));
				ani.parts[k][2] = ((short) ((spriteInput.readShort() << 16) >> 16));
				ani.parts[k][3] = ((short) ((spriteInput.readShort() << 16) >> 16));
				++k;
			}
			// The box count also sizes frames, so the two arrays stay index-aligned.
			ani.boxes = new short[spriteInput.readShort()][8];
			ani.frames = new short[ani.boxes.length][][];
			k = 0;
			while (k < ani.boxes.length) {
				// Body box edges are single signed bytes, giving -128 to 127.
				ani.boxes[k][0] = ((short) ((spriteInput.readByte() << 24) >> 24));
				ani.boxes[k][1] = ((short) ((spriteInput.readByte() << 24) >> 24));
				ani.boxes[k][2] = ((short) ((spriteInput.readByte() << 24) >> 24));
				ani.boxes[k][3] = ((short) ((spriteInput.readByte() << 24) >> 24));
				ani.boxes[k][4] = ((short) ((spriteInput.readShort() << 16) >> 16));
				ani.boxes[k][5] = ((short) ((spriteInput.readShort() << 16) >> 16));
				ani.boxes[k][6] = ((short) ((spriteInput.readShort() << 16) >> 16));
				ani.boxes[k][7] = ((short) ((spriteInput.readShort() << 16) >> 16));

				// Up to 255 drawables per frame, each made of three shorts and a signed byte code.
				ani.frames[k] = new short[spriteInput.read()][4];
				int i = 0;
				while (i < ani.frames[k].length) {
					ani.frames[k][i][0] = ((short) ((spriteInput.readShort() << 16) >> 16));
					ani.frames[k][i][1] = ((short) ((spriteInput.readShort() << 16) >> 16));
					ani.frames[k][i][2] = ((short) ((spriteInput.readShort() << 16) >> 16));
					ani.frames[k][i][3] = ((short) ((spriteInput.readByte() << 24) >> 24));
					++i;
				}
				++k;
			}
			ani.sequences = new short[spriteInput.read()][];
			k = 0;
			while (k < ani.sequences.length) {
				ani.sequences[k] = new short[spriteInput.read()];
				int i = 0;
				while (i < ani.sequences[k].length) {
					ani.sequences[k][i] = ((short) ((spriteInput.readShort() << 16) >> 16));
					++i;
				}
				++k;
			}
			// Must run after parts and frames are read, since it reads both.
			computeBounds(ani);
			spriteInput.close();
			spriteInput = null;
			spriteStream.close();
			spriteStream = null;
			System.gc();
			return true;
		} catch (Exception e) {
			System.out.println("ani load error " + aniPath);
			return false;
		} finally {
			try {
				if (spriteStream != null) {
					spriteStream.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * For each frame, takes the smallest left and top and the largest right and bottom over its
	 * drawables, using the same shifts as drawFrame, and stores width and height.
	 */
	static void computeBounds(Animation ani) {
		ani.bounds = new int[ani.frames.length][2];
		int i = 0;
		while (i < ani.bounds.length) {
			// Sentinels: a frame with no drawables gets width -999 - 999 = -1998.
			short top = 999;
			short left = 999;
			int right = -999;
			int bottom = -999;
			short part = 0;
			int j = 0;
			while (j < ani.frames[i].length) {
				part = ani.frames[i][j][0];
				int xOffset = 0;
				int yOffset = 0;
				short[] p = ani.parts[part];
				switch (ani.frames[i][j][3]) {
				case 5: {
					xOffset = -p[3];
					yOffset = -p[2];
					break;
				}
				case 6: {
					yOffset = -p[3];
					break;
				}
				case 2: {
					xOffset = -p[2];
					yOffset = -p[3];
					break;
				}
				case 3: {
					yOffset = -p[2];
					break;
				}
				case 4: {
					xOffset = -p[2];
					break;
				}
				case 0: {
					break;
				}
				case 1: {
					xOffset = -p[3];
					break;
				}
				}
				// Right and bottom add the unrotated part width p[2] and height p[3] to the
				// shifted position.
				if (ani.frames[i][j][1] + xOffset < left) {
					left = (short) (ani.frames[i][j][1] + xOffset);
				}
				if (ani.frames[i][j][2] + yOffset < top) {
					top = (short) (ani.frames[i][j][2] + yOffset);
				}
				if (ani.frames[i][j][1] + p[2] + xOffset > right) {
					right = ani.frames[i][j][1] + p[2] + xOffset;
				}
				if (ani.frames[i][j][2] + p[3] + yOffset > bottom) {
					bottom = ani.frames[i][j][2] + p[3] + yOffset;
				}
				++j;
			}
			ani.bounds[i][0] = right - left;
			ani.bounds[i][1] = bottom - top;
			++i;
		}
	}

	/**
	 * Returns the stored array itself, so callers writing into it change the shared bounds.
	 */
	static int[] getBounds(Animation ani, int seq, int frame) {
		if (ani == null) {
			return null;
		}
		if (seq >= ani.sequences.length) {
			seq = 0;
		}
		if (frame >= ani.sequences[seq].length) {
			frame = 0;
		}
		int[] toReturn = null;
		// Any indexing failure yields null instead of an exception.
		try {
			toReturn = ani.bounds[ani.sequences[seq][frame]];
			return toReturn;
		} catch (Exception ex) {
			return toReturn;
		}
	}

	/**
	 * Converts the stored right and bottom edges into size; e.g. slots 2, -30, 20, 0 give a rect
	 * at (2, -30) of 18x30.
	 */
	static Rect getHitBox(Animation ani, int seq, int frame) {
		if (ani == null) {
			return null;
		}
		if (seq >= ani.sequences.length) {
			seq = 0;
		}
		if (frame >= ani.sequences[seq].length) {
			frame = 0;
		}
		short boxIndex = ani.sequences[seq][frame];
		short l = ani.boxes[boxIndex][4];
		short t = ani.boxes[boxIndex][5];
		int w = ani.boxes[boxIndex][6] - ani.boxes[boxIndex][4];
		int h = ani.boxes[boxIndex][7] - ani.boxes[boxIndex][5];
		Rect box = new Rect(l, t, w, h);
		box.x = l;
		box.y = t;
		box.width = w;
		box.height = h;
		// An all-zero size means the frame has no hit box.
		if (box.width == 0 && box.height == 0) {
			return null;
		}
		return box;
	}

	/**
	 * Unlike getHitBox, a null ani throws here.
	 */
	public static Rect getBodyBox(Animation ani, int seq, int frame) {
		if (seq >= ani.sequences.length) {
			seq = 0;
		}
		if (frame >= ani.sequences[seq].length) {
			frame = 0;
		}
		short boxIndex = ani.sequences[seq][frame];
		short l = ani.boxes[boxIndex][0];
		short t = ani.boxes[boxIndex][1];
		int w = ani.boxes[boxIndex][2] - ani.boxes[boxIndex][0];
		int h = ani.boxes[boxIndex][3] - ani.boxes[boxIndex][1];
		Rect box = new Rect(l, t, w, h);
		box.x = l;
		box.y = t;
		box.width = w;
		box.height = h;
		if (box.width == 0 && box.height == 0) {
			return null;
		}
		return box;
	}
	
	private final byte identity(byte value) {
		return value;
	}
}
