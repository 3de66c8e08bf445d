/*
 * Draws an animated sprite from a second image, reusing the part and frame tables the parent
 * sprite holds. paintFrame walks the chosen frame's list of parts, looks up each part's source
 * rectangle in frameCoords, and draws it at the given position plus the part's offset. release and
 * copy extend the parent's versions so that the second image is dropped or carried along as well.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationLayer extends AnimatedSprite {
    /**
     * Every part that paintFrame draws comes from this image; paintFrame never reads the parent's
     * image.
     */
    private Image image2;

    public AnimationLayer(GameCanvas game, Image img1, Image img2,
                          short[] frameCoords, short[][] parts, short[][] anims) {
        super(game, img1, frameCoords, parts, anims);
        this.image2 = img2;
    }

    public final void paintFrame(Graphics g, int x, int y, int frameIndex) {
        // A negative index is read as an unsigned byte, so -56 becomes 200.
        if (frameIndex < 0) {
            frameIndex &= 0xFF;
        }
        // Each part takes four shorts: frame reference, transform, x offset and y offset. A row of
        // 12 entries therefore holds 3 parts.
        int partCount = this.partTable[frameIndex].length >> 2;
        for (int p = 0; p < partCount; p++) {
            int idx = p << 2;
            short frameRef = this.partTable[frameIndex][idx++];
            if (frameRef < 0) frameRef &= 0xFF;
            // frameCoords also uses groups of four shorts (x, y, width, height), so frame 5 starts
            // at entry 20.
            int coordIdx = frameRef << 2;
            short transform = this.partTable[frameIndex][idx++];
            short offsetX = this.partTable[frameIndex][idx++];
            short offsetY = this.partTable[frameIndex][idx];

            short srcX = this.frameCoords[coordIdx++];
            if (srcX < 0) srcX &= 0xFF;
            short srcY = this.frameCoords[coordIdx++];
            if (srcY < 0) srcY &= 0xFF;
            short srcW = this.frameCoords[coordIdx++];
            if (srcW < 0) srcW &= 0xFF;
            short srcH = this.frameCoords[coordIdx];
            if (srcH < 0) srcH &= 0xFF;

            // Every part is placed 10 px below the requested y.
            GameUtils.drawAnimFrame(g, this.image2,
                    x + offsetX, y + offsetY + 10,
                    srcX, srcY, srcW, srcH, transform);
            // Sets the clip back to the full 240×320 screen after each part, so later drawing
            // starts from the whole screen.
            g.setClip(0, 0, 240, 320);
        }
    }

    public final void release() {
        super.release();
        this.image2 = null;
    }

    public final AnimatedSprite copy() {
        return new AnimationLayer(this.game, this.image,
                this.image2, this.frameCoords, this.partTable, this.sequences);
    }
}
