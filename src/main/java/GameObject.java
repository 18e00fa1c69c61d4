/*
 * Manages a fixed pool of game objects and a table of level-placed entries, and moves each object
 * with tile and object collision. Pooled objects sit on one of two doubly linked lists sharing
 * prev/next: a free list from freeHead, and an active list from head to activeTail kept grouped by
 * ascending level, with buckets[] holding each level's first object. Entry rows keep their own
 * free list through fields 1 and 2 starting at freeIndex; acquire binds a row to a pooled object
 * and destroy gives it back. Setup order is loadAnimData and loadEntries, then linkEntries,
 * initPools and registerSlot for each pooled object, before any acquire or spawn.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject extends AnimPlayer {
	/**
	 * Four bytes per kind: [0] index into BattleScreen.sprites, [1] default frame set for spawned
	 * objects, [2] list level.
	 */
	private static byte[] animData;

	private static GameObject slots[];

	private static GameObject freeHead;

	static GameObject head;

	private static GameObject activeTail;

	private static GameObject[] buckets;

	private static int bucketCount;

	/**
	 * Counts allocated objects; setup reads it right after allocate, so 1 means the new object is
	 * the only active one.
	 */
	private static int activeCount;

	// Each row: [0] occupying slot or -1, [1] previous free row, [2] next free row, [3..10] level data.
	static short entries[][];

	private static int entryCount;

	private static int freeIndex;

	private GameObject prev;

	GameObject next;

	int index = -1;

	private int level;

	private int slot;

	int kind;

	int state;

	int phase = 0;

	boolean visible;

	boolean updateEnabled;

	boolean sortByY;

	boolean solid;

	boolean passable;

	boolean tileCollide;

	boolean objectCollide;

	boolean flipX;

	int collisionMode;

	private short[] boxA = new short[4];

	private short[] movedBox = new short[4];

	short[] bounds = new short[4];

	int hitFlags;

	private int resolvedMoveX;

	private int resolvedMoveY;

	private GameObject blocker;

	private static int MAX_HITS = 4;

	private GameObject[] hits = new GameObject[MAX_HITS];

	private int hitCount;

	AnimPlayer anim;

	boolean animPlaying;

	private boolean pendingAnim;

	private AnimPlayer overlay = new AnimPlayer();

	boolean overlayActive;

	public GameObject() {
		this.anim = new AnimPlayer();
	}

	public static void loadAnimData(DataInputStream in)
			throws IOException {
		// The count is an unsigned byte, so at most 255 kinds.
		int size = in.readByte() & 0xFF;
		animData = new byte[size << 2];
		in.readFully(animData);
	}

	public static void loadEntries(DataInputStream dataStream)
			throws IOException {
		entryCount = dataStream.readShort();
		entries = new short[entryCount][];
		for (int i = 0; i < entryCount; i++) {
			entries[i] = new short[11];
			for (int j = 3; j < 11; j++) {
				entries[i][j] = dataStream.readShort();
			}
		}
	}

	public static void linkEntries() {
		for (int i = 0; i < entryCount; i++) {
			entries[i][0] = -1;
			entries[i][1] = (short) (i - 1);
			entries[i][2] = (short) (i + 1);
		}
		// Needs at least one row; with entryCount 0 this index would be -1.
		entries[(entryCount - 1)][2] = -1;
		freeIndex = 0;
	}

	public static void promoteFlagged() {
		int next;
		// next is read first because acquire removes row i from this list.
		for (int i = freeIndex; i >= 0; i = next) {
			next = entries[i][2];
			if ((entries[i][3] & 0x400) != 0) {
				GameObject obj = acquire(i);
				// Raises state to at least 3 without lowering an object already past it.
				if (obj.state < 3) {
					obj.state = 3;
				}
			}
		}
	}

	public static void activateInView() {
		int next;
		for (int i = freeIndex; i >= 0; i = next) {
			next = entries[i][2];
			if (TileMap.inView(entries[i], 7)) {
				acquire(i);
			}
		}
	}

	public static void initPools(int baseIndex, int count) {
		bucketCount = 10;
		// The parameters are not read; sizes are fixed at 60 slots and 10 levels, and registerSlot
		// must then fill the free list.
		slots = new GameObject[60];
		buckets = new GameObject[10];
		activeCount = 0;
		head = null;
		activeTail = null;
	}

	public static void registerSlot(int index, GameObject obj) {
		slots[index] = obj;
		obj.slot = index;
		if (freeHead == null) {
			freeHead = obj;
			return;
		}
		// Inserts right after the current free head, so freeHead stays the first registered
		// object.
		obj.linkAfter(freeHead);
	}

	public static void releaseNonStatic() {
		GameObject current;
		for (GameObject obj = head; obj != null; obj = current) {
			// Saved before release, which clears next.
			current = obj.next;
			// State 4 marks objects from spawnStatic, which this sweep keeps.
			if (obj.state != 4) {
				obj.release();
			}
		}
	}

	private static GameObject allocate() {
		// Precondition: the free list is not empty.
		GameObject obj = freeHead;
		freeHead = obj.next;
		// Without bucket updates, since the object is not on the active list yet; setup links it
		// there.
		obj.unlink(false);
		activeCount++;
		return obj;
	}

	private void release() {
		unlink(true);
		// Pushed onto the front of the free list, so the most recently released object is reused
		// first.
		if (freeHead != null) {
			linkBefore(freeHead);
		} else {
			freeHead = this;
		}
		activeCount--;
	}

	public static GameObject acquire(int index) {
		if ((index < 0) || (index >= entries.length)) {
			// Indices outside the table, such as -1, are matched against active objects instead;
			// acquire(-1) returns the first active object whose index is -1.
			for (GameObject obj = head; obj != null; obj = obj.next) {
				if (obj.index == index) {
					return obj;
				}
			}
			return null;
		}
		short entry[];
		if ((entry = entries[index])[0] >= 0) {
			// A bound row returns its existing object, so repeated calls never allocate twice.
			return slots[entry[0]];
		}
		// Remove the row from the free list before binding it to a pooled object.
		short prev = entry[1];
		short next = entry[2];
		if (prev >= 0) {
			entries[prev][2] = next;
		} else {
			freeIndex = next;
		}
		if (next >= 0) {
			entries[next][1] = prev;
		}
		GameObject obj = allocate();
		entry[0] = (short) obj.slot;
		// The low byte of field 3 is the kind.
		obj.setup(entries[index][3] & 255, index);
		obj.state = 0;
		obj.onSpawn();
		if (obj.sortByY) {
			obj.reorder();
		}
		return obj;
	}

	public final boolean tryPlace() {
		// Takes the first row of this kind whether it is free or bound.
		int index = findEntry(this.kind, -1, false);
		if (index != -1) {
			short entry[];
			if ((((entry = entries[index])[0]) >= 0) && (entry[0] != this.slot)) {
				// Evicts another object holding the row; destroy(false) pushes the row onto the
				// front of the free list, so the unlinking below removes it cleanly.
				slots[entry[0]].destroy(false);
			}
			short prev = entry[1];
			short next = entry[2];
			if (prev >= 0) {
				entries[prev][2] = next;
			} else {
				freeIndex = next;
			}
			if (next >= 0) {
				entries[next][1] = prev;
			}
			entry[0] = (short) this.slot;
			this.index = index;
			return true;
		}
		return false;
	}

	public static GameObject findByKind(int kind, int frameId) {
		// An active object is preferred; only then is the first free row matching kind and frame
		// set bound.
		for (GameObject obj = head; obj != null; obj = obj.next) {
			if ((obj.kind == kind)
					&& ((frameId == -1) || (obj.frameSet == frameId))) {
				return obj;
			}
		}
		int index;
		if ((index = findEntry(kind, frameId, true)) >= 0) {
			return acquire(index);
		}
		return null;
	}

	// With checkFree set, only rows still on the free list are accepted.
	private static int findEntry(int kind, int frameId, boolean checkFree) {
		for (int i = 0; i < entryCount; i++) {
			if ((kind == (entries[i][3] & 255))
					&& ((frameId == -1) || (frameId == entries[i][4]))) {
				if (checkFree) {
					boolean found = false;
					// Walks the free list for each candidate, so cost grows with rows times free
					// rows.
					for (int j = freeIndex; j >= 0; j = entries[j][2]) {
						if (j == i) {
							found = true;
							break;
						}
					}
					if (found) {
						return i;
					}
				} else {
					return i;
				}
			}
		}
		return -1;
	}

	public static GameObject spawn(int kind, int frameId, int x, int y) {
		GameObject obj = allocate();
		// The box is not rebuilt here because setup has not yet loaded this object's frames.
		obj.setPixelPos(x, y, false);
		obj.setup(kind, -1);
		obj.state = 3;
		obj.onSpawn();
		// Applied after onSpawn, replacing the kind's default frame set from animData.
		if (frameId != -1) {
			obj.setFrame(frameId, 15);
		}
		if (obj.sortByY) {
			obj.reorder();
		}
		return obj;
	}

	public static GameObject spawnStatic(int kind, int frameId, int x,
			int y) {
		GameObject obj = spawn(kind, frameId, x, y);
		obj.state = 4;
		obj.updateEnabled = false;
		obj.visible = false;
		return obj;
	}

	public static int spriteIndexOf(int kind) {
		return animData[(kind << 2)] & 255;
	}

	public final GameObject destroy(boolean skipFreeList) {
		// Captured before release clears the links, so a caller can keep walking the active list
		// while destroying objects.
		GameObject next = this.next;
		release();
		short entry[];
		if ((index >= 0) && (entry = entries[index]) != null) {
			entry[0] = -1;
			if (!skipFreeList) {
				// The row goes on the front of the entry free list; skipFreeList leaves it unbound
				// but off the list.
				if (freeIndex >= 0) {
					entries[freeIndex][1] = (short) index;
				}
				entry[1] = -1;
				entry[2] = (short) freeIndex;
				freeIndex = index;
			}
		}
		state = 0;
		return next;
	}

	private void setup(int kind, int index) {
		this.index = index;
		this.kind = kind;
		int base = kind << 2;
		int lvl = animData[base + 2] & 255;
		// Levels beyond the bucket table fall back to 0.
		if (lvl >= bucketCount) {
			lvl = 0;
		}
		this.level = lvl;
		// Keep the active list grouped by level, using buckets[] as the first object of each level.
		if (activeCount > 1) {
			unlink(true);
			// Example with levels 0, 0, 2, 2: a level 3 object is appended and starts level 3; a
			// level 2 one is appended after the others; a level 1 one finds buckets[1] empty,
			// scans up to buckets[2] and is inserted before it.
			if (activeTail.level < this.level) {
				this.linkAfter(activeTail);
				buckets[this.level] = this;
			} else if (activeTail.level == this.level) {
				this.linkAfter(activeTail);
			} else {
				// Inserting before head happens only when no active object has a lower level.
				if (head.level >= this.level) {
					this.linkBefore(head);
				} else {
					GameObject bucket;
					if ((bucket = buckets[this.level]) == null) {
						int i = this.level + 1;
						while ((i < bucketCount)
								&& ((bucket = buckets[i]) == null)) {
							i++;
						}
					}
					this.linkBefore(bucket);
				}
				// In both lower-level cases the new object becomes the first of its level.
				buckets[this.level] = this;
			}
		} else {
			activeTail = (head = (buckets[this.level] = this));
		}
		int typeId = animData[base] & 255;
		setFrames(BattleScreen.sprites[typeId]);
		if (index >= 0) {
			short entry[];
			entry = entries[this.index];
			// Bit 0x100 of field 3 sets mirroring and 0x800 visibility; mirroring is set before
			// setFrame so its movement values come out negated.
			this.mirrored = ((entry[3] & 0x100) != 0);
			this.visible = ((entry[3] & 0x800) != 0);
			// Position is set before setFrame so the boxes built with flags 15 sit at the entry's
			// point; fields 7..10 are then copied into bounds.
			this.setPixelPos(entry[5], entry[6], false);
			this.setFrame(entry[4], 15);
			System.arraycopy(entries[index], 7, this.bounds,
					0, 4);
		} else {
			this.mirrored = false;
			this.visible = true;
			setFrame(animData[base + 1] & 255, 15);
		}
		this.updateEnabled = true;
	}

	public final void deactivate(boolean visible) {
		// Objects not tied to an entry row go to state 1 instead of 0.
		if (index < 0) {
			deactivateNow(visible);
			return;
		}
		this.visible = visible;
		this.updateEnabled = false;
		this.state = 0;
	}

	public final void deactivateNow(boolean visible) {
		this.visible = visible;
		this.updateEnabled = false;
		this.state = 1;
	}

	private void linkBefore(GameObject target) {
		this.next = target;
		this.prev = target.prev;
		if (target.prev != null) {
			target.prev.next = this;
		}
		target.prev = this;
		// Both lists share these links, so inserting before either first object makes this the new
		// first.
		if (target == head) {
			head = this;
		}
		if (target == freeHead) {
			freeHead = this;
		}
	}

	private void linkAfter(GameObject anchor) {
		this.next = anchor.next;
		this.prev = anchor;
		if (anchor.next != null) {
			anchor.next.prev = this;
		}
		anchor.next = this;
		// Only the active list tracks a tail.
		if (anchor == activeTail) {
			activeTail = this;
		}
	}

	private void unlink(boolean updateBuckets) {
		if (updateBuckets) {
			if (this == head) {
				head = this.next;
			}
			if (this == activeTail) {
				activeTail = this.prev;
			}
			// If this was the first of its level, the next object takes over when it shares the
			// level, otherwise the level becomes empty.
			if (buckets[level] == this) {
				buckets[level] = ((this.next != null) && (this.next.level == level) ? this.next
						: null);
			}
		}
		if (this.prev != null) {
			this.prev.next = this.next;
		}
		if (this.next != null) {
			this.next.prev = this.prev;
		}
		this.prev = null;
		this.next = null;
	}

	// Moves the object within its level so the list stays sorted by posY.
	public final void reorder() {
		if ((this.prev != null) && (posY < this.prev.posY) && (this.prev.level == level)) {
			// Moves up one place at a time; reaching the level's first object makes this the first
			// and stops, so it never enters a lower level.
			do {
				GameObject target = this.prev;
				unlink(true);
				linkBefore(target);
				if (target == buckets[level]) {
					buckets[level] = this;
					return;
				}
				if (this.prev == null)
					return;
			} while (posY < this.prev.posY);

		} else
			while ((this.next != null) && (posY > this.next.posY)
					&& (this.next.level == level)) {
				// Moving down checks next.level, so it stops at the end of its level.
				GameObject target = this.next;
				unlink(true);
				linkAfter(target);
			}
	}

	public final void applyMovement() {
		// onUpdate runs first so movement it sets applies this tick.
		onUpdate();
		if (solid) {
			resolveCollisions();
			// resolvedMoveX/Y already include the fraction of fixX/fixY, so only the whole-pixel
			// part of the position is added back.
			setPos(this.resolvedMoveX + (fixX & 0xFFFFFF00), resolvedMoveY + (fixY & 0xFFFFFF00), true);
		} else {
			setPos(moveX + fixX, moveY + fixY, true);
		}
		// Velocity gains acceleration after the move, so the new value applies next tick.
		setMoveX(moveX + accelX);
		setMoveY(moveY + accelY);
	}

	public final void resolveCollisions() {
		this.hitFlags = 0;
		// A box with zero width or height takes no part in collision.
		if ((hitBoxA[0] == hitBoxA[2])
				|| (hitBoxA[1] == hitBoxA[3]))
			return;
		// Example: fraction 200 and moveX 100 give 300, so 1 pixel with 44 left over.
		int totalX = (fixX & 0xFF) + moveX;
		int totalY = (fixY & 0xFF) + moveY;
		this.resolvedMoveX = totalX >> 8;
		this.resolvedMoveY = totalY >> 8;
		int fracX = totalX & 0xFF;
		int fracY = totalY & 0xFF;
		// Bit 1 of collisionMode tests a 16-pixel downward move when there is no vertical move,
		// and sets hitFlags bit 1.
		if ((resolvedMoveY == 0) && ((collisionMode & 0x1) != 0)) {
			hitFlags |= 1;
			resolvedMoveY = 16;
		}
		// The leading edge is right (2) or bottom (3) when moving forward or not at all, else left
		// (0) or top (1); only that edge is pushed, so movedBox spans the whole move.
		int primary = resolvedMoveX >= 0 ? 2 : 0;
		int secondary = resolvedMoveY >= 0 ? 3 : 1;
		System.arraycopy(hitBoxA, 0, movedBox, 0, 4);
		movedBox[primary] += resolvedMoveX;
		movedBox[secondary] += resolvedMoveY;
		if (tileCollide) {
			int hitFlags = this.hitFlags;
			short[] hb = this.hitBoxA;
			int f = 0;
			int side;
			// Only one axis is tested against tiles: x when it moves, otherwise y.
			if ((movedBox[primary] != hb[primary])
					|| (movedBox[secondary] != hb[secondary])) {
				int delta;
				if ((delta = movedBox[primary]
						- hb[primary]) == 0) {
					delta = movedBox[secondary]
							- hb[secondary];
					side = delta > 0 ? 3 : 1;
				} else {
					side = delta > 0 ? 2 : 0;
				}
				switch (side) {
					case 0: {
						// Tiles are 16 pixels; right and bottom edges are exclusive, hence the -1
						// on them.
						int oldTile = hb[0] >> 4;
						int newTile = hb[0] + delta >> 4;
						if (oldTile != newTile) {
							// Bit 0x8 from probe blocks horizontal moves and 0x10 vertical ones;
							// the box's first and last rows or columns are probed.
							if (((probe(newTile, hb[1] >> 4) & 0x8) != 0)
									|| ((probe(newTile,
											hb[3] - 1 >> 4) & 0x8) != 0)) {
								f = 8;
								// Moving left, hb[0] 33 with delta -3 enters tile 1; if blocked
								// the edge stops at 32, the start of tile 2.
								movedBox[0] = (short) (newTile + 1 << 4);
							}
						}
					}
						break;
					case 1: {
						int oldTile = hb[1] >> 4;
						int newTile = hb[1] + delta >> 4;
						if (oldTile != newTile) {
							if (((probe(hb[0] >> 4, newTile) & 0x10) != 0)
									|| ((probe(hb[2] - 1 >> 4, newTile) & 0x10) != 0)) {
								f = 16;
								movedBox[1] = (short) (newTile + 1 << 4);
							}
						}
					}
						break;
					case 2: {
						int oldTile = hb[2] - 1 >> 4;
						int newTile = hb[2] + delta >> 4;
						if (oldTile != newTile) {
							if (((probe(newTile, hb[1] >> 4) & 0x8) != 0)
									|| ((probe(newTile,
											hb[3] - 1 >> 4) & 0x8) != 0)) {
								f = 8;
								// Moving right, hb[2] 48 with delta 2 enters tile 3; if blocked
								// the edge stops at 48.
								movedBox[2] = (short) (newTile << 4);
							}
						}
					}
						break;
					case 3: {
						int oldTile = hb[3] - 1 >> 4;
						int newTile = hb[3] + delta >> 4;
						if (oldTile != newTile) {
							if (((probe(hb[0] >> 4, newTile) & 0x10) != 0)
									|| ((probe(hb[2] - 1 >> 4, newTile) & 0x10) != 0)) {
								f = 16;
								movedBox[3] = (short) (newTile << 4);
							}
						}
					}
				}
			}
			this.hitFlags = (hitFlags | f);
		}
		if (objectCollide) {
			int hitFlags = this.hitFlags;
			short hb[] = this.hitBoxA;
			int result = 0;

			this.blocker = null;
			hitCount = 0;
			int deltaX = movedBox[primary] - hb[primary],
			deltaY = movedBox[secondary] - hb[secondary];
			for (GameObject other = head; other != null; other = other.next) {
				short[] ob = other.hitBoxA;
				if ((other != this)
						&& (ob[0] != ob[2])
						&& (ob[1] != ob[3])) {
					// movedBox shrinks as blockers are found, so later objects are tested against
					// the shortened sweep.
					if (MathUtil.rectsOverlap(ob, movedBox)) {
						int interaction;
						// Bit 0x400 of the interact result blocks vertically, 0x200 horizontally,
						// and 0x800 only records a touch.
						if (((interaction = interact(other)) & 0x600) != 0) {
							int delta;
							if (((interaction & 0x400) != 0) && (deltaY != 0)) {
								// 4 - secondary picks the other object's opposite y edge (its top
								// when moving down); only a blocker nearer than the current deltaY
								// in the same direction shortens the move.
								if ((((delta = other.hitBoxA[(4
										- secondary)]
										- hb[secondary]) < deltaY) && (delta >= 0))
										|| ((delta > deltaY) && (delta <= 0))) {
									deltaY = delta;
									this.movedBox[secondary] = ((short) (hb[secondary] + deltaY));
									result = (result | 0x400);
									this.blocker = other;
								}
							}
							// An object that already blocked vertically is not also used to block
							// horizontally.
							if ((this.blocker != other)
									&& ((interaction & 0x200) != 0) && (deltaX != 0)) {
								if ((((delta = other.hitBoxA[(2 - primary)]
										- hb[primary]) < deltaX) && (delta >= 0))
										|| ((delta > deltaX) && (delta <= 0))) {
									deltaX = delta;
									this.movedBox[primary] = ((short) (hb[primary] + deltaX));
									result = (result | 0x200);
									if ((interaction & 0x2000) != 0) {
										result = (result | 0x2000);
									}
								}
							}
						} else if ((interaction & 0x800) != 0) {
							result |= 2048;
							// Touches past MAX_HITS still set the flag but are not recorded.
							if (hitCount < MAX_HITS) {
								hits[(this.hitCount++)] = other;
							}
						}
					}
				}
			}
			this.hitFlags = (hitFlags | result);
		}
		resolvedMoveX = this.movedBox[primary]
				- hitBoxA[primary];
		resolvedMoveY = this.movedBox[secondary]
				- hitBoxA[secondary];
		resolvedMoveX <<= 8;
		resolvedMoveY <<= 8;
		// The sub-pixel fraction is kept only on an axis not blocked by a tile (0x8, 0x10) or an
		// object (0x200, 0x400), so a blocked move ends on a whole pixel.
		if ((this.hitFlags & 0x208) == 0) {
			resolvedMoveX += fracX;
		}
		if ((this.hitFlags & 0x410) == 0)
			resolvedMoveY += fracY;
	}

	public final boolean overlapsBox(short[] box) {
		// box is relative to the position; the pointer is turned into world coordinates by adding
		// the camera, and counts only with a press of key code 63.
		if (MathUtil.boundsContainPoint(posX
				+ box[0],
				posY
						+ box[1],
				posX
						+ box[2],
				posY
						+ box[3],
				GameCanvas.pointerX
						+ TileMap.camX,
				GameCanvas.pointerY
						+ TileMap.camY))
			if (GameCanvas.wasKeyPressed(63)) {
				return true;
			}
		return false;
	}

	public abstract void onSpawn();

	public abstract void onUpdate();

	/**
	 * Returns flags for tile column tx, row ty; resolveCollisions reads bits 0x8 and 0x10.
	 */
	public abstract int probe(int tx, int ty);

	/**
	 * Returns response bits for contact with other, read by resolveCollisions.
	 */
	public abstract int interact(GameObject other);

	public final void playAnim(int typeId, int frameId, boolean mirror,
			boolean visible) {
		anim.setFrames(BattleScreen.sprites[spriteIndexOf(typeId)]);
		// Flags 0 load no movement values and build no boxes; paint draws this animation at the
		// object's own position.
		anim.setFrame(frameId, 0);
		anim.setMirror(mirror, 0);
		this.animPlaying = true;
		this.pendingAnim = true;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		anim.drawAt(g, this.posX + offsetX, this.posY
				+ offsetY);
		anim.advance();
		anim.updateHitBox();
		// animPlaying clears once the played sequence has wrapped at least once.
		if ((pendingAnim) && (anim.finished)) {
			animPlaying = false;
		}
	}

	public final void setOverlay(int typeId, int frameId, boolean mirror) {
		overlay.setFrames(BattleScreen.sprites[spriteIndexOf(typeId)]);
		overlay.setFrame(frameId, 0);
		overlay.setMirror(mirror, 0);
		overlayActive = true;
	}

	public final void paintOverlay(Graphics g) {
		if (overlayActive) {
			// Draws in screen coordinates by subtracting the camera; overlayActive clears once the
			// sequence has wrapped.
			overlay.drawAt(g, posX - TileMap.camX, posY
					- TileMap.camY);
			overlay.advance();
		}
		if (overlay.finished)
			overlayActive = false;
	}
}
