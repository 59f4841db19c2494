// Stand-in for the game platform's web server, which can't be had in tests: a small local HTTP
// server answering the friends, invite, recommend, image, feed and customer-service requests.
package com.og.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Local HTTP server on 127.0.0.1 with a free port; tests read what it received from the public
 * lists and may change the friends and the number of listed games.
 */
public class GameServer
{
    /** What was received: feed texts and decoded pictures, service messages, to_uids values. */
    public final List<String> feeds = new CopyOnWriteArrayList<>();
    public final List<byte[]> feedImages = new CopyOnWriteArrayList<>();
    public final List<String> serviceMessages = new CopyOnWriteArrayList<>();
    public final List<String> invited = new CopyOnWriteArrayList<>();
    /** Number of games in the recommend list, besides the big one. */
    public volatile int listedGames = 6;
    /** Whether the recommend answer has its big game. */
    public volatile boolean bigGame = true;
    /** Friend names; the friend at index i has uid 1001 + i. */
    public final List<String> friendNames = new CopyOnWriteArrayList<>(Arrays.asList(
            "张伟", "王芳", "李娜", "刘洋", "陈静", "杨帆",
            "赵磊", "黄丽", "周杰", "吴敏", "徐强", "孙悦"));

    private final String mAppSecret;
    private final HttpServer mServer;

    public GameServer(String appSecret) throws IOException {
        mAppSecret = appSecret;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL, "http://127.0.0.1:port". */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            boolean post = "POST".equals(ex.getRequestMethod());
            List<String[]> params = parse(get ? ex.getRequestURI().getRawQuery()
                    : new String(ex.getRequestBody().readAllBytes(), UTF_8));
            Object answer;
            if (get && path.equals("/game/1/user/app_friends.json")) {
                answer = signed(params) ? friends() : error("10006", "invalid signature");
            } else if (post && path.equals("/game/2/invite/send.json")) {
                answer = signed(params) ? invite(param(params, "to_uids"))
                        : error("10006", "invalid signature");
            } else if (get && path.equals("/api/2/mobilegame/recommend")) {
                JSONArray list = new JSONArray();
                for (int i = 1; i <= listedGames; i++) {
                    list.add(game(i));
                }
                answer = obj("data", obj("big", new JSONArray(bigGame ? List.of(game(0)) : List.of()), "list", list));
            } else if (get && path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, "image/png", png(path.hashCode()));
                return;
            } else if (post && path.equals("/game/1/feed/upload.json")) {
                answer = feed(param(params, "text"), param(params, "pic"));
            } else if (post && path.equals("/game/1/customservice/send.json")) {
                String content = param(params, "content");
                if (content == null || content.isEmpty()) {
                    answer = error("10008", "param error");
                } else {
                    serviceMessages.add(content);
                    answer = obj("result", "true");
                }
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            send(ex, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(UTF_8));
        } catch (RuntimeException | Error e) {
            e.printStackTrace(); // the client would only see a dropped connection
            throw e;
        }
    }

    /** Splits k=v&k=v into decoded pairs, keeping their order. */
    private static List<String[]> parse(String raw) {
        List<String[]> params = new ArrayList<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(new String[] {URLDecoder.decode(key, UTF_8),
                    URLDecoder.decode(value, UTF_8)});
        }
        return params;
    }

    private static String param(List<String[]> params, String key) {
        return params.stream().filter(p -> p[0].equals(key)).map(p -> p[1])
                .findFirst().orElse(null);
    }

    /** True when signature is the SHA-1 of the other params (re-encoded, in order) + secret. */
    private boolean signed(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (!p[0].equals("signature")) {
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], UTF_8))
                        .append('=').append(URLEncoder.encode(p[1], UTF_8));
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((sb + mAppSecret).getBytes(UTF_8));
            return HexFormat.of().formatHex(digest).equals(param(params, "signature"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject friends() {
        JSONObject all = new JSONObject(true);
        for (int i = 0; i < friendNames.size(); i++) {
            int uid = 1001 + i;
            all.put(String.valueOf(uid), obj("id", uid, "name", friendNames.get(i),
                    "profile_image_url", url() + "/img/u" + uid + ".png"));
        }
        return all;
    }

    private Object invite(String toUids) {
        if (toUids == null || toUids.isEmpty()) {
            return error("10008", "param error");
        }
        invited.add(toUids);
        return new JSONArray(Arrays.asList((Object[]) toUids.split(",")));
    }

    private JSONObject game(int i) {
        return obj("name", "游戏" + i, "logo", url() + "/img/logo" + i + ".png",
                "image", url() + "/img/image" + i + ".png", "url", url() + "/game/" + i);
    }

    /** Records a feed once; the check and the adds are done under one lock. */
    private synchronized JSONObject feed(String text, String pic) {
        if (text == null || text.isEmpty() || pic == null || pic.isEmpty()) {
            return error("10008", "param error");
        }
        if (feeds.contains(text)) {
            return error("20019", "repeated content");
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(pic);
        } catch (IllegalArgumentException e) {
            return error("10008", "param error");
        }
        feedImages.add(image);
        feeds.add(text);
        return obj("id", feeds.size());
    }

    private static JSONObject error(String code, String message) {
        return obj("error_code", code, "error", message);
    }

    /** A JSON object holding the given key, value pairs in order. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A 48x48 PNG in one colour taken from seed. */
    private static byte[] png(int seed) throws IOException {
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, seed & 0xffffff);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
