// Stand-in for the sales server: document lists (My, Site, Journal), search by number, the journal filter
// lookups, the branch printers and the printers themselves (printer k of data()["printers"] is host/print/k:
// GET /print/k/print records the job with that address; GET /public/mobile/print.ashx renders the printable form).
// List rules chosen here (the app leaves them open):
// - "my": invoices (130/133) of the current branch created by the user; "site": invoices of the current branch
//   that came from the web shop ("src" site) within the last d-period days; "journal": documents of the
//   user's branches, with their inventory documents (161, data()["inventory"]), filtered by each key that is not
//   "any" (000…0, or "-" for status).
// - paid: cop == 2; inStock: every goods line is covered by on-hand stock; halted: held (non-empty "hn");
//   reserve: a posted, unmarked reserve. "false" means no restriction. Lists are newest first, paged
//   [startIndex, endIndex).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.CatalogCommands.str;
import static stubs.server.DocumentCommands.*;

final class DocumentLists {
    private static final String ZERO = SalesServer.ROOT;
    private static final Map<String, String> FORMS = new HashMap<>();

    static {
        String[] f = {"priceOffer", "Коммерческое предложение", "preorder", "Предварительный заказ", "cashmemo", "Товарный чек",
                "warehousedoc", "Складская накладная", "warranty", "Гарантийный талон", "serviceOrder", "Заказ на услуги",
                "inventory", "Инвентаризационная опись"};
        for (int k = 0; k < f.length; k += 2) FORMS.put(f[k], f[k + 1]);
    }

    static void register(SalesServer s) {
        s.register("GET_DOCUMENTS", r -> {
            List<JsonObject> l = filtered(r);
            int from = Math.max(0, i(json(r), "startIndex")), to = i(json(r), "endIndex");
            JsonArray ds = new JsonArray();
            for (int k = from; k < l.size() && (to <= from || k < to); k++) ds.add(info(r.server, l.get(k)));
            return obj("ds", ds);
        });
        s.register("GET_COUNT_DOCUMENTS", r -> new JsonPrimitive(filtered(r).size()));
        s.register("LOAD_DOCUMENTS_BY_NUMBER", r -> {
            String code = r.str("code").trim();
            JsonArray ds = new JsonArray();
            for (JsonObject d : scope(r, r.str("mode"), null)) {
                String num = str(d, "num");
                if (!num.isEmpty() && (num.replaceFirst("^0+", "").equalsIgnoreCase(code.replaceFirst("^0+", ""))
                        || code.length() > num.length() && code.endsWith(num))) ds.add(info(r.server, d));
            }
            return obj("ds", ds);
        });
        s.register("GET_JOURNAL_FILTER_DOCUMENT_TYPES", r -> obj("docTypes", r.server.list("docTypes")));
        s.register("GET_JOURNAL_FILTER_BRANCHES", r -> {
            JsonArray l = params(null, "-");
            for (JsonElement b : r.user.getAsJsonArray("branches")) l.add(param(b.getAsString(), name(r.server, "branches", b.getAsString())));
            return obj("branches", l);
        });
        s.register("GET_JOURNAL_FILTER_AUTHORS", r -> {
            JsonArray l = new JsonArray();
            for (JsonElement e : r.server.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (branches(r, r.str("selectedBranchId")).stream().anyMatch(b -> u.getAsJsonArray("branches").contains(new JsonPrimitive(b))))
                    l.add(param(str(u, "id"), str(u, "name")));
            }
            return obj("authors", l);
        });
        s.register("GET_JOURNAL_FILTER_OPERATIONS", r -> obj("operations", list(r.server, "operations", "docType", r.str("docType"), params(null, "-"))));
        s.register("GET_JOURNAL_FILTER_KKM", r -> {
            JsonArray l = params(null, "-");
            for (String b : branches(r, r.str("selectedBranchId"))) list(r.server, "kkms", "branchId", b, l);
            return obj("kkm", l);
        });
        s.register("GET_JOURNAL_FILTER_STATUSES", r -> obj("statuses", params("-", "-", "posted", "Проведён", "notPosted", "Не проведён",
                "reserve", "Резерв", "given", "Выдан", "marked", "Помечен на удаление")));
        s.register("GET_JOURNAL_FILTER_CONTRACTOR_BY_ID", r -> {
            JsonObject c = r.server.find("contractors", "id", r.str("contractorId"));
            if (c == null && !r.str("contractorId").equals(ZERO)) throw new Failure(1, "Контрагент не найден");
            return obj("contractor", c != null ? c : noContractor());
        });
        s.register("GET_PRINTERS_BY_BRANCH_ID", r -> {
            JsonArray ps = new JsonArray(), all = r.server.list("printers");
            for (int k = 0; k < all.size(); k++)
                if (str(all.get(k).getAsJsonObject(), "branchId").equals(r.branchId()))
                    ps.add(obj("host", (r.host != null ? r.host : "localhost:" + r.server.getPort()) + "/print/" + k, "als", all.get(k).getAsJsonObject().get("als")));
            return obj("ps", ps);
        });
        s.httpServer().createContext("/print", x -> print(s, x));
        s.httpServer().createContext("/public/mobile/print.ashx", x -> {
            String text;
            synchronized (s) {
                try {
                    text = form(s, query(x.getRequestURI().getRawQuery()));
                } catch (Failure f) {
                    text = f.getMessage();
                }
            }
            SalesServer.send(x, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---- lists ----

    private static JsonObject json(Request r) {
        return r.str("filter").isEmpty() ? new JsonObject() : new JsonParser().parse(r.str("filter")).getAsJsonObject();
    }

    /** The branches a filter value names: one branch, or all of the user's for 000…0. */
    private static List<String> branches(Request r, String id) {
        List<String> l = new ArrayList<>();
        for (JsonElement b : r.user.getAsJsonArray("branches")) if (id.equals(ZERO) || id.isEmpty() || id.equals(b.getAsString())) l.add(b.getAsString());
        return l;
    }

    /** The contractor of a document that has none. */
    private static JsonObject noContractor() {
        return obj("id", ZERO, "code", "", "name", "", "inn", "", "kpp", "", "branch", "");
    }

    /** The documents of a list before its flags, newest first. */
    private static List<JsonObject> scope(Request r, String type, JsonObject f) throws Failure {
        List<JsonObject> l = new ArrayList<>();
        long now = System.currentTimeMillis();
        List<String> bs = branches(r, type.equals("journal") && f != null && f.has("branchId") ? str(f, "branchId") : ZERO);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : r.server.list("documents")) all.add(e.getAsJsonObject());
        if (type.equals("journal"))
            for (JsonElement e : r.server.list("inventory")) {
                JsonObject v = OfficeCommands.inventory(r.server, e.getAsJsonObject(), false);
                all.add(obj("docId", v.get("id"), "docType", 161, "num", v.get("nu"), "dt", v.get("da"), "branchId", v.get("bi"),
                        "userId", str(e.getAsJsonObject(), "userId"), "cun", v.get("cu"), "uun", v.get("uu"), "ism", v.get("wm"),
                        "isp", v.get("wp"), "isr", false, "am", v.get("am"), "cc", v.get("co"), "cr", noContractor(), "lns", new JsonArray()));
            }
        for (JsonObject d : all) {
            int t = i(d, "docType");
            boolean ok = type.equals("my") ? (t == 130 || t == 133) && str(d, "branchId").equals(r.branchId()) && str(d, "userId").equals(r.userId())
                    : type.equals("site") ? (t == 130 || t == 133) && str(d, "branchId").equals(r.branchId()) && str(d, "src").equals("site")
                    && (f == null || d.get("dt").getAsLong() >= now - Math.max(1, i(f, "d-period")) * DAY)
                    : type.equals("journal") && bs.contains(str(d, "branchId")) && (f == null || journal(d, f));
            if (ok) l.add(d);
        }
        l.sort((a, b) -> Long.compare(b.get("dt").getAsLong(), a.get("dt").getAsLong()));
        return l;
    }

    private static boolean journal(JsonObject d, JsonObject f) {
        String st = f.has("status") ? str(f, "status") : "-";
        return any(f, "docType", str(d, "docType")) && any(f, "authorId", str(d, "userId")) && any(f, "operId", str(d, "operId"))
                && any(f, "kkmId", str(d, "kkmId")) && any(f, "contractorId", str(d.getAsJsonObject("cr"), "id"))
                && (!f.has("startDate") || d.get("dt").getAsLong() >= f.get("startDate").getAsLong())
                && (!f.has("endDate") || d.get("dt").getAsLong() < f.get("endDate").getAsLong())
                && (st.equals("-") || st.equals(status(d)));
    }

    private static boolean any(JsonObject f, String k, String v) {
        return str(f, k).isEmpty() || str(f, k).equals(ZERO) || str(f, k).equals(v);
    }

    private static String status(JsonObject d) {
        return b(d, "ism") ? "marked" : !b(d, "isp") ? "notPosted" : b(d, "isr") ? "reserve" : sale(d) ? "given" : "posted";
    }

    private static List<JsonObject> filtered(Request r) throws Failure {
        JsonObject f = json(r);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : scope(r, r.str("filterType"), f)) {
            boolean inStock = true;
            for (JsonElement e : lines(d)) {
                JsonObject ln = e.getAsJsonObject();
                if (r.server.find("products", "id", str(ln, "pid")) != null
                        && r.server.remains(str(d, "branchId"), str(ln, "pid"), str(ln, "guid")) < i(ln, "cn")) inStock = false;
            }
            if ((!b(f, "paid") || i(d, "cop") == 2) && (!b(f, "inStock") || inStock) && (!b(f, "halted") || !str(d, "hn").isEmpty())
                    && (!b(f, "reserve") || status(d).equals("reserve"))) l.add(d);
        }
        return l;
    }

    /** A DocumentInfo row. */
    private static JsonObject info(SalesServer s, JsonObject d) {
        return obj("docId", d.get("docId"), "docType", d.get("docType"), "docTypeName", str(s.find("docTypes", "key", str(d, "docType")), "value"),
                "date", d.get("dt"), "number", d.get("num"), "branchName", name(s, "branches", str(d, "branchId")),
                "createdUserName", d.get("cun"), "updatedUserName", d.get("uun"), "isMarked", d.get("ism"), "isPosted", d.get("isp"),
                "isReserve", d.get("isr"), "amount", d.get("am"), "comment", d.get("cc"), "stateInfo", state(d), "contractor", d.get("cr"));
    }

    // ---- lookups ----

    private static JsonObject param(String k, String v) {
        return obj("key", k, "value", v);
    }

    /** Parameters from key, value pairs; a null key is 000…0. */
    private static JsonArray params(String... kv) {
        JsonArray a = new JsonArray();
        for (int k = 0; k < kv.length; k += 2) a.add(param(kv[k] == null ? ZERO : kv[k], kv[k + 1]));
        return a;
    }

    /** Adds to a the parameters {id, name} of the records of data()[key] whose field equals value. */
    private static JsonArray list(SalesServer s, String key, String field, String value, JsonArray a) {
        for (JsonElement e : s.list(key))
            if (str(e.getAsJsonObject(), field).equals(value)) a.add(param(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name")));
        return a;
    }

    // ---- printer ----

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int k = kv.indexOf('=');
            if (k > 0) m.put(URLDecoder.decode(kv.substring(0, k), "UTF-8"), URLDecoder.decode(kv.substring(k + 1), "UTF-8"));
        }
        return m;
    }

    /** GET /print/k/print?url=<form url>&t=<token>: prints (records) the form on printer k and answers the envelope. */
    private static void print(SalesServer s, HttpExchange x) throws IOException {
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        JsonObject a = obj("code", 0, "message", "", "data", "");
        synchronized (s) {
            try {
                JsonObject u = s.find("users", "tk", q.getOrDefault("t", ""));
                URI url = URI.create(q.getOrDefault("url", ""));
                if (u == null || q.get("t").isEmpty()) throw new Failure(4, "Сессия устарела, войдите снова");
                if (!String.valueOf(url.getPath()).endsWith("/public/mobile/print.ashx")) throw new Failure(1, "Неизвестная печатная форма");
                Map<String, String> f = query(url.getRawQuery());
                String p = x.getRequestURI().getPath();
                s.list("printJobs").add(obj("printer", x.getRequestHeaders().getFirst("Host") + p.substring(0, p.lastIndexOf("/print")), "form", f.getOrDefault("form", ""),
                        "docId", f.getOrDefault("docId", ""), "docType", f.getOrDefault("docType", ""), "userId", u.get("id"),
                        "date", System.currentTimeMillis(), "text", form(s, f)));
            } catch (Failure e) {
                a = obj("code", e.code, "message", e.getMessage());
            } catch (IllegalArgumentException e) {
                a = obj("code", 1, "message", "Неверный адрес формы");
            }
        }
        SalesServer.send(x, "application/json; charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The printable form (HTML) of a document or inventory document. */
    static String form(SalesServer s, Map<String, String> q) throws Failure {
        String title = FORMS.get(q.getOrDefault("form", "")), id = q.getOrDefault("docId", "");
        if (title == null) throw new Failure(1, "Неизвестная печатная форма");
        StringBuilder h = new StringBuilder("<html><body><h3>");
        if (q.get("form").equals("inventory")) {
            JsonObject v = OfficeCommands.inventory(s, s.find("inventory", "id", id), true);
            h.append(title).append(" № ").append(str(v, "nu")).append(" от ").append(SalesServer.date(v.get("da").getAsLong()))
                    .append("</h3><p>").append(str(v, "br")).append("</p><table>");
            for (JsonElement e : v.getAsJsonArray("li")) {
                JsonObject l = e.getAsJsonObject();
                h.append("<tr><td>").append(str(l, "product_code")).append("</td><td>").append(str(l, "product_name")).append("</td><td>")
                        .append(str(l, "count")).append("</td><td>").append(str(l, "actual_amount")).append("</td></tr>");
            }
            h.append("</table>");
        } else {
            JsonObject d = doc(s, id);
            h.append(title).append(" № ").append(str(d, "num")).append(" от ").append(SalesServer.date(d.get("dt").getAsLong()))
                    .append("</h3><p>").append(name(s, "branches", str(d, "branchId"))).append("</p><p>").append(str(d.getAsJsonObject("cr"), "name"))
                    .append("</p><table>");
            for (JsonElement e : lines(d)) {
                JsonObject l = e.getAsJsonObject();
                h.append("<tr><td>").append(str(l, "cd")).append("</td><td>").append(str(l, "pn")).append(str(l, "sn").isEmpty() ? "" : " (" + str(l, "sn") + ")")
                        .append("</td><td>").append(str(l, "cn")).append("</td><td>").append(str(l, "pr")).append("</td><td>").append(str(l, "am")).append("</td></tr>");
            }
            h.append("</table><p>Итого: ").append(str(d, "am")).append("</p><p>").append(str(d, "cun")).append("</p>");
        }
        return h.append("</body></html>").toString();
    }
}
