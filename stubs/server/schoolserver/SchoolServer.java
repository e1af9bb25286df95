// Stand-in for the school's server (which can't be had here): a small working replacement that
// answers every page and file the app posts to, from its own seed data (stubs/server/seed.json),
// on 127.0.0.1:443 over HTTPS. The hosts file stubs/server/hosts points the app's fixed host names
// at this machine; the test JVM trusts the certificate that the build makes (tools/TestCerts.java).
// Requests are checked against the parents' passwords, lists are those of that parent, child and
// day, and writes change the data, so the next read shows them.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SchoolServer {
    private static SchoolServer running;

    /** Every request, as its file name ("mobileapp.php:students" for a page) and its fields. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject data;
    /**
     * Seed rows give a day as an offset from this date, the JVM's local date at start, so seeded
     * notifications, attendance and absences move with the calendar: day 0 is today and -1 is
     * yesterday.
     */
    private final long today = LocalDate.now().toEpochDay();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1000;

    /** Starts the server once per JVM; a second class loader finds the port taken and shares that one. */
    public static synchronized SchoolServer start() throws Exception {
        if (running == null) {
            running = new SchoolServer();
            try {
                running.listen();
            } catch (BindException alreadyUp) {
                // started by another Robolectric sandbox of this JVM
            }
        }
        return running;
    }

    private SchoolServer() throws IOException {
        String seed = System.getProperty("test.server.seed", "stubs/server/seed.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void listen() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore", "target/tls/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        // Robolectric installs Conscrypt first; the JDK's own TLS then fails, so use Conscrypt when it is there.
        SSLContext ctx = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Listens on the loopback address only, so only this machine reaches it.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "text/html; charset=UTF-8";
        try {
            if (file.endsWith(".png") || file.endsWith(".jpg")) {
                body = image(path);
                type = file.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Map<String, String> p = form(ex);
                synchronized (this) {
                    p.put("_file", file);
                    requests.add(p);
                    body = answer(file, p).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = "error".getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String charset = ct.toUpperCase().contains("UTF-8") ? "UTF-8" : "ISO-8859-1";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + bos.toString("ISO-8859-1")).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            p.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
        return p;
    }

    // ---------------------------------------------------------------------------------------------

    private String answer(String file, Map<String, String> p) {
        switch (file) {
            case "loginclean_parent.php":
                return login(p);
            case "lan.php": {
                JsonObject parent = parent(p);
                return parent == null ? "[]" : "\"" + str(parent, "language") + "\"";
            }
            case "getAllChats_parent.php":
                return chats(p.get("parentid")).toString();
            case "getMessages.php":
                return messages(p).toString();
            case "sendMessage.php":
                return send(p);
            case "mobileapp.php":
                p.put("_file", "mobileapp.php:" + p.get("page"));
                JsonObject parent = parent(p);
                return parent == null ? "0" : page(parent, p.get("page"), p);
            default:
                return null;
        }
    }

    private String page(JsonObject parent, String page, Map<String, String> p) {
        JsonObject out = new JsonObject();
        switch (String.valueOf(page)) {
            case "students": {
                JsonArray list = new JsonArray();
                for (JsonObject c : children(parent)) list.add(pick(c, "stid", "name", "image"));
                out.add("students", list);
                return out.toString();
            }
            case "save_image": {
                JsonObject child = child(parent, p.get("stdid"));
                if (child == null || p.get("image") == null) return "0";
                byte[] image = Base64.getMimeDecoder().decode(p.get("image"));
                // Uploaded pictures live only in this JVM's memory, under a name such as
                // images/<stid>_1000.png, and image() serves them by that path ending.
                String name = "images/" + child.get("stid").getAsString() + "_" + (nextId++) + ".png";
                files.put(name, image);
                child.addProperty("image", name);
                return "1";
            }
            case "notifications": {
                long day = day(p.get("timestamp"));
                JsonArray list = new JsonArray();
                for (JsonObject n : list("notifications"))
                    if (str(n, "user").equals(str(parent, "user")) && today + n.get("day").getAsLong() == day)
                        list.add(pick(n, "reason", "noti_text", "reason_code", "date"));
                out.add("notifications", list);
                return out.toString();
            }
            case "attendance": {
                long day = day(p.get("timestamp"));
                JsonArray list = new JsonArray();
                if (child(parent, p.get("stid")) != null)
                    for (JsonObject a : list("attendance"))
                        if (str(a, "stid").equals(p.get("stid")) && today + a.get("day").getAsLong() == day)
                            list.add(pick(a, "MPickupAdd", "MDropOAdd", "EPickupAdd", "EDropOAdd", "MPickupT", "MDropOT", "EPickupT", "EDropOT"));
                out.add("attendance", list);
                return out.toString();
            }
            case "student_absence": {
                JsonArray list = new JsonArray();
                for (JsonObject a : list("absences"))
                    if (str(a, "stid").equals(p.get("stdid")) && child(parent, p.get("stdid")) != null) {
                        JsonObject row = pick(a, "note", "type", "id");
                        row.addProperty("timestamp", a.has("timestamp") ? str(a, "timestamp") : String.valueOf((today + a.get("day").getAsLong()) * 86400));
                        list.add(row);
                    }
                out.add("student_absence", list);
                return out.toString();
            }
            case "inform_absence":
                return informAbsence(parent, p);
            case "Loc_children": {
                JsonArray list = new JsonArray();
                for (JsonObject l : list("locations"))
                    if (child(parent, str(l, "stid")) != null) {
                        JsonObject row = pick(l, "id_geof", "name_geof", "value", "lon", "lat", "location_time");
                        row.addProperty("stdid", str(l, "stid"));
                        list.add(row);
                    }
                out.add("Loc_children", list);
                return out.toString();
            }
            case "edit_loc": {
                JsonObject loc = location(parent, p.get("id_geof"));
                if (loc == null || p.get("value") == null) return "0";
                loc.addProperty("value", p.get("value"));
                return "1";
            }
            case "parnet_geof":
                return saveLocation(parent, p);
            case "group_status":
                for (JsonObject g : list("groups"))
                    if (str(g, "group_id").equals(p.get("group_id"))) {
                        out.addProperty("isactive", str(g, "isactive"));
                        return out.toString();
                    }
                return "0";
            case "group_mychildern_time": {
                JsonArray list = new JsonArray();
                for (JsonObject g : groups(parent)) list.add(pick(g, "group_name", "groupstime", "groupetime", "group_id"));
                out.add("group_mychildern_time", list);
                out.addProperty("working_days", str(data, "working_days"));
                return out.toString();
            }
            case "msg_arrival": {
                if (p.get("msg_id") == null || p.get("msg_id").isEmpty()) return "0";
                JsonObject seen = new JsonObject();
                seen.addProperty("user", str(parent, "user"));
                seen.addProperty("msg_id", p.get("msg_id"));
                seen.addProperty("noti_id", String.valueOf(p.get("noti_id")));
                seen.addProperty("imei", String.valueOf(p.get("imei")));
                array("arrivals").add(seen);
                return "1";
            }
            case "cars": {
                JsonArray list = new JsonArray();
                for (JsonElement id : parent.getAsJsonArray("cars"))
                    for (JsonObject car : list("cars"))
                        if (str(car, "deviceid").equals(id.getAsString())) list.add(car);
                out.add("cars", list);
                return out.toString();
            }
            case "profile":
                out.add("profile", pick(parent, "full_name", "mobile", "phone", "email", "address"));
                return out.toString();
            case "feedback": {
                String rate = String.valueOf(p.get("rate")), comment = String.valueOf(p.get("comment")).trim();
                if (!rate.matches("[0-5]") || comment.isEmpty() || comment.equals("null")) return "0";
                JsonObject fb = new JsonObject();
                fb.addProperty("user", str(parent, "user"));
                fb.addProperty("rate", rate);
                fb.addProperty("comment", comment);
                array("feedback").add(fb);
                return "1";
            }
            case "schedule": {
                JsonObject child = child(parent, p.get("stdid"));
                if (child == null) return "0";
                JsonObject group = group(str(child, "group"));
                String[] names = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
                String[] days = str(data, "working_days").split(",");
                JsonArray list = new JsonArray();
                for (int i = 0; i < names.length && group != null; i++) {
                    if (!"1".equals(days[i])) continue;
                    JsonObject d = new JsonObject();
                    d.addProperty("day", names[i]);
                    d.addProperty("morning_time", str(group, "groupstime"));
                    d.addProperty("evening_time", str(group, "groupetime"));
                    list.add(d);
                }
                out.add("schedule", list);
                return out.toString();
            }
            default:
                return "0";
        }
    }

    private String login(Map<String, String> p) {
        JsonObject parent = parent(p);
        JsonObject row = new JsonObject();
        row.addProperty("success", parent == null ? "0" : "1");
        row.addProperty("android", parent == null ? "1" : str(parent, "android"));
        row.addProperty("language", parent == null ? "1" : str(parent, "language"));
        if (parent != null && p.get("key") != null) {
            parent.addProperty("token", p.get("key"));
            parent.addProperty("imei", String.valueOf(p.get("imei")));
        }
        JsonArray result = new JsonArray();
        result.add(row);
        JsonObject out = new JsonObject();
        out.add("login_result", result);
        return out.toString();
    }

    private String informAbsence(JsonObject parent, Map<String, String> p) {
        String status = String.valueOf(p.get("status"));
        if (child(parent, p.get("stdid")) == null) return "0";
        JsonObject found = null;
        for (JsonObject a : list("absences"))
            if (str(a, "id").equals(p.get("id")) && str(a, "stid").equals(p.get("stdid"))) found = a;
        if (status.equals("delete")) {
            if (found == null) return "0";
            array("absences").remove(found);
            return "1";
        }
        String type = String.valueOf(p.get("absence_type")), note = String.valueOf(p.get("notes"));
        if (!type.matches("[123]") || note.trim().isEmpty() || !String.valueOf(p.get("time")).matches("\\d+")) return "0";
        if (status.equals("add")) {
            found = new JsonObject();
            found.addProperty("id", String.valueOf(nextId++));
            found.addProperty("stid", p.get("stdid"));
            array("absences").add(found);
        } else if (!status.equals("edit") || found == null) {
            return "0";
        }
        found.addProperty("timestamp", p.get("time"));
        found.addProperty("type", type);
        found.addProperty("note", note);
        return "1";
    }

    private String saveLocation(JsonObject parent, Map<String, String> p) {
        if (child(parent, p.get("stdid")) == null) return "0";
        try {
            Double.parseDouble(p.get("lon"));
            Double.parseDouble(p.get("lat"));
        } catch (RuntimeException e) {
            return "0";
        }
        JsonObject loc = "0".equals(p.get("id_geof")) ? null : location(parent, p.get("id_geof"));
        if (loc == null) {
            // a new place replaces the child's place for that time of day
            for (JsonObject l : list("locations"))
                if (str(l, "stid").equals(p.get("stdid")) && str(l, "location_time").equals(p.get("location_time"))) loc = l;
            if (loc == null) {
                loc = new JsonObject();
                loc.addProperty("id_geof", String.valueOf(nextId++));
                loc.addProperty("value", "200");
                array("locations").add(loc);
            }
        }
        loc.addProperty("stid", p.get("stdid"));
        loc.addProperty("name_geof", p.get("name_geof"));
        loc.addProperty("lon", p.get("lon"));
        loc.addProperty("lat", p.get("lat"));
        loc.addProperty("location_time", p.get("location_time"));
        return "1";
    }

    private JsonArray chats(String user) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list("chats"))
            if (str(c, "parent").equals(user)) {
                JsonObject row = pick(c, "chatId", "sideBId", "sideBName", "materialId");
                row.addProperty("lastMsg", lastText("chatId", str(c, "chatId")));
                row.addProperty("isGroup", "0");
                out.add(row);
            }
        for (JsonObject g : list("group_chats"))
            for (JsonElement m : g.getAsJsonArray("members"))
                if (m.getAsString().equals(user)) {
                    JsonObject row = pick(g, "gid", "gname", "materialId");
                    row.addProperty("lastMsg", lastText("gid", str(g, "gid")));
                    row.addProperty("isGroup", "1");
                    out.add(row);
                }
        return out;
    }

    /** A one-to-one chat by its id; with no id, the parent's private chat with the admin of that material. */
    private JsonObject chat(String chatId, String user, String materialId, boolean create) {
        for (JsonObject c : list("chats"))
            if (chatId != null && !chatId.isEmpty() ? str(c, "chatId").equals(chatId)
                    : str(c, "parent").equals(user) && str(c, "materialId").equals(materialId) && str(c, "sideBId").equals("admin"))
                return c;
        if (!create) return null;
        JsonObject c = new JsonObject();
        c.addProperty("chatId", String.valueOf(nextId++));
        c.addProperty("parent", user);
        c.addProperty("materialId", materialId);
        c.addProperty("sideBId", "admin");
        c.addProperty("sideBName", "School admin");
        array("chats").add(c);
        return c;
    }

    private JsonArray messages(Map<String, String> p) {
        String key, id;
        if (p.get("gid") != null) {
            key = "gid";
            id = p.get("gid");
        } else {
            JsonObject c = chat(p.get("chatId"), p.get("requestedFrom"), p.get("mid"), false);
            if (c == null) return new JsonArray();
            key = "chatId";
            id = str(c, "chatId");
        }
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject m : list("messages"))
            if (str(m, key).equals(id)) {
                JsonObject row = pick(m, "text", "fromName", "fromUserId", "image");
                // A seed message without msgId gets one from the JSON object's hash code, which
                // depends on the object's content.
                row.addProperty("msgId", m.has("msgId") ? str(m, "msgId") : String.valueOf(m.hashCode()));
                row.addProperty("fromId", str(m, "fromUserId"));
                // A seed message gives minutesAgo, so its send time is counted back from each
                // request's clock: 30 becomes now minus 1800 seconds.
                row.addProperty("sendTime", m.has("sendTime") ? str(m, "sendTime") : String.valueOf(now - 60 * m.get("minutesAgo").getAsLong()));
                row.addProperty("seenTime", m.has("seenMinutesAgo") ? String.valueOf(now - 60 * m.get("seenMinutesAgo").getAsLong()) : "");
                out.add(row);
            }
        return out;
    }

    private String send(Map<String, String> p) {
        String sender = p.get("sender"), msg = p.get("msg");
        if (sender == null || msg == null || msg.isEmpty() || parentByUser(sender) == null) return "0";
        JsonObject c = chat(p.get("chatId"), sender, p.get("mid"), true);
        if (!str(c, "parent").equals(sender)) return "0"; // not this parent's chat
        JsonObject m = new JsonObject();
        m.addProperty("chatId", str(c, "chatId"));
        m.addProperty("msgId", String.valueOf(nextId++));
        m.addProperty("fromUserId", sender);
        m.addProperty("fromName", sender);
        m.addProperty("text", msg);
        m.addProperty("image", "");
        m.addProperty("sendTime", String.valueOf(System.currentTimeMillis() / 1000));
        array("messages").add(m);
        return "1";
    }

    private String lastText(String key, String id) {
        String last = "";
        for (JsonObject m : list("messages"))
            if (str(m, key).equals(id)) last = str(m, "text");
        return last;
    }

    private byte[] image(String path) throws IOException {
        for (Map.Entry<String, byte[]> f : files.entrySet())
            if (path.endsWith("/" + f.getKey())) return f.getValue();
        // An image that was never uploaded is made up here: a 120 by 120 square of one colour
        // taken from the path's hash, so the same path gives the same picture on every request.
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Math.abs(path.hashCode()) % 0xFFFFFF));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", bos);
        return bos.toByteArray();
    }

    // --- data helpers ----------------------------------------------------------------------------

    /** The parent whose USER and PASS match, or null: a wrong password is refused. */
    private JsonObject parent(Map<String, String> p) {
        JsonObject parent = parentByUser(p.get("USER"));
        return parent != null && str(parent, "pass").equals(p.get("PASS")) ? parent : null;
    }

    private JsonObject parentByUser(String user) {
        for (JsonObject parent : list("parents"))
            if (str(parent, "user").equals(user)) return parent;
        return null;
    }

    private List<JsonObject> children(JsonObject parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : parent.getAsJsonArray("children"))
            for (JsonObject c : list("children"))
                if (str(c, "stid").equals(id.getAsString())) out.add(c);
        return out;
    }

    private JsonObject child(JsonObject parent, String stid) {
        for (JsonObject c : children(parent))
            if (str(c, "stid").equals(stid)) return c;
        return null;
    }

    private List<JsonObject> groups(JsonObject parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : children(parent)) {
            JsonObject g = group(str(c, "group"));
            if (g != null && !out.contains(g)) out.add(g);
        }
        return out;
    }

    private JsonObject group(String id) {
        for (JsonObject g : list("groups"))
            if (str(g, "group_id").equals(id)) return g;
        return null;
    }

    private JsonObject location(JsonObject parent, String id) {
        for (JsonObject l : list("locations"))
            if (str(l, "id_geof").equals(id) && child(parent, str(l, "stid")) != null) return l;
        return null;
    }

    /** The app sends a day as its midnight in seconds (local or GMT): the nearest day wins. */
    private static long day(String timestamp) {
        try {
            // Adding half a day rounds to the nearest midnight: a GMT midnight of 86400 gives
            // (86400 + 43200) / 86400 = 1, and a local midnight three hours earlier, 75600, gives
            // 118800 / 86400 = 1 as well.
            return Math.floorDiv(Long.parseLong(timestamp) + 43200, 86400);
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    private JsonArray array(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.addProperty(k, str(o, k));
        return out;
    }

    /** As when the parent changes the password on the school's site. */
    public synchronized void changePassword(String user, String pass) {
        parentByUser(user).addProperty("pass", pass);
    }

    /** The last request to that file ("mobileapp.php:page" for a page), or null. */
    public Map<String, String> last(String file) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--)
                if (file.equals(requests.get(i).get("_file"))) return requests.get(i);
        }
        return null;
    }

    /** What the server holds under that name (feedback, absences, locations, messages, ...). */
    public synchronized String dump(String name) {
        return array(name).toString();
    }
}
