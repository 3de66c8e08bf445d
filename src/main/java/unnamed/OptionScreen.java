/*
 * Asks for the sound setting. update creates the host's screen parts, and paint draws three of
 * them on black. The left or right soft key then turns sound on or off before switching to screen
 * 15.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionScreen extends Widget 
{
    public OptionScreen(GameCanvas game) 
    {
        super(game);
    }

    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Part 0 is centred horizontally, and parts 116 and 117 sit in the bottom corners.
        host.screenParts.drawParts(g, 240/2, 273, 0);
        host.screenParts.drawParts(g, 2, 318, 116);

        host.screenParts.drawParts(g, 240-2, 318, 117);

    }
    
    public final void reset()
    {
    	
    }

    public final void update()
    {
        // The screen parts are created here, before paint draws from them.
        host.createScreenParts();
    }
    

    public final  void handleKey(int key)
    {
        if (key == -6)
        {
        	host.soundPlayer.soundOn = true;
        	host.switchScreen(15);
        }
        else if (key == -7)
        {
        	host.soundPlayer.soundOn = false;
        	host.switchScreen(15);
        }
    }

    public final void nextFrame() {}
}
