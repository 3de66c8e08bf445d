/*
 * Shows a two-step exit sequence as a Widget. State 0 paints a black prompt with soft-key labels,
 * and state 1 paints a loaded image with three lines of text. handleKey moves from state 0 to
 * state 1 only after update has loaded the image that state 1 draws. The right soft key in state 0
 * leaves through host.switchScreen(13). In state 1 the keys either end the game or pass an address
 * to host.openUrl.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen extends Widget {
    /**
     * Starts at 0 by default. Only handleKey changes it, and only to 1; reset clears the image but
     * leaves this alone.
     */
    private byte state;
    private Image backgroundImage;

    public LevelScreen(GameCanvas game)
    {
        super(game);
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                
                g.setColor(0xFFFFFF);
                // The two soft-key labels sit in the bottom corners.
                g.drawString("确认退出么？", 120, 140, Graphics.HCENTER | Graphics.TOP);
                g.drawString("确认", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("取消", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
                break;

            case 1:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                
                g.setColor(0xFFFFFF);
                g.drawString("更多精彩游戏", 120, 110, Graphics.HCENTER | Graphics.TOP);
                g.drawString("尽在游戏频道", 120, 140, Graphics.HCENTER | Graphics.TOP);
                g.drawString("wap.games.example", 120, 170, Graphics.HCENTER | Graphics.TOP);
                
                g.drawString("确认", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("退出", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
                break;
        }
    }
    
    public final void reset()
    {
    	backgroundImage = null;
    }

    public final void update()
    {
        // Clears host.backdrop before loading the image for state 1.
        host.backdrop = null;
        backgroundImage = GameUtils.loadImage("/logo/last.png");
    }

    public final void handleKey (int key) 
    {
        switch (state) {
            case 0:
                switch (key) 
                {
                    case -7:    //right soft key

                    	host.switchScreen(13);
                        break;

                    case -6:    //left soft key
                        // update runs before the state changes, so backgroundImage is already
                        // loaded when state 1 is first painted.
                        update();
                        state = 1;
                        break;
                }
                break;

            case 1:
                switch (key) {
                    case -7:
                        host.exitGame();
                        break;

                    // The left soft key in state 1 leaves state unchanged, so this screen stays up
                    // after openUrl is called.
                    case -6:
                        host.openUrl("http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel",true);
                }
        }
    }

    public final void nextFrame()
    {
    }

}
