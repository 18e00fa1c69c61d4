/*
 * Static integer helpers: bit sets read from a stream, big-endian int packing, one-step index
 * wrapping, rectangle tests on [left, top, right, bottom] arrays (one helper takes [x, y, width,
 * height]), a fast vector length, and table-driven sine, cosine and arctangent. readTables must
 * run before sinLookup, cosLookup or atanLookup, because it fills the shared tables and the shifts
 * they read. Angles are in table units: a quarter turn is tableSize = 2^tableBits, and a full turn
 * is 4*tableSize.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public final class MathUtil
{
    private static int tableBits;
    private static int tableSize;
    private static int tableShift;
    private static int scaleShift;
    /**
     * Quarter-wave samples, tableSize+1 entries, so both 0 and the quarter turn are present.
     */
    private static short[] sinTable;
    /**
     * Compared with |y/x| scaled by 2^scaleShift, so the binary search in atanLookup needs it
     * ascending.
     */
    private static short[] atanTable;
    private static Random random;

    // Reads a bit set of the given bit count, packed into 32-bit words.
    public static int[] readBitSet(final DataInputStream dataInputStream, final int bitCount) throws IOException {
        // The word count rounds up: 32 bits need 1 word and 33 bits need 2.
        final int[] array = new int[(bitCount >> 5) + (((bitCount & 0x1F) != 0x0) ? 1 : 0)];
        for (int i = 0; i < array.length; ++i) {
            array[i] = dataInputStream.readInt();
        }
        return array;
    }
    
    public static boolean hasBit(final int[] bits, final int bit) {
        // Bit 37, for example, is bit 5 of word 1.
        return (bits[bit >> 5] & 1 << (bit & 0x1F)) != 0x0;
    }
    
    static int readBigEndianInt(final byte[] array, int offset) {
        // Masking each byte with 0xFF stops negative bytes from sign-extending into the higher
        // bits.
        return (array[offset++] & 0xFF) << 24 | (array[offset++] & 0xFF) << 16 | (array[offset++] & 0xFF) << 8 | (array[offset] & 0xFF);
    }
    
    static void writeBigEndianInt(final byte[] array, int offset, final int value) {
        array[offset++] = (byte)(0xFF & value >> 24);
        array[offset++] = (byte)(0xFF & value >> 16);
        array[offset++] = (byte)(0xFF & value >> 8);
        array[offset] = (byte)(0xFF & value);
    }
    
    /**
     * Wraps by jumping to the other end, not by modulo. With min 0 and max 5, 5 and also 7 give 0,
     * and -1 gives 4.
     */
    static int wrapInRange(int value, final int min, final int max) {
        if (value >= max) {
            value = min;
        }
        else if (value < min) {
            value = max - 1;
        }
        return value;
    }
    
    static int wrapIndex(int index, final int count) {
        if (index >= count) {
            index = 0;
        }
        else if (index < 0) {
            index = count - 1;
        }
        return index;
    }
    
    static boolean rectsOverlap(final short[] first, final short[] second) {
        // A rectangle with left == right never overlaps anything, and edges that only touch do not
        // count as overlap.
        return first[0] != first[2] && second[0] != second[2] && first[0] < second[2] && first[2] > second[0] && first[1] < second[3] && first[3] > second[1];
    }
    
    static boolean rectsOverlapStrict(final short[] first, final short[] second) {
        if (first[0] != first[2] && second[0] != second[2]) {
            return first[0] != first[2] && second[0] != second[2] && first[0] < second[2] && first[2] > second[0] && first[1] < second[3] && first[3] > second[1];
        }
        return false;
    }
    
    static void unionRect(final int[] dst, final int[] src) {
        // A dst with left > right counts as empty, so the union is just src.
        if (dst[0] > dst[2]) {
            System.arraycopy(src, 0, dst, 0, 4);
        }
        else {
            dst[0] = ((dst[0] < src[0]) ? dst[0] : src[0]);
            dst[1] = ((dst[1] < src[1]) ? dst[1] : src[1]);
            dst[2] = ((dst[2] > src[2]) ? dst[2] : src[2]);
            dst[3] = ((dst[3] > src[3]) ? dst[3] : src[3]);
        }
    }
    
    // Expands the rectangle outward to a 16-pixel grid.
    static void alignRect(final short[] rect, final int offset, final boolean flag) {
        // The left and top edges round down to a multiple of 16, and the right and bottom edges
        // round up: 17 becomes 32, while 16 stays 16.
        rect[0] -= rect[0] & 0xF;
        rect[1] -= rect[1] & 0xF;
        rect[2] = (short)(rect[2] + 15 & 0xFFFFFFF0);
        rect[3] = (short)(rect[3] + 15 & 0xFFFFFFF0);
    }
    
    static boolean rectContainsPoint(final short[] rect, final int x, final int y) {
        return rect[0] <= x && rect[2] >= x && rect[1] <= y && rect[3] >= y;
    }
    
    static boolean intRectContainsPoint(final int[] rect, final int x, final int y) {
        return rect[0] <= x && rect[2] >= x && rect[1] <= y && rect[3] >= y;
    }
    
    static boolean rectWithSizeContainsPoint(final int[] rect, final int x, final int y) {
        // Takes the rectangle as [x, y, width, height], and all edges are inclusive.
        return rect[0] <= x && rect[0] + rect[2] >= x && rect[1] <= y && rect[1] + rect[3] >= y;
    }
    
    static boolean rectContainsPointAt(final short[] rects, final int offset, final int x, final int y) {
        return rects[offset + 0] <= x && rects[offset + 2] >= x && rects[offset + 1] <= y && rects[offset + 3] >= y;
    }
    
    static boolean boundsContainPoint(final int left, final int top, final int right, final int bottom, final int x, final int y) {
        return left <= x && right >= x && top <= y && bottom >= y;
    }
    
    // Approximates the length of the vector (x, y) without multiplication.
    static int approxMagnitude(int x, int y) {
        x = Math.abs(x);
        y = Math.abs(y);
        int sum;
        if (x > y) {
            sum = x + y;
            x = sum - x;
        }
        else {
            sum = x + y;
        }
        // After the swap, x holds the smaller component, so the result is sum minus
        // smaller*(1/2+1/4-1/8). For (30, 40): 70-15-7+3 = 51, against a true length of 50.
        return sum - (x >> 1) - (x >> 2) + (x >> 3);
    }
    
    public static void readTables(final DataInputStream dataInputStream) throws IOException {
        // The stream holds three header bytes, then tableSize+1 pairs of shorts, each a sine
        // sample followed by an arctangent sample.
        MathUtil.tableBits = (dataInputStream.readByte() & 0xFF);
        MathUtil.tableShift = (dataInputStream.readByte() & 0xFF);
        MathUtil.scaleShift = (dataInputStream.readByte() & 0xFF);
        final int tableSize = 1 << MathUtil.tableBits;
        MathUtil.tableSize = tableSize;
        final int count = tableSize + 1;
        MathUtil.sinTable = new short[count];
        MathUtil.atanTable = new short[count];
        for (int i = 0; i < count; ++i) {
            MathUtil.sinTable[i] = dataInputStream.readShort();
            MathUtil.atanTable[i] = dataInputStream.readShort();
        }
    }
    
    /**
     * Negative angles are shifted up by one full turn. The quadrant is angle >> tableBits, odd
     * quadrants are mirrored, and quadrants 2 and 3 are negated. With tableSize 256, angle 300 is
     * quadrant 1, offset 44, mirrored to 212.
     */
    static int sinLookup(final int radius, int angle) {
        if (angle < 0) {
            angle += MathUtil.tableSize << 2;
        }
        final int quadrant = angle >> MathUtil.tableBits;
        angle &= MathUtil.tableSize - 1;
        if ((quadrant & 0x1) != 0x0) {
            angle = MathUtil.tableSize - angle;
        }
        return (((quadrant < 2) ? radius : (-radius)) * MathUtil.sinTable[angle]) >> MathUtil.tableShift;
    }
    
    static int cosLookup(final int radius, int angle) {
        if (angle < 0) {
            angle += MathUtil.tableSize << 2;
        }
        final int quadrant = angle >> MathUtil.tableBits;
        angle &= MathUtil.tableSize - 1;
        if ((quadrant & 0x1) != 0x0) {
            angle = MathUtil.tableSize - angle;
        }
        int signedRadius;
        if (quadrant == 1 || quadrant == 2) {
            signedRadius = -radius;
        }
        else {
            signedRadius = radius;
        }
        // Cosine reads the complementary sample, tableSize-angle, and is negative in quadrants 1
        // and 2. At angle 0 it reads sinTable[tableSize], the full radius.
        return (signedRadius * MathUtil.sinTable[MathUtil.tableSize - angle]) >> MathUtil.tableShift;
    }
    
    static int atanLookup(final int x, final int y, final boolean flag) {
        // A vertical vector is answered directly, without dividing by x: a quarter turn for y > 0,
        // three quarters for y < 0, and 0 at the origin.
        if (x == 0) {
            if (y == 0) {
                return 0;
            }
            if (y > 0) {
                return MathUtil.tableSize;
            }
            return MathUtil.tableSize * 3;
        }
        else {
            int ratio;
            if ((ratio = (y << MathUtil.scaleShift) / x) < 0) {
                ratio = -ratio;
            }
            int low = 0;
            int high = MathUtil.tableSize;
            int mid;
            // Binary search for the closest table entry
            for (mid = MathUtil.tableSize >> 1; mid != low; mid = (low + high >> 1)) {
                final short value;
                if ((value = MathUtil.atanTable[mid]) > ratio) {
                    high = mid;
                }
                else {
                    if (value >= ratio) {
                        break;
                    }
                    low = mid;
                }
            }
            int angle;
            // Takes whichever of the two bracketing entries lies closer to the ratio.
            if (MathUtil.atanTable[high] - ratio < ratio - MathUtil.atanTable[mid]) {
                angle = high;
            }
            else {
                angle = mid;
            }
            // Maps the first-quadrant angle into the vector's quadrant. With tableSize 256 and a
            // table angle of 64, x < 0 and y > 0 gives 512-64 = 448.
            if (x < 0) {
                if (y >= 0) {
                    angle = (MathUtil.tableSize << 1) - angle;
                }
                else {
                    angle += MathUtil.tableSize << 1;
                }
            }
            else if (y < 0) {
                angle = (MathUtil.tableSize << 2) - angle;
            }
            return angle;
        }
    }
    
    static int randomBetween(final int min, final int max) {
        // The unsigned shift makes the random value non-negative, so the remainder lies in
        // 0..max-min. For example, (3, 5) yields 3, 4 or 5.
        return (MathUtil.random.nextInt() >>> 1) % (max - min + 1) + min;
    }
    
    static {
        MathUtil.random = new Random();
    }
}
