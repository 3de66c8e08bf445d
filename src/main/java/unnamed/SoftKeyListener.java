package unnamed;

/**
 * Handles soft key press events from the message box.
 * Manages navigation based on which soft key is pressed.
 */
final class SoftKeyListener implements KeyListener {
    /** Reference to the parent canvas for accessing game state and screens. */
    private final MainCanvas canvas;

    /**
     * Creates a new soft key listener with the given parent canvas.
     *
     * @param canvas the parent MainCanvas instance
     */
    SoftKeyListener(MainCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Called when a key is pressed. Handles soft key navigation.
     */
    public final void onKey(int keyCode) {
        // Soft keys -6 and -5 close the box, switch to screen 13 and reset the stage; -7 only
        // closes the box; other keys do nothing.
        if(keyCode != -6 && keyCode != -5) {
            if(keyCode == -7) {
                this.canvas.popup.active = false;
            }

            return;
        }

        this.canvas.popup.active = false;
        this.canvas.host.changeScreen(13);
        this.canvas.host.stageScreen.reset();
    }
}
