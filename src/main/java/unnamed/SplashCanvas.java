package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Splash screen, sound selection and logo animation.
 */
public final class SplashCanvas extends Canvas implements Runnable {

    // Screen properties
    private int screenWidth;
    private int screenHeight;
    
    private MIDlet midlet;
    private GameCanvas owner;
    
    /**
     * These flags and frameIndex are static, so they keep their values after this instance ends; a
     * second SplashCanvas would find every phase already finished and go straight to the game.
     */
    private static boolean soundOn       = false;
    private static boolean animating = true;
    private static boolean splashPhase      = true;
    private static boolean awaitingKey      = true;

    private Image logoImage;       // "Splash Screen"
    private Image soundAskImage; // "Sound Selection"
    private volatile Thread thread;
    
    // Timing control
    private long lastFrameTime = 0;
    /**
     * Each script row waits at least this long: 500 ms for the first row, 40 ms for each of the
     * next 32, and 1000 ms for the last, about 2.78 s in all.
     */
    private static int frameDelay = 40; // 40ms = 25 FPS
    
    private boolean firstRun = true;
    private Image logo51Image = null;
    	private Image logo52Image = null;
    	private Image backgroundImage = null;
    
    private Image[] logoFrames;
    private static int frameIndex = 0;

    
    // X positions for logo columns (3 columns)
    private int[] columnX = {35, 88, 140};
    
    // Y offsets used by the animation script
    private int[] offsets = {16, 14, 5, 1, -3, -2, 2};
    
    // Y codes that select a piece when the image index is 5
    private int[] codes = {18, 15, -2, 0};
    
    /*
     * Animation script format:
     * - Each row: {image, y, image, y, image, y, delay in milliseconds} for the 3 columns
     * - Some rows carry one extra trailing value
     * - Image -1 hides the column, 3 and 4 draw it at the first/last column X
     * - Image 5 draws logo51, logo frame 5 or logo52, picked by the y code
     */
    
    private int[][] animScript = {
        {2, offsets[6], 0, offsets[6], 1, offsets[6], 500},
        {2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay},
        {2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay},
        {2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2},
        {-1, codes[0], -1, codes[0], -1, codes[0], frameDelay},
        {-1, codes[0], 5, codes[0], -1, codes[0], frameDelay},
        {-1, codes[0], 5, codes[1], -1, codes[0], frameDelay},
        {-1, codes[0], 5, codes[2], -1, codes[0], frameDelay},
        {-1, codes[0], 5, codes[3], -1, codes[0], frameDelay},
        {-1, codes[0], 5, codes[0], -1, codes[0], frameDelay},
        {-1, codes[0], 5, codes[1], 5, codes[0], frameDelay, 1},
        {-1, codes[0], 5, codes[2], 5, codes[1], frameDelay},
        {5, codes[0], 5, codes[3], 5, codes[2], frameDelay},
        {5, codes[1], 5, codes[0], 5, codes[3], frameDelay},
        {5, codes[2], 5, codes[1], 5, codes[0], frameDelay},
        {5, codes[3], 5, codes[2], 5, codes[1], frameDelay},
        {5, codes[0], 5, codes[3], 5, codes[2], frameDelay},
        {5, codes[1], 5, codes[0], 5, codes[3], frameDelay},
        {5, codes[2], 2, offsets[0], 5, codes[0], frameDelay},
        {5, codes[3], 2, offsets[1], 5, codes[1], frameDelay},
        {5, codes[0], 2, offsets[2], 5, codes[2], frameDelay},
        {5, codes[1], 2, offsets[3], 5, codes[3], frameDelay},
        {5, codes[2], 2, offsets[4], 5, codes[0], frameDelay},
        {5, codes[3], 2, offsets[5], 5, codes[1], frameDelay},
        {3, offsets[0], 2, offsets[6], 5, codes[2], frameDelay},
        {3, offsets[1], 2, offsets[6], 5, codes[3], frameDelay},
        {3, offsets[2], 2, offsets[6], 5, codes[0], frameDelay},
        {3, offsets[3], 2, offsets[6], 5, codes[1], frameDelay},
        {3, offsets[4], 2, offsets[6], 5, codes[2], frameDelay},
        {3, offsets[5], 2, offsets[6], 5, codes[3], frameDelay},
        {4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[6], 2, offsets[6], 3, offsets[6], 1000}
    };

    public final void hideNotify() {}
    public final void showNotify() {}
    
    /**
     * Constructor
     * @param midlet The MIDlet instance
     * @param owner The game canvas shown after the splash
     */
    public SplashCanvas(MIDlet midlet, GameCanvas owner) {
        // Enable full screen mode
        setFullScreenMode(true);
        
        this.midlet = midlet;
        this.owner = owner;
        // Use fixed screen size (240x320) instead of Canvas dimensions
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        // The real canvas size read above is discarded, so paint clears and clips only a 240x320
        // area.
        this.screenWidth = 240;
        this.screenHeight = 320;
        
        // Load images
        loadImages();
        
        // Set current display
        Display.getDisplay(midlet).setCurrent(this);
        
        // Start animation thread
        thread = new Thread(this);
        // The thread starts only after the images are loaded and this canvas is current, because
        // run repaints immediately.
        thread.start();
    }
    
    /**
     * Handle key events
     */
    public final void keyPressed(int keyCode) 
    {
        // Only the two soft keys end the sound prompt: -6 turns sound on and -7 turns it off, and
        // other keys are ignored. Clearing awaitingKey lets run leave its 200 ms polling loop.
        if (awaitingKey) 
        {
            if (keyCode == -6) 
            {
                soundOn  = true;
                animating        = true;
                awaitingKey      = false;
            }
            else if (keyCode == -7) 
            {
                soundOn = false;
                animating = true;
                awaitingKey = false;
            }
        }
    }

    
protected final void pointerPressed(int x, int y) 	{}
public final void keyReleased(int keyCode) 			{}
    

public final void paint(Graphics g)
{
    // Set clipping to full screen
    g.setClip(0, 0, screenWidth, screenHeight);
    
    // Clear screen to black
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    
    // The phases are checked in order: splash, sound prompt, animation, and finally a plain black
    // screen once the script is done.
    if (splashPhase) 
    {
        // Draw splash logo centered
        g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        return;
    }
    
    if (awaitingKey) 
    {
    	 // Draw splash logo centered
        g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        
        // Draw sound prompt at bottom left
        g.drawImage(soundAskImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        return;
    }
    
    // The last row's index can be passed before animating is cleared; that paint is black.
    if (animating && frameIndex < animScript.length) 
    {
            g.setClip(0,0,g.getClipWidth(),g.getClipHeight());
            // Shifts the whole animation so script coordinates are relative to the background's
            // top-left corner; the shift is undone after the columns are drawn.
            g.translate(32, 56);                 

            g.drawImage(backgroundImage,0,0,0);
            // Draw 3 logo columns
            for (int col = 0; col < 3; col++) 
            {

                // In each row, column col reads its image at index 2*col and its y at 2*col+1, and
                // index 6 holds the delay; for column 2 these are indices 4 and 5. An image of -1
                // leaves the column empty.
                if (animScript[frameIndex][col << 1] == -1)
                    continue;
                
                // Determine X position
                int finalX = columnX[col];
                // Images 3 and 4 ignore their own column and are drawn at x 35 or x 140.
                if (animScript[frameIndex][col << 1] == 3) 
                {
                    finalX = columnX[0];
                } 
                else if (animScript[frameIndex][col << 1] == 4) 
                {
                    finalX = columnX[2];
                }
                
                // Image 5: piece chosen by the y code
                if (animScript[frameIndex][col << 1] == 5) 
                {
                    // Moves logo51 and logo52 one pixel left in the second and third columns.
                    int[] xShift = {0,-1,-1};
                    // 51
                    if (animScript[frameIndex][(col << 1) + 1] == codes[0]) 
                    {
                		g.drawImage(logo51Image, finalX+xShift[col], 73, Graphics.HCENTER | Graphics.TOP);	
                    }
                    // frame 5
                    else if (animScript[frameIndex][(col << 1) + 1] == codes[1]) 
                    {
                		g.drawImage(logoFrames[animScript[frameIndex][col << 1]], finalX, 100, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // 52
                    else if (animScript[frameIndex][(col << 1) + 1] == codes[2]) 
                    {
                		g.drawImage(logo52Image, finalX+xShift[col], 72, Graphics.HCENTER | Graphics.TOP);	
                    }
                } 
                else 
                {
                	// The script y is an offset from 100: offsets[0]=16 draws at y 116, which is
                	// 172 on screen after the translation.
                	g.drawImage(logoFrames[animScript[frameIndex][col << 1]], finalX, animScript[frameIndex][(col << 1) + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);	
                }
            }
            g.translate(-32, -56);
        }
        else 
        {
        	g.setColor(0x000000);
            g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
        }
}

    
/**
 * Stop animation thread
 */
private synchronized void stopThread() {
    if (thread != null) {
        thread = null;
    }
}
    
/**
 * Animation thread main loop
 */
public final void run() 
{
        try {
            // Show splash screen for 2 seconds
            if (splashPhase) {
                repaint();
                serviceRepaints();
                // The first paint is forced before sleeping, so the logo is visible for the full 2
                // s.
                Thread.sleep(2000);
                splashPhase = false;
        }
            
            // Start loading resources on first run
        if(firstRun){
            	// Game loading starts here, while the player is still at the sound prompt.
            	owner.startLoading();
                firstRun = false;
            }
            
            // Wait for sound selection
        while (awaitingKey) 
        {
                repaint();
                serviceRepaints();
                Thread.sleep(200);
        }
            
            // Play animation
        while (animating) 
        {
            // Sound starts only on the first frame, so it plays once per animation.
            if (frameIndex == 0 && soundOn)
            	{
            		// Play the logo sound once
            		try {
            			owner.soundPlayer.stop();
            			// An existing player is reused and only a missing one is created; stop()
            			// runs first so the new start does not overlap an earlier playback.
            			if (owner.soundPlayer.player == null) {
            				owner.soundPlayer.player = Manager.createPlayer(owner.soundPlayer.getClass().getResourceAsStream("/logo/sound1.mp3"), "audio/mpeg");
            				owner.soundPlayer.player.realize();
            				owner.soundPlayer.player.setLoopCount(1);
            				((VolumeControl) owner.soundPlayer.player.getControl("VolumeControl")).setLevel(owner.soundPlayer.volume);
            			}
            			owner.soundPlayer.player.start();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
                // Set from the player's choice even if creating or starting the player failed.
                owner.soundPlayer.soundOn = soundOn;
            }
            repaint();
            serviceRepaints();
            
            // Wait for frame duration
            Thread.sleep(animScript[frameIndex][6]);
            
            // The delay is read before advancing, so each row's own delay follows its paint.
            frameIndex++;
            
                // Frame rate limiting
                long currentTime = System.currentTimeMillis();
            // Keeps at least frameDelay ms between the ends of consecutive frames; the first frame
            // has no earlier timestamp and skips this check.
            if (lastFrameTime != 0) 
            {
                long deltaTime = currentTime - lastFrameTime;
                if (deltaTime < frameDelay) 
                {
                    Thread.sleep(frameDelay - deltaTime);
                    }
                }
            lastFrameTime = System.currentTimeMillis();
                
            // After the 34th row the loop ends, and the finally block hands over to the game.
            if (frameIndex >= animScript.length) 
            {
                    animating = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on normal completion and on any exception, so the game canvas is always shown;
            // the images are released only after the owner is current.
            stopThread();
            owner.startGame();
            Display.getDisplay(midlet).setCurrent(owner);
        
            // Release resources
        releaseImages();
        }
}
    
    /**
     * Load all image resources
     */
private void loadImages() {
        // A failing image stops the later ones from loading and leaves them null; the error is
        // only printed.
        try {
            // Load splash images
            soundAskImage = Image.createImage("/logo/soundAsk.png");
            logoImage = Image.createImage("/logo/gameLogo.png");
            
            backgroundImage = Image.createImage("/logo/bg.png");
            
            // Load logo frames
            logoFrames = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            
            logo51Image = Image.createImage("/logo/logo51.png");
            logo52Image = Image.createImage("/logo/logo52.png");
            
        } catch (Exception e) {
                e.printStackTrace();
        }
}
    
    /**
     * Release image resources
     */
    private void releaseImages() {
        // Called only after the owner is current, so paint no longer uses these.
        logoImage = null;
        soundAskImage = null;
        backgroundImage = null;
        logoFrames = null;
        logo51Image = null;
        logo52Image = null;
    }
}
