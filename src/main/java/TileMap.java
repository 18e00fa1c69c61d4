/*
 * Keeps one or more layers of 16-pixel tiles, a camera over them, and the per-frame drawing of the
 * map and the game objects. loadMap reads the layers and object entries from a stream; initBuffer
 * must have set the view size first, because the scroll limits are derived from it. Each render()
 * call updates the GameObject list, loads any level asked for meanwhile, and moves the camera with
 * shake, clamp bounds and a stepped glide. It then redraws only the newly exposed tiles into a
 * wrapping off-screen buffer, copies that buffer to the screen and draws the objects on top. All
 * fields are static, so there is a single map.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private static int layerCount;        // number of tile layers
    private static byte[][] layerTiles;      // tile indices per layer
    private static byte[] layerIds;  // image id per layer
    private static short[] layerSizes;     // per-layer width,height pairs
    /**
     * Per layer, two bits per tile: bit 2i flips tile i horizontally and bit 2i+1 flips it
     * vertically.
     */
    private static int[][] layerData;   // per-cell property bitmaps
    public static int backgroundColor = 0xffffff;
    private static int pixelWidth, pixelHeight;  // map size in pixels
    /**
     * Largest layer width and height, in tiles.
     */
    private static int mapCols, mapRows;

    static boolean active;
    static int camX, camY;                  // camera world position
    private static int viewWidth, viewHeight;       // visible area
    private static int viewRight, viewBottom;       // camX + viewWidth, camY + viewHeight
    private static int scrollMaxX, scrollMaxY;        // furthest valid camera offsets

    /**
     * Tile range (columns left to right, rows top to bottom) already in the buffer; -100 makes the
     * next render redraw the whole view.
     */
    private static int cachedLeft, cachedTop, cachedRight, cachedBottom;

    private static int minX, maxX, minY, maxY;   // camera clamp bounds
    private static boolean locked;               // when true, camera updates are ignored
    private static int shakeX, shakeY;
    /**
     * Per-frame camera step used while followSteps is positive, set by moveCameraTo.
     */
    private static int followX, followY;

    /**
     * Off-screen image used as a wrapping grid: tile (col, row) always lands at (col % bufferCols,
     * row % bufferRows) times 16, so scrolling only needs the newly exposed tiles.
     */
    private static Image buffer;
    private static Graphics bufferGraphics;

    private static int bufferWidth, bufferHeight;
    private static int bufferCols, bufferRows;

    /**
     * Flip flags of the tile last read by tileAt; drawTile reads them right after that call.
     */
    private static boolean lastTileHFlip;
    private static boolean lastTileVFlip;
    static boolean shaking,
            flashing;
    static int shakeDir,
            shakeTimer, flashPhase,
            flashTimer;

    /**
     * Frames left in a camera glide. While this is positive, updateCamera steps by followX and
     * followY instead of following the target.
     */
    static int followSteps;
    static boolean paused;        // when true, render() stops after updating objects
    static GameObject target;
    static int pauseType;

    private static boolean updating;       // true while render() updates the objects
    private static int pendingLevel = -1;  // level asked for during that update

    static int spriteCount;
    /**
     * Final step of render(): 0 blacks out the screen and sets rendered, 1 only sets rendered, and
     * any other value does nothing.
     */
    static int drawMode = 2;
    static boolean rendered = false;

    public static void noop() {}

    public static void pause(int pauseType) {
        paused = true;
        TileMap.pauseType = pauseType;
    }

    /**
     * Transform values for drawRegion: 2 mirrors horizontally and 1 vertically, the same numbers
     * as Sprite.TRANS_MIRROR and Sprite.TRANS_MIRROR_ROT180; together they give 3, a 180-degree
     * turn.
     */
    private static final int FLAG_TILE_HFLIP = 0x2;
    private static final int FLAG_TILE_VFLIP = 0x1;

    /**
     * Sizes the buffer to the view rounded up to whole tiles plus one spare tile, so a view that
     * starts mid-tile still fits: a width of 240 gives 256, and 170 gives 192. Must run before
     * loadMap(DataInputStream), which derives scrollMaxX and scrollMaxY from the view size.
     */
    public static void initBuffer(int w, int h) {
        bufferWidth = ((w & 0xf) == 0 ? w + 16 : ((w >> 4) + 2) << 4);
        bufferHeight = ((h & 0xf) == 0 ? h + 16 : ((h >> 4) + 2) << 4);
        bufferCols = bufferWidth >> 4;
        bufferRows = bufferHeight >> 4;
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Centres the view on (x, y), adds the one-frame shake offset and clamps to the bounds from
     * setBounds; for a 240-wide view, x = 500 gives 380 before clamping. During a glide the target
     * is ignored, and the camera moves by the stored step, clamped only to the whole map. When
     * locked, nothing moves, but the shake offset is still used up.
     */
    public static void updateCamera(int x, int y) {
        int px = x;
        int py = y;
        px -= viewWidth >> 1;
        py -= viewHeight >> 1;
        int nx = px + shakeX;
        int ny = py + shakeY;
        shakeY = 0;
        shakeX = 0;
        if (!locked) {
            if (nx < minX) {
                nx = minX;
            } else if (nx > maxX) {
                nx = maxX;
            }
            if (ny < minY) {
                ny = minY;
            } else if (ny > maxY) {
                ny = maxY;
            }
            if (followSteps > 0) {
                followSteps--;
                nx = camX + followX;
                ny = followY + camY;
                if (nx < 0) {
                    nx = 0;
                } else if (nx > scrollMaxX) {
                    nx = scrollMaxX;
                }
                if (ny < 0) {
                    ny = 0;
                } else if (ny > scrollMaxY) {
                    ny = scrollMaxY;
                }
            }
            camX = nx;
            camY = ny;
            // viewRight and viewBottom are refreshed only here, so inView() tests against the last
            // camera set by this method.
            viewRight = camX + viewWidth;
            viewBottom = camY + viewHeight;
        }
    }

    /**
     * Starts a glide toward (x, y), centred and clamped like updateCamera. followSteps must
     * already be above zero, since the distance is divided by it and 0 throws ArithmeticException.
     * Integer division can stop short: from camX 0 to 100 in 8 steps the step is 12, and the glide
     * ends at 96.
     */
    public static void moveCameraTo(int x, int y) {
        followX = 0;
        followY = 0;
        int nx = x;
        int ny = y;
        nx -= viewWidth >> 1;
        ny -= viewHeight >> 1;
        if (nx < minX) {
            nx = minX;
        } else if (nx > maxX) {
            nx = maxX;
        }
        if (ny < minY) {
            ny = minY;
        } else if (ny > maxY) {
            ny = maxY;
        }
        followX = (nx - camX) / followSteps;
        followY = (ny - camY) / followSteps;
    }

    /**
     * Clamp bounds for the camera's top-left corner. left and top are kept between 0 and the
     * scroll limit; right and bottom are world edges, so the view size is taken off them. Any
     * glide is cancelled.
     */
    public static void setBounds(int left, int top, int right, int bottom, int tile) {
        minX = Math.min(scrollMaxX, Math.max(left, 0));
        minY = Math.min(scrollMaxY, Math.max(top, 0));
        maxX = Math.min(right - viewWidth, scrollMaxX);
        maxY = Math.min(bottom - viewHeight, scrollMaxY);
        followSteps = 0;
    }

    public static void resetBounds() {
        // Covers the whole map: the minimum is 0 and the maximum is scrollMaxX, scrollMaxY.
        setBounds(0, 0, scrollMaxX + viewWidth, scrollMaxY + viewHeight, 0);
    }

    public static void setLocked(boolean b) {
        locked = b;
    }

    /**
     * Stream layout: a layer count byte, then for each layer an image id byte, width and height
     * shorts, width*height tile bytes, an int count and that many property ints. Object entries
     * follow and are read by GameObject. Each layer's image is loaded as its id is read, and the
     * map size is the largest layer on each axis times 16 pixels.
     */
    public static void loadMap(DataInputStream in) throws IOException {
        layerCount = in.readByte();
        layerIds = new byte[layerCount];
        layerSizes = new short[layerCount << 1];
        layerTiles = new byte[layerCount][];
        layerData = new int[layerCount][];
        mapRows = mapCols = 0;
        for (int i = 0; i < layerCount; ++i) {
            layerIds[i] = in.readByte();
            BattleScreen.loadImage(layerIds[i] & 0xff);
            int w = in.readShort();
            int h = in.readShort();
            if (w > mapCols) {
                mapCols = w;
            }
            if (h > mapRows) {
                mapRows = h;
            }
            layerSizes[i << 1] = (short) w;
            layerSizes[(i << 1) + 1] = (short) h;
            layerTiles[i] = new byte[w * h];
            in.readFully(layerTiles[i]);
            int dataCount = in.readInt();
            layerData[i] = new int[dataCount];
            for (int j = 0; j < dataCount; ++j) {
                layerData[i][j] = in.readInt();
            }
        }
        pixelWidth = mapCols << 4;
        pixelHeight = mapRows << 4;
        scrollMaxX = pixelWidth - viewWidth;
        scrollMaxY = pixelHeight - viewHeight;
        GameObject.loadEntries(in);
    }

    // Level load: unload the old map, run all the loader steps, then start
    // the level. A call made by an object's update inside render() is carried out after the object loop.
    static void loadMap(int level) {
        if (updating) {
            // render() picks pendingLevel up after its object loop; a later call in the same loop
            // replaces an earlier one.
            pendingLevel = level;
            return;
        }
        unloadMap();
        BattleScreen.loadLevelStep(level, -1);
        resetState();
    }

    /**
     * Returns the map to its start-of-level state: effects and lock off, full-map bounds,
     * non-static objects released and the entries relinked, no pause or glide, and the map marked
     * active. Setting the cached tile range to -100 makes the next render() treat every row as
     * newly exposed and redraw the whole view into the buffer.
     */
    public static void resetState() {
        shaking = false;
        flashing = false;
        locked = false;
        resetBounds();
        BattleUnit.isMoving = false;
        GameObject.releaseNonStatic();
        GameObject.linkEntries();
        GameObject.promoteFlagged();
        paused = false;
        followSteps = 0;
        active = true;
        BattleUnit.onMapLoaded();
        cachedRight = cachedLeft = cachedBottom = cachedTop = -100;
    }

    /**
     * Frees each layer's image and arrays, then every image whose bit is set in BattleScreen.flags
     * at index image * levelCount + currentLevel; with 4 levels, image 2 in level 1 uses bit 9. It
     * then asks for garbage collection.
     */
    public static void unloadMap() {
        for (int i = 0; i < layerCount; ++i) {
            BattleScreen.unloadImage(layerIds[i] & 0xff);
            layerTiles[i] = null;
            layerData[i] = null;
        }
        layerIds = null;
        layerSizes = null;
        layerTiles = null;
        layerData = null;
        for (int i = 0; i < BattleScreen.imageFileCount; ++i) {
            if (MathUtil.hasBit(BattleScreen.flags, i * BattleScreen.levelCount
                    + BattleScreen.currentLevel)) {
                BattleScreen.unloadImage(i);
            }
        }
        System.gc();
    }

    /**
     * Returns the tile index as 0 to 255, or 10 for a cell outside the layer. It also stores the
     * cell's flip bits in lastTileHFlip and lastTileVFlip (both false outside the layer), so they
     * must be read before the next call. Cell (col, row) is index row * width + col: in a 20-wide
     * layer, (3, 2) is 43, with flip bits 86 and 87.
     */
    public static int tileAt(int layer, int col, int row) {
        if (col < 0 || row < 0
                || col >= layerSizes[layer << 1]
                || row >= layerSizes[(layer << 1) + 1]) {
            lastTileHFlip = false;
            lastTileVFlip = false;
            return 10;
        } else {
            int idx = (layerSizes[layer << 1] * row) + col;
            int off = idx << 1;
            lastTileHFlip = MathUtil.hasBit(layerData[layer], off);
            lastTileVFlip = MathUtil.hasBit(layerData[layer], off + 1);
            return layerTiles[layer][idx] & 0xff;
        }
    }

    /**
     * Draws every layer from index 1 upward into the buffer cell for (col, row), later layers on
     * top; layer 0 is not drawn here, and tile 255 leaves a layer empty. The sheet holds 16 tiles
     * per row, so tile 0x23 comes from x 48, y 32. A cell where all layers are empty keeps the
     * pixels already in the buffer.
     */
    private static void drawTile(int col, int row) {
        int dx = (col % bufferCols) << 4;
        int dy = (row % bufferRows) << 4;
        for (int i = 1; i < layerCount; ++i) {
            int tile = tileAt(i, col, row);
            if (tile != 0xff) {
        		Image src = BattleScreen.images[layerIds[i] & 0xff];
                int sy = (tile >> 4) << 4;
        		int sx = (tile & 0xf) << 4;
                int flip = 0;
                if (lastTileHFlip) {
                    flip = FLAG_TILE_HFLIP;
                }
                if (lastTileVFlip) {
                    flip |= FLAG_TILE_VFLIP;
                }
                bufferGraphics.drawRegion(src, sx, sy, 16, 16, flip, dx, dy, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void render(Graphics dest) {
        // While updating is set, loadMap(int) only records the level, so the object list stays in
        // place while this loop walks it.
        updating = true;
        for (GameObject obj = GameObject.head; obj != null; ) {
            if (active && obj.updateEnabled) {
                obj.applyMovement();
            }
            if (obj.sortByY) {
                obj.reorder();
            }
            if (obj.state == 1) {
                // The object destroy returns is visited next, so the loop does not advance again.
                // State-1 objects go when hidden or when hitBoxA is out of view; state-0 objects
                // with an index of 0 or more go when their bounds leave the view.
                if (!obj.visible || !inView(obj.hitBoxA, 0)) {
                    obj = obj.destroy(true);
                } else {
                    obj = obj.next;
                }
            } else if (obj.state == 0 && obj.index >= 0
                    && !inView(obj.bounds, 0)) {
                obj = obj.destroy(false);
            } else {
                obj = obj.next;
            }
        }
        updating = false;
        if (pendingLevel >= 0) {
            int level = pendingLevel;
            pendingLevel = -1;
            loadMap(level);
        }
        // A paused map has had its objects updated but draws nothing this frame.
        if (paused) {
            return;
        }
        // Shake runs through four phases of 10 frames each, shakeDir 0 to 3 in turn, with
        // shakeTimer setting the offset: phase 0 at timer 1 gives (-2, -4). startShake begins at
        // phase 3, timer 1. The offset reaches the camera only through updateCamera, so it needs a
        // target.
        if (shaking) {
            switch (shakeDir) {
                case 0:
                    setShake((-5 + shakeTimer) / 2, (-5 + shakeTimer));
                    break;
                case 1:
                    setShake(0, (5 - shakeTimer));
                    break;
                case 2:
                    setShake((5 - shakeTimer) / 2, (-5 + shakeTimer));
                    break;
                case 3:
                    setShake(0, (5 - shakeTimer));
                    break;
            }
            ++shakeTimer;
            if (shakeTimer >= 10) {
                shakeTimer = 0;
                ++shakeDir;
                if (shakeDir > 3) {
                    shakeDir = 0;
                }
            }
        }
        if (target != null) {
            updateCamera(target.posX, target.posY);
        }
        GameObject.activateInView();
        Graphics gfx = dest;
        // Flashing replaces the map with a full-screen fill that alternates between
        // backgroundColor and black.
        if (flashing) {
            --flashTimer;
            if (flashTimer <= 0) {
                flashTimer = 3;
                flashPhase = 1 - flashPhase;
            }
            GameCanvas.fillScreen(flashPhase == 0 ? backgroundColor : 0);
        } else {
            // Visible tile range: the start tile plus enough columns to cover the view. For camX
            // 40 and a 240-wide view, columns 2 to 17 (pixels 32 to 287) cover x 40 to 279. The
            // end is clamped to the map's last tile.
            int sx = camX;
            int sy = camY;
            sx >>= 4;
            int ex = sx + ((viewWidth + 16 - 1) >> 4);
            sy >>= 4;
            int ey = sy + ((viewHeight + 16 - 1) >> 4);
            if (ex >= mapCols) {
                ex = mapCols - 1;
            }
            if (ey >= mapRows) {
                ey = mapRows - 1;
            }
            // Redraw only the tile rows and columns that scrolled into view
            if (sx != cachedLeft || sy != cachedTop) {
                boolean horizontal = true;
                boolean vertical = true;
                int rowEnd = 0;
                int rowStart = 0;
                int restRowStart = 0;
                int restRowEnd = 0;
                // Rows exposed at the top or bottom are drawn across the full width; the remaining
                // rows (restRowStart to restRowEnd) are redrawn only in the columns exposed at the
                // left or right. Scrolling from rows 0-20 to rows 2-22 draws rows 20 to 22 in
                // full, then the new columns for rows 2 to 19.
                if (sy < cachedTop) {
                    rowStart = sy;
                    rowEnd = ey < cachedTop ? ey : cachedTop;
                    restRowStart = rowEnd + 1;
                    restRowEnd = ey;
                } else if (ey > cachedBottom) {
                    rowEnd = ey;
                    rowStart = sy > cachedBottom ? sy : cachedBottom;
                    restRowStart = sy;
                    restRowEnd = rowStart - 1;
                } else {
                    horizontal = false;
                    restRowStart = sy;
                    restRowEnd = ey;
                }
                if (horizontal) {
                    for (int row = rowStart; row <= rowEnd; ++row) {
                        for (int col = sx; col <= ex; ++col) {
                            drawTile(col, row);
                        }
                    }
                }
                if (restRowEnd >= restRowStart) {
                    int colEnd = 0;
                    int colStart = 0;
                    if (sx < cachedLeft) {
                        colStart = sx;
                        colEnd = ex < cachedLeft ? ex : cachedLeft;
                    } else if (ex > cachedRight) {
                        colEnd = ex;
                        colStart = sx > cachedRight ? sx : cachedRight;
                    } else {
                        vertical = false;
                    }
                    if (vertical) {
                        for (int col = colStart; col <= colEnd; ++col) {
                            for (int row = restRowStart; row <= restRowEnd; ++row) {
                                drawTile(col, row);
                            }
                        }
                    }
                }
                cachedLeft = sx;
                cachedTop = sy;
                cachedRight = ex;
                cachedBottom = ey;
            }
            // Blit the wrapping buffer in one, two or four pieces
            int srcX = camX % bufferWidth;
            int srcY = camY % bufferHeight;
            // ey is reused here as the right source edge, (camX + viewWidth) % bufferWidth, and an
            // edge above the start means no wrap on that axis. With a 256-wide buffer, a 240-wide
            // view and camX 100, the edge is 84: source x 100 to 255 goes to 0, and x 0 to 83 goes
            // to 156.
            ey = (camX + viewWidth) % bufferWidth;
            int srcEndY = (camY + viewHeight) % bufferHeight;
            if (ey > srcX) {
                if (srcEndY > srcY) {
                    gfx.drawRegion(buffer, srcX, srcY, viewWidth, viewHeight, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    gfx.drawRegion(buffer, srcX, srcY, viewWidth, viewHeight - srcEndY, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
                    gfx.drawRegion(buffer, srcX, 0, viewWidth, srcEndY, 0, 0, viewHeight - srcEndY, Graphics.TOP | Graphics.LEFT);
                }
            } else if (srcEndY > srcY) {
                gfx.drawRegion(buffer, srcX, srcY, viewWidth - ey, viewHeight, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
                gfx.drawRegion(buffer, 0, srcY, ey, viewHeight, 0, viewWidth - ey, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                gfx.drawRegion(buffer, srcX, srcY, viewWidth - ey, viewHeight - srcEndY, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
                gfx.drawRegion(buffer, srcX, 0, viewWidth - ey, srcEndY, 0, 0, viewHeight - srcEndY, Graphics.TOP | Graphics.LEFT);
                gfx.drawRegion(buffer, 0, srcY, ey, viewHeight - srcEndY, 0, viewWidth - ey, 0, Graphics.TOP | Graphics.LEFT);
                gfx.drawRegion(buffer, 0, 0, ey, srcEndY, 0, viewWidth - ey, viewHeight - srcEndY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // While fading and not flashing, the map is covered in black, and the credits logo, if
        // present, is drawn at world position (50, 121).
        if (BattleScreen.fading && !flashing) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (BattleScreen.creditsLogo != null) {
                gfx.drawImage(BattleScreen.creditsLogo, 50 - camX, 121 - camY, 0);
            }
        }
        // Objects are drawn with the camera offset. While flashing, only visible objects with kind
        // below 89 are drawn; while fading, only those without bit 0x80000 in phase. hideObjects
        // swaps the object pass for a black screen.
        if (!BattleScreen.hideObjects) {
            for (GameObject obj = GameObject.head; obj != null; obj = obj.next) {
                if (!flashing) {
                    if (obj.visible) {
                        if (!BattleScreen.fading) {
                            obj.drawAndAdvance(gfx, -camX, -camY);
                            if (obj.animPlaying) {
                                obj.paint(gfx, -camX, -camY);
                            }
                            if (obj.overlayActive) {
                                obj.paintOverlay(gfx);
                            }
                        } else if ((obj.phase & 0x80000) == 0) {
                            obj.drawAndAdvance(gfx, -camX, -camY);
                            if (obj.animPlaying) {
                                obj.paint(gfx, -camX, -camY);
                            }
                            if (obj.overlayActive) {
                                obj.paintOverlay(gfx);
                            }
                        }
                    }
                } else if (obj.visible
                        && obj.kind < 89) {
                    obj.drawAndAdvance(gfx, -camX, -camY);
                    if (obj.animPlaying) {
                        obj.paint(gfx, -camX, -camY);
                    }
                    if (obj.overlayActive) {
                        obj.paintOverlay(gfx);
                    }
                }
            }
        } else {
            gfx.setColor(0);
            gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        switch (drawMode) {
            case 0:
                rendered = true;
                gfx.setColor(0x000000);
                gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            case 1:
                rendered = true;
                break;
            case 2:
                break;
            default:
                break;
        }
    }

    private static void setShake(int x, int y) {
        shakeX = x;
        shakeY = y;
    }

    /**
     * Inclusive overlap of a box stored as left, top, right, bottom from index on, tested against
     * the camera rectangle; a box that only touches the view edge counts as in view.
     */
    public static boolean inView(short[] bounds, int index) {
        return camX <= bounds[index + 2]
                && viewRight >= bounds[index]
                && camY <= bounds[index + 3]
                && viewBottom >= bounds[index + 1];
    }

    public static void startShake() {
        shaking = true;
        shakeDir = 3;
        shakeTimer = 1;
    }

    public static void stopShake() {
        shaking = false;
    }

    /**
     * flashTimer is decremented before each fill, so the first two frames show backgroundColor,
     * after which the fill switches to black and then alternates every 3 frames.
     */
    public static void startFlash() {
        flashing = true;
        flashPhase = 0;
        flashTimer = 3;
    }

    public static void stopFlash() {
        flashing = false;
    }
}
