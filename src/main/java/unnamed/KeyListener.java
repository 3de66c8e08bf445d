package unnamed;

/**
 * Receives the key that closes a MessageBox2 dialog.
 */
public interface KeyListener {

	/**
	 * Called with the code of the key that closed the dialog.
	 */
	public void onKey(int key);
}
