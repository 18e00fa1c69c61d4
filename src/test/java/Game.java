import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the game's own MIDlet in MicroEmulator's headless device at 240x320 and drives its frames from the test:
 * the canvas loop keeps running, but its repaints are turned off so that each frame is one paint call here.
 */
final class Game
{
    /**
     * Key codes as the canvas receives them. Digits and '#' are sent as their character codes,
     * such as 48 and 35.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static GameCanvas canvas;
    static Image screen;

    /**
     * All tests share one emulator in the JVM, so a second call returns at once and static game
     * state carries over.
     */
    static synchronized void start() throws Exception
    {
        if (canvas != null)
        {
            return;
        }
        // Headless.main keeps running the device, so it gets its own thread while this one polls
        // for the canvas.
        new Thread(new Runnable()
        {
            public void run()
            {
                // The system class loader makes the MIDlet's classes the test's own, so the static
                // fields the tests read are the running game's. The memory record store starts
                // empty on each run.
                Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                        "--resizableDevice", "240", "320", "GameMidlet"});
            }
        }).start();
        Field state = GameCanvas.class.getDeclaredField("paintState");
        state.setAccessible(true);
        Field shown = GameMidlet.class.getDeclaredField("canvas");
        shown.setAccessible(true);
        // Up to 200 × 50 ms = 10 s for the MIDlet and its canvas to appear.
        for (int i = 0; i < 200 && (GameMidlet.midlet == null || shown.get(GameMidlet.midlet) == null); i++)
        {
            Thread.sleep(50);
        }
        canvas = (GameCanvas) shown.get(GameMidlet.midlet);
        // A further wait of up to 10 s, for paintState to reach 6, before repaints are turned off.
        for (int i = 0; i < 200 && state.getInt(canvas) < 6; i++)
        {
            Thread.sleep(50);
        }
        Field repaint = GameCanvas.class.getDeclaredField("useRepaint");
        repaint.setAccessible(true);
        // useRepaint is static, hence the null object.
        repaint.setBoolean(null, false);
        Thread.sleep(200);
        // An off-screen image the size of the device; frames paint into it, and pixel reads it.
        screen = Image.createImage(240, 320);
    }

    /** Starts the game if needed and, from the cover, plays title, new game, intro and loading to the start map. */
    static void newGame() throws Exception
    {
        start();
        // Only the cover (scene 0) needs the taps. On a later call the game is already past it,
        // and nothing is restarted.
        if (BattleScreen.scene == 0)
        {
            tap(FIRE);
            tap(FIRE);
            tap(FIRE);
            frames(30);
        }
    }

    /** The value of a field the test cannot name, of object o (null for a static field). */
    static Object field(Class c, Object o, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs n frames. */
    static void frames(int n)
    {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++)
        {
            canvas.paint(g);
        }
    }

    /** Presses and releases a key, a frame each. */
    static void tap(int key)
    {
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }

    /** Holds a key for n frames. */
    static void hold(int key, int n)
    {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
        frames(1);
    }

    /** Taps the touch screen at (x, y). */
    static void touch(int x, int y)
    {
        canvas.pointerPressed(x, y);
        frames(1);
        canvas.pointerReleased(x, y);
        frames(1);
    }

    /** The colour of a pixel of the last frame. */
    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte.
        return rgb[0] & 0xFFFFFF;
    }
}
