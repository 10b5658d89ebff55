// Stand-in for the sales server: inventory documents, price tags, branch marketing actions and reports
// (data()["inventory"], ["actions"], catalog products and kinds); the notepad is in OfficeNotepad.
// An inventory line's book quantity ("count") is the branch's on-hand stock; "am" is the sum of first cost x count.
// A price-tag item's "count" is the number of its tags scanned, which the app counts up from 0.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import static stubs.server.CatalogCommands.str;
import static stubs.server.DocumentCommands.*;

final class OfficeCommands {
    static void register(SalesServer s) {
        long now = System.currentTimeMillis();
        for (JsonElement e : s.list("inventory")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.has("da")) v.addProperty("da", now - (long) (d(v, "days") * DAY));
            v.remove("days");
        }
        for (JsonElement e : s.list("actions")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("start", SalesServer.date(now + i(a, "from") * DAY));
            a.addProperty("stop", SalesServer.date(now + i(a, "to") * DAY));
        }
        s.register("GET_INVENTORY_DOCUMENTS", r -> {
            JsonArray dl = new JsonArray();
            String n = r.str("docNumber").trim().replaceFirst("^0+", "");
            for (JsonElement e : r.server.list("inventory")) {
                JsonObject v = e.getAsJsonObject();
                if (str(v, "bi").equals(r.branchId()) && !n.isEmpty() && str(v, "nu").replaceFirst("^0+", "").equalsIgnoreCase(n))
                    dl.add(inventory(r.server, v, false));
            }
            if (dl.size() == 0) throw new Failure(1, "Документ не найден");
            return obj("dl", dl);
        });
        s.register("GET_INVENTORY_DOCUMENT", r -> inventory(r.server, r.server.find("inventory", "id", r.str("docId")), true));
        s.register("SEARCH_INVENTORY_PRODUCTS", OfficeCommands::searchInventory);
        s.register("SAVE_INVENTORY_LINES", OfficeCommands::saveInventory);
        s.register("GET_PRODUCTS_BY_KIND", OfficeCommands::productsByKind);
        s.register("SAVE_PRICE_TAGS", r -> store(r, "priceTags", "data", new JsonParser().parse(r.str("data")).getAsJsonObject()));
        s.register("SEND_REPORT", r -> store(r, "reports", "subject", r.str("subject"), "body", r.str("body")));
        s.register("GET_BRANCH_ACTIONS", r -> {
            JsonArray l = new JsonArray();
            for (JsonElement e : r.server.list("actions")) {
                JsonObject a = e.getAsJsonObject();
                if (a.getAsJsonArray("branches").size() == 0 || a.getAsJsonArray("branches").contains(r.branch.get("id")))
                    l.add(obj("id", a.get("id"), "name", a.get("name"), "typeId", a.get("typeId"), "typeName", a.get("typeName"),
                            "start", a.get("start"), "stop", a.get("stop"), "federal", a.get("federal"), "link", a.get("link")));
            }
            return l;
        });
        s.register("GET_BRANCH_ACTION_PRODUCTS", r -> {
            JsonObject a = r.server.find("actions", "id", r.str("actionId"));
            if (a == null) throw new Failure(1, "Акция не найдена");
            JsonArray l = new JsonArray();
            for (JsonElement id : a.getAsJsonArray("products")) {
                JsonObject p = r.server.product(id.getAsString());
                l.add(obj("id", p.get("id"), "categoryId", p.get("cid"), "code", p.get("c"), "name", p.get("n"),
                        "amount", Math.round(d(p, "p") * (100 - d(a, "discount")) / 100)));
            }
            return l;
        });
        OfficeNotepad.register(s);
    }

    /** Appends {userId, branchId, date, key/values...} to data()[list]; answers "". */
    private static JsonElement store(Request r, String list, Object... kv) {
        JsonObject o = obj(kv);
        o.add("userId", r.user.get("id"));
        o.add("branchId", r.branch.get("id"));
        o.addProperty("date", System.currentTimeMillis());
        r.server.list(list).add(o);
        return new JsonPrimitive("");
    }

    // ---- inventory ----

    /** The InventoryDoc the app reads (with its lines when asked). */
    static JsonObject inventory(SalesServer s, JsonObject v, boolean withLines) throws Failure {
        if (v == null) throw new Failure(1, "Документ не найден");
        String b = str(v, "bi"), cu = name(s, "users", str(v, "userId"));
        JsonArray li = new JsonArray();
        double am = 0;
        for (JsonElement e : v.getAsJsonArray("li")) {
            JsonObject l = line(s, b, e.getAsJsonObject());
            am += d(l, "fc") * i(l, "count");
            li.add(l);
        }
        JsonObject o = obj("id", v.get("id"), "docType", 161, "nu", v.get("nu"), "gr", v.get("gr"), "co", v.get("co"), "cu", cu, "am", am,
                "da", v.get("da"), "br", name(s, "branches", b), "uu", v.has("uu") ? v.get("uu") : cu, "wp", v.get("wp"), "wm", v.get("wm"), "bi", b);
        if (withLines) o.add("li", li);
        return o;
    }

    /** An InventoryLine with book count, reserve, names and showcase computed for branch b. */
    private static JsonObject line(SalesServer s, String b, JsonObject l) {
        String pid = str(l, "product_id"), md = str(l, "markdown_id");
        JsonObject p = s.find("products", "id", pid), m = s.find("markdowns", "guid", md);
        return obj("line", i(l, "line"), "markdown_id", md, "sn", m != null ? str(m, "sn") : str(l, "sn"), "actual_amount", i(l, "actual_amount"),
                "count", s.remains(b, pid, md), "reserve", s.reserve(b, pid, md)[0], "product_id", pid,
                "product_code", m != null ? str(m, "code") : str(p, "c"), "product_name", m != null ? str(m, "name") : str(p, "n"),
                "on_showcase", m != null ? b(m, "osc") : p != null && p.getAsJsonArray("osc").contains(new JsonPrimitive(b)), "fc", d(l, "fc"));
    }

    private static JsonElement searchInventory(Request r) throws Failure {
        SalesServer s = r.server;
        String code = r.str("code").trim();
        JsonObject v = r.str("docId").isEmpty() ? obj("id", "", "nu", "", "gr", "", "co", "", "da", System.currentTimeMillis(), "bi", r.branchId(),
                "wp", false, "wm", false, "li", new JsonArray()) : s.find("inventory", "id", r.str("docId"));
        JsonObject o = inventory(s, v, false);
        JsonArray li = new JsonArray();
        for (JsonElement e : s.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!code.isEmpty() && (str(p, "c").equals(code) || p.getAsJsonArray("barcodes").contains(new JsonPrimitive(code))))
                li.add(found(s, v, str(p, "id"), ""));
        }
        for (JsonElement e : s.list("markdowns")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "branchId").equals(str(v, "bi")) && !code.isEmpty() && (str(m, "sn").equals(code) || str(m, "guid").equals(code)))
                li.add(found(s, v, str(m, "id"), str(m, "guid")));
        }
        o.add("li", li);
        return o;
    }

    /** The document's line for the product (or markdown item), or a new line (number 0) with no count yet. */
    private static JsonObject found(SalesServer s, JsonObject v, String pid, String md) {
        for (JsonElement e : v.getAsJsonArray("li")) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "product_id").equals(pid) && str(l, "markdown_id").equals(md)) return line(s, str(v, "bi"), l);
        }
        return line(s, str(v, "bi"), obj("line", 0, "product_id", pid, "markdown_id", md, "actual_amount", 0, "fc", 0));
    }

    private static JsonElement saveInventory(Request r) throws Failure {
        JsonObject v = r.server.find("inventory", "id", r.str("docId"));
        if (v == null) throw new Failure(1, "Документ не найден");
        if (b(v, "wp") || b(v, "wm")) throw new Failure(1, "Документ уже проведён");
        JsonArray li = v.getAsJsonArray("li");
        for (JsonElement e : new JsonParser().parse(r.str("lines")).getAsJsonArray()) {
            JsonObject x = e.getAsJsonObject(), l = null;
            for (JsonElement o : li) if (i(o.getAsJsonObject(), "line") == i(x, "line")) l = o.getAsJsonObject();
            if (l == null) li.add(l = obj("line", i(x, "line"), "product_id", str(x, "product_id"), "markdown_id", str(x, "markdown_id"),
                    "sn", str(x, "sn"), "fc", d(x, "fc")));
            l.addProperty("actual_amount", i(x, "actual_amount"));
        }
        v.addProperty("uu", userName(r));
        return new JsonPrimitive("");
    }

    // ---- price tags ----

    private static JsonElement productsByKind(Request r) throws Failure {
        SalesServer s = r.server;
        String in = r.str("input").trim(), src = r.str("source"), b = r.branchId();
        JsonObject p = null;
        if (src.equals("markdown")) {
            for (JsonElement e : s.list("markdowns")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "branchId").equals(b) && !in.isEmpty() && str(m, "sn").contains(in)) p = s.product(str(m, "id"));
            }
        } else {
            p = s.find("products", "c", src.equals("barcode") ? in.substring(0, Math.min(7, in.length())) : in);
        }
        if (p == null) throw new Failure(1, "Товар не найден");
        String kind = str(p, "kind");
        JsonArray ps = new JsonArray();
        for (JsonElement e : s.list("products")) {
            JsonObject x = e.getAsJsonObject();
            boolean osc = x.getAsJsonArray("osc").contains(new JsonPrimitive(b));
            if (str(x, "kind").equals(kind) && (s.remains(b, str(x, "id"), null) > 0 || osc))
                ps.add(obj("id", x.get("id"), "code", x.get("c"), "name", x.get("n"), "price", x.get("p"), "guid", "", "count", 0,
                        "sunbed", b(x, "sb"), "osc", osc, "cm", "", "sn", "", "cid", ""));
        }
        for (JsonElement e : s.list("markdowns")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "branchId").equals(b) && str(s.find("products", "id", str(m, "id")), "kind").equals(kind) && (i(m, "remains") > 0 || b(m, "osc")))
                ps.add(obj("id", m.get("id"), "code", m.get("code"), "name", m.get("name"), "price", m.get("price"), "guid", m.get("guid"),
                        "count", 0, "sunbed", b(s.product(str(m, "id")), "sb"), "osc", m.get("osc"), "cm", m.get("cm"),
                        "sn", m.get("sn"), "cid", m.get("characteristicId")));
        }
        return obj("fabric", obj("id", kind, "name", str(s.find("kinds", "id", kind), "title")), "ps", ps);
    }
}
