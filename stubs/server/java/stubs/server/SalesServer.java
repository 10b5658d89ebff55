// Stand-in for the sales server that the app talks to (the real one can't be had): answers
// POST /public/mobile/service.ashx (AES-encrypted "k:v;k:v" commands, JSON answers) and
// GET /public/mobile/image.ashx (a placeholder image), from data held in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SalesServer {
    public static final String ROOT = "00000000000000000000000000000000";
    public static final String MARKDOWN = "9A0289C453F3D8B84561C652E1AB40DE";
    static final String KEY = "KEY_PLACEHOLDER_";

    private final HttpServer http;
    private final JsonObject data = new JsonObject();
    private final Map<String, Command> session = new HashMap<>(), open = new HashMap<>();

    private SalesServer(int port) throws IOException {
        for (String f : new String[]{"/catalog.json", "/documents.json", "/office.json"}) {
            InputStream in = SalesServer.class.getResourceAsStream(f);
            if (in == null) continue;
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(r).getAsJsonObject().entrySet())
                    data.add(e.getKey(), e.getValue());
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/public/mobile/service.ashx", this::service);
        http.createContext("/public/mobile/image.ashx", this::image);
    }

    public static SalesServer start(int port) throws IOException {
        SalesServer s = new SalesServer(port);
        CatalogCommands.register(s);
        DocumentCommands.register(s);
        OfficeCommands.register(s);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        SalesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in sales server on localhost:" + s.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public HttpServer httpServer() {
        return http;
    }

    public JsonObject data() {
        return data;
    }

    /** A command that needs a signed-in session (userId, token, branchId). */
    public void register(String cmd, Command c) {
        session.put(cmd, c);
    }

    /** A command that needs no session. */
    public void registerOpen(String cmd, Command c) {
        open.put(cmd, c);
    }

    private void service(HttpExchange x) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        JsonObject answer = new JsonObject();
        String text;
        synchronized (this) {
            try {
                JsonElement d = handle(body, x.getRequestHeaders().getFirst("Host"));
                answer.addProperty("code", 0);
                answer.addProperty("message", "");
                answer.add("data", d == null ? JsonNull.INSTANCE : d);
            } catch (Failure f) {
                answer.addProperty("code", f.code);
                answer.addProperty("message", f.getMessage());
                if (f.data != null) answer.add("data", f.data);
            } catch (Exception e) {
                answer.addProperty("code", 1);
                answer.addProperty("message", String.valueOf(e));
            }
            text = answer.toString();
        }
        send(x, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement handle(byte[] body, String host) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        Map<String, String> p = new HashMap<>();
        for (String kv : new String(c.doFinal(body), StandardCharsets.UTF_8).split(";")) {
            int i = kv.indexOf(':');
            if (i > 0)
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        Request r = new Request(this, p);
        r.host = host;
        if (r.intParam("ver", 0) < 43) throw new Failure(3, "Обновите приложение");
        String cmd = r.str("cmd");
        Command command = open.get(cmd);
        if (command == null && (command = session.get(cmd)) != null) {
            r.user = find("users", "id", r.str("userId"));
            if (r.user == null || !r.user.has("tk") || !r.str("token").equals(r.user.get("tk").getAsString()))
                throw new Failure(4, "Сессия устарела, войдите снова");
            r.branch = find("branches", "id", r.str("branchId"));
            if (r.branch == null || !r.user.getAsJsonArray("branches").contains(r.branch.get("id")))
                throw new Failure(4, "Нет доступа к филиалу");
        }
        if (command == null) throw new Failure(1, "Неизвестная команда " + cmd);
        return command.run(r);
    }

    private void image(HttpExchange x) throws IOException {
        String q = String.valueOf(x.getRequestURI().getQuery());
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, 0xFF000000 | (q.hashCode() & 0x7F7F7F) | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(x, "image/png", out.toByteArray());
    }

    static void send(HttpExchange x, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    // ---- helpers shared by the command classes ----

    /** The array data()[key], created empty when absent. */
    public JsonArray list(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    /** The first record of data()[key] whose field equals value, or null. */
    public JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The product record, or Failure(1). */
    public JsonObject product(String id) throws Failure {
        JsonObject p = find("products", "id", id);
        if (p == null) throw new Failure(1, "Товар не найден");
        return p;
    }

    /** The markdown record by guid, or Failure(1). */
    public JsonObject markdown(String guid) throws Failure {
        JsonObject m = find("markdowns", "guid", guid);
        if (m == null) throw new Failure(1, "Уценённый товар не найден");
        return m;
    }

    /** On-hand stock of a product (guid null or "") or markdown item (guid) in a branch. */
    public int remains(String branchId, String productId, String guid) {
        if (guid != null && !guid.isEmpty()) {
            JsonObject m = find("markdowns", "guid", guid);
            return m == null || !m.get("branchId").getAsString().equals(branchId) ? 0 : m.get("remains").getAsInt();
        }
        JsonObject p = find("products", "id", productId);
        JsonElement n = p == null ? null : p.getAsJsonObject("stock").get(branchId);
        return n == null ? 0 : n.getAsInt();
    }

    /** Units held by open documents of the branch: [reserve (sum of cn), lite reserve (sum of lrv)]. */
    public int[] reserve(String branchId, String productId, String guid) {
        int[] r = new int[2];
        for (JsonElement e : list("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.get("branchId").getAsString().equals(branchId) || !reserving(d)) continue;
            for (JsonElement l : d.getAsJsonArray("lns")) {
                JsonObject ln = l.getAsJsonObject();
                if (ln.get("pid").getAsString().equals(productId) && (guid == null || guid.isEmpty()
                        ? ln.get("guid").getAsString().isEmpty() : ln.get("guid").getAsString().equals(guid))) {
                    r[0] += ln.get("cn").getAsInt();
                    r[1] += ln.get("lrv").getAsInt();
                }
            }
        }
        return r;
    }

    /** A basket, or a posted reserve invoice that is not marked. */
    public static boolean reserving(JsonObject d) {
        int t = d.get("docType").getAsInt();
        return t == 10130 || t == 10133 || (t == 130 || t == 133) && d.get("isp").getAsBoolean()
                && d.get("isr").getAsBoolean() && !d.get("ism").getAsBoolean();
    }

    /** Changes on-hand stock by delta and records the movement (GET_PRODUCT_MOVEMENT reads "movements"). */
    public void move(String branchId, String productId, String guid, int delta, String docId, int docType, String docName, String author) {
        boolean md = guid != null && !guid.isEmpty();
        if (md) {
            JsonObject m = find("markdowns", "guid", guid);
            m.addProperty("remains", m.get("remains").getAsInt() + delta);
        } else {
            find("products", "id", productId).getAsJsonObject("stock").addProperty(branchId, remains(branchId, productId, null) + delta);
        }
        JsonObject mv = new JsonObject();
        mv.addProperty("branchId", branchId);
        mv.addProperty("pid", productId);
        mv.addProperty("guid", md ? guid : "");
        mv.addProperty("date", System.currentTimeMillis());
        mv.addProperty("docId", docId);
        mv.addProperty("type", docType);
        mv.addProperty("doc", docName);
        mv.addProperty("auth", author);
        mv.addProperty("delta", delta);
        list("movements").add(mv);
    }

    /** The product as the app's Product JSON, with rm/rs/osc for the branch. */
    public JsonObject productView(String productId, String branchId) throws Failure {
        JsonObject p = product(productId), v = new JsonObject();
        for (String k : new String[]{"id", "cid", "c", "n", "p", "mv", "sb", "sdt", "bonus", "wa", "asc", "DACount",
                "MinDateDelivery", "t", "actions", "assortmentStatus"})
            if (p.has(k)) v.add(k, p.get(k));
        v.addProperty("im", "");
        v.addProperty("rm", remains(branchId, productId, null));
        v.addProperty("rs", reserve(branchId, productId, null)[0]);
        v.addProperty("osc", p.getAsJsonArray("osc").contains(new com.google.gson.JsonPrimitive(branchId)));
        return v;
    }

    /** The markdown item as the app's MarkDownProduct JSON, with its reserve. */
    public JsonObject markdownView(String guid) throws Failure {
        JsonObject m = markdown(guid), v = new JsonObject();
        for (String k : new String[]{"id", "guid", "code", "name", "price", "remains", "osc", "cm", "sn", "characteristicId"})
            v.add(k, m.get(k));
        v.addProperty("reserve", reserve(m.get("branchId").getAsString(), m.get("id").getAsString(), guid)[0]);
        return v;
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static String date(long ms) {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date(ms));
    }

    public static String dateTime(long ms) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(ms));
    }
}
