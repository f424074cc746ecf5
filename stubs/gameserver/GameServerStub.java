// Stand-in for the game's server (not rebuilt): a small HTTP server on 127.0.0.1 that answers the
// paths the app requests, in the shapes its parsers read, and keeps every request it receives.
// start() points the app's hosts at it through UrlConfig.setHostOverride; paths keep the prefix
// of the host they were meant for, so routes match on the end of the path.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import app.config.UrlConfig;

public final class GameServerStub {

    /** One request as received: method, path, raw query, headers and body bytes. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        RecordedRequest(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** First value of a header, whatever its case, or null. */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public Map<String, String> queryParams() {
            return decodeForm(query);
        }

        /** The body read as an url-encoded form. */
        public Map<String, String> form() {
            return decodeForm(bodyText());
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    private static final Gson GSON = new Gson();

    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, int[]> bonuses = new ConcurrentHashMap<>();
    private final List<String> feedbackTexts = new CopyOnWriteArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final List<String> publishedImages = new CopyOnWriteArrayList<>();
    private final List<String> purchaseEvents = new CopyOnWriteArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();
    private volatile int configVersion = 1;
    private volatile String abConfig;
    private volatile String cdnJsonPath;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /** Starts on a free port of 127.0.0.1, points the app at it and returns its base url. */
    public synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        UrlConfig.setHostOverride(baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        UrlConfig.setHostOverride(null);
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    /** The recorded requests whose path ends with suffix, e.g. "/daily". */
    public List<RecordedRequest> requests(String suffix) {
        List<RecordedRequest> result = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.path.endsWith(suffix)) {
                result.add(r);
            }
        }
        return result;
    }

    public void clearRequests() {
        requests.clear();
    }

    public List<String> feedbackTexts() {
        return new ArrayList<>(feedbackTexts);
    }

    public List<String> registeredTokens() {
        return new ArrayList<>(tokens);
    }

    /** img_url values posted to /user/upload. */
    public List<String> publishedImages() {
        return new ArrayList<>(publishedImages);
    }

    /** JSON bodies posted to the purchase event upload. */
    public List<String> purchaseEvents() {
        return new ArrayList<>(purchaseEvents);
    }

    /** Bytes served at path (e.g. "/uploads/1/shareImage.png"), or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** The version the client config answers with. */
    public void setConfigVersion(int version) {
        configVersion = version;
    }

    /** The "data" object the A/B config fetches answer with; null answers "no newer config". */
    public void setAbConfig(String dataJson) {
        abConfig = dataJson;
    }

    /** Makes /bonus/{id} answer these goods and pictureCount pictures. */
    public void putBonus(String id, int hint, int bomb, int colorSplash, int pictureCount) {
        bonuses.put(id, new int[]{hint, bomb, colorSplash, pictureCount});
    }

    /** After start(): zips contentJson as content.json, serves it and makes /cdn name it; returns its url. */
    public String publishContent(String contentJson) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("content.json"));
            zip.write(contentJson.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        String path = "/cdn/content-" + counter.incrementAndGet() + ".zip";
        files.put(path, bytes.toByteArray());
        cdnJsonPath = path;
        return baseUrl + path.substring(1);
    }

    private JsonObject bonus(String id, int[] counts) {
        JsonArray goods = new JsonArray();
        addGoods(goods, "hint", counts[0]);
        addGoods(goods, "bomb", counts[1]);
        addGoods(goods, "color_splash", counts[2]);
        JsonArray pictures = new JsonArray();
        for (int i = 1; i <= counts[3]; i++) {
            pictures.add(image("bonus_" + id + "_" + i, 0L));
        }
        JsonObject data = new JsonObject();
        data.add("bonusAltList", goods);
        data.add("bonusPicList", pictures);
        data.addProperty("preViewImg", baseUrl + "res/bonus_" + id + ".png");
        return data;
    }

    private static void addGoods(JsonArray goods, String type, int count) {
        if (count > 0) {
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("count", count);
            goods.add(item);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(exchange.getRequestHeaders());
            RecordedRequest request = new RecordedRequest(exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                    Collections.unmodifiableMap(headers), body);
            requests.add(request);
            route(exchange, request);
        } catch (Exception e) {
            send(exchange, 500, "application/json; charset=utf-8", envelope(500, String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, RecordedRequest r) throws IOException {
        String path = r.path;
        Map<String, String> params = r.queryParams();
        byte[] file = files.get(path);
        if (file != null && "GET".equals(r.method)) {
            send(exchange, 200, path.endsWith(".zip") ? "application/zip" : "application/octet-stream", file);
        } else if (path.endsWith("/clientConfig/getConfig")) {
            JsonObject data = new JsonObject();
            data.addProperty("configVersion", configVersion);
            ok(exchange, data);
        } else if (path.endsWith("/adConfig/getConfig")) {
            ok(exchange, adConfig());
        } else if (path.endsWith("/abtest/getConfig")) {
            JsonObject data = abConfig != null ? JsonParser.parseString(abConfig).getAsJsonObject() : new JsonObject();
            if (abConfig == null) {
                data.addProperty("versionCode", params.getOrDefault("versionCode", "0"));
                data.addProperty("userLayer", "");
            }
            ok(exchange, data);
        } else if (path.matches(".*/pm/abtest/v5/production/[^/]+/params")) {
            JsonObject data = abConfig != null ? JsonParser.parseString(abConfig).getAsJsonObject() : new JsonObject();
            if (abConfig == null) {
                data.addProperty("versionCode", parseLong(params.get("versionCode")));
            }
            ok(exchange, data);
        } else if (path.endsWith("/learnings/v1/events") && "POST".equals(r.method)) { JsonParser.parseString(r.bodyText()).getAsJsonObject(); ok(exchange, null); // analytics event batches
        } else if (path.endsWith("/iapsync/v1/app/google_play")) {
            JsonParser.parseString(r.bodyText()).getAsJsonObject();
            purchaseEvents.add(r.bodyText());
            ok(exchange, null);
        } else if (path.endsWith("/daily")) {
            ok(exchange, daily(askedMonth(r, params), today(r)));
        } else if (path.endsWith("/exlinks")) {
            ok(exchange, exlinks());
        } else if (path.contains("/bonus/")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            int[] counts = bonuses.get(id);
            if (counts == null) {
                send(exchange, 400, "application/json; charset=utf-8", envelope(400, "bonus expired or unknown", null));
            } else {
                ok(exchange, bonus(id, counts));
            }
        } else if (path.endsWith("/push_text")) {
            ok(exchange, pushText());
        } else if (path.endsWith("/pixelpages/count_down")) {
            JsonObject data = new JsonObject();
            data.addProperty("last_publish_time", LocalDate.now().plusDays(1)
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            ok(exchange, data);
        } else if (path.contains("/pixelpages/")) {
            ok(exchange, image(path.substring(path.lastIndexOf('/') + 1), 0L));
        } else if (path.endsWith("/user/upload")) {
            JsonObject posted = JsonParser.parseString(r.bodyText()).getAsJsonObject();
            if (!posted.has("img_url") || posted.get("img_url").getAsString().isEmpty()) {
                fail(exchange, 1, "img_url missing");
                return;
            }
            publishedImages.add(posted.get("img_url").getAsString());
            posted.addProperty("id", counter.incrementAndGet());
            ok(exchange, posted);
        } else if (path.endsWith("/fcm/registToken")) {
            String token = r.form().get("token");
            if (token == null || token.isEmpty()) {
                fail(exchange, 1, "token missing");
                return;
            }
            tokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            ok(exchange, data);
        } else if (path.endsWith("/feedback")) {
            String text = r.form().get("feedback");
            if (text == null || text.isEmpty()) {
                fail(exchange, 1, "feedback missing");
                return;
            }
            feedbackTexts.add(text);
            JsonObject data = new JsonObject();
            data.addProperty("id", counter.incrementAndGet());
            ok(exchange, data);
        } else if (path.endsWith("/test_pool")) {
            JsonArray images = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                images.add(image("test_pool_" + i, 0L));
            }
            JsonObject data = new JsonObject();
            data.add("a", images);
            ok(exchange, data);
        } else if (path.endsWith("/cdn")) {
            JsonObject data = null;
            if (cdnJsonPath != null) {
                data = new JsonObject();
                data.addProperty("json", baseUrl + cdnJsonPath.substring(1));
                data.addProperty("img", baseUrl + "res/");
            }
            ok(exchange, data);
        } else if (path.endsWith("upload") && "POST".equals(r.method)) {
            upload(exchange, r);
        } else if (path.startsWith("/res/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", png(path));
        } else {
            send(exchange, 404, "application/json; charset=utf-8", envelope(404, "no such path: " + path, null));
        }
    }

    /** The month asked for as "year_month" (2024_05), else the month of the "today" header. */
    private static YearMonth askedMonth(RecordedRequest r, Map<String, String> params) {
        String asked = params.get("year_month");
        if (asked != null && asked.matches("\\d{4}_\\d{2}")) {
            return YearMonth.of(Integer.parseInt(asked.substring(0, 4)), Integer.parseInt(asked.substring(5)));
        }
        return YearMonth.from(today(r));
    }

    private static LocalDate today(RecordedRequest r) {
        String today = r.header("today");
        if (today != null && today.matches("\\d{8}")) {
            return LocalDate.parse(today, DateTimeFormatter.BASIC_ISO_DATE);
        }
        if (today != null && today.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return LocalDate.parse(today);
        }
        return LocalDate.now();
    }

    /** One image a day, from the 1st to today (or the month's end), newest first. */
    private JsonObject daily(YearMonth month, LocalDate today) {
        JsonArray days = new JsonArray();
        for (int d = month.lengthOfMonth(); d >= 1; d--) {
            LocalDate date = month.atDay(d);
            if (!date.isAfter(today)) {
                days.add(dailyImage(date));
            }
        }
        JsonObject monthData = new JsonObject();
        monthData.addProperty("year_month", month.format(DateTimeFormatter.ofPattern("yyyy_MM")));
        monthData.addProperty("total", month.lengthOfMonth());
        monthData.add("data", days);
        JsonArray content = new JsonArray();
        content.add(monthData);
        JsonObject data = new JsonObject();
        data.add("tomorrow", dailyImage(today.plusDays(1)));
        data.add("content", content);
        return data;
    }

    private JsonObject dailyImage(LocalDate date) {
        // the day's local midnight in seconds, as the app's offline daily pictures carry it
        JsonObject image = image("daily_" + date.format(DateTimeFormatter.BASIC_ISO_DATE),
                date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        image.addProperty("isDaily", true);
        image.addProperty("paintType", 2);
        return image;
    }

    /** A small picture whose raw file this server draws; no thumbnail, so nothing else is asked. */
    private JsonObject image(String id, long day) {
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.addProperty("name", id);
        image.addProperty("raw", baseUrl + "res/" + id + ".png");
        image.addProperty("width", 16);
        image.addProperty("height", 16);
        image.addProperty("isFree", true);
        image.addProperty("structure_type", "TWO_DIMENSIONAL");
        if (day != 0L) {
            image.addProperty("day", day);
        }
        return image;
    }

    private JsonObject exlinks() {
        JsonArray items = new JsonArray();
        String[][] texts = {{"Daily puzzle", "A new picture every day"}, {"New pictures", "Fresh pictures to color"}};
        for (int i = 0; i < texts.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", "exlink_" + (i + 1));
            item.addProperty("title", texts[i][0]);
            item.addProperty("description", texts[i][1]);
            item.addProperty("buttonText", "Go");
            item.addProperty("figure", baseUrl + "res/exlink_" + (i + 1) + ".png");
            item.addProperty("link", baseUrl + "exlinks/" + (i + 1));
            item.addProperty("android_url", "bitcolor://home");
            item.addProperty("postTime", System.currentTimeMillis() / 1000 - 3600L * 24 * i);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("exlinkList", items);
        return data;
    }

    /** The ad config (AdConfigResult's shape): MAX through AppLovin, one ad unit for each placement the app uses. */
    private static JsonObject adConfig() {
        String[][] placements = {{"rewardVideo", "rewarded", "rv-1"}, {"enterEdit", "interstitial", "in-1"},
                {"changeEdit", "interstitial", "in-2"}, {"editBanner", "banner", "bn-1"}};
        JsonArray strategies = new JsonArray();
        for (String[] p : placements) {
            JsonObject unit = new JsonObject();
            unit.addProperty("requestNetwork", "applovinmax");
            unit.addProperty("adUnitId", p[2]);
            JsonArray units = new JsonArray();
            units.add(unit);
            JsonObject plan = new JsonObject();
            plan.addProperty("placementName", p[0]);
            plan.addProperty("placementType", p[1]);
            plan.add("optionAdUnits", units);
            JsonObject strategy = new JsonObject();
            strategy.addProperty("strategyId", "st-" + p[0]);
            strategy.addProperty("planId", "p");
            strategy.add("plan", plan);
            strategies.add(strategy);
        }
        JsonObject network = new JsonObject();
        network.addProperty("requestNetwork", "applovinmax");
        network.addProperty("appId", "app");
        JsonArray networks = new JsonArray();
        networks.add(network);
        JsonObject data = new JsonObject();
        data.addProperty("mediation", "max");
        data.addProperty("allStrategy", "s");
        data.addProperty("allTag", "t");
        data.add("networkConfig", networks);
        data.add("strategyResultList", strategies);
        return data;
    }

    private static JsonObject pushText() {
        // Keys follow the setters PushScheduler calls on PushData and its items.
        String[][] texts = {{"home", "Your daily picture is ready"}, {"me", "Finish the picture you started"}};
        JsonArray items = new JsonArray();
        for (int i = 0; i < texts.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(i + 1));
            item.addProperty("title", "");
            item.addProperty("content", texts[i][1]);
            item.addProperty("pushType", "bitcolor://" + texts[i][0]);
            item.addProperty("pushTime", "20:00:00");
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("pushItemDataList", items);
        return data;
    }

    /** Multipart upload as ShareUploader sends it: stores each file and answers the url of the first. */
    private void upload(HttpExchange exchange, RecordedRequest r) throws IOException {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        String url = null;
        if (at >= 0) {
            byte[] boundary = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
            int n = counter.incrementAndGet();
            int start = indexOf(r.body, boundary, 0);
            while (start >= 0) {
                int headStart = start + boundary.length + 2;
                int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(r.body, boundary, headStart);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(r.body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
                int name = head.indexOf("filename=\"");
                if (name >= 0) {
                    String fileName = head.substring(name + 10, head.indexOf('"', name + 10));
                    byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                    System.arraycopy(r.body, headEnd + 4, content, 0, content.length);
                    String path = "/uploads/" + n + "/" + fileName;
                    files.put(path, content);
                    if (url == null) {
                        url = baseUrl + path.substring(1);
                    }
                }
                start = next;
            }
        }
        if (url == null) {
            send(exchange, 400, "application/json; charset=utf-8", envelope(400, "no file", null));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        ok(exchange, data);
    }

    private static byte[] png(String path) throws IOException {
        int seed = path.hashCode();
        int[] palette = {0xFFFFFFFF, 0xFF000000 | (seed & 0xFFFFFF), 0xFF000000 | ((seed >>> 8) & 0xFFFFFF)};
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, palette[(x / 4 + y / 4) % palette.length]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    /** The app's envelope: {"status":{"code":..,"message":..},"data":..}. */
    private static byte[] envelope(int code, String message, JsonElement data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("status", status);
        if (data != null) {
            body.add("data", data);
        }
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static void ok(HttpExchange exchange, JsonElement data) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", envelope(0, "success", data));
    }

    private static void fail(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", envelope(code, message, null));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
