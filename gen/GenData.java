import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's data files (placeholder content) into the given folder:
 *   java gen/GenData.java src/main/resources
 * Plain Java 17, no dependencies; the same bytes on every run.
 * Layouts: the loaders named in the comments.
 */
public class GenData {

    // ---- images (/c<n>, read by BattleScreen.loadImage) ----
    static final int IMG_UI = 1;        // UI sheets and the font: 16x16 UI tile at (0,0), glyph at (16,0)
    static final int IMG_HERO = 2;      // hero, 16x24
    static final int IMG_OBJECTS = 3;   // object sheet, 16x16
    static final int IMG_TILES4 = 4;    // tileset of /l4: floor, wall, door
    static final int IMG_TILES1 = 5;    // tileset of /l1: floor, wall, door
    static final int IMAGE_COUNT = 10;  // /c6../c9 are never loaded (all level image flags are zero)

    // ---- sprites in /a (BattleScreen.init takes 1 as the icons, 2 the cursor, 5 the portraits; 0 is kind 113's) ----
    static final int SPR_UI = 0, SPR_ICONS = 1, SPR_CURSOR = 2, SPR_FONT = 3, SPR_HERO = 4, SPR_PORTRAITS = 5,
            SPR_OBJECTS = 6, SPRITE_COUNT = 7;

    static final int LEVEL_COUNT = 74;  // one per map name (BattleScreen.mapNames)
    static final int KIND_COUNT = 114;  // kind 113 (menu arrows) is the highest kind spawned

    // Tiles of a tileset (TileMap.drawTile takes tile t from ((t & 15) * 16, (t >> 4) * 16)).
    static final int FLOOR = 0, WALL = 1, DOOR = 2;
    // Collision code of layer 0 (BattleUnit.probe: 1 blocks both axes, 0 is free).
    static final int FREE = 0, BLOCK = 1;

    // Portals (kind 91). The id is the entry's start link on the object sheet; the frame of that link carries
    // the trigger in hit box A and the destination in hit box B: B.x1 = type (0 = warp on contact),
    // B.y1 = destination map (BattleUnit.onUpdate case 91). Arrival is at the portal with id ^ 1
    // (BattleUnit.oppositeDirection, warpToPortal), at that portal's position, outside its trigger.
    //                id, dest, trigger rect (x1, y1, x2, y2) relative to the portal position
    static final int[] PORTAL_80 = {80, 1, -16, 8, 16, 24};     // on /l4, trigger just below, to map 1
    static final int[] PORTAL_81 = {81, 4, -16, -40, 16, -24};  // on /l1, trigger above, back to map 4

    // Battle (BattleUnit.onUpdate, startBattle). Hit box B of a frame that deals a hit: x1 (and -x2, mirrored) non-zero.
    static final int[] HIT_RECT = {1, 0, -1, 0};
    // The arena: portal 82 (B.x1 = type 2, no destination, no camera area); its box holds the enemies that fight in it,
    // and the party fights at portal 83. The map enemy stands on links 60-63 and walks 1 px a frame on 64-67
    // (point groups 1-4, in the direction order left, right, down, up).
    static final int ARENA = 82, ENEMY_WALK = 64;
    static final int[] ARENA_RECT = {2, 0, 0, 0};
    static final int[][] WALK = {{-256, 0, 0, 0}, {256, 0, 0, 0}, {0, 256, 0, 0}, {0, -256, 0, 0}};

    // Item name labels, GameTables.itemParams[i * 14 + 6] for item i (the description is the next label).
    static final int[] ITEM_NAME = {0, 214, 216, 218, 220, 222, 224, 226, 228, 230, 232, 234, 236, 238, 240, 242,
            244, 246, 248, 250, 252, 254, 256, 258, 260, 262, 264, 266, 268, 270, 272, 274, 276, 278, 280, 282, 284,
            286, 288, 290, 292, 294, 296, 298, 300, 302, 304, 306, 308, 310, 312, 314, 316, 318, 320, 322, 324, 326,
            328, 330, 332, 334, 336, 148, 150, 152, 154, 156, 158, 160, 162, 164, 166, 168, 170, 338, 340, 342, 344,
            346, 348, 350, 352, 354, 172, 174, 182, 176, 184, 186, 188, 190, 196, 198, 200, 202, 204, 206, 208, 210,
            212, 192, 194, 356, 358, 360, 362};

    /**
     * Files.write replaces any file already there, so each run overwrites the earlier output in
     * full.
     */
    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args.length > 0 ? args[0] : "src/main/resources");
        // Does nothing if the folder exists. Without it, every write below fails when the folder
        // is missing.
        Files.createDirectories(dir);
        Files.write(dir.resolve("cfg"), cfg());
        Files.write(dir.resolve("p.jsc"), strings());
        Files.write(dir.resolve("a"), sprites());
        Files.write(dir.resolve("l4"), level4());
        Files.write(dir.resolve("l1"), level1());
        // Colour 0 has alpha 0, so the inside of the UI tile is fully transparent. The font
        // sheet's sub-image (16, 0, 8, 12) takes its glyph from the light half.
        Files.write(dir.resolve("c" + IMG_UI), png(32, 16, (x, y) -> x >= 16 ? 0xFFF0F0F0 : x == 0 || x == 15 || y == 0 || y == 15 ? 0xFF604020 : 0));
        // UI parts: a clear square in a dark frame; font glyphs: light
        Files.write(dir.resolve("c" + IMG_HERO), png(16, 24, (x, y) -> 0xFFD03030));
        Files.write(dir.resolve("c" + IMG_OBJECTS), png(16, 16, (x, y) -> 0xFF3060D0));
        // Three 16 px tiles in a row: x / 16 gives 0 floor, 1 wall, 2 door, the same numbers as
        // FLOOR, WALL and DOOR. Tile 2 is read from (32, 0).
        Files.write(dir.resolve("c" + IMG_TILES4), png(48, 16, (x, y) -> new int[]{0xFFC8B078, 0xFF605040, 0xFF40A040}[x / 16]));
        Files.write(dir.resolve("c" + IMG_TILES1), png(48, 16, (x, y) -> new int[]{0xFFA0C8E0, 0xFF405070, 0xFF40A040}[x / 16]));
        Files.write(dir.resolve("fengmian320.png"), png(240, 320, (x, y) -> 0xFF202040)); // cover, BattleScreen.init
        for (int track = 1; track <= 4; track++) Files.write(dir.resolve("m" + track), silentMidi()); // 1 battle, 2-4 maps
    }

    /** /m<track> (BattleScreen.loadSounds, played as audio/midi): format 0, one track that only ends after 16 beats. */
    static byte[] silentMidi() {
        // Worked: the delta 0x8C 0x00 is a two-byte variable-length number, 12 x 128 + 0 = 1536
        // ticks, which is 16 beats at 96 ticks a beat. The track length 5 counts exactly the delta
        // (2 bytes) and the end-of-track event (3 bytes).
        return new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,      // format 0, 1 track, 96 ticks a beat
                'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0x8C, 0, (byte) 0xFF, 0x2F, 0}; // delta 1536, end of track
    }

    /** A DataOutputStream over a byte array (big-endian, as DataInputStream reads it). */
    static final class Out extends DataOutputStream {
        Out() { super(new ByteArrayOutputStream()); }
        /**
         * out is the ByteArrayOutputStream given in the constructor. DataOutputStream writes
         * straight through to it, so the array holds every byte written so far.
         */
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
    }

    // ======================= /cfg (BattleScreen.init) =======================

    static byte[] cfg() throws IOException {
        Out o = new Out();
        // writeByte keeps only the low 8 bits, so each of these three counts must stay at 255 or
        // below.
        o.writeByte(SPRITE_COUNT);   // -> sprites = new Sprite[n]
        o.writeByte(IMAGE_COUNT);    // -> images = new Image[n]
        o.writeByte(LEVEL_COUNT);    // -> levelCount
        // MathUtil.readBitSet: bit img * levelCount + level = preload /c<img> for that level; none.
        int bits = IMAGE_COUNT * LEVEL_COUNT;
        // Worked: 10 images x 74 levels = 740 bits, rounded up to 24 ints (768 bits).
        for (int i = 0; i < (bits + 31) / 32; i++) o.writeInt(0);
        // GameObject.loadAnimData: u8 kindCount, then per kind: sprite, default link, draw bucket, unused.
        o.writeByte(KIND_COUNT);
        for (int kind = 0; kind < KIND_COUNT; kind++) {
            // The value is an index into /a, so it must follow the order in which sprites() writes
            // the sheets.
            int sprite = kind <= 3 ? SPR_HERO : kind == 113 ? SPR_UI : SPR_OBJECTS;
            o.writeByte(sprite);
            // Default link, draw bucket and the unused byte are 0 for every kind.
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(0);
        }
        // MathUtil.readTables: tableBits, tableShift, scaleShift, then (2^tableBits + 1) x {sin, tan} shorts.
        int tableBits = 4, tableShift = 14, scaleShift = 8, steps = 1 << tableBits;
        o.writeByte(tableBits);
        o.writeByte(tableShift);
        o.writeByte(scaleShift);
        // 17 rows (0..16 inclusive), so both 0 and 90 degrees are in the table. Worked for i = 8
        // (45 degrees): the sin column is 0.7071 x 16384 = 11585 and the tan column is 1.0 x 256 =
        // 256.
        for (int i = 0; i <= steps; i++) {
            double angle = Math.PI / 2 * i / steps;
            // StrictMath gives the same result on every JVM, which keeps the file identical
            // between runs. At i = steps the value is exactly 16384; a tableShift of 15 would give
            // 32768, which does not fit a short and is written as -32768.
            o.writeShort((int) Math.round(StrictMath.sin(angle) * (1 << tableShift)));
            // atanLookup searches this column for (y << scaleShift) / x, so it holds tan, clamped to a short
            double tan = i == steps ? Short.MAX_VALUE : StrictMath.tan(angle) * (1 << scaleShift);
            // With a larger tableBits or scaleShift, rows near 90 degrees can pass 32767. The min
            // holds them at the maximum rather than letting them wrap negative.
            o.writeShort((int) Math.min(Short.MAX_VALUE, Math.round(tan)));
        }
        // BattleScreen.loadFonts -> BitmapFont.load: 5 fonts, all on the font sheet.
        o.writeByte(5);
        for (int f = 0; f < 5; f++) font(o);
        return o.bytes();
    }

    /** One BitmapFont: {sprite, N, N chars ascending, N links}; chars ' '..'~' use links 1..95, others link 0. */
    static void font(Out o) throws IOException {
        int n = 0x7E - 0x20 + 1;
        // Length of the record in shorts, sprite and N included: 2 + 2 x 95 = 192.
        o.writeShort(2 + 2 * n);
        o.writeShort(SPR_FONT);
        o.writeShort(n);
        for (int c = 0x20; c <= 0x7E; c++) o.writeShort(c);
        // Worked: ' ' (0x20) gives link 1, 'A' (0x41) gives link 34 and '~' (0x7E) gives link 95.
        // Link 0 is left for chars outside the list.
        for (int c = 0x20; c <= 0x7E; c++) o.writeShort(c - 0x20 + 1);
    }

    // ======================= /p.jsc (BattleScreen.loadStrings) =======================

    static byte[] strings() throws IOException {
        int count = 1158;   // TransitionTable uses labels up to 1157
        Out o = new Out();
        o.writeShort(count);
        for (int i = 0; i < count; i++) {
            String s = label(i);
            // The length is in chars, not bytes; writeChars then writes two bytes per char. A
            // label of 4 Chinese characters takes 2 + 8 bytes.
            o.writeShort(s.length());
            o.writeChars(s);   // UTF-16BE, read back with readChar
        }
        return o.bytes();
    }

    /** The text of label i: the meaning the code gives that index, else a placeholder. */
    static String label(int i) {
        // The switch runs before the range rules below, so these fixed texts win. Labels 1150-1156
        // would otherwise become dialogue placeholders.
        switch (i) {
            case 0: return "无";            // name of item 0 (the empty slot)
            case 16: return "返回";         // right soft key (UiHelper.drawBottomBar, SellScreen)
            case 17: return "确定";         // left soft key (UiHelper.drawBottomBar)
            case 23: return "取消";         // last choice of every tableData row (action 0)
            case 30: return "游戏帮助+方向键或2/4/6/8：移动+5键：确定、对话+左软键：确定+右软键：返回"; // list text 0 ('+' breaks)
            case 31: return "关于+仙侣情缘";  // list text 1 (also TransitionTable row 0)
            case 34: return "卸下";         // tableData rows 0-4: unequip, equip, use, buy, sell
            case 35: return "装备";
            case 36: return "使用";
            case 37: return "购买";
            case 38: return "出售";
            case 39: return "攻击";         // battle command row 5: attack, skill (own and treasure), item, flee
            case 40: return "技能";
            case 41: return "物品";
            case 43: return "逃跑";
            case 48: return "韩湘子";        // hero names: GameTables.statTemplates[0..3][7], kinds 0-3
            case 49: return "何仙姑";
            case 50: return "蓝采和";
            case 51: return "紫弈";         // kind 3 is female (gender 1); the intro names 紫弈 as the third lead
            case 1150: return "客官要买还是要卖？"; // the shop keeper's choice (script 9): 37 buy, 38 sell
            case 1151: return "要锻造法宝吗？";   // the smith's choice (script 10): forge, sell
            case 1152: return "锻造";
            case 1153: return "贩卖";
            case 1156: return "游戏已保存";   // the save point's talk (script 11)
            default: break;
        }
        // Worked: 66 gives 技能1, 67 its description, 118 gives 技能27 and 119 its description. Even
        // labels are names.
        if (i >= 66 && i <= 119) {          // skills: GameTables.skillTable[s][0] name, [2] description
            int skill = (i - 66) / 2 + 1;
            return (i % 2 == 0) ? "技能" + skill : "技能" + skill + "的说明";
        }
        // Item 0 is skipped. Its name label 0 is set by the switch, and label 1 falls through to
        // the plain placeholder. Every label not caught above scans all 107 items.
        for (int item = 1; item < ITEM_NAME.length; item++) {
            if (i == ITEM_NAME[item]) return "物品" + item;
            if (i == ITEM_NAME[item] + 1) return "物品" + item + "的说明";
        }
        // Worked: 370 is task 0's title and 371 its text; 424 is task 27's title and 425 its text.
        // Label 426 falls through to the plain placeholder.
        if (i >= 370 && i <= 425) {         // tasks: labels[370 + 2t] title, +1 text (showTaskUpdate, TaskScreen)
            int task = (i - 370) / 2;
            return (i % 2 == 0) ? "任务" + task : "任务" + task + "的说明";
        }
        // Covers every label from 427 up to count - 1 that no rule above has claimed.
        if (i >= 427) return "对白" + i;    // dialogue lines (TransitionTable, script talk and choices)
        return "文本" + i;
    }

    // ======================= /a (BattleScreen.loadSprites -> Sprite.load) =======================

    static byte[] sprites() throws IOException {
        Out o = new Out();
        // A record's position in /a is its sprite index. These calls must stay in SPR_* order, and
        // their number must equal SPRITE_COUNT.
        uiSheet(o, 87);                 // 0: UI sheet (bannerTiles, kind 113)
        uiSheet(o, 87);                 // 1: icon sheet (buffIcons)
        uiSheet(o, 3);                  // 2: cursorSprite
        fontSheet(o);                   // 3: font glyphs
        heroSheet(o);                   // 4: hero, kinds 0-3
        uiSheet(o, 87);                 // 5: portraits
        objectSheet(o);                 // 6: portals, NPCs, enemies, effects, markers
        return o.bytes();
    }

    static final int[] ZERO_RECT = {0, 0, 0, 0};
    static final int[] NO_MOVE = {0, 0, 0, 0};

    /** UI sheet: one 16x16 part per frame, link i -> frame i, n of each. */
    static void uiSheet(Out o, int n) throws IOException {
        int[][] frames = new int[n][];
        int[][] links = new int[n][];
        for (int i = 0; i < n; i++) {
            // Hit box A is header rect 1, a 16x16 body above the position; B is rect 0, the empty
            // one.
            frames[i] = frame(1, 0, 0, 0, 0);
            links[i] = link(0, i);
        }
        sprite(o, IMG_UI, new int[][]{{0, 0, 16, 16}}, frames,
                new int[][]{ZERO_RECT, {-8, -16, 8, 0}}, links, new int[][]{NO_MOVE});
    }

    /** Font sheet: one 8x12 glyph block; links 0..95 (0 = unknown char, 1..95 = ' '..'~') all show it. */
    static void fontSheet(Out o) throws IOException {
        int[][] links = new int[96][];
        for (int i = 0; i < links.length; i++) links[i] = link(0, 0);
        sprite(o, IMG_UI, new int[][]{{16, 0, 8, 12}}, new int[][]{frame(0, 0, 0, 0, 0)},
                new int[][]{ZERO_RECT}, links, new int[][]{NO_MOVE});
    }

    /**
     * Hero: links 0-20, all on one 16x24 frame standing on the position, hit box A a 12x4 rect at the feet.
     * Direction order of BattleUnit (walkKeys, faceTowards): 0 left, 1 right, 2 down, 3 up.
     * Links 0-3 stand (point group 0, no movement); links 4-7 walk 2 px per frame (512 in 8.8 fixed point).
     */
    static void heroSheet(Out o) throws IOException {
        int[][] links = new int[21][];
        for (int i = 0; i < links.length; i++) links[i] = link(0, 0);
        // Links 4-7 use point groups 1-4 (left, right, down, up) and still draw frame 0.
        for (int dir = 0; dir < 4; dir++) links[4 + dir] = link(1 + dir, 0);
        // Both links share one array: two steps, frame 0 then frame 1, one tick each. Only frame 1
        // has HIT_RECT in hit box B.
        links[9] = links[10] = link(0, 0, 1);           // battle attack and cast (BattleUnit.heroArgs): frame 1 hits
        // -512 and 512 are -2.0 and 2.0 in 8.8 fixed point. The order of these groups matches
        // links 4-7.
        int[][] points = {NO_MOVE, {-512, 0, 0, 0}, {512, 0, 0, 0}, {0, 512, 0, 0}, {0, -512, 0, 0}};
        // The offset (-8, -24) puts the bottom centre of the 16x24 image on the position. Rect
        // indices: 0 empty, 1 feet, 2 the hit.
        sprite(o, IMG_HERO, new int[][]{{0, 0, 16, 24}}, new int[][]{frame(1, 0, 0, -8, -24), frame(1, 2, 0, -8, -24)},
                new int[][]{ZERO_RECT, {-6, -4, 6, 0}, HIT_RECT}, links, points);
    }

    /** Object sheet: 87 links, link i -> frame i, a 16x16 body; frames 80/81 are the two portals. */
    static void objectSheet(Out o) throws IOException {
        // Rect indices are fixed by their position here: 0 empty, 1 body, 2 and 3 portal 80's
        // trigger and destination, 4 and 5 portal 81's, 6 hit, 7 arena. Rects are written as
        // signed bytes, so every value, a destination map included, must lie in -128..127.
        int[][] rects = {ZERO_RECT, {-8, -16, 8, 0},
                trigger(PORTAL_80), {0, PORTAL_80[1], 0, 0},
                trigger(PORTAL_81), {0, PORTAL_81[1], 0, 0}, HIT_RECT, ARENA_RECT};
        // 88 frames for 87 links: frame 87 is the hit frame and has no link of its own.
        int[][] frames = new int[88][];
        int[][] links = new int[87][];
        for (int i = 0; i < 87; i++) {
            frames[i] = frame(1, 0, 0, -8, -16);
            links[i] = link(0, i);
        }
        // The portal id doubles as the frame index, so a portal id must stay below 87 to get its
        // own frame here.
        frames[PORTAL_80[0]] = frame(2, 3, 0, -8, -16);
        frames[PORTAL_81[0]] = frame(4, 5, 0, -8, -16);
        // battle: frame 87 deals the hit on links 0-2 (effects: GameTables.attackEffects, skillTable[s][12]) and 9/10
        // (the battle enemies' attack and cast, BattleUnit.npcArgs); the arena portals; the map enemy's walk
        frames[87] = frame(1, 6, 0, -8, -16);
        // Each of these links shows its own frame for one tick, then frame 87 for one tick.
        for (int i : new int[]{0, 1, 2, 9, 10}) links[i] = link(0, i, 87);
        // Rect A 0 gives the arena portals no trigger; rect B 7 gives them B.x1 = 2.
        frames[ARENA] = frames[ARENA + 1] = frame(0, 7, 0, -8, -16);
        // Links 64-67 move 1 px a frame in the order left, right, down, up. Links 60-63 keep point
        // group 0 and stand still.
        for (int dir = 0; dir < 4; dir++) links[ENEMY_WALK + dir] = link(1 + dir, ENEMY_WALK + dir);
        sprite(o, IMG_OBJECTS, new int[][]{{0, 0, 16, 16}}, frames, rects, links,
                new int[][]{NO_MOVE, WALK[0], WALK[1], WALK[2], WALK[3]});
    }

    static int[] trigger(int[] portal) {
        return new int[]{portal[2], portal[3], portal[4], portal[5]};
    }

    /** A frame with one part: header rect of hit box A and B, sub-image, offset of the part. */
    static int[] frame(int rectA, int rectB, int sub, int dx, int dy) {
        return new int[]{rectA, rectB, sub, dx, dy};
    }

    /** A link: point group, then its frames, one step each (shown for 1 tick). */
    static int[] link(int pointGroup, int... frames) {
        int[] l = new int[1 + frames.length];
        l[0] = pointGroup;
        System.arraycopy(frames, 0, l, 1, frames.length);
        return l;
    }

    /** One Sprite record, in the order Sprite.load reads it. */
    static void sprite(Out o, int image, int[][] subs, int[][] frames, int[][] rects, int[][] links,
                       int[][] points) throws IOException {
        o.writeShort(image);
        o.writeShort(subs.length);                      // sub-images: x, y, w, h
        for (int[] s : subs) for (int v : s) o.writeShort(v);
        o.writeShort(frames.length);                    // frames: u8 parts, rect A, rect B, parts
        for (int[] f : frames) {
            // Every frame here has exactly one part.
            o.writeByte(1);
            o.writeByte(f[0]);
            o.writeByte(f[1]);
            // The sub-image index spans 14 bits: the low 8 bits here, the next 6 below, with the
            // top two bits kept clear. Worked: sub-image 300 is written as 0x2C, then 0x01.
            o.writeByte(f[2] & 0xFF);                   // attribute low: sub-image index
            o.writeByte((f[2] >> 8) & 0x3F);            // attribute high: no mirror, no flip
            // Offsets are single signed bytes, so they must lie in -128..127 px.
            o.writeByte(f[3]);
            o.writeByte(f[4]);
        }
        o.writeByte(rects.length);                      // header rects: x1, y1, x2, y2 (s8)
        for (int[] r : rects) for (int v : r) o.writeByte(v);
        o.writeShort(links.length);                     // links: u8 steps, point group, (frame, ticks) per step
        for (int[] l : links) {
            o.writeByte(l.length - 1);
            o.writeByte(l[0]);
            for (int k = 1; k < l.length; k++) {
                o.writeByte(l[k]);
                // Every step lasts one tick.
                o.writeByte(1);
            }
        }
        // These are shorts in 8.8 fixed point, so speeds and accelerations stay within about
        // -128..128 px a frame.
        o.writeByte(points.length);                     // point groups: moveX, moveY, accelX, accelY (8.8)
        for (int[] p : points) for (int v : p) o.writeShort(v);
    }

    // ======================= /l<n> (TileMap.loadMap -> GameObject.loadEntries) =======================

    /**
     * /l4, 韩湘子家, the start level (stageLayouts[0][0] = 4): 30x30 tiles. Walls all round and a wall
     * row 12, columns 4-12, straight above the spawn point. Door (portal 80 trigger) at row 28, columns 14-15.
     */
    static byte[] level4() throws IOException {
        int w = 30, h = 30;
        int[] codes = room(w, h);
        // Row 12, columns 4-12 covers y 192-208 and x 64-208. It is set before tilesOf so that the
        // wall is also drawn.
        for (int x = 4; x <= 12; x++) codes[12 * w + x] = BLOCK;
        int[] tiles = tilesOf(codes);
        // Portal 80 sits at (240, 440) with trigger (-16, 8, 16, 24), so it covers x 224-256, y
        // 448-464: exactly these two tiles. Only the drawn layer changes; row 28 keeps collision
        // code FREE, so the hero can reach the trigger.
        tiles[28 * w + 14] = tiles[28 * w + 15] = DOOR;
        int[][] entries = {
                entry(99, 0, 152, 320, 144, 304, 160, 320),         // 0: spawn point the hero moves to
                entry(91, PORTAL_80[0], 240, 440, 0, 0, w * 16, h * 16), // 1: portal 80 -> map 1
                // 2-7: stories, lower left. 2: an NPC (kind 30) and 3: his script 2 (talk, conversation, choice)
                // in a box round him; 4: chest 1 of kind 95 (reward pair 0); 5: script 3 (the credits) round
                // 6: a second NPC; 7: chest 1 of kind 97 (treasure group 1). Scripts 2 and 3 wait for the fire key.
                // Flag 0x800 draws the NPCs and chests (GameObject.setup).
                entry(0x800 | 30, 40, 48, 400, 40, 384, 56, 400), entry(92, 2, 48, 400, 24, 376, 80, 424),
                entry(0x800 | 95, 1, 120, 440, 112, 424, 128, 440), entry(92, 3, 48, 320, 24, 296, 80, 344),
                entry(0x800 | 31, 44, 48, 320, 40, 304, 56, 320), entry(0x800 | 97, 1, 160, 440, 152, 424, 168, 440),
                // 8-11: battle, upper right. 8: an enemy of kind 13 (the kind whose fight needs no encounterTable row,
                // which map 4 lacks) walking right in its box, where it chases the hero; 9: the arena, portal 82 (hit
                // box B type 2), whose box holds the enemies that fight in it; 10: portal 83, where the party fights;
                // 11: script 7 (op 7: a battle against actor 8), on the fire key in its box at the right wall.
                entry(13 | 0x800, ENEMY_WALK + 1, 320, 80, 288, 48, 448, 144),
                entry(91, ARENA, 368, 96, 256, 16, 464, 176), entry(91, ARENA + 1, 360, 160, 352, 152, 368, 168),
                entry(92, 7, 440, 232, 424, 216, 456, 248),
                // 12-15: shop keeper and smith, lower right. 12: the shop keeper (kind 32) and 13: his script 9 (a choice:
                // buy or sell, op 42 with stock row 0 and page 0 or 1) in a box round him; 14: the smith (kind 33) and
                // 15: his script 10 (a choice: forge or sell, op 42 page 2 or 3). Both wait for the fire key.
                entry(0x800 | 32, 48, 336, 408, 328, 392, 344, 408), entry(92, 9, 336, 408, 312, 384, 360, 432),
                entry(0x800 | 33, 52, 424, 408, 416, 392, 432, 408), entry(92, 10, 424, 408, 400, 384, 448, 432),
                // 16-17: save point, upper left. 16: script 11 (saves to slot 0 on the fire key) in a box round
                // 17: its visible (0x800) inert marker
                entry(92, 11, 40, 40, 24, 24, 64, 64), entry(99 | 0x800, 0, 40, 40, 32, 24, 48, 40),
        };
        return level(w, h, codes, tiles, IMG_TILES4, entries);
    }

    /** /l1, 长安城野外: 20x24 tiles, walls all round. Door (portal 81 trigger) at row 1, columns 9-10. */
    static byte[] level1() throws IOException {
        int w = 20, h = 24;
        int[] codes = room(w, h);
        int[] tiles = tilesOf(codes);
        // Portal 81 sits at (160, 56) with trigger (-16, -40, 16, -24), so it covers x 144-176, y
        // 16-32: row 1, columns 9-10. Row 1 lies inside the border, so its codes stay FREE.
        tiles[w + 9] = tiles[w + 10] = DOOR;
        int[][] entries = {
                entry(99, 0, 160, 200, 152, 184, 168, 200),         // 0: spawn point (hero of a save made here)
                entry(91, PORTAL_81[0], 160, 56, 0, 0, w * 16, h * 16),  // 1: portal 81 -> map 4
                // 2: an enemy of kind 6 walking in its box: its template (22) is no fixed fight, so it meets the
                // enemies of this map's encounterTable row; 3: the arena (portal 82) holding it; 4: portal 83
                entry(6 | 0x800, ENEMY_WALK + 1, 160, 240, 96, 208, 256, 288),
                entry(91, ARENA, 160, 240, 64, 176, 288, 320), entry(91, ARENA + 1, 160, 300, 152, 292, 168, 308),
        };
        return level(w, h, codes, tiles, IMG_TILES1, entries);
    }

    /** Collision codes of a room: BLOCK on the border, FREE inside. */
    static int[] room(int w, int h) {
        // Worked: w = 30, h = 30 gives 900 codes, 116 of them BLOCK on the border.
        int[] codes = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                codes[y * w + x] = (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? BLOCK : FREE;
        return codes;
    }

    /** Drawn tiles matching the collision codes: walls where blocked, floor elsewhere. */
    static int[] tilesOf(int[] codes) {
        int[] tiles = new int[codes.length];
        for (int i = 0; i < codes.length; i++) tiles[i] = codes[i] == BLOCK ? WALL : FLOOR;
        return tiles;
    }

    /**
     * A level entry (entry[3..10]): kind (no flags: not mirrored, not spawned at start, not visible),
     * start link (portal id for kind 91), position, activation box (left, top, right, bottom).
     */
    static int[] entry(int kind, int link, int x, int y, int x1, int y1, int x2, int y2) {
        return new int[]{kind, link, x, y, x1, y1, x2, y2};
    }

    /** A level of two layers: 0 = collision codes (never drawn), 1 = tiles drawn from the tileset image. */
    static byte[] level(int w, int h, int[] codes, int[] tiles, int tileset, int[][] entries) throws IOException {
        Out o = new Out();
        // Layer count. Collision comes first, then the drawn tiles.
        o.writeByte(2);
        layer(o, 0, w, h, codes);
        layer(o, tileset, w, h, tiles);
        o.writeShort(entries.length);
        // Each entry is 8 shorts, so values such as kind | 0x800 and map-wide boxes up to w * 16
        // must fit -32768..32767.
        for (int[] e : entries) for (int v : e) o.writeShort(v);
        return o.bytes();
    }

    /** One layer: image id, w, h, w*h tile bytes, then the 2-bit-per-cell mirror data (none). */
    static void layer(Out o, int image, int w, int h, int[] cells) throws IOException {
        // The image id and every cell are single bytes, so they must stay in 0..255.
        o.writeByte(image);
        o.writeShort(w);
        o.writeShort(h);
        for (int c : cells) o.writeByte(c);
        // Worked: 30 x 30 gives 1800 bits, which is 57 ints; 20 x 24 gives 960 bits, which is 30
        // ints.
        int dataCount = (2 * w * h + 31) / 32;
        o.writeInt(dataCount);
        for (int i = 0; i < dataCount; i++) o.writeInt(0);
    }

    // ======================= PNG (GameCanvas.loadImage -> Image.createImage) =======================

    interface Colour { int at(int x, int y); }

    /** An 8-bit RGBA PNG (colours given as 0xAARRGGBB), one IDAT chunk. */
    static byte[] png(int w, int h, Colour colour) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // PNG needs one filter-type byte at the start of every scanline.
            raw.write(0);                                 // filter: none
            for (int x = 0; x < w; x++) {
                int c = colour.at(x, y);
                // ByteArrayOutputStream.write keeps the low 8 bits, so the shifts pick R, G, B,
                // then A. This turns the given ARGB colours into PNG's RGBA order.
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
                raw.write(c >>> 24);
            }
        }
        // Without nowrap, Deflater writes the zlib wrapper that IDAT data must carry.
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
        // end frees the deflater's native memory; the loop above has already drained all output.
        deflater.end();

        Out o = new Out();
        // The fixed PNG signature.
        o.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        Out header = new Out();
        header.writeInt(w);
        header.writeInt(h);
        // IHDR is 13 bytes: width and height (4 bytes each), then these five.
        header.write(new byte[]{8, 6, 0, 0, 0});          // depth 8, RGBA, deflate, no filter, no interlace
        chunk(o, "IHDR", header.bytes());
        chunk(o, "IDAT", zipped.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.bytes();
    }

    static void chunk(Out o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data, not the length field.
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        // getValue returns a long holding the 32-bit CRC; the int cast keeps exactly those 32
        // bits.
        o.writeInt((int) crc.getValue());
    }
}
