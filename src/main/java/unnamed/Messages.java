/*
 * Holds a shared string buffer and a static list that gets one text entry when the class loads.
 */
package unnamed;

import java.util.Vector;

public final class Messages {
    public static StringBuffer messageBuffer = new StringBuffer();
    private static Vector messageList;
    static {
        Messages.messageList = new Vector();
        Messages.messageList.addElement(
        "1键下移，3键上移，0键清屏，"
        );
    }
}
