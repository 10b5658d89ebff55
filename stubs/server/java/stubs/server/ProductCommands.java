// Stand-in for the sales server: product detail, remains, reserves and movement commands.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubs.server.CatalogCommands.catalog;
import static stubs.server.CatalogCommands.str;

final class ProductCommands {
    static void register(SalesServer s) {
        s.register("GET_PRODUCT_DETAIL", ProductCommands::detail);
        s.register("GET_RELATED_GOODS", ProductCommands::relatedGoods);
        s.register("GET_PHOTOS", ProductCommands::photos);
        s.register("GET_REVIEWS", r -> wrapped("opinions", r.server.product(r.str("productId")).get("reviews")));
        s.register("GET_COMMENTS", ProductCommands::comments);
        s.register("GET_SERVICE_CENTERS", ProductCommands::serviceCenters);
        s.register("SET_SHOWCASE_STATUS", ProductCommands::showcase);
        s.register("GET_PRODUCT_REMAINS", ProductCommands::remains);
        s.register("GET_REGION_REMAINS", ProductCommands::regionRemains);
        s.register("GET_PRODUCT_RESERVES", r -> reserves(r, r.server.product(r.str("prodId")), ""));
        s.register("GET_MARKDOWN_PRODUCT_RESERVES", r -> reserves(r, r.server.product(r.str("prodId")), r.str("guid")));
        s.register("GET_PRODUCT_MOVEMENT", ProductCommands::movement);
        s.register("GET_MARKDOWN_PRODUCT_MOVEMENT", r -> {
            JsonObject m = r.server.markdown(r.str("guid"));
            return movement(r, str(m, "branchId"), str(m, "id"), str(m, "guid"), m.get("remains").getAsInt());
        });
    }

    private static JsonElement detail(Request r) throws Failure {
        SalesServer s = r.server;
        JsonObject p = s.product(r.str("productId")), d = new JsonObject();
        String guid = r.str("guid");
        d.add("desc", p.get("desc"));
        d.add("p", s.productView(str(p, "id"), r.branchId()));
        if (!guid.isEmpty()) d.add("mdp", s.markdownView(guid));
        d.add("gs", p.get("gs"));
        JsonArray ks = new JsonArray(), mrp = new JsonArray();
        Set<String> kinds = new LinkedHashSet<>();
        for (JsonElement id : p.getAsJsonArray("related")) kinds.add(str(s.product(id.getAsString()), "kind"));
        for (String k : kinds) {
            JsonObject kind = new JsonObject();
            kind.addProperty("id", k);
            kind.addProperty("name", str(s.find("kinds", "id", k), "title"));
            ks.add(kind);
        }
        for (JsonElement e : s.list("markdowns")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "id").equals(str(p, "id")) && str(m, "branchId").equals(r.branchId())
                    && m.get("remains").getAsInt() > 0 && !str(m, "guid").equals(guid))
                mrp.add(s.markdownView(str(m, "guid")));
        }
        d.add("ks", ks);
        d.add("mrp", mrp);
        d.add("services", p.get("services"));
        return d;
    }

    private static JsonElement relatedGoods(Request r) throws Failure {
        JsonArray ps = new JsonArray();
        for (JsonElement id : r.server.product(r.str("productId")).getAsJsonArray("related"))
            if (str(r.server.product(id.getAsString()), "kind").equals(r.str("kindId")))
                ps.add(r.server.productView(id.getAsString(), r.branchId()));
        return catalog(null, null, ps, null);
    }

    private static JsonElement photos(Request r) throws Failure {
        JsonObject p = r.server.product(r.str("productId"));
        JsonArray urls = new JsonArray();
        int n = p.has("photos") ? p.get("photos").getAsInt() : 0;
        for (int i = 1; i <= n; i++)
            urls.add("http://" + r.host + "/public/mobile/image.ashx?cmd=GET_PRODUCT_LARGE&p=" + str(p, "id") + "&n=" + i);
        return urls;
    }

    /** GET_REVIEWS / GET_COMMENTS answer: a JSON text {"result":true,"data":{key: value}}. */
    private static JsonElement wrapped(String key, JsonElement value) {
        JsonObject inner = new JsonObject(), o = new JsonObject();
        inner.add(key, value);
        o.addProperty("result", true);
        o.add("data", inner);
        return new JsonPrimitive(o.toString());
    }

    private static JsonElement comments(Request r) throws Failure {
        JsonObject byParent = new JsonObject();
        byParent.add("0", new JsonArray());
        for (JsonElement e : r.server.product(r.str("productId")).getAsJsonArray("comments")) {
            String parent = str(e.getAsJsonObject(), "parentId");
            if (!byParent.has(parent)) byParent.add(parent, new JsonArray());
            byParent.getAsJsonArray(parent).add(e);
        }
        return wrapped("comments", byParent);
    }

    private static JsonElement serviceCenters(Request r) throws Failure {
        SalesServer s = r.server;
        JsonObject p = s.product(r.str("productId")), city = s.find("cities", "id", str(r.branch, "cityId"));
        JsonObject kind = s.find("kinds", "id", str(p, "kind"));
        JsonArray l = new JsonArray();
        for (JsonElement e : s.list("serviceCenters")) {
            JsonObject c = e.getAsJsonObject(), v = new JsonObject();
            if (!str(c, "brand").equals(str(p, "brand")) || !str(c, "cityId").equals(str(city, "id"))) continue;
            v.add("name", c.get("name"));
            v.add("city", city.get("name"));
            v.add("address", c.get("address"));
            v.addProperty("brandAndProduct", str(c, "brand") + (kind == null ? "" : ", " + str(kind, "title").toLowerCase()));
            l.add(v);
        }
        return l;
    }

    private static JsonElement showcase(Request r) throws Failure {
        boolean on = "1".equals(r.str("sc"));
        if (!r.str("guid").isEmpty()) {
            r.server.markdown(r.str("guid")).addProperty("osc", on);
        } else {
            JsonArray osc = r.server.product(r.str("productId")).getAsJsonArray("osc");
            JsonPrimitive b = new JsonPrimitive(r.branchId());
            osc.remove(b);
            if (on) osc.add(b);
        }
        return new JsonPrimitive("");
    }

    private static JsonElement remains(Request r) throws Failure {
        String pid = str(r.server.product(r.str("productId")), "id");
        JsonArray l = new JsonArray();
        for (JsonElement e : r.server.list("branches")) {
            JsonObject b = e.getAsJsonObject(), v = new JsonObject();
            int n = r.server.remains(str(b, "id"), pid, null);
            if (!str(b, "cityId").equals(str(r.branch, "cityId")) || n <= 0) continue;
            v.add("branch", b.get("name"));
            v.addProperty("remains", n);
            l.add(v);
        }
        return l;
    }

    private static JsonElement regionRemains(Request r) throws Failure {
        SalesServer s = r.server;
        String pid = str(s.product(r.str("productId")), "id");
        JsonObject region = s.find("regions", "id", str(s.find("cities", "id", str(r.branch, "cityId")), "regionId"));
        JsonArray cities = new JsonArray();
        for (JsonElement ce : s.list("cities")) {
            JsonObject c = ce.getAsJsonObject(), cv = new JsonObject();
            if (!str(c, "regionId").equals(str(region, "id"))) continue;
            JsonArray bs = new JsonArray();
            for (JsonElement be : s.list("branches")) {
                JsonObject b = be.getAsJsonObject(), bv = new JsonObject();
                if (!str(b, "cityId").equals(str(c, "id"))) continue;
                int[] res = s.reserve(str(b, "id"), pid, null);
                bv.add("id", b.get("id"));
                bv.add("name", b.get("name"));
                bv.addProperty("remains", s.remains(str(b, "id"), pid, null));
                bv.addProperty("reserve", res[0]);
                bv.addProperty("liteReserve", res[1]);
                bs.add(bv);
            }
            cv.add("id", c.get("id"));
            cv.add("name", c.get("name"));
            cv.add("branches", bs);
            cities.add(cv);
        }
        JsonObject d = new JsonObject();
        d.add("id", region.get("id"));
        d.add("name", region.get("name"));
        d.add("cities", cities);
        return d;
    }

    /** Open documents of the branch whose lines reserve the product (guid "" = regular lines). */
    private static JsonElement reserves(Request r, JsonObject p, String guid) {
        JsonArray l = new JsonArray();
        for (JsonElement e : r.server.list("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (!str(d, "branchId").equals(r.branchId()) || !SalesServer.reserving(d)) continue;
            int cn = 0, lrv = 0;
            for (JsonElement le : d.getAsJsonArray("lns")) {
                JsonObject ln = le.getAsJsonObject();
                if (str(ln, "pid").equals(str(p, "id")) && str(ln, "guid").equals(guid)) {
                    cn += ln.get("cn").getAsInt();
                    lrv += ln.get("lrv").getAsInt();
                }
            }
            if (cn + lrv == 0) continue;
            JsonObject v = new JsonObject();
            v.add("docId", d.get("docId"));
            v.add("docType", d.get("docType"));
            v.addProperty("docNumber", str(d, "num"));
            v.addProperty("docInfo", "№ " + str(d, "num") + " от " + SalesServer.date(d.get("dt").getAsLong()));
            v.addProperty("author", str(d, "cun"));
            v.addProperty("name", str(d, "cun"));
            v.addProperty("contragent", d.has("cr") && d.get("cr").isJsonObject() ? str(d.getAsJsonObject("cr"), "name") : "");
            v.addProperty("paymentStatus", Math.max(0, Math.min(2, d.has("cop") ? d.get("cop").getAsInt() : 0)));
            v.addProperty("count", cn);
            v.addProperty("liteReserve", lrv);
            v.addProperty("date", SalesServer.dateTime(d.get("dt").getAsLong()));
            l.add(v);
        }
        return l;
    }

    private static JsonElement movement(Request r) throws Failure {
        String b = r.str("selectBranchId"), pid = str(r.server.product(r.str("prodId")), "id");
        if (!r.user.getAsJsonArray("branches").contains(new JsonPrimitive(b))) throw new Failure(1, "Нет доступа к филиалу");
        return movement(r, b, pid, "", r.server.remains(b, pid, null));
    }

    /** Movement rows in [dateS, dateE] between an opening and a closing balance row, from "movements". */
    private static JsonElement movement(Request r, String branchId, String pid, String guid, int now) throws Failure {
        long from = r.longParam("dateS", 0), to = r.longParam("dateE", 0);
        if (to <= from) throw new Failure(1, "Неверный период");
        List<JsonObject> in = new ArrayList<>();
        int after = 0, within = 0;
        for (JsonElement e : r.server.list("movements")) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "branchId").equals(branchId) || !str(m, "pid").equals(pid) || !str(m, "guid").equals(guid)) continue;
            long t = m.get("date").getAsLong();
            int delta = m.get("delta").getAsInt();
            if (t > to) after += delta;
            else if (t >= from) {
                within += delta;
                in.add(m);
            }
        }
        JsonArray mv = new JsonArray();
        JsonObject d = new JsonObject();
        d.add("mv", mv);
        if (in.isEmpty()) return d;
        in.sort((a, b) -> Long.compare(a.get("date").getAsLong(), b.get("date").getAsLong()));
        int balance = now - after - within;
        mv.add(row("Остаток на начало", from, "", 0, "", 0, balance));
        for (JsonObject m : in) {
            int delta = m.get("delta").getAsInt();
            balance += delta;
            JsonObject row = row(str(m, "doc"), m.get("date").getAsLong(), str(m, "docId"), m.get("type").getAsInt(), str(m, "auth"), delta, balance);
            mv.add(row);
        }
        mv.add(row("Остаток на конец", to, "", 0, "", 0, balance));
        return d;
    }

    private static JsonObject row(String doc, long date, String docId, int type, String auth, int delta, int sum) {
        JsonObject v = new JsonObject();
        v.addProperty("auth", auth);
        v.addProperty("date", SalesServer.dateTime(date));
        v.addProperty("docId", docId);
        v.addProperty("doc", doc);
        v.addProperty("inn", Math.max(delta, 0));
        v.addProperty("out", Math.max(-delta, 0));
        v.addProperty("type", type);
        v.addProperty("sum", sum);
        return v;
    }
}
