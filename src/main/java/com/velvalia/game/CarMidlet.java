/*
 * Boots the game: the constructor builds one GameCanvas and either hands it to a SplashCanvas or
 * shows it directly, depending on Config.useStartupScreen. The lifecycle callbacks then pass pause
 * and resume on to that canvas, and exitApp runs destroyApp before notifyDestroyed.
 */
package com.velvalia.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.SplashCanvas;

public class CarMidlet extends MIDlet {

    private GameCanvas gameCanvas;

    /**
     * startApp runs on first launch and on every resume, so this flag lets the first call pass
     * without calling showNotify on the canvas.
     */
    private boolean firstStart = true;

    public CarMidlet() {

        gameCanvas = new GameCanvas(this);

        if (Config.useStartupScreen) {
            new SplashCanvas(this, gameCanvas);
        } else {
            Display.getDisplay(this).setCurrent(gameCanvas);
        }
    }

	/**
	 * 启动
	 */
    protected void startApp() {
        if (firstStart) {
            firstStart = false;
        } else {
            gameCanvas.showNotify();
        }
    }

	/**
	 * 暂停
	 */
    protected void pauseApp() {
        gameCanvas.hideNotify();
    }

	/**
	 * 销毁
	 */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {}

	/**
	 * 退出
	 */
    public final void exitApp() {
        try {
            // If destroyApp throws, notifyDestroyed is skipped and the MIDlet keeps running; only
            // the stack trace is printed.
            destroyApp(false);
            notifyDestroyed();
        } catch (MIDletStateChangeException error) {
            error.printStackTrace();
        }
    }
}
