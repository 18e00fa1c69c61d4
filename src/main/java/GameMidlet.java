import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the game canvas and starts its loop once.
 */
public final class GameMidlet extends MIDlet
{
    static GameMidlet midlet;
    private GameCanvas canvas;

    public GameMidlet()
    {
        midlet = this;
    }

    protected final void startApp()
    {
        if (canvas == null)
        {
            canvas = new GameCanvas();
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp()
    {
    }

    /**
     * Ends the game loop and tells the host the MIDlet is done.
     */
    public final void destroyApp(boolean unconditional)
    {
        GameCanvas.running = false;
        notifyDestroyed();
    }
}
