/*
 * One handler serves every path: each request is logged and routed, and a RuntimeException from
 * routing becomes a 400 carrying its message. Exercise ids start at 1001. In evaluation the sample
 * rate is read at byte 24. A square wave of amplitude 3000 has RMS 3000, so each word scores
 * min(100, 3000 / 30) = 100, while silence scores 0.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend and for the KDXF speech-evaluation cloud service, which can't be
 * had here: one loopback HTTP server with its state in memory. It creates exercises, takes
 * recordings and homework submissions (answering the points earned) and evaluates WAV recordings
 * with a plain scorer: each word of the text gets its share of the recording, scored by loudness.
 */
public class BackendServer {
    public static final int PORT = 8765;

    private final HttpServer server;
    private final AtomicInteger nextId = new AtomicInteger(1000);
    // what each request asked, in order: "path query"
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    // recordings by "studentHomeworkId/questionId"
    public final Map<String, byte[]> recordings = new ConcurrentHashMap<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                requests.add(path + " " + query);
                int code = 200;
                String answer;
                try {
                    answer = route(path, query == null ? "" : query, body);
                } catch (RuntimeException e) {
                    code = 400;
                    answer = String.valueOf(e.getMessage());
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String route(String path, String query, byte[] body) {
        switch (path) {
            case "/exercise":
                if (json(body).getAsJsonArray("topicIds").size() == 0) {
                    throw new IllegalArgumentException("no topic ids");
                }
                return "{\"id\":" + nextId.incrementAndGet() + "}";
            case "/recording":
                recordings.put(param(query, "studentHomeworkId") + "/" + param(query, "questionId"), body);
                return "{}";
            case "/homework/submit":
                return "{\"points\":" + points(json(body).getAsJsonObject("answers")) + "}";
            case "/evaluate":
            case "/kdxf/eval":
                return evaluate(param(query, "text"), body);
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("missing " + name);
    }

    /**
     * A point for each 20 of a machine score, and one for each question with a selection.
     */
    private static int points(JsonObject answers) {
        int points = 0;
        for (Map.Entry<String, JsonElement> entry : answers.entrySet()) {
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            JsonObject answer = entry.getValue().getAsJsonObject();
            if (answer.has("machineScore")) {
                points += (int) Math.round(answer.get("machineScore").getAsDouble() / 20);
            }
            if (answer.has("selectionIdList") && answer.getAsJsonArray("selectionIdList").size() > 0) {
                points++;
            }
        }
        return points;
    }

    /**
     * Splits the 16-bit PCM samples evenly over the words of text; a word scores its part's
     * loudness (RMS) against a clear voice's, so silence scores low. Under 0.1 s is refused.
     */
    private static String evaluate(String text, byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int samples = (wav.length - 44) / 2;
        int sampleRate = wav.length > 44 ? b.getInt(24) : 0;
        if (samples < sampleRate / 10 || sampleRate == 0) {
            throw new IllegalArgumentException("recording too short");
        }
        String[] words = text.trim().split("\\s+");
        StringBuilder wordScores = new StringBuilder();
        double total = 0;
        for (int w = 0; w < words.length; w++) {
            int from = samples * w / words.length;
            int to = samples * (w + 1) / words.length;
            double sum = 0;
            for (int i = from; i < to; i++) {
                double s = b.getShort(44 + 2 * i);
                sum += s * s;
            }
            double score = Math.min(100, Math.round(Math.sqrt(sum / Math.max(1, to - from)) / 30));
            total += score;
            wordScores.append(w == 0 ? "" : ",").append("{\"word\":\"").append(words[w].replace("\"", ""))
                    .append("\",\"score\":").append(score).append('}');
        }
        return "{\"sentenceScore\":" + Math.round(total / words.length) + ",\"wordScores\":[" + wordScores + "]}";
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(PORT);
        System.out.println("backend stand-in on 127.0.0.1:" + PORT);
    }
}
