/*
 * Holds one sprite sheet's layout and draws its composed frames. load fills every table from a
 * stream in a fixed order: image index, subimage rectangles, frames of placed parts, box bytes,
 * links and point shorts. A frame is a list of parts; each part is a subimage of the sheet image,
 * placed at a signed byte offset with optional mirroring, and a link names a frame by its second
 * byte. drawLinked and drawAligned resolve a link to its frame and draw it through drawFrame, and
 * computeBounds measures the same parts to give a link's bounding box.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Index into BattleScreen.images of the sheet that every part is cut from.
     */
    int imageIndex;
    private short[] frameRects;           // (x, y, w, h) per subimage

    private int frameCount;
    byte[][] frames;            // each: 2 leading bytes, then 4-byte parts (attrs lo, attrs hi, dx, dy)
    byte[] boxRects;
    private int linkCount;
    byte[][] links;             // links[i][1] is the frame index
    short[] points;          // read in groups of four shorts
    private static int[] scratchInts = new int[32];
    private static int[] alignedBox = new int[4];
    private static int[] pointBuf = new int[4];

    /**
     * The stream must match this order exactly, because each count is read just before its data.
     * The frame, box and link counts and the point group count are unsigned bytes, so each holds
     * at most 255 entries or groups.
     */
    public final void load(DataInputStream data) throws IOException {
        this.imageIndex = data.readShort();

        short subCount = data.readShort();
        this.frameRects = new short[subCount << 2];
        for (int i = 0; i < subCount; i++) {
            this.frameRects[i << 2] = data.readShort();
            this.frameRects[(i << 2) + 1] = data.readShort();
            this.frameRects[(i << 2) + 2] = data.readShort();
            this.frameRects[(i << 2) + 3] = data.readShort();
        }

        this.frameCount = data.readShort();
        this.frames = new byte[this.frameCount][];
        for (int i = 0; i < this.frameCount; i++) {
            // A frame of n parts is 4n bytes after its 2 leading bytes.
            int num = ((data.readByte() & 0xFF) << 2) + 2;
            this.frames[i] = new byte[num];
            data.readFully(this.frames[i]);
        }

        int hdrLen = (data.readByte() & 0xFF) << 2;
        this.boxRects = new byte[hdrLen];
        data.readFully(this.boxRects);

        this.linkCount = data.readShort();
        this.links = new byte[this.linkCount][];
        for (int i = 0; i < this.linkCount; i++) {
            // A link with n pairs takes 2n+1 bytes.
            int num = ((data.readByte() & 0xFF) << 1) + 1;
            this.links[i] = new byte[num];
            data.readFully(this.links[i]);
        }

        this.points = new short[(data.readByte() & 0xFF) << 2];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = data.readShort();
        }
    }

    /**
     * Draws each part at (ox+dx, oy+dy), anchored at its top-left. trans uses the MIDP sprite
     * transform codes: 2 mirrors horizontally, 1 flips vertically, and 3 is both, a half turn.
     */
    public final void drawFrame(Graphics g, int frameIdx, int ox, int oy, boolean flipX) {
        Image img = BattleScreen.images[this.imageIndex];
        byte[] frame = this.frames[frameIdx];
        int len = frame.length;

        for (int i = 2; i < len; i += 4) {
            // attrs: bit 15 horizontal flip, bit 14 vertical flip, bits 0-13 subimage index
            int attrs = (frame[i] & 0xFF) | ((frame[i + 1] & 0xFF) << 8);
            int trans = 0;
            if ((attrs & 0x8000) != 0) trans = 2;  // H mirror
            if ((attrs & 0x4000) != 0) trans |= 1; // V mirror

            int subIdx = (attrs & 0x3FFF) << 2;
            short srcX = this.frameRects[subIdx];
            short srcY = this.frameRects[subIdx + 1];
            short w = this.frameRects[subIdx + 2];
            short h = this.frameRects[subIdx + 3];

            // dx and dy are signed bytes, so each part lies within -128 to 127 pixels of the
            // origin.
            int dx = frame[i + 2];
            byte dy = frame[i + 3];
            // Flipping the whole frame toggles the horizontal mirror and reflects the part about
            // x=0, so a part at dx=3 that is 10 wide moves to -13.
            if (flipX) {
                trans ^= 2;
                dx = -dx - w;
            }
            g.drawRegion(img, srcX, srcY, w, h, trans, ox + dx, oy + dy, Graphics.TOP|Graphics.LEFT);
        }
    }

    public final void drawLinked(Graphics g, int linkIdx, int ox, int oy, boolean flipX) {
        this.drawFrame(g, this.links[linkIdx][1] & 0xFF, ox, oy, flipX);
    }

    /**
     * Gives x, y, width and height of a link's frame relative to its origin, and link -1 gives an
     * empty box. Each part adds the corners (dx, dy) to (dx+w, dy+h), merged by
     * MathUtil.unionRect, and then the far corner is turned into a size. Example: a 16x24 part at
     * (-8,-24) adds (-8,-24,8,0).
     */
    protected final void computeBounds(int[] out, int linkIdx) {
        if (linkIdx == -1) {
            out[0] = 0;
            out[1] = 0;
            out[2] = 0;
            out[3] = 0;
            return;
        }

        out[0] = 0;
        out[2] = -1;

        byte[] frame = this.frames[this.links[linkIdx][1] & 0xFF];
        int len = frame.length;
        for (int i = 2; i < len; i += 4) {
            int attrs = (frame[i] & 0xFF) | ((frame[i + 1] & 0xFF) << 8);
            int subIdx = (attrs & 0x3FFF) << 2;
            pointBuf[0] = frame[i + 2];
            pointBuf[1] = frame[i + 3];
            pointBuf[2] = this.frameRects[subIdx + 2] + pointBuf[0];
            pointBuf[3] = this.frameRects[subIdx + 3] + pointBuf[1];
            MathUtil.unionRect(out, pointBuf);
        }
        out[2] -= out[0];
        out[3] -= out[1];
    }

    /**
     * rect needs six slots: x, y, width and height of the target area, with slots 4 and 5
     * receiving the link's width and height. The content box is centred in the area and then
     * shifted back by its origin, so the box itself is centred rather than the origin. Example:
     * area (10,20,100,40) and bounds (-5,-10,30,20) give (45,30) and then a draw origin of
     * (50,40).
     */
    public final void drawAligned(Graphics g, int linkIdx, int[] rect, int anchor, int[] outOff) {
        this.computeBounds(scratchInts, linkIdx);
        rect[4] = scratchInts[2];  // ref width
        rect[5] = scratchInts[3];  // ref height

        int[] src = rect;
        int[] dst = alignedBox;
        // the anchor argument is not used; the content is always centred
        int a = Graphics.VCENTER | Graphics.HCENTER;
        System.arraycopy(src, 0, dst, 0, 4);
        // A zero-size box keeps the area's own size, which leaves the content at the area's start
        // on that axis.
        if (src[4] > 0) dst[2] = src[4];
        if (src[5] > 0) dst[3] = src[5];
        if ((a & Graphics.HCENTER) != 0) dst[0] += (src[2] - dst[2]) >> 1;
        else if ((a & Graphics.RIGHT) != 0) dst[0] += src[2] - dst[2];
        if ((a & Graphics.VCENTER) != 0) dst[1] += (src[3] - dst[3]) >> 1;
        else if ((a & Graphics.BOTTOM) != 0) dst[1] += src[3] - dst[3];
        alignedBox[0] -= scratchInts[0];
        alignedBox[1] -= scratchInts[1];
        this.drawLinked(g, linkIdx, alignedBox[0], alignedBox[1], false);
    }
}
