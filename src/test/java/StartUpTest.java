/*
 * Checks that Game.start loads every sprite, the fonts and the labels, and that the first frame
 * draws a cover image. It also checks that sprite and map loading still gives the same data when
 * the stream hands over at most one byte per read. The sprite check reads resource "/a" into new
 * Sprite objects and compares them with the loaded ones. The map check loads "/l4" twice and
 * compares TileMap's static layer arrays by reflection.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import org.junit.Test;

public class StartUpTest
{
    @Test
    public void startUpLoadsEveryResourceAndDrawsTheCover() throws Exception
    {
        Game.start();
        for (int i = 0; i < BattleScreen.sprites.length; i++)
        {
            assertNotNull("sprite " + i, BattleScreen.sprites[i]);
        }
        assertEquals(5, BattleScreen.fonts.length);
        assertTrue(BattleScreen.labels.length >= 1158);
        // buffIcons must be the very object in sprites[1], not an equal copy.
        assertSame(BattleScreen.sprites[1], BattleScreen.buffIcons);
        // The first font's sprite names an image slot, and that image must already be loaded.
        assertNotNull(BattleScreen.images[BattleScreen.fonts[0].sprite.imageIndex]);
        Game.frames(1);
        assertEquals(0, BattleScreen.scene);
        assertTrue("cover drawn", Game.pixel(120, 160) != 0);
    }

    /** A resource stream that gives at most one byte a read, as an inflating stream may. */
    static DataInputStream trickle(String name)
    {
        return new DataInputStream(new FilterInputStream(StartUpTest.class.getResourceAsStream(name))
        {
            public int read(byte[] b, int off, int len) throws IOException
            {
                // Capping len at 1 makes a loader that calls read once per block get one byte, so
                // whole data shows the loader loops until each block is full.
                return super.read(b, off, Math.min(len, 1));
            }
        });
    }

    @Test
    public void spritesAndAMapReadAByteAtATimeLoadWhole() throws Exception
    {
        Game.start();
        // All sprites share this one stream, so they must be read in the order of
        // BattleScreen.sprites.
        DataInputStream in = trickle("/a");
        for (int i = 0; i < BattleScreen.sprites.length; i++)
        {
            Sprite s = new Sprite();
            s.load(in);
            assertArrayEquals("sprite " + i, BattleScreen.sprites[i].frames, s.frames);
            assertArrayEquals(BattleScreen.sprites[i].points, s.points);
        }
        TileMap.loadMap(trickle("/l4"));
        // Layers are held in static fields, so the trickled result is taken here before the normal
        // load runs.
        byte[][] tiles = (byte[][]) Game.field(TileMap.class, null, "layerTiles");
        int[][] data = (int[][]) Game.field(TileMap.class, null, "layerData");
        TileMap.loadMap(new DataInputStream(StartUpTest.class.getResourceAsStream("/l4")));
        assertArrayEquals((byte[][]) Game.field(TileMap.class, null, "layerTiles"), tiles);
        assertArrayEquals((int[][]) Game.field(TileMap.class, null, "layerData"), data);
    }
}
