/*
 * Renders text with a bitmap font read from a binary resource, or with the platform font when
 * GameCanvas.useBitmapFont is false. loadFont fills the static tables once, on the first draw call
 * that finds them empty. glyphIndex turns a character into a byte offset and, as a side effect,
 * points glyphWidth and glyphData at either the ASCII table or the wide table. Each draw method
 * measures the string, rasterizes the glyphs one bit per pixel into a zero-filled ARGB buffer, and
 * hands that buffer to blitPixels, which draws only the non-zero runs inside the clip. measureText
 * does not load the font itself, and the width fields it reads stay zero until a draw call has
 * loaded it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class BitmapFont
{

    static final String fontResource = "/myFont.bin";
    static byte height;
    static byte width;
    static int glyphCount;
    /**
     * Code points of the wide glyphs in ascending order. glyphIndex binary-searches this array, so
     * the file must store them sorted. A glyph's slot here is also its slot in wideGlyphs.
     */
    static int[] codePoints;
    /**
     * Wide glyph bitmaps, each height × ceil(width/8) bytes, with rows stored top to bottom and
     * the most significant bit as the leftmost pixel.
     */
    static byte[] wideGlyphs;
    static int asciiWidth;
    /**
     * ASCII bitmaps indexed directly by character code: the glyph for c starts at byte height ×
     * ceil(asciiWidth/8) × c.
     */
    static byte[] asciiGlyphs;
    /**
     * glyphIndex sets this and glyphData for the glyph it has just looked up, so callers must use
     * both before the next glyphIndex call.
     */
    static int glyphWidth;
    static byte[] glyphData;
    /**
     * drawText uses one color per pixel row, so the font height must not exceed these 14 entries.
     */
    static final int[] rowColors = {
        0xeb987e, 0xeb987e, 0xeb987e, 0xf4a182, 0xeb987e, 0xeb987e, 0xc97871, 0xc97871, 0xc97871, 0xc25751,
        0xc25751, 0xc25751, 0xc25751, 0xc25751
    };


    /**
     * Reads, in this order: byte height, byte width, int count of wide glyphs, that many int code
     * points, the wide bitmaps, byte asciiWidth, int count of ASCII glyphs, and the ASCII bitmaps.
     * On IOException the stack trace is printed and any fields already read stay set.
     */
    static void loadFont()
    {
        try
        {
            InputStream inputstream = "".getClass().getResourceAsStream(fontResource);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            height = datainputstream.readByte();
            width = datainputstream.readByte();
            glyphCount = datainputstream.readInt();
            codePoints = new int[glyphCount];
            for(int i = 0; i < glyphCount; i++)
            {
                codePoints[i] = datainputstream.readInt();
            }

            // Each row takes ceil(width/8) bytes. With width 12 that is ((12-1)>>3)+1 = 2 bytes,
            // so 14 rows and 100 glyphs need 14 × 2 × 100 = 2800 bytes.
            int glyphBytes = height * ((width - 1 >> 3) + 1) * glyphCount;
            wideGlyphs = new byte[glyphBytes];
            datainputstream.readFully(wideGlyphs, 0, glyphBytes);
            asciiWidth = datainputstream.readByte();
            int ssize = datainputstream.readInt();
            int asciiBytes = height * ((asciiWidth - 1 >> 3) + 1) * ssize;
            asciiGlyphs = new byte[asciiBytes];
            datainputstream.readFully(asciiGlyphs, 0, asciiBytes);
            datainputstream.close();
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Adds a fixed advance per character: asciiWidth for codes below 127 and width for all others.
     * Null or empty gives 0. Inside a longer string the characters # $ / * @ add nothing, but they
     * do count when the string is that single character, which is how the draw methods step
     * through text one character at a time.
     */
    static int measureText(String s)
    {
        int total = 0;
        if(GameCanvas.useBitmapFont)
        {
            if(s == null || s.length() == 0)
                return 0;
            for(int j = 0; j < s.length(); j++)
                if((s.charAt(j) != '#' && s.charAt(j) != '$' && s.charAt(j) != '/' && s.charAt(j) != '*' && s.charAt(j) != '@') || s.length() <= 1)
                    if(s.charAt(j) < '\177')
                        total += asciiWidth;
                    else
                        total += width;

        }
        else
        {
            total = GameCanvas.font.stringWidth(s);
        }
        return total;
    }

    static int getFontHeight()
    {
        if(GameCanvas.useBitmapFont)
            return height;


        return GameCanvas.fontHeight;
    }

    static int getFontWidth()
    {
        if(GameCanvas.useBitmapFont)
            return width;


        return GameCanvas.lineHeight;
    }

    /**
     * Places glyphs left to right. Each glyph's x offset is the running sum of the
     * single-character widths before it, so in "Ab" with asciiWidth 7 the b starts at column 7. A
     * character with no glyph leaves a gap but still advances. Each set bit takes the color of its
     * row from rowColors.
     */
    static void drawText(Graphics g, String s, int x, int y)
    {
        if(!GameCanvas.useBitmapFont)
        {
            g.drawString(s, x, y, 0);
            return;
        }
        if(wideGlyphs == null)
            loadFont();
        int offsetX = 0;
        int textWidth = measureText(s);
        // The buffer starts as all zeros, and 0 marks a transparent pixel that blitPixels skips.
        int[] pixels = new int[textWidth * height];
        for(int index = 0; index < s.length(); index++)
        {
            if(index == 0)
                offsetX = 0;
            else
                offsetX += measureText(s.substring(index - 1, index));
            int glyph = glyphIndex(s.charAt(index));
            if(glyph == -1)
                continue;
            // glyphWidth was just set by glyphIndex, so this is the bytes per row for whichever
            // table that glyph came from.
            int rowBytes = (glyphWidth - 1 >> 3) + 1;
            for(int row = 0; row < height; row++)
            {
                int color = setAlpha(rowColors[row]);
                for(int col = 0; col < rowBytes; col++)
                {
                    int src = glyph + row * rowBytes + col;
                    // Destination index in the row-major buffer: the row stride is the whole text
                    // width, then comes the glyph's x offset, then 8 pixels per source byte.
                    int dst = row * textWidth + offsetX + col * 8;
                    // The bit loop stops at glyphWidth, so padding bits in the last byte of a row
                    // are never drawn.
                    for(int bit = 0; bit < 8 && col * 8 + bit < glyphWidth; bit++)
                        if((glyphData[src] & 128 >> bit) != 0)
                            pixels[dst + bit] = color;

                }

            }

        }

		blitPixels(g, pixels, 0, textWidth, x, y, textWidth, height);
    }

    /**
     * Gives full opacity to colors written as 0xRRGGBB. For example, 0xeb987e becomes 0xffeb987e,
     * and black 0x000000 becomes 0xff000000, which is non-zero and so is still drawn. A color that
     * already has alpha bits is returned unchanged.
     */
    static int setAlpha(int color)
    {
        if((color & 0xff000000) == 0)
            return 0xff000000 | color;
        else
            return color;
    }

    /**
     * Uses the same layout as drawText, but every set bit gets the single given color. Without the
     * bitmap font it sets the Graphics color and leaves it changed.
     */
    static void drawTextColored(Graphics g, String s, int x, int y, int color)
    {
        if(!GameCanvas.useBitmapFont)
        {
            g.setColor(color);
            g.drawString(s, x, y, 0);
            return;
        }
        if(wideGlyphs == null)
            loadFont();
        int offsetX = 0;
        int textWidth = measureText(s);
        int[] pixels = new int[textWidth * height];
        int argb = setAlpha(color);
        for(int index = 0; index < s.length(); index++)
        {
            if(index == 0)
                offsetX = 0;
            else
                offsetX += measureText(s.substring(index - 1, index));
            int glyph = glyphIndex(s.charAt(index));
            if(glyph == -1)
                continue;
            int rowBytes = (glyphWidth - 1 >> 3) + 1;
            for(int row = 0; row < height; row++)
            {
                for(int col = 0; col < rowBytes; col++)
                {
                    int src = glyph + row * rowBytes + col;
                    int dst = row * textWidth + offsetX + col * 8;
                    for(int bit = 0; bit < 8 && col * 8 + bit < glyphWidth; bit++)
                        if((glyphData[src] & 128 >> bit) != 0)
                            pixels[dst + bit] = argb;

                }

            }

        }

        blitPixels(g, pixels, 0, textWidth, x, y, textWidth, height);
    }

    /**
     * Uses the same layout again, adding outlineColor around the filled pixels. The fallback path
     * draws plain text in color and ignores outlineColor.
     */
    static void drawTextOutlined(Graphics g, String s, int x, int y, int color, int outlineColor)
    {
        if(!GameCanvas.useBitmapFont)
        {
            g.setColor(color);
            g.drawString(s, x, y, 0);
            return;
        }
        if(wideGlyphs == null)
            loadFont();
        int offsetX = 0;
        int textWidth = measureText(s);
        int[] pixels = new int[textWidth * height];
        int fill = setAlpha(color);
        int outline = setAlpha(outlineColor);
        for(int index = 0; index < s.length(); index++)
        {
            if(index == 0)
                offsetX = 0;
            else
                offsetX += measureText(s.substring(index - 1, index));
            int glyph = glyphIndex(s.charAt(index));
            if(glyph == -1)
                continue;
            int rowBytes = (glyphWidth - 1 >> 3) + 1;
            for(int row = 0; row < height; row++)
            {
                // Reset for each row, so a run that ends one row does not outline the start of the
                // next.
                int prevBit = 0;
                for(int col = 0; col < rowBytes; col++)
                {
                    int src = glyph + row * rowBytes + col;
                    int dst = row * textWidth + offsetX + col * 8;
                    for(int bit = 0; bit < 8 && col * 8 + bit < glyphWidth; bit++)
                    {
                        int set = (glyphData[src] & 128 >> bit) == 0 ? 0 : 1;
                        int pos = dst + bit;
                        // outline left and right edges of each run
                        if(set != 0)
                        {
                            pixels[pos] = fill;
                            // At the start of a run, the clear pixel to the left is outlined, but
                            // only inside this glyph, so the previous glyph's last column is left
                            // untouched. A clear pixel right after a run is outlined as well.
                            if(col * 8 + bit - 1 >= 0 && prevBit == 0)
                                pixels[pos - 1] = outline;
                        } else
                        if(col * 8 + bit - 1 >= 0 && prevBit != 0)
                            pixels[pos] = outline;
                        prevBit = set;
                        // outline the pixels above and below
                        if(set != 0)
                        {
                            // Above and below neighbours are outlined unless they are on the first
                            // or last row of the buffer or already filled. A fill drawn later can
                            // still cover an outline pixel.
                            if(pos >= textWidth && pixels[pos - textWidth] != fill)
                                pixels[pos - textWidth] = outline;
                            if(pos + textWidth < textWidth * height && pixels[pos + textWidth] != fill)
                                pixels[pos + textWidth] = outline;
                        }
                    }

                }

            }

        }

        blitPixels(g, pixels, 0, textWidth, x, y, textWidth, height);
    }

    /**
     * For each row, starting from the first row inside both the clip and the screen, issues one
     * run × 1 drawRGB per stretch of non-zero pixels and steps over the zeros. For a row
     * 0,0,c,c,c,0,c this draws a run of 3 at column 2 and a run of 1 at column 6. The screen size
     * comes from GameWorld.canvas.
     */
    private static void blitPixels(Graphics g, int rgbData[], int offset, int scanLength, int x, int y, int w, int h)
    {
        // MicroEmulator's drawRGB paints transparent pixels black, ignores the clip and throws off the screen:
        // draw the ink runs inside the clip, on the screen
        int left = Math.max(0, g.getClipX()), top = Math.max(0, g.getClipY());
        int right = Math.min(GameWorld.canvas.screenWidth, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(GameWorld.canvas.screenHeight, g.getClipY() + g.getClipHeight());
        for(int row = Math.max(0, top - y); row < h && y + row < bottom; row++)
            for(int col = Math.max(0, left - x), run; col < w && x + col < right; col += run + 1)
            {
                // Counts consecutive non-zero pixels, stopping at the end of the row or at the
                // right bound. col then jumps past the run and the zero that ended it.
                for(run = 0; col + run < w && x + col + run < right && rgbData[offset + row * scanLength + col + run] != 0; run++);
                if(run > 0)
                    g.drawRGB(rgbData, offset + row * scanLength + col, scanLength, x + col, y + row, run, 1, true);
            }
    }

    /**
     * Returns a byte offset into glyphData, or -1 when a character at or above 127 is not in
     * codePoints. Every code below 127 gets an offset, and '^' is drawn with the '/' glyph.
     */
    static int glyphIndex(char c)
    {
        char ch = c;
        int result = -1;
        if(c < '\177')
        {
            if(ch == '^')
                c = '/';
            glyphWidth = asciiWidth;
            glyphData = asciiGlyphs;
            result = height * ((asciiWidth - 1) / 8 + 1) * c;
        } else
        {
            // binary search in the sorted code table
            int low = 0;
            int high = codePoints.length - 1;
            int mid = -1;
            do
            {
                if(low > high)
                {
                    mid = -1;
                    break;
                }
                // With codePoints {200, 300, 400} and ch 300, mid is (0+2)>>1 = 1 and matches at
                // once. A miss ends with low > high and mid set to -1.
                mid = low + high >> 1;
                if(codePoints[mid] == ch)
                    break;
                if(codePoints[mid] > ch)
                    high = mid - 1;
                else
                if(codePoints[mid] < ch)
                    low = mid + 1;
            } while(true);
            if(mid != -1)
            {
                glyphWidth = width;
                glyphData = wideGlyphs;
                // A wide glyph's offset is its table slot times the bytes per glyph.
                result = mid * (height * ((width - 1) / 8 + 1));
            }
        }
        return result;
    }
	


}
