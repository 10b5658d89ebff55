// Stand-in for the sales server: the notepad (messages by folder, read, delete, reply/forward drafts, send and
// save draft, recipients) over data()["messages"]: one record per owner and folder; bodies are stored as HTML
// and sent entity-escaped. Sending puts a copy in each recipient's INBOX (branch, city and region entries
// name every user with access to a branch there) and one in the sender's SENT. A message whose shippingDate lies
// ahead is dated then; until that time it shows in the sender's OUTBOX and in no INBOX.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.CatalogCommands.str;
import static stubs.server.DocumentCommands.*;

final class OfficeNotepad {
    private static final String INBOX = "8D2C1C542B188A0746B25CE19B5C0BB7", DRAFT = "B339755F57E3313448641590F9EB6DD5",
            SENT = "A86873CBAFEC7F834FA664F61005BE5F", OUTBOX = "B19F56CDEB94034F4028264B3547CBE8";
    private static final String[] KEYS = {"users", "branches", "cities", "regions"};

    static void register(SalesServer s) {
        for (JsonElement e : s.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.has("date")) m.addProperty("date", System.currentTimeMillis() - (long) (d(m, "days") * DAY));
            m.remove("days");
        }
        s.register("CHANGE_FOLDER", r -> {
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject m : mine(r, r.str("folder"))) {
                String day = SalesServer.date(m.get("date").getAsLong());
                JsonObject g = groups.computeIfAbsent(day, k -> obj("uid", k, "title", k, "unreadCount", 0, "isExpanded", groups.isEmpty(), "messages", new JsonArray()));
                if (!b(m, "read")) g.addProperty("unreadCount", i(g, "unreadCount") + 1);
                g.getAsJsonArray("messages").add(message(r.server, m, false));
            }
            JsonArray a = new JsonArray();
            groups.values().forEach(a::add);
            return a;
        });
        s.register("LOAD_MESSAGE", r -> {
            JsonObject m = find(r, r.str("guid"));
            m.addProperty("read", true);
            return message(r.server, m, true);
        });
        s.register("DELETE_MESSAGES", r -> {
            List<String> guids = Arrays.asList(r.str("guids").split(","));
            for (JsonObject m : mine(r, r.str("folder"))) if (guids.contains(str(m, "guid"))) r.server.list("messages").remove(m);
            return new JsonPrimitive("");
        });
        s.register("EDIT_MESSAGE", OfficeNotepad::edit);
        s.register("SAVE_MESSAGE", OfficeNotepad::save);
        s.register("SEARCH_RECIPIENTS", OfficeNotepad::search);
        s.register("GET_NEW_MESSAGES", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject m : mine(r, INBOX)) if (!b(m, "read")) a.add(message(r.server, m, false));
            return a;
        });
        s.register("GET_REPORT_RECIPIENTS", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement id : r.server.list("reportRecipients")) a.add(obj("id", id, "type", 0, "name", name(r.server, "users", id.getAsString())));
            return a;
        });
    }

    /** The user's messages in a folder, newest first; a message dated ahead is in OUTBOX (the sender's copy) or nowhere. */
    private static List<JsonObject> mine(Request r, String folder) {
        List<JsonObject> l = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonElement e : r.server.list("messages")) {
            String f = str(e.getAsJsonObject(), "folder");
            if (e.getAsJsonObject().get("date").getAsLong() > now) f = f.equals(SENT) ? OUTBOX : "";
            if (str(e.getAsJsonObject(), "owner").equals(r.userId()) && f.equals(folder)) l.add(e.getAsJsonObject());
        }
        l.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        return l;
    }

    private static JsonObject find(Request r, String guid) throws Failure {
        for (JsonElement e : r.server.list("messages"))
            if (str(e.getAsJsonObject(), "owner").equals(r.userId()) && str(e.getAsJsonObject(), "guid").equals(guid)) return e.getAsJsonObject();
        throw new Failure(1, "Сообщение не найдено");
    }

    private static String escape(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An EditRecipient {id, type, name}; the name comes from the directory when the record has none. */
    private static JsonObject recipient(SalesServer s, JsonObject e) {
        String n = str(e, "name");
        return obj("id", str(e, "id"), "type", i(e, "type"), "name", n.isEmpty() ? name(s, KEYS[Math.min(3, Math.max(0, i(e, "type")))], str(e, "id")) : n);
    }

    private static JsonArray recipients(SalesServer s, JsonObject m, String key, String except) {
        JsonArray a = new JsonArray();
        for (JsonElement e : m.has(key) ? m.getAsJsonArray(key) : new JsonArray())
            if (i(e.getAsJsonObject(), "type") != 0 || !str(e.getAsJsonObject(), "id").equals(except)) a.add(recipient(s, e.getAsJsonObject()));
        return a;
    }

    private static String names(SalesServer s, JsonObject m, String key) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : recipients(s, m, key, null)) b.append(str(e.getAsJsonObject(), "name")).append("; ");
        return b.toString().trim();
    }

    /** The app's Message (body only when asked). */
    private static JsonObject message(SalesServer s, JsonObject m, boolean body) {
        long t = m.get("date").getAsLong();
        JsonArray at = m.getAsJsonArray("attaches"), urls = new JsonArray();
        JsonObject o = obj("guid", m.get("guid"), "subject", str(m, "subject"), "from", name(s, "users", str(m, "fromId")), "date", SalesServer.date(t),
                "fullDate", SalesServer.dateTime(t), "isReaded", b(m, "read"), "isAttached", at.size() > 0, "status", i(m, "status"), "printTags", str(m, "printTags"));
        for (JsonElement e : at)
            urls.add(obj("name", e.getAsJsonObject().get("name"), "url", "document.ashx?docId=" + str(e.getAsJsonObject(), "id") + "&type=" + str(e.getAsJsonObject(), "type")));
        if (body) o.add("body", obj("text", escape(str(m, "body")), "recipients", names(s, m, "whom"), "copy", names(s, m, "copy"), "attaches", urls));
        return o;
    }

    private static JsonElement edit(Request r) throws Failure {
        SalesServer s = r.server;
        JsonObject m = find(r, r.str("guid"));
        String action = r.str("action");
        if (action.equals("from-drafts"))
            return obj("guid", m.get("guid"), "subject", str(m, "subject"), "body", escape(str(m, "body")), "status", i(m, "status"),
                    "shippingDate", str(m, "shippingDate"), "whom", recipients(s, m, "whom", null), "copy", recipients(s, m, "copy", null), "attaches", m.get("attaches"));
        boolean fw = action.equals("forward"), all = action.equals("reply-all");
        if (!fw && !all && !action.equals("reply")) throw new Failure(1, "Неизвестное действие");
        JsonArray whom = new JsonArray();
        if (!fw) whom.add(recipient(s, obj("id", str(m, "fromId"), "type", 0)));
        if (all) whom.addAll(recipients(s, m, "whom", r.userId()));
        String quote = "<div class=\"quote\"><p>" + name(s, "users", str(m, "fromId")) + ", " + SalesServer.dateTime(m.get("date").getAsLong())
                + ":</p>" + str(m, "body") + "</div>";
        return obj("guid", "", "subject", (fw ? "Fw: " : "Re: ") + str(m, "subject"), "body", escape(quote), "status", i(m, "status"),
                "shippingDate", "", "whom", whom, "copy", all ? recipients(s, m, "copy", r.userId()) : new JsonArray(),
                "attaches", fw ? m.get("attaches") : new JsonArray());
    }

    /** The users an entry names: a user, or everyone with access to a branch in that branch, city or region. */
    private static void expand(SalesServer s, JsonObject e, Set<String> to) {
        String id = str(e, "id");
        int t = i(e, "type");
        for (JsonElement ue : s.list("users")) {
            JsonObject u = ue.getAsJsonObject();
            for (JsonElement be : u.getAsJsonArray("branches")) {
                JsonObject br = s.find("branches", "id", be.getAsString()), city = s.find("cities", "id", str(br, "cityId"));
                if (t == 0 ? str(u, "id").equals(id) : t == 1 ? be.getAsString().equals(id) : t == 2 ? str(city, "id").equals(id) : str(city, "regionId").equals(id))
                    to.add(str(u, "id"));
            }
        }
    }

    private static JsonElement save(Request r) throws Failure {
        SalesServer s = r.server;
        JsonObject x = new JsonParser().parse(r.str("message")).getAsJsonObject(), draft = null;
        for (JsonObject m : mine(r, DRAFT)) if (str(m, "guid").equals(str(x, "guid"))) draft = m;
        JsonObject rec = obj("fromId", r.userId(), "subject", str(x, "subject"), "date", System.currentTimeMillis(), "status", i(x, "status"),
                "printTags", "", "body", str(x, "body"), "shippingDate", str(x, "shippingDate"), "whom", recipients(s, x, "whom", null),
                "copy", recipients(s, x, "copy", null), "attaches", x.has("attaches") ? x.get("attaches") : new JsonArray());
        if (r.str("action").equals("saveDraft")) {
            if (draft == null) s.list("messages").add(draft = obj("guid", SalesServer.newId(), "owner", r.userId(), "folder", DRAFT, "read", true));
            for (String k : rec.keySet()) draft.add(k, rec.get(k));
            return new JsonPrimitive("");
        }
        if (!r.str("action").equals("send")) throw new Failure(1, "Неизвестное действие");
        Date at = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(str(rec, "shippingDate"), new ParsePosition(0));
        if (at != null && at.getTime() > System.currentTimeMillis()) rec.addProperty("date", at.getTime());
        Set<String> to = new LinkedHashSet<>();
        for (String k : new String[]{"whom", "copy"}) for (JsonElement e : rec.getAsJsonArray(k)) expand(s, e.getAsJsonObject(), to);
        if (to.isEmpty()) throw new Failure(1, "Укажите получателей");
        to.add(null);
        for (String u : to) {
            JsonObject m = obj("guid", SalesServer.newId(), "owner", u == null ? r.userId() : u, "folder", u == null ? SENT : INBOX, "read", u == null);
            for (String k : rec.keySet()) m.add(k, rec.get(k).deepCopy());
            s.list("messages").add(m);
        }
        if (draft != null) s.list("messages").remove(draft);
        return new JsonPrimitive("");
    }

    private static JsonElement search(Request r) {
        SalesServer s = r.server;
        String q = r.str("input").trim().toLowerCase();
        JsonArray a = new JsonArray();
        for (int t = 0; t < 4; t++)
            for (JsonElement e : s.list(KEYS[t])) {
                JsonObject o = e.getAsJsonObject(), br = t == 0 ? s.find("branches", "id", str(o, "branchId")) : t == 1 ? o : null;
                JsonObject city = t == 2 ? o : t < 2 ? s.find("cities", "id", str(br, "cityId")) : null;
                JsonObject region = t == 3 ? o : s.find("regions", "id", str(city, "regionId"));
                JsonObject v = obj("id", o.get("id"), "type", t, "user", t == 0 ? str(o, "name") : "", "branch", str(br, "name"), "city", str(city, "name"),
                        "region", str(region, "name"), "job", str(o, "job"));
                if (a.size() < r.intParam("limit", 200) && (str(v, "user") + "\n" + str(v, "branch") + "\n" + str(v, "city") + "\n" + str(v, "region")).toLowerCase().contains(q))
                    a.add(v);
            }
        return a;
    }
}
