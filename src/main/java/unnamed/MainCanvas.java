/*
 * Runs a six-item vertical menu as a Widget. update loads two strip images and their frame sizes,
 * paint cuts each item out of them, and nextFrame advances the tick that makes the selected item
 * bob. handleKey wraps the selection around the list. On a confirm key it maps the slot through
 * itemActions to an action that changes screen, spends gold, toggles sound or opens a confirmation
 * popup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Widget
{
	private Image menuWordImage;
    private Image menuBackImage;
	private int backWidth;
	private int backHalfHeight;
	private int wordWidth;
	private int wordFrameHeight;
	private int tick;
	/**
	 * Top-left corner of each slot, indexed like itemActions. x alternates between 50 and 65, and
	 * y steps by 50.
	 */
	private int[][] itemPositions = 
	{
	    { 50, 12 },
	    { 65, 62 },
        { 50, 112 },
        { 65, 162 },
        { 50, 212 },
        { 65, 262 }
	};
    public int selectedIndex;
	private byte[] itemActions = { 0, 1, 2, 4, 5, 6};
	
	MessageBox2 popup;

	/**
	 * The text last confirmed on the info page's Form (FormListener).
	 */
	public String phoneNumber;
	

    public MainCanvas(GameCanvas game) 
    {
        super(game);
        popup=new MessageBox2(game);
    }

    public final void update()
    {
        menuWordImage = GameUtils.loadImage("/menuWord.png");
        menuBackImage = GameUtils.loadImage("/menuBack.png");
        backWidth = menuBackImage.getWidth();
        backHalfHeight = menuBackImage.getHeight() >> 1;
        wordWidth = menuWordImage.getWidth();
        // menuWord.png holds nine equal frames stacked vertically and menuBack.png holds two
        // halves, so paint needs these sizes and update must run before it.
        wordFrameHeight = menuWordImage.getHeight() / 9;
        tick = 0;
    }
    
    public final void reset()
    {
    	menuWordImage = null;
    	menuBackImage = null;
    }

    public final void paint(Graphics g)
    {
        host.drawFramedArea(g, 15, 10, 210, 300);
        int bob = 0;
        // Raises the selected item by 3 pixels on ticks 5 to 7 of every 8; tick advances in
        // nextFrame.
        if (tick % 8 > 4)
        {
            bob = 3;
        }
        
        for (int i = 0; i < itemActions.length; ++i)
        {
        	int wordFrameId = 0;
        	if (i < 2)
        	    wordFrameId = i;
        	else if (i == 2)
        	{
        	    // Slot 2 shows frame 2 while sound is on and frame 3 while it is off. Slots 3 to 5
        	    // skip ahead by two, to frames 5, 6 and 7.
        	    wordFrameId = host.soundPlayer.soundOn == false ? 3 : 2;
        	}
        	else
        	    wordFrameId = i + 2;
            if (i == selectedIndex)
            {
                // Even slots use the top half of menuBack and odd slots the bottom half; slot 3,
                // for example, reads from y = backHalfHeight.
                GameUtils.drawImageAndResetClip(g, menuBackImage, itemPositions[i][0], itemPositions[i][1] + bob, backWidth, backHalfHeight, 0, (i % 2) * backHalfHeight);
                GameUtils.drawImageAndResetClip(g, menuWordImage, itemPositions[i][0] + 26, itemPositions[i][1] + 10 + bob, wordWidth, wordFrameHeight, 0, wordFrameId * wordFrameHeight);
                // The arrow sits to the right of the word strip and is drawn without bob, so it
                // stays still while the item moves.
                g.drawImage(host.arrowImage, itemPositions[i][0] + 26 + wordWidth + 5, itemPositions[i][1] + 10, 0);
            }
            else
            {
                GameUtils.drawImageAndResetClip(g, menuBackImage, itemPositions[i][0], itemPositions[i][1], backWidth, backHalfHeight, 0, (i % 2) * backHalfHeight);
                GameUtils.drawImageAndResetClip(g, menuWordImage, itemPositions[i][0] + 26, itemPositions[i][1] + 10, wordWidth, wordFrameHeight, 0, wordFrameId * wordFrameHeight);
            }
        }
        
        if(popup!=null && popup.active)
        {
        	popup.draw(g);
        	host.buttonBar.setStatesAndPaint(g, (byte)0, (byte)-1, (byte)7);
        }
    }
    
    public final void handleKey(int key)
    {
    	if(popup!=null && popup.active){
    		popup.onKey(key);
    		return;
    	}
    	
    	switch(key)
        {
            case -4: 
            case -2:
                // Stepping past the last slot wraps to 0, and the opposite keys wrap 0 back to the
                // last slot.
                selectedIndex = selectedIndex + 1 == itemActions.length ? 0 : selectedIndex + 1;
                break;
                
            case -3: 
            case -1:
                selectedIndex = selectedIndex - 1 == -1 ? itemActions.length - 1 : selectedIndex - 1;
                break;
                
            case -5: 
            case -6:
                switch (itemActions[selectedIndex])
                {
                    case 0:   
                    	host.changeScreen(8);
                        break;
                    case 1: 
                    	host.currentLevel = host.unlockedLevel;
                    	// Costs 100 gold, clamped at zero: 60 gold becomes -40 and then 0.
                    	GameScreen.gold-=100;
                    	if(GameScreen.gold<0)
                    	{
                    		GameScreen.gold=0;
                    	}
                    	host.changeScreen(8);
                        break;
                    case 2:
                        host.soundPlayer.soundOn = !host.soundPlayer.soundOn;
                        if (host.soundPlayer.soundOn == false)
                        	host.soundPlayer.stop();
                        break;
                    case 3:
                        // screenMode is read into returnScreen before changeScreen runs, as in the
                        // next two cases.
                        host.returnScreen = host.screenMode;
                        host.changeScreen(1);
                        break;
                    case 4:
                        host.returnScreen = host.screenMode;
                        // The help screen's variant is set before the switch: 2 here, and 1 for
                        // action 5 with screen 4.
                        host.helpScreen.variant = 2;
                        host.changeScreen(3);
                        break;
                    case 5:
                        host.returnScreen = host.screenMode;
                        host.helpScreen.variant = 1;
                        host.changeScreen(4);
                        break;
                        
                    case 6:
                    	// While the popup is active, paint draws it on top of the menu and
                    	// handleKey passes every key to it.
                    	SoftKeyListener listener = new SoftKeyListener(this);
                    	popup.show("确定返回主菜单？", 1, listener);
                }
        }
    }

    public final void nextFrame()
    {
        ++tick;
    }
}
