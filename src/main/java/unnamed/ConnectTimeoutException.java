package unnamed;

/**
 * Thrown when a network connection times out.
 * Contains a localized message for user display.
 */
final class ConnectTimeoutException extends Exception {
    public final String getMessage() {
        // The message is always this fixed string.
        return "网络连接超时了";
    }
}
