// A plain stand-in for the game's score server (Config.uploadUrl, Config.downloadUrl), which cannot
// be had here. JDK only, players kept in memory:  java stubs/ScoreServer.java <port> <messagesFile>
// The game reaches it through the emulator JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=<port>), so requests carry absolute URIs; only the path's file name counts. The
// game sends GETs with the parameters in the query string; values are percent-decoded as UTF-8.
//
// Every answer is a flag byte 0, the body length (4 bytes), the body (HttpRequestThread.readPacket).
// Numbers are little-endian; a string is its byte count (2 bytes), then UTF-16LE (ByteReader).
// - ScoreUpload.aspx?appid&imsi&ua&score&name&province&city&phone (score upload or profile save):
//   an unseen imsi gets the next user id; the best score and the profile are kept. Answer
//   (StateParser.readCore): rank (4), user id (4), best score (4), the top list: count (2), then
//   user id (4) and score (4) each. The rank is the place among players with a score, or one past
//   the last place for a player without one.
// - ScoreDownload.aspx?appid&imsi&ua&time: sections of type (2), length (2), body
//   (StateParser.readEntries): 1 the profile: user id (4), province, city, phone (strings), best
//   score (4), name (string), empty for an unknown imsi; 2 the top list, as above; 3 the new
//   timestamp (string), a count (2) and the GM messages later than `time`, oldest first: title,
//   text, time, link (strings).
// Other paths get 404; a missing or malformed parameter gets 400.
//
// Messages file (UTF-8), one GM message a line:  title | text | time | link
// Fields are trimmed; the link may be empty; "\n" in the text is a line break; blank lines and
// lines starting with # are skipped. The time is "yyyy-MM-dd HH:mm", compared as text with the
// game's timestamp, which is "-1" at first and then the latest message time it was sent.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class ScoreServer {
    private static final int TOP_SIZE = 10;

    private static final Map<String, Player> players = new HashMap<>();

    private static List<String[]> messages;

    private static final class Player {
        final int id;
        int best = -1;
        String name = "";
        int province;
        int city;
        String phone = "";

        Player(int id) {
            this.id = id;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/ScoreServer.java <port> <messagesFile>");
            System.exit(2);
        }
        messages = readMessages(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + args[0] + ", " + messages.size() + " GM messages");
    }

    private static List<String[]> readMessages(Path file) throws IOException {
        List<String[]> list = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = Arrays.stream(line.split("\\|", -1)).map(String::trim).toArray(String[]::new);
            if (fields.length != 4) {
                throw new IllegalArgumentException(file + ":" + (i + 1) + ": expected title | text | time | link");
            }
            fields[1] = fields[1].replace("\\n", "\n");
            list.add(fields);
        }
        list.sort(Comparator.comparing((String[] message) -> message[2]));
        return list;
    }

    // The server's single dispatcher thread runs every exchange, so the player map needs no lock.
    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = new LinkedHashMap<>();
        byte[] body = null;
        int status = 404;
        String error = "";
        try {
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int equals = pair.indexOf('=');
                    String name = equals < 0 ? pair : pair.substring(0, equals);
                    String value = equals < 0 ? "" : pair.substring(equals + 1);
                    query.put(name, URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            if (file.equalsIgnoreCase("ScoreUpload.aspx")) {
                body = upload(query);
            } else if (file.equalsIgnoreCase("ScoreDownload.aspx")) {
                body = download(query);
            }
        } catch (RuntimeException e) {
            status = 400;
            error = " " + e.getMessage();
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        if (body != null) {
            status = 200;
            packet.write(0);
            writeInt(packet, body.length, 4);
            packet.writeBytes(body);
        }
        System.out.println(exchange.getRequestMethod() + " " + file + " " + query + " -> " + status
                + (body == null ? error : ", " + packet.size() + " bytes"));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, body == null ? -1 : packet.size());
        try (OutputStream out = exchange.getResponseBody()) {
            packet.writeTo(out);
        }
    }

    private static byte[] upload(Map<String, String> query) {
        String imsi = required(query, "imsi");
        int score = Integer.parseInt(required(query, "score"));
        String name = required(query, "name");
        int province = Integer.parseInt(required(query, "province"));
        int city = Integer.parseInt(required(query, "city"));
        String phone = required(query, "phone");
        Player player = players.computeIfAbsent(imsi, key -> new Player(players.size() + 1));
        player.best = Math.max(player.best, score);
        player.name = name;
        player.province = province;
        player.city = city;
        player.phone = phone;
        List<Player> ranking = ranking();
        int place = ranking.indexOf(player);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, place < 0 ? ranking.size() + 1 : place + 1, 4);
        writeInt(out, player.id, 4);
        writeInt(out, player.best, 4);
        writeTop(out, ranking);
        return out.toByteArray();
    }

    private static byte[] download(Map<String, String> query) {
        Player player = players.get(required(query, "imsi"));
        String time = required(query, "time");
        ByteArrayOutputStream profile = new ByteArrayOutputStream();
        if (player != null) {
            writeInt(profile, player.id, 4);
            writeString(profile, String.valueOf(player.province));
            writeString(profile, String.valueOf(player.city));
            writeString(profile, player.phone);
            writeInt(profile, player.best, 4);
            writeString(profile, player.name);
        }
        ByteArrayOutputStream top = new ByteArrayOutputStream();
        writeTop(top, ranking());
        List<String[]> fresh = new ArrayList<>();
        String timestamp = time;
        for (String[] message : messages) {
            if (message[2].compareTo(time) > 0) {
                fresh.add(message);
                timestamp = message[2];
            }
        }
        ByteArrayOutputStream news = new ByteArrayOutputStream();
        writeString(news, timestamp);
        writeInt(news, fresh.size(), 2);
        for (String[] message : fresh) {
            // title, text, time, link: the order in the file and the order readEntries reads
            for (String field : message) {
                writeString(news, field);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeSection(out, 1, profile);
        writeSection(out, 2, top);
        writeSection(out, 3, news);
        return out.toByteArray();
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    // Players with a score, best first; equal scores keep the order of registration.
    private static List<Player> ranking() {
        return players.values().stream().filter(player -> player.best >= 0)
                .sorted(Comparator.comparingInt((Player player) -> -player.best).thenComparingInt(player -> player.id))
                .toList();
    }

    private static void writeTop(ByteArrayOutputStream out, List<Player> ranking) {
        List<Player> top = ranking.subList(0, Math.min(TOP_SIZE, ranking.size()));
        writeInt(out, top.size(), 2);
        for (Player player : top) {
            writeInt(out, player.id, 4);
            writeInt(out, player.best, 4);
        }
    }

    private static void writeSection(ByteArrayOutputStream out, int type, ByteArrayOutputStream section) {
        if (section.size() > 0xFFFF) {
            throw new IllegalStateException("section " + type + " is longer than 65535 bytes");
        }
        writeInt(out, type, 2);
        writeInt(out, section.size(), 2);
        out.writeBytes(section.toByteArray());
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            out.write(value >> (i * 8));
        }
    }

    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
        writeInt(out, bytes.length, 2);
        out.writeBytes(bytes);
    }
}
