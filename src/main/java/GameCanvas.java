/*
 * Runs the MIDlet's frame loop and turns key and pointer events into per-frame key bit masks. A
 * worker thread runs run(), which asks for a repaint at most once per frameDelayMs. paint() first
 * sets up the font and key layout, waits a few frames, then reads the screen size and starts the
 * BattleScreen. On each later frame it folds the queued presses and releases into the held masks
 * before drawing the scene. Input callbacks only write the pressed and released words, and game
 * code reads them through isKeyHeld, wasKeyPressed and the pointer tests, all of which go through
 * keyOp. All key and screen state is static, so every instance shares it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas; drives the repaint loop and handles key and pointer input.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Current graphics context
	 */
    private static Graphics currentGraphics;
    
    /**
     * Minimum time in milliseconds between the starts of two frames; 60 ms caps the loop at about
     * 16 frames per second.
     */
    private static int frameDelayMs = 60 ; //screen Refresh interval time
    
    /** Running flag; the loop ends when it is cleared */
    static boolean running = true;

    /**
     * When cleared, run() only yields and asks for no repaint, so the screen stops updating while
     * the loop keeps its pacing.
     */
    private static boolean useRepaint = true;

    static int screenWidth;
    static int screenHeight;

    static int centerX;
    static int centerY;

    public static boolean pointerIdle = true;
    /**
     * Guards paint() against being entered again while a frame is still drawing; a nested call
     * returns at once.
     */
    private boolean painting = false;
    /**
     * Start-up step of paint(): 0 sets up the font and keys, 1 to 4 only advance, 5 reads the
     * screen size and starts the engine, and 6 is the running state that repeats.
     */
    private int paintState = 0;
    private BattleScreen engine = new BattleScreen();

    static Font font = null;
    static int fontCharWidth = 0; //font char width
    static int fontHeight = 0; //font high
    private static boolean initialized = false;
    /**
     * Six words of key bits: 0-1 held, 2-3 pressed and not yet released, 4-5 released since the
     * last frame. Key code k sits in word k >> 5 of a pair at bit k & 31, so codes 0 to 63 fit,
     * and 63 is the pointer.
     */
    private static int[] keyStates = new int[6];
    /**
     * Bits found set by the last test in wasKeyPressed, one word per pair; mode 6 of applyKeyOp
     * removes them, and paint clears them each frame.
     */
    private static int[] keyDown = new int[2];
    /**
     * Two mask words for each of 8 combined keys, filled by setKeys; combined key n uses entries
     * 2n and 2n+1.
     */
    private static int[] keyMasks = new int[16];
    private static byte[] keyMap = new byte[7];
    // Row 0 selects which of the following key layouts is copied into keyMap
    private static byte[][] keyLayouts = {
        {1, 3, 2, 1, 1, 1, 1, 2, 4},
        {1, 2, 3, 4, 5, 6, 7},
        {1, 6, 2, 5, 20, 21, 22},
        {1, 2, 3, 4, 5, 21, 22},
        {15, 16, 17, 18, 24, 22, 21}
    };

    public static int pointerX;
    public static int pointerY;
    public static short[] hitBoxes;
    public static short[] savedHitBoxes;
    private static final String[] manufacturers = {
        "Nokia",
        "Motorokr",
        "Motorola",
        "SonyEricsson",
        "Samsung",
        "j2me",
        "SunMicrosystems_wtk",
        "MX6", "MotoA668"
    };

    /**
     * repaint() is asynchronous, so this loop only sets the pace, yielding until frameDelayMs has
     * passed since the frame began. Once running is cleared, the loop ends and the MIDlet is
     * destroyed from this thread.
     */
    public final void run()
    {
        while (running)
        {
            long now = System.currentTimeMillis();
            if (useRepaint)
            {
                repaint();
            }
            else
            {
                Thread.yield();
            }
            for (; System.currentTimeMillis() - now < frameDelayMs;)
            {
                Thread.yield();
            }
        }
        GameMidlet.midlet.destroyApp(true);
    }
	
	/**
	 * Stops the music and clears the key state when the canvas is hidden.
	 */
    protected final void hideNotify()
    {
        BattleScreen.stopMusic();
        // Held and pressed bits are dropped here, so no key stays held from before the canvas was
        // hidden.
        clearKeys();
        engine.finish();
    }

    protected final void showNotify()
    {

    }



    protected final void paint(Graphics graphics)
    {
        if (painting)
        {
            return;
        }
        painting = true;
        GameCanvas.currentGraphics = graphics;
        switch (paintState)
        {
            case 0:
            {
                setFullScreenMode(true);
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                // fontCharWidth is measured on a full-width CJK character.
                fontCharWidth = font.charWidth('我');
                fontHeight = font.getHeight();
                
                // keyLayouts[0][0] picks the row to copy. With the value 1, keyMap becomes {1, 2,
                // 3, 4, 5, 6, 7}, so an index n flagged with 0x4000 maps to key code n + 1.
                System.arraycopy(keyLayouts[keyLayouts[0][0]], 0, keyMap, 0, 7);
                paintState++;
                break;
            }
            case 5:
                // The size is read four frames after full-screen mode was requested; for a
                // 240-wide screen, centerX is 120.
                screenWidth = getWidth();
                screenHeight = getHeight();
                centerX = (screenWidth >> 1);
                centerY = (screenHeight >> 1);
                
                engine.init();
                clearKeys();
                paintState++;
                break;
            case 6:
                // New presses join the held word, then released keys leave both the held and
                // pressed words. For key 3 (bit 8), pressed and released before the same frame,
                // held gains the bit and loses it again, so neither isKeyHeld nor wasKeyPressed
                // sees it.
                for (int i = 0; i < 2; i++)
                {
                    //Update press
                    keyStates[0 + i] |= keyStates[2 + i];
                    //Update release
                    keyStates[0 + i] &= ~(keyStates[0 + i] & keyStates[4 + i]);
                    //Update pressed
                    keyStates[2 + i] &= ~keyStates[4 + i];
                    //Clear released for this frame
                    keyStates[4 + i] = 0;
                    //Clear the last consumed press
                    keyDown[i] = 0;
                }
                graphics.setFont(font);
              	engine.renderScene(graphics);
                break;
            default:
                ++paintState;
        }
        painting = false;
    }

    protected final void keyPressed(int kc)
    {
        pressKeys(2, kc);
    }

    protected final void keyReleased(int kc)
    {
        BattleUnit.isRoundStarted = false;
        pressKeys(4, kc);
        // Time since the previous release; lastKeyTime then becomes the current time. A gap of 100
        // ms or less counts idleCounter up, and a longer gap resets it to 0.
        long l = System.currentTimeMillis() - lastKeyTime;
        lastKeyTime += l;
        if (l > 100)
        {
            //Recover idle counter
            idleCounter = 0;
            return;
        }
        idleCounter += 1;
    }

    private static int idleCounter = 0;    
    
	private static long lastKeyTime;

    protected final void pointerPressed(int x, int y)
    {
        pointerIdle = false;
        pointerX = x;
        pointerY = y;
        // A touch stands for the key code of the first hit box that contains it, or for 63 when
        // none does.
        pressKeys(2, hitTest(x, y));
    }

    protected final void pointerDragged(int x, int y)
    {
        pointerX = x;
        pointerY = y;
        pressKeys(2, hitTest(x, y));
    }

    protected final void pointerReleased(int x, int y)
    {
        pointerIdle = true;
        BattleUnit.isRoundStarted = false;
        // Only key 63 is released here; a hit-box key set by a press or drag is not.
        pressKeys(4, 63);
    }

    public static void pressKeys(int status, int keyCode)
    {
        keyOp(keyStates, status, keyCode, 0);
    }

    public static void clearKeys()
    {
        for (int j = 0; j < 2; j++)
        {
            keyStates[0 + j] = 0;
            keyStates[2 + j] = 0;
        }
    }

    /**
     * Resolves a key code in stages. The sign is dropped, a 0x4000 flag swaps an index into keyMap
     * for its code, and a 0x8000 flag picks a combined key whose two mask words are applied one
     * per word of the pair. A plain code k uses mask 1 << (k & 31) in word action + (k >> 5), so
     * code 37 hits bit 5 of word action + 1. Type 0 becomes mode 3 (add) only for plain codes; a
     * combined key passes 0 on, which overwrites both words.
     */
    private static boolean keyOp(int[] masks, int action, int keyCode, int type)
    {
        int key = keyCode;
        if (keyCode < 0)
        {
            key = -key;

        }
        // 0x4000 marks an index into the active key layout
        if ((key & 0x4000) != 0)
        {
            key = keyMap[(key & ~0x4000)];
        }
        int ret = 0;
        // 0x8000 marks a combined key defined through setKeys
        if ((key & 0x8000) != 0)
        {
            int pairIndex = ((key & ~0x8000) << 1);
            for (int i = 0; i < 2; i++)
            {
                ret |= applyKeyOp(masks, action + i, keyMasks[pairIndex + i], type);
            }

        }
        else
        {
            ret = applyKeyOp(masks, action + (key >> 5), (1 << (key & 0x1F)), type == 0 ? 3 : type);
        }
        return ret != 0;
    }

    /**
     * Applies one operation to a key mask word: 0 set, 1 clear, 2 test and
     * remember, 3 add, 4 test, 5 test any, 6 drop the remembered bits, 7 test all.
     */
    private static int applyKeyOp(int[] masks, int offset, int mask, int mode)
    {
        int ret = 0;
        switch (mode)
        {
            case 0:
                masks[offset] = mask;
                break;
            case 1:
                masks[offset] = 0;
                break;
            case 6:
                // offset % 2 maps either word of any pair (0, 2, 4 or 1, 3, 5) to its keyDown
                // entry.
                masks[offset] &= ~keyDown[offset % 2];
                break;
            case 7:
                // Mode 7 falls through into 2 and 2 into 4: 7 widens the mask to all bits, 2
                // stores the matching bits in keyDown, and 4 returns them.
                mask = -1;
            case 2:
                keyDown[offset % 2] = (masks[offset] & mask);
            case 4:
                ret |= masks[offset] & mask;
                break;
            case 5:
                ret |= masks[offset];
                break;
            case 3:
                masks[offset] |= mask;
                break;
        }
        return ret;
    }

    /**
     * Turns anchored coordinates into screen coordinates in place. In each six-short record, the
     * first value holds four 4-bit anchors, highest nibble first, one for each of the next four
     * values: 1 adds screenWidth, 2 screenHeight, 3 centerX, 4 centerY, and any other value adds
     * 0. On a 240x320 screen, header 0x1200 adds 240 to the first value and 320 to the second. The
     * screen size must already be known, and a second call on the same array adds the offsets
     * again.
     */
    public static void resolveOffsets(short[][] list)
    {
        for (int p = 0; p < list.length; p++)
        {
            short[] points = list[p];

            for (int i = 0; i < points.length; i += 6)
            {
                for (int j = 0; j < 4; j++)
                {
                    int d = 0;
                    // 3 - j << 2 parses as (3 - j) * 4, giving shifts of 12, 8, 4 and 0.
                    switch (points[i] >> (3 - j << 2) & 0xF)
                    {
                        case 1:
                            d = screenWidth;
                            break;
                        case 2:
                            d = screenHeight;
                            break;
                        case 3:
                            d = centerX;
                            break;
                        case 4:
                            d = centerY;
                            break;
                        default:
                            d = 0;
                            break;
                    }
                    points[i + j + 1] += d;
                }
            }
        }
    }

    /**
     * Hit boxes are scanned in array order, so the first match wins; with no boxes or no match the
     * result is 63, the pointer key.
     */
    private static int hitTest(int x, int y)
    {
        if (hitBoxes != null)
        {
            for (int i = 0; i < hitBoxes.length; i += 6)
            {
                if (MathUtil.rectContainsPointAt(hitBoxes, 1 + i, x, y))
                {
                    return hitBoxes[i + 5];
                }
            }
            return 63;
        }
        return 63;
    }

    /**
     * Defines combined key index, used as 0x8000 | index. Doubling index gives the offset of its
     * word pair. The first call passes 0x8000, which is combined key 0, so mode 1 clears both
     * words of the pair. Each listed code is then added as a plain bit.
     */
    public static void setKeys(int index, int[] keys)
    {
        index <<= 1;
        keyOp(keyMasks, index, 32768, 1);
        for (int j = 0; j < keys.length; j++)
        {
            keyOp(keyMasks, index, keys[j], 0);
        }
    }

    public static boolean isKeyHeld(int keyCode)
    {
        // True when any bit of the key, or of any key in a combined set, is in the held words;
        // nothing is consumed.
        return keyOp(keyStates, 0, keyCode, 4);
    }

    public static boolean wasKeyPressed(int keyCode)
    {
        // Tests the held words and stores the matching bits, then removes them from both held and
        // pressed words. Each press therefore reports true once, and a key still down reports
        // false until it is pressed again.
        boolean ret = keyOp(keyStates, 0, keyCode, 2);
        keyOp(keyStates, 0, keyCode, 6);
        keyOp(keyStates, 2, keyCode, 6);
        return ret;
    }

    public static boolean pointerInside(int[] rect)
    {
        // A press counts only while the pointer is inside, because the press test runs second, and
        // only then is it consumed. A touch landing in a hit box is recorded under that box's key,
        // not 63, so it does not count here.
        if (MathUtil.intRectContainsPoint(rect, pointerX, pointerY))
        {
            if (wasKeyPressed(63))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean pointerInsideAlt(int[] rect)
    {
        if (MathUtil.rectWithSizeContainsPoint(rect, pointerX, pointerY))
        {
            if (wasKeyPressed(63))
            {
                return true;
            }
        }
        return false;
    }
	
	/**
     * Checks if the pointer is inside the given rectangle and
     * a pointer press has been registered.
     */
    public static boolean pointerInRect(int x1, int y1, int x2, int y2)
    {
        if (MathUtil.boundsContainPoint(x1, y1, x2, y2, pointerX, pointerY))
        {
            if (wasKeyPressed(63))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads or writes record id of the named store, creating the store if it is missing, and
     * returns the number of bytes moved. A read happens only when the store holds at least id
     * records, and it fills buf from index 0. A write first adds empty records until there are id
     * of them, since record IDs start at 1 and are handed out in order, then replaces record id
     * with length bytes of buf. Any exception is swallowed, and the size set so far is returned, 0
     * if nothing was moved.
     */
    public static int accessRecord(String name, boolean write, int id, byte[] buf, int offset, int length)
    {
        int size = 0;
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try
            {
                if (!write)
                {
                    if ((rs.getNumRecords() >= id))
                    {
                       size=rs.getRecord(id, buf, 0);
                  
                    }
                }
                else
                {
                    for (; (rs.getNumRecords() < id);)
                    {
                        rs.addRecord(buf, 0, 0);
                    }
                    rs.setRecord(id, buf, 0, length);
                    size = (length);
                }
            }
            finally
            {
                // The store is closed even when the read or write throws.
                rs.closeRecordStore();
            }
        }
        catch (Exception e)
        {
        }
        return size;
    }

    /**
     * Loads an Image from a Resource. 
     * 
     * @param name path to the the resource within the MIDlet.
     * @returns Image object if loading completed. Null if failed.
     */
    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Applies a clip area of the whole screen to graphics gfx.
     */
    public static void applyClip(Graphics gfx)
    {
        gfx.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Fills the whole screen with the given color.
     */
    public static void fillScreen(int argb)
    {
        // Draws into the Graphics last passed to paint(), so it works only once a paint has run.
        currentGraphics.setColor(argb);
        currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }
}
