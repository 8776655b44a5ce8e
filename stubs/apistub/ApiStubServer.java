package apistub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server, which can't be had here: an HTTP server on a free loopback
 * port with a small data set of its own: 25 videos in 4 categories, the odd ids in the first (13, so
 * that its list pages too), the even ids spread over the others. It routes by the shape of the
 * request path, whatever the path's text:
 * - last two segments numbers (offset, limit): a page of videos, newest first, only the category of
 *   query parameter catId when one is given; past the end an empty data list;
 * - last segment a number: that video's detail with related videos of its category, or status
 *   false with a message when there is no such video;
 * - anything else: the categories.
 * Thumbnails (placeholder PNGs) and video files (small files) are served under /stub-files/.
 */
public class ApiStubServer implements HttpHandler {

    static final String[] CATEGORIES = {"Love", "Funny", "Sad", "Festival"};
    static final int VIDEOS = 25;
    static final String FILES = "/stub-files/";

    private final HttpServer server;
    private final String base;
    private final byte[] thumbnail;

    private ApiStubServer() throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, 64, 36);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        thumbnail = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts a server and points the app at it through the api.base setting.
     */
    public static ApiStubServer start() throws IOException {
        ApiStubServer stub = new ApiStubServer();
        System.setProperty("api.base", stub.base);
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    static int categoryOf(int videoId) {
        return videoId % 2 == 1 ? 1 : (videoId / 2 - 1) % (CATEGORIES.length - 1) + 2;
    }

    private Map<String, Object> video(int id) {
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("id", id);
        video.put("title", CATEGORIES[categoryOf(id) - 1] + " status " + id);
        video.put("thumb", base + FILES + "thumb/" + id + ".png");
        return video;
    }

    private List<Object> videos(String catId, int offset, int limit) {
        List<Object> list = new ArrayList<>();
        for (int id = VIDEOS; id >= 1; id--) {
            if (catId == null || catId.equals(String.valueOf(categoryOf(id)))) {
                list.add(video(id));
            }
        }
        return list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
    }

    private Map<String, Object> answer(String path, String catId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String[] segments = path.replaceAll("/+$", "").split("/");
        int n = segments.length;
        answer.put("status", true);
        if (n >= 2 && isNumber(segments[n - 1]) && isNumber(segments[n - 2])) {
            answer.put("data", videos(catId, Integer.parseInt(segments[n - 2]), Integer.parseInt(segments[n - 1])));
        } else if (isNumber(segments[n - 1])) {
            int id = Integer.parseInt(segments[n - 1]);
            if (id < 1 || id > VIDEOS) {
                answer.put("status", false);
                answer.put("message", "No video with id " + id);
                return answer;
            }
            Map<String, Object> video = video(id);
            video.put("url", base + FILES + "video/" + id + ".mp4");
            List<Object> related = videos(String.valueOf(categoryOf(id)), 0, VIDEOS);
            related.remove(video(id));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("video", video);
            data.put("relatedVideos", related);
            answer.put("data", data);
        } else {
            List<Object> categories = new ArrayList<>();
            for (int i = 0; i < CATEGORIES.length; i++) {
                Map<String, Object> category = new LinkedHashMap<>();
                category.put("id", i + 1);
                category.put("name", CATEGORIES[i]);
                categories.add(category);
            }
            answer.put("data", categories);
        }
        return answer;
    }

    private static boolean isNumber(String segment) {
        return segment.matches("\\d{1,9}");
    }

    private static String query(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.startsWith(FILES + "thumb/")) {
            body = thumbnail;
            type = "image/png";
        } else if (path.startsWith(FILES + "video/")) {
            body = new byte[4096];
            byte[] head = ("stub video " + path).getBytes("UTF-8");
            System.arraycopy(head, 0, body, 0, head.length);
            type = "video/mp4";
        } else {
            body = new Gson().toJson(answer(path, query(exchange.getRequestURI().getQuery(), "catId"))).getBytes("UTF-8");
            type = "application/json";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
