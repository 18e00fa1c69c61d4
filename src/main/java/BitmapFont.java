/*
 * Draws text from sprite glyphs and splits text into wrapped lines. load reads a char table: its
 * first entry picks the glyph sprite, its second gives the glyph count N, and after those come N
 * sorted characters and then N link indices into that sprite; findGlyph binary-searches this
 * table. drawString measures each character with getGlyphWidth, keeps the link index and width in
 * a shared buffer, then aligns the string and draws the glyphs left to right. Lookup results pass
 * through static fields that every font shares, so getGlyphWidth must run before glyphOffset or
 * lastWidth is read. The two static wrap methods use lcdui Font metrics and fill a caller's array
 * with start and length pairs.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    /**
     * Glyph sheet in which each glyph is one link; link 0 also sets the line height.
     */
    Sprite sprite;
    private static int[] tmpBox = new int[4];   // reusable 4-element int buffer for glyph bounds

    /**
     * Layout: [0] sprite index, [1] glyph count N, [2..N+1] characters in ascending order for the
     * binary search, [N+2..2N+1] the link index of the character at the matching position.
     */
    char[] glyphMap;

    /**
     * Height of link 0's bounds, set by setSprite; drawString uses it for vertical alignment.
     */
    private int lineHeight;

    private static short[] widthBuf = new short[64]; // glyph index + width pairs for drawString

    /**
     * Next free slot in widthBuf; every drawString resets it.
     */
    private static int writePos = 0;
    /**
     * Link index found by the most recent findGlyph, shared by all fonts; it is 0 when the
     * character is not in the table.
     */
    private static int glyphOffset;
    /**
     * Width from the latest getGlyphWidth call; lastHeight below holds the height from
     * getGlyphHeight.
     */
    private static int lastWidth;
    private static int lastHeight;

    /**
     * Reads an unsigned count and that many chars into glyphMap, and returns null when the count
     * is 0. The sprite is attached only when sprites has a non-null entry at glyphMap[0]; in every
     * other case setSprite must be called before the font can measure or draw.
     */
    public static BitmapFont load(DataInputStream data, Sprite[] sprites) throws IOException {
        int count = data.readShort() & 0xFFFF;
        if (count <= 0) {
            return null;
        }
        
        BitmapFont font = new BitmapFont();
        font.glyphMap = new char[count];
        for (int i = 0; i < count; i++) {
            font.glyphMap[i] = (char)data.readShort();
        }
        
        if (sprites != null && font.glyphMap[0] < sprites.length && sprites[font.glyphMap[0]] != null) {
            font.setSprite(sprites[font.glyphMap[0]]);
        }
        
        return font;
    }

    /**
     * Also takes the line height from link 0, which overwrites the shared tmpBox.
     */
    public final void setSprite(Sprite sprite) {
        this.sprite = sprite;
        this.sprite.computeBounds(tmpBox, 0);
        this.lineHeight = tmpBox[3];
    }

    /**
     * Stores the matching link in glyphOffset and returns it. The loop never tests index lo, so
     * index 2 is checked first. Example with N=3 and 'A','B','C' at indices 2..4: a search for 'C'
     * starts with hi=5 and mid=3; 'B' is smaller, so lo becomes 3, then mid=4 matches and
     * glyphMap[4+3] is read. A missing character returns 0.
     */
    private int findGlyph(char ch) {
        int lo = 2;
        if (this.glyphMap[2] == ch) {
            glyphOffset = this.glyphMap[2 + this.glyphMap[1]];
        } else {
            int hi = 2 + this.glyphMap[1];
            int mid = (hi + 2) >> 1;
            glyphOffset = 0;

            while (mid != lo) {
                char c = this.glyphMap[mid];
                if (c > ch) {
                    hi = mid;
                } else {
                    if (c >= ch) {
                        glyphOffset = this.glyphMap[mid + this.glyphMap[1]];
                        break;
                    }
                    lo = mid;
                }
                mid = (lo + hi) >> 1;
            }
        }
        return glyphOffset;
    }

    /**
     * Measures the glyph's link and also leaves glyphOffset and lastWidth set, which drawString
     * depends on.
     */
    public final int getGlyphWidth(char ch) {
        this.sprite.computeBounds(tmpBox, this.findGlyph(ch));
        lastWidth = tmpBox[2];
        return lastWidth;
    }

    public final int getGlyphHeight(char ch) {
        this.sprite.computeBounds(tmpBox, this.findGlyph(ch));
        lastHeight = tmpBox[3];
        return lastHeight;
    }

    public final int getHeight() {
        return this.lineHeight;
    }

    /**
     * Works in two passes. The first sums glyph widths and records each character's link and
     * width; the second shifts the start point by the anchor and draws each glyph, advancing by
     * its own width. Only HCENTER/RIGHT and VCENTER/BOTTOM are checked, so any other anchor draws
     * with (x, y) as the top-left. Example: a total width of 50 centred at x=120 starts at 95.
     */
    public final void drawString(String text, Graphics g, int x, int y, int align) {
        int totalWidth = 0;
        int i = 0;
        int len = text.length();
        writePos = 0;
        // The default buffer holds 32 pairs; a longer string replaces the shared buffer with one
        // of exactly two shorts per character.
        if (len > 32) {
            widthBuf = new short[len << 1];
        }
        while (i < len) {
            totalWidth += this.getGlyphWidth(text.charAt(i));
            // The getGlyphWidth call just above set glyphOffset and lastWidth.
            widthBuf[writePos++] = (short)glyphOffset;
            widthBuf[writePos++] = (short)lastWidth;
            i++;
        }

        int cx = x;
        int idx = 0;
        if ((align & Graphics.HCENTER) != 0) {
            cx = x - (totalWidth >> 1);
        } else if ((align & Graphics.RIGHT) != 0) {
            cx = x - totalWidth;
        }

        int cy = y;
        if ((align & Graphics.VCENTER) != 0) {
            cy = y - (this.lineHeight >> 1);
        } else if ((align & Graphics.BOTTOM) != 0) {
            cy = y - this.lineHeight;
        }

        // Reads the pairs back in the order they were written.
        int chars = text.length();
        for (int j = 0; j < chars; j++) {
            this.sprite.drawLinked(g, widthBuf[idx++], cx, cy, false);
            cx += widthBuf[idx++];
        }
    }

    /**
     * Fills breaks from outIdx with (line start, line length) pairs and returns the number of
     * lines. The first start is always 6, and end is extended by 6 before scanning. A line ends
     * before the character that pushes its width past maxWidth, and that character begins the next
     * line; a line also ends at CR or LF, which belongs to neither line. Example with 8-pixel
     * characters and maxWidth 20: the third character brings the width to 24, so the line closes
     * with length 2 and the third character starts the next line.
     */
    public static int wrapLines(Font font, int maxWidth, char[] text, int start, int end, char[] breaks, int outIdx) {
        int lineWidth = 0;
        int i = outIdx;
        end += 6;
        breaks[i++] = 6;
        
        while (start < end) {
            char ch = text[start];
            if (ch != '\r' && ch != '\n') {
                int charW = font.charWidth(ch);
                lineWidth += charW;
                if (lineWidth > maxWidth) {
                    // A line's length is its distance from the start stored just before it.
                    breaks[i] = (char)(start - breaks[i - 1]);
                    i++;
                    breaks[i++] = (char)start;
                    lineWidth = charW;
                }
                start++;
            } else {
                breaks[i] = (char)(start++ - breaks[i - 1]);
                i++;
                // A break at the very end adds no new start, so a trailing CR or LF does not
                // create an empty last line.
                if (start < end) {
                    char next = text[start];
                    // CR followed by LF counts as one break; two LFs in a row still give an empty
                    // line.
                    if (next == '\n' && next != text[start - 1]) start++;
                    breaks[i++] = (char)start;
                    lineWidth = 0;
                }
            }
        }
        
        // An odd count means the last line has a start but no length yet, so it is closed at the
        // extended end.
        if (((i - outIdx) & 1) != 0) {
            breaks[i] = (char)(end - breaks[i - 1]);
            i++;
        }
        
        return (i - outIdx) >> 1;
    }

    /**
     * Pairs lines the same way as wrapLines, but only delim breaks a line and is dropped; CR and
     * LF are measured like any other character.
     */
    public static int wrapLinesOn(Font font, int maxWidth, char delim, char[] text, int start, int end, char[] breaks, int outIdx) {
        int lineWidth = 0;
        int i = outIdx;
        end += 6;
        breaks[i++] = 6;
        
        while (start < end) {
            char ch = text[start];
            if (ch == delim) {
                breaks[i] = (char)(start++ - breaks[i - 1]);
                i++;
                if (start < end) {
                    breaks[i++] = (char)start;
                    lineWidth = 0;
                }
            } else {
                int charW = font.charWidth(ch);
                lineWidth += charW;
                if (lineWidth > maxWidth) {
                    breaks[i] = (char)(start - breaks[i - 1]);
                    i++;
                    breaks[i++] = (char)start;
                    lineWidth = charW;
                }
                start++;
            }
        }
        
        if (((i - outIdx) & 1) != 0) {
            breaks[i] = (char)(end - breaks[i - 1]);
            i++;
        }
        
        return (i - outIdx) >> 1;
    }
}
