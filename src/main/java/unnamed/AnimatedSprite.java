/*
 * Plays frame animations cut from one image. frameCoords holds four values (x, y, width, height)
 * per source rectangle, partTable lists the parts each frame draws, and sequences list frame
 * numbers played in order. setSequence or play picks a sequence, nextFrame moves frameIndex and
 * counts loops, and paint draws the current frame through drawParts and GameUtils.drawAnimFrame.
 * paintCurrent instead hands the frame to paintFrame, which does nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

    public boolean atEnd;

    public short[] frameCoords;

    public short[][] partTable;

    public short[][] sequences;

    public int sequence;

    public boolean stopped;

    public int frameIndex;

    protected Image image;

    protected GameCanvas game;

    private int loopCount;

    public AnimatedSprite(GameCanvas gameCanvas, Image sourceImage, short[] coords, short[][] parts, short[][] sequenceTable) {
        game = gameCanvas;
        image = sourceImage;
        frameCoords = coords;
        partTable = parts;
        sequences = sequenceTable;
        atEnd = false;
        // With no sequences, one sequence holding only frame 0 is built, so the setSequence(0, -1)
        // below is accepted and paint has a frame to draw.
        if (sequences == null || sequences.length == 0) {
            sequences = (new short[][] {
                new short[1]
            });
            sequences[0][0] = 0;
        }
        // A loop count of -1 means no limit: nextFrame only decrements loopCount when it is not
        // -1, so it never reaches 0.
        setSequence(0, -1);
    }

    public void release() {
        image = null;
        frameCoords = null;
        partTable = null;
        sequences = null;
    }

    public final void paint(Graphics graphics, int x, int y) {
        if (stopped || sequence < 0 || sequence >= sequences.length) {
            return;
        }
        if (sequences[sequence].length == 0) {
            return;
        }
        // frameIndex is -1 right after setSequence; drawing frame 0 here keeps the index valid
        // before the first nextFrame.
        if (frameIndex == -1) {
            frameIndex = 0;
        }
        drawParts(graphics, x, y, sequences[sequence][frameIndex]);
    }

    public AnimatedSprite copy() {
        return new AnimatedSprite(game, image, frameCoords, partTable, sequences);
    }

    public final void paintCurrent(Graphics graphics, int x, int y) {
        if (stopped || sequence < 0 || sequence >= sequences.length) {
            return;
        }
        if (sequences[sequence].length == 0) {
            return;
        }
        if (frameIndex == -1) {
            frameIndex = 0;
        }
        paintFrame(graphics, x, y, sequences[sequence][frameIndex]);
    }

    public void paintFrame(Graphics graphics, int x, int y, int frame) {}

    public final void drawParts(Graphics graphics, int x, int y, int frame) {
        // A frame number stored as a negative short is masked to 0..255, so -56 becomes 200.
        if (frame < 0) {
            frame &= 255;
        }
        // Each part takes four shorts, so a frame row of 12 entries draws 3 parts.
        int partCount = partTable[frame].length >> 2;
        for (int part = 0; part < partCount; part++) {
            // each part: coordinate entry, transform, x offset, y offset
            int index = part << 2;
            short coordEntry = partTable[frame][index++];
            // The coordinate entry is scaled by 4 to reach its x, y, width and height in
            // frameCoords; entry 3 starts at index 12.
            int coordIndex = (coordEntry < 0 ? coordEntry & 255 : coordEntry) << 2;
            short transform = partTable[frame][index++];
            short partX = partTable[frame][index++];
            short partY = partTable[frame][index];
            int srcX;
            if ((srcX = frameCoords[coordIndex++]) < 0) {
                srcX &= 255;
            }
            int srcY;
            if ((srcY = frameCoords[coordIndex++]) < 0) {
                srcY &= 255;
            }
            int srcWidth;
            if ((srcWidth = frameCoords[coordIndex++]) < 0) {
                srcWidth &= 255;
            }
            int srcHeight;
            if ((srcHeight = frameCoords[coordIndex]) < 0) {
                srcHeight &= 255;
            }
            GameUtils.drawAnimFrame(graphics, image, partX + x, partY + y, srcX, srcY, srcWidth, srcHeight, transform);
            // Restores a clip covering the whole 240 by 320 area after each part is drawn.
            graphics.setClip(0, 0, 240, 320);
        }
    }

    public final void nextFrame() {
        // Once loops run out the sprite stops; paint then draws nothing until setSequence or play
        // restarts it.
        if (loopCount == 0) {
            stopped = true;
            return;
        }
        if (sequence < 0 || sequence >= sequences.length) {
            return;
        }
        if (sequences[sequence].length == 0) {
            return;
        }
        // Stepping past the last frame, or starting from -1, lands on frame 0.
        if (frameIndex == sequences[sequence].length - 1 || frameIndex < 0) {
            frameIndex = 0;
        } else {
            frameIndex++;
        }
        // Entering the last frame sets atEnd and uses one loop. With loops 2 and a 3-frame
        // sequence, loopCount drops to 1 on the first frame 2, to 0 on the second, and the next
        // call stops the sprite.
        if (frameIndex == sequences[sequence].length - 1) {
            atEnd = true;
            if (loopCount != -1) {
                loopCount--;
            }
        } else {
            atEnd = false;
        }
    }

    public final void play(int sequenceIndex) {
        setSequence(sequenceIndex, -1);
    }

    public final void setSequence(int sequenceIndex, int loops) {
        // Out-of-range indices are ignored, leaving the current sequence, loop count and stopped
        // flag unchanged.
        if (sequenceIndex >= sequences.length || sequenceIndex < 0) {
            return;
        } else {
            loopCount = loops;
            stopped = false;
            sequence = sequenceIndex;
            atEnd = false;
            frameIndex = -1;
            return;
        }
    }

    /**
     * Zeroing loopCount too keeps nextFrame from resuming; only setSequence or play clears
     * stopped.
     */
    public final void stop() {
        stopped = true;
        loopCount = 0;
    }
}
