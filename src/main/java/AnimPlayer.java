/*
 * Plays frame-timed animations from a Sprite sheet and keeps a position in 8.8 fixed point, with
 * per-axis velocity, acceleration and two hit boxes. setFrames must run before setFrame, which
 * reads the chosen sequence from sheet.links: byte 0 picks a group of movement values in
 * sheet.points, and (frame, duration) byte pairs follow. Each draw pass calls drawAt for the
 * current frame, then advance to step the timer, then updateHitBox to rebuild the boxes around
 * posX/posY. Mirroring negates horizontal movement and reflects box x edges about posX.
 */
import javax.microedition.lcdui.Graphics;

public class AnimPlayer {
	Sprite sheet;

	private byte[] frameData;

	int frameSet;

	private int frameCount;

	private int frameIndex;

	/**
	 * Starts at -1 after setFrame, so the first advance brings it to 0.
	 */
	int tick;

	/**
	 * Set when the sequence wraps past its last frame; stays set until the next setFrame.
	 */
	boolean finished;

	boolean mirrored;

	/**
	 * Position in 8.8 fixed point; posX/posY hold the whole-pixel part.
	 */
	int fixX;

	int fixY;

	int moveX;

	int moveY;

	int accelX;

	int accelY;

	int posX;

	int posY;

	int stepX;

	int stepY;

	private int sideX;

	short hitBoxA[] = new short[4];

	short hitBoxB[] = new short[4];

	public final void setFrames(Sprite spriteSheet) {
		this.sheet = spriteSheet;
		BattleScreen.loadImage(sheet.imageIndex);
	}

	public final void setFrame(int frameSetIndex, int flags) {
		// Flag 0x400 keeps a sequence that is already playing instead of restarting it.
		if (((flags & 0x400) != 0) && (frameSetIndex == this.frameSet)) {
			return;
		}
		this.frameSet = frameSetIndex;
		this.frameData = sheet.links[this.frameSet];
		this.finished = false;
		frameIndex = 0;
		tick = -1;
		// Byte 0 is the point index and the rest are (frame, duration) pairs, so a 5-byte array
		// gives 2 frames.
		frameCount = (this.frameData.length - 1 >> 1);
		// Each point group is four values: moveX, moveY, accelX, accelY.
		int pointIndex = (this.frameData[0] & 0xFF) << 2;
		if ((flags & 3) != 0) {
			setMoveX(sheet.points[pointIndex]);
			setMoveY(sheet.points[(pointIndex + 1)]);
			accelX = sheet.points[(pointIndex + 2)];
			accelY = sheet.points[(pointIndex + 3)];
			sideX = (accelX >> 8);
		}
		if ((flags & 0xC) != 0) {
			updateHitBox();
		}
		if (this.mirrored) {
			// Points are stored unmirrored, so movement is negated here; clearing 0x40C stops the
			// early return and leaves the boxes alone, since updateHitBox already built them
			// mirrored.
			setMirror(this.mirrored, flags & ~0x40C);
		}
	}

	public final void setMirror(boolean mirror, int flags) {
		if ((mirror == this.mirrored) && ((flags & 0x400) != 0)) {
			return;
		}
		this.mirrored = mirror;
		if ((flags & 0xC) != 0) {
			short a = hitBoxA[0];
			short b = hitBoxA[2];
			// Reflects about posX: with posX 100, an x range 100..120 becomes 80..100.
			hitBoxA[0] = (short) ((posX << 1) - b);
			hitBoxA[2] = (short) ((posX << 1) - a);
			a = hitBoxB[0];
			b = hitBoxB[2];
			hitBoxB[0] = (short) ((posX << 1) - b);
			hitBoxB[2] = (short) ((posX << 1) - a);
		}
		if ((flags & 0x3) != 0) {
			stepX = (-stepX);
			moveX = (-moveX);
			sideX = (-sideX);
			accelX = (-accelX);
		}
	}

	public final void drawAt(Graphics g, int screenX, int screenY) {
		int frame = this.frameData[(1 + (frameIndex << 1))] & 0xFF;
		this.sheet.drawFrame(g, frame, screenX, screenY, this.mirrored);
	}

	public final void advance() {
		int duration = this.frameData[(2 + (frameIndex << 1))] & 0xFF;
		// With duration 2 right after setFrame, tick goes 0, 1, 2 and the frame changes on the
		// third call.
		if ((++tick) >= duration) {
			if ((++frameIndex) >= frameCount) {
				frameIndex = 0;
				this.finished = true;
			}
			tick = 0;
		}
	}

	public final void draw(Graphics g) {
		drawAndAdvance(g, 0, 0);
	}

	public final void drawAndAdvance(Graphics g, int offsetX, int offsetY) {
		drawAt(g, this.posX + offsetX, this.posY
				+ offsetY);
		advance();
		updateHitBox();
	}

	// Rebuilds both boxes from the current frame; x edges are swapped and negated when mirrored.
	public final void updateHitBox() {
		int frame = this.frameData[(1 + (frameIndex << 1))] & 0xFF;
		// Each frame holds two rectangle indices into boxRects, four values (x0, y0, x1, y1) per
		// rectangle, relative to the position.
		int rectOffA = (sheet.frames[frame][0] & 0xFF) << 2;
		int rectOffB = (sheet.frames[frame][1] & 0xFF) << 2;

		boolean isX = true;
		for (int i = 0; i < 4; i++) {
			int origin = isX ? posX : posY;
			if ((isX) && (this.mirrored)) {
				// For i = 0 this reads x1 and for i = 2 it reads x0, so the mirrored left edge
				// comes from the unmirrored right edge.
				hitBoxA[i] = ((short) (-sheet.boxRects[(rectOffA + 2 - i)] + origin));
				hitBoxB[i] = ((short) (-sheet.boxRects[(rectOffB + 2 - i)] + origin));
			} else {
				hitBoxA[i] = ((short) (sheet.boxRects[(rectOffA + i)] + origin));
				hitBoxB[i] = ((short) (sheet.boxRects[(rectOffB + i)] + origin));
			}
			isX = !isX;
		}
	}

	public final void setPixelPos(int x, int y, boolean updateBox) {
		setPos(x << 8, y << 8, updateBox);
	}

	public final void setPos(int fixedX, int fixedY,
			boolean updateBox) {
		this.fixX = fixedX;
		this.fixY = fixedY;
		posX = (this.fixX >> 8);
		posY = (this.fixY >> 8);
		if (updateBox)
			updateHitBox();
	}

	public final void setMoveX(int pixMoveX) {
		moveX = pixMoveX;
		stepX = (moveX >> 8);
	}

	public final void setMoveY(int pixMoveY) {
		moveY = pixMoveY;
		stepY = (moveY >> 8);
	}

	public final void centerOn(int offsetX, int offsetY) {
		// Puts the center of hitBoxA at (offsetX, offsetY): with posX 100 and box x 90..130 the
		// center is 110, so posX becomes offsetX - 10.
		setPixelPos(posX - ((hitBoxA[0] + hitBoxA[2]) >> 1) + offsetX,
				posY - ((hitBoxA[1] + hitBoxA[3]) >> 1) + offsetY, true);
	}

	public final void toggleMirror() {
		// Flags 15 reflect both the hit boxes and the movement values.
		setMirror(!this.mirrored, 15);
	}
}
