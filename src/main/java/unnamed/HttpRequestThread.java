/*
 * Runs one HTTP request for RankingPage on its own thread. It opens the URL, either directly or
 * through a fixed address with an X-Online-Host header when Config.useLocalServer is set, POSTs
 * postBody as form data if there is any, and reads a length-framed reply into response.
 * Config.networkBusy is true while connecting and sending. At the end it wakes a thread waiting on
 * the shared RequestThread if that object's pending flag is set; success, busy and response tell
 * the waiter the outcome.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpRequestThread extends Thread {

    RankingPage listener;

    boolean success;

    /**
	 * URL
	 */
    private String url;

    /**
	 * 包内容
	 */
    private String postBody;

    private RequestThread sync;

    private HttpConnection connection;

    private DataOutputStream output;

    private DataInputStream input;

    ByteReader response;

    /**
	 * 繁忙
	 */
    boolean busy;

    public HttpRequestThread(String sUrl, String sPostBody, RankingPage rankingPage, RequestThread requestThread) {
        listener = rankingPage;
        url = sUrl;
        postBody = sPostBody;
        sync = requestThread;
    }

	/**
	 * 发送数据并且读取返回值
	 */
    public final void run() {
        try {
            success = false;
            Config.networkBusy = true;
            String host = url.substring("http://".length(), url.length());
            int hostIndex = host.indexOf('/');
            if (hostIndex == -1) {
                hostIndex = host.indexOf('?');
            }
            host = host.substring(0, hostIndex);
            String pathAndParams = url.substring("http://".length(), url.length());
            int pathIndex = pathAndParams.indexOf('/');
            if (pathIndex == -1) {
                pathIndex = pathAndParams.indexOf('?');
            }
            pathAndParams = pathAndParams.substring(pathIndex, pathAndParams.length());
            // With useLocalServer the request goes to the fixed address with the original path and
            // query, and the real host travels in the X-Online-Host header.
            if (Config.useLocalServer) {
                connection = (HttpConnection) Connector.open((new StringBuffer()).append("http://10.0.0.172").append(pathAndParams).toString());
                connection.setRequestProperty("X-Online-Host", host);
            } else {
                connection = (HttpConnection) Connector.open(url);
            }
            System.out.println((new StringBuffer()).append("m_sUrl = ").append(url).toString());
            sendBody();
            // networkBusy is cleared once the body is sent, so it stays false while the reply is
            // read.
            Config.networkBusy = false;
            if (listener != null) {
                listener.onSignal("等待应答");
            }
            if (readResponse()) {
                success = true;
            }
            // pending is checked again inside the synchronized block, and notify needs the monitor
            // held, so the waiter is only woken while it still waits.
            if (listener != null && sync.pending) {
                synchronized (sync) {
                    if (sync.pending) {
                        sync.notify();
                    }
                }
            }
        } catch (Exception exception) {
            Config.networkBusy = false;
            // Only a SecurityException sets GameCanvas.networkDenied, marks sync cancelled and
            // reports to the listener; other exceptions just wake the waiter with success still
            // false.
            if (exception instanceof SecurityException && listener != null) {
                GameCanvas.networkDenied = true;
                sync.cancelled = true;
                listener.onError(exception);
            }
            if (sync.pending) {
                synchronized (sync) {
                    if (sync.pending) {
                        sync.notify();
                    }
                }
            }
        }
    }

    private void sendBody() throws IOException {
        // With no body nothing is written and the connection keeps its default request method.
        if (postBody == null || postBody.length() == 0) {
            return;
        }
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Content-Length is the UTF-8 byte count rather than the character count, so multibyte
        // text is sized correctly.
        byte bodyBytes[] = postBody.getBytes("UTF-8");
        connection.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));
        output = connection.openDataOutputStream();
        for (int i = 0; i < bodyBytes.length; i++) {
            output.write(bodyBytes[i]);
        }
    }

    /**
     * Returns true only for status 200 with a whole packet; the finally block closes and clears
     * the input stream and connection on every path.
     */
    private boolean readResponse() {
        try {
            int statusCode = connection.getResponseCode();
            AppSingleton.getInstance();
            (new StringBuffer()).append("nStatusCode = ").append(statusCode);
            if (statusCode != 200) {
                return false;
            }
            input = connection.openDataInputStream();
            byte packet[] = readPacket(input);
            if (packet == null) {
                return false;
            }
            response = new ByteReader(packet);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                input = null;
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                connection = null;
            }
        }
    }

    /**
     * 读取服务器返回值
     */
    private byte[] readPacket(DataInputStream stream) throws IOException {
        int flag = stream.read();
        System.out.println((new StringBuffer()).append("标志位：").append(flag).toString());
        // A first byte other than 0 means no packet: it counts one more attempt on sync and sets
        // busy only while attempts is 3 or fewer.
        if (flag != 0) {
            sync.attempts++;
            if (sync.attempts <= 3) {
                busy = true;
            }
            return null;
        }
        byte header[] = new byte[4];
        for (int i = 0; i < header.length; i++) {
            // Returns null if listener is cleared while the header is being read.
            if (listener == null) {
                return null;
            }
            header[i] = stream.readByte();
        }

        ByteReader reader = new ByteReader(header);
        int length = reader.readInt(4);
        System.out.println((new StringBuffer()).append("\u957F\u5EA6\uFF1A ").append(length).toString());
        // Lengths above 0x19000 (102400 bytes) are rejected before the body buffer is allocated.
        if (length > 0x19000) {
            return null;
        }
        byte body[] = new byte[length];
        // A stream that ends before the announced length throws, so a cut packet is a failure.
        for (int i = 0; i < body.length; i++) {
            body[i] = stream.readByte();
            // Progress goes out every 1024 bytes, starting at byte 0; at i = 51200 of 102400 it
            // shows 50%. The length cap keeps i * 100 within int range.
            if (i % 1024 == 0) {
                listener.onSignal((new StringBuffer()).append("正在接收").append(i * 100 / length).append("%").toString());
            }
        }

        return body;
    }
}
