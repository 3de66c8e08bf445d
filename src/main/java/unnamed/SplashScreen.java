/*
 * Shows two splash images, in turn, centered on a 240x320 white screen. update loads the first
 * image and starts the intro stage. paint records the start time on its first call, and nextFrame
 * does nothing until that has happened. The intro stage starts host loading once, then moves on
 * when 1500 ms have passed and the second image has loaded. The second stage switches the host to
 * screen 14 after another 1500 ms, once the host reports its assets loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Widget {
    private Image introImage;
    private Image menuImage;
    private boolean showingIntro;
    private boolean showingMenu;
    private int delayMillis;
    private long startTime;
    private boolean drawn;
    private boolean firstFrame;

    public SplashScreen(GameCanvas host) {
        super(host);
        this.delayMillis = 1500;
        this.firstFrame = true;
    }

    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);

        if (this.showingIntro) {
            g.drawImage(this.introImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.showingMenu) {
            g.drawImage(this.menuImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (!this.drawn) {
            this.startTime = System.currentTimeMillis();
            this.drawn = true;
        }

    }

    public final void reset() {
    }

    public final void update() {
        this.showingIntro = true;
        this.introImage = GameUtils.loadImage("/yy.png");
    }

    public final void handleKey(int k) {
    }

    public final void nextFrame() {
        if (this.drawn) {
            if (this.showingIntro) {
                if (this.firstFrame) {
                    this.host.startLoading();
                    this.firstFrame = false;
                }

                // The second image is loaded again on every frame while the intro stage lasts, and
                // the stage cannot end until the load gives a non-null image.
                this.menuImage = GameUtils.loadImage("/zz.png");
                if (System.currentTimeMillis() - this.startTime > this.delayMillis && this.menuImage != null) {
                    this.showingIntro = false;
                    this.showingMenu = true;
                    this.introImage = null;
                    this.startTime = System.currentTimeMillis();
                }
            } else if (this.showingMenu && System.currentTimeMillis() - this.startTime > this.delayMillis && this.host.assetsLoaded) {
                this.showingMenu = false;
                this.menuImage = null;
                this.host.switchScreen(14);
            }

        }
    }
}
