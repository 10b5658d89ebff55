// Stand-in for the sales server: sign-in, branch, catalog, search, filter and compare commands.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.SalesServer.MARKDOWN;
import static stubs.server.SalesServer.ROOT;

final class CatalogCommands {
    private static final Pattern TERM = Pattern.compile("\\+([^:\\s]+):(\\([^)]*\\)|\\S+)");

    static void register(SalesServer s) {
        s.registerOpen("CHECK_CONNECTION", r -> new JsonPrimitive(""));
        s.registerOpen("TRY_AUTH", CatalogCommands::tryAuth);
        s.register("CHECK_AUTH", r -> auth(r.server, r.user, r.branch));
        s.register("GET_ACCESS_BRANCHES", CatalogCommands::accessBranches);
        s.register("GET_POLICY_TEXT", r -> r.server.data().get("policy"));
        s.register("GET_ROOT_CATEGORIES", r -> catalog(null, children(r.server, ROOT), null, null));
        s.register("GET_NOMENCLATURES", CatalogCommands::nomenclatures);
        s.register("GET_MARKDOWN_CATEGORIES", CatalogCommands::markdownCategories);
        s.register("GET_MARKDOWN_NOMENCLATURES", CatalogCommands::markdownNomenclatures);
        s.register("SEARCH_PRODUCT", CatalogCommands::search);
        s.register("GET_EXTENDED_CATEGORY_FILTERS", CatalogCommands::filters);
        s.register("GET_COMPARE_PRODUCTS", CatalogCommands::compare);
        ProductCommands.register(s);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonElement tryAuth(Request r) throws Failure {
        JsonObject u = r.server.find("users", "login", r.str("login"));
        if (u == null || !str(u, "password").equals(r.str("password")))
            throw new Failure(1, "Неверный логин или пароль");
        if (!u.has("tk")) u.addProperty("tk", SalesServer.newId());
        return auth(r.server, u, r.server.find("branches", "id", str(u, "branchId")));
    }

    private static JsonElement auth(SalesServer s, JsonObject u, JsonObject b) {
        JsonObject city = s.find("cities", "id", str(b, "cityId")), a = new JsonObject();
        a.add("uid", u.get("id"));
        a.add("un", u.get("name"));
        a.add("tk", u.get("tk"));
        a.add("bid", b.get("id"));
        a.add("bn", b.get("name"));
        a.add("cid", city.get("id"));
        a.add("cn", city.get("name"));
        JsonObject bsk = DocumentCommands.basket(s, u, str(b, "id"));
        if (bsk != null) a.add("bsk", bsk);
        return a;
    }

    private static JsonElement accessBranches(Request r) {
        JsonArray bs = new JsonArray();
        for (JsonElement id : r.user.getAsJsonArray("branches")) {
            JsonObject b = r.server.find("branches", "id", id.getAsString()), v = new JsonObject();
            v.add("id", b.get("id"));
            v.add("name", b.get("name"));
            bs.add(v);
        }
        JsonObject d = new JsonObject();
        d.add("bs", bs);
        return d;
    }

    static JsonObject catalog(JsonArray bs, JsonArray cs, JsonArray ps, JsonArray md) {
        JsonObject d = new JsonObject();
        if (bs != null) d.add("bs", bs);
        if (cs != null) d.add("cs", cs);
        if (ps != null) d.add("ps", ps);
        if (md != null) d.add("mdProducts", md);
        return d;
    }

    private static JsonObject crumb(String id, String n) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("n", n);
        return c;
    }

    private static JsonArray children(SalesServer s, String parentId) {
        JsonArray cs = new JsonArray();
        for (JsonElement e : s.list("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "parentId").equals(parentId)) {
                JsonObject v = new JsonObject();
                for (String k : new String[]{"id", "c", "n"}) v.add(k, c.get(k));
                cs.add(v);
            }
        }
        return cs;
    }

    /** Breadcrumbs from the root to the category. */
    private static JsonArray path(SalesServer s, String id) throws Failure {
        JsonArray bs = new JsonArray();
        while (!id.equals(ROOT)) {
            JsonObject c = s.find("categories", "id", id);
            if (c == null) throw new Failure(1, "Категория не найдена");
            bs.add(crumb(id, str(c, "n")));
            id = str(c, "parentId");
        }
        bs.add(crumb(ROOT, "Каталог"));
        JsonArray rev = new JsonArray();
        for (int i = bs.size() - 1; i >= 0; i--) rev.add(bs.get(i));
        return rev;
    }

    /** The ids of the category and all categories below it. */
    private static Set<String> subtree(SalesServer s, String id) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(id);
        for (boolean grown = true; grown; ) {
            grown = false;
            for (JsonElement e : s.list("categories"))
                if (ids.contains(str(e.getAsJsonObject(), "parentId")))
                    grown |= ids.add(str(e.getAsJsonObject(), "id"));
        }
        return ids;
    }

    private static JsonElement nomenclatures(Request r) throws Failure {
        SalesServer s = r.server;
        String cid = r.str("categoryId");
        int wh = r.intParam("onWarehouse", 2);
        boolean hasPrice = "true".equals(r.param("hasPrice"));
        long min = r.longParam("minPrice", 0), max = r.longParam("maxPrice", 9990000);
        Map<String, Set<String>> terms = new LinkedHashMap<>();
        Matcher m = TERM.matcher(r.str("filter"));
        while (m.find()) {
            Set<String> vs = new LinkedHashSet<>();
            for (String v : m.group(2).replaceAll("[()]", "").split(" OR ")) vs.add(v.trim());
            terms.put(m.group(1), vs);
        }
        JsonArray ps = new JsonArray();
        for (JsonElement e : s.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!str(p, "cid").equals(cid)) continue;
            JsonObject v = s.productView(str(p, "id"), r.branchId());
            int rm = v.get("rm").getAsInt();
            double price = p.get("p").getAsDouble();
            if (wh == 2 && rm <= 0 || wh == 1 && rm <= 0 && p.get("DACount").getAsInt() <= 0
                    || hasPrice && price <= 0 || price < min || price > max) continue;
            boolean ok = true;
            for (Map.Entry<String, Set<String>> t : terms.entrySet())
                ok &= t.getValue().contains(t.getKey().equals("kind") ? str(p, "kind") : str(p.getAsJsonObject("attrs"), t.getKey()));
            if (ok) ps.add(v);
        }
        return catalog(path(s, cid), children(s, cid), ps, null);
    }

    /** Markdown items of the branch that are in stock, optionally of one group. */
    private static List<JsonObject> markdowns(Request r, String groupId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : r.server.list("markdowns")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "branchId").equals(r.branchId()) && m.get("remains").getAsInt() > 0
                    && (groupId == null || str(m, "characteristicId").equals(groupId))) l.add(m);
        }
        return l;
    }

    private static JsonArray markdownRoot(Request r) {
        JsonArray bs = new JsonArray();
        bs.add(crumb(ROOT, "Каталог"));
        JsonObject c = r.server.find("categories", "id", MARKDOWN);
        bs.add(crumb(MARKDOWN, c == null ? "Уценённые товары" : str(c, "n")));
        return bs;
    }

    private static JsonElement markdownCategories(Request r) {
        Set<String> used = new LinkedHashSet<>();
        for (JsonObject m : markdowns(r, null)) used.add(str(m, "characteristicId"));
        JsonArray cs = new JsonArray();
        for (JsonElement e : r.server.list("markdownGroups"))
            if (used.contains(str(e.getAsJsonObject(), "id"))) cs.add(e);
        return catalog(markdownRoot(r), cs, null, null);
    }

    private static JsonElement markdownNomenclatures(Request r) throws Failure {
        String gid = r.str("characteristicId");
        JsonObject g = r.server.find("markdownGroups", "id", gid);
        if (g == null) throw new Failure(1, "Группа уценки не найдена");
        JsonArray bs = markdownRoot(r), md = new JsonArray();
        bs.add(crumb(gid, str(g, "n")));
        for (JsonObject m : markdowns(r, gid)) md.add(r.server.markdownView(str(m, "guid")));
        return catalog(bs, null, null, md);
    }

    private static boolean allWords(String name, String input) {
        for (String w : input.toLowerCase().split("\\s+"))
            if (!name.toLowerCase().contains(w)) return false;
        return true;
    }

    private static JsonElement search(Request r) throws Failure {
        String in = r.str("input").trim();
        boolean scan = "barcode".equals(r.str("source"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.server.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "c").equals(in) || p.getAsJsonArray("barcodes").contains(new JsonPrimitive(in))
                    || !scan && allWords(str(p, "n"), in)) hits.add(p);
        }
        int start = Math.max(0, r.intParam("start", 0)), end = Math.min(hits.size(), r.intParam("end", start + 100));
        JsonArray ps = new JsonArray(), md = new JsonArray();
        for (int i = start; i < end; i++) ps.add(r.server.productView(str(hits.get(i), "id"), r.branchId()));
        if (start == 0)
            for (JsonObject m : markdowns(r, null))
                if (str(m, "code").equals(in) || str(m, "guid").equalsIgnoreCase(in) || !str(m, "sn").isEmpty()
                        && str(m, "sn").equalsIgnoreCase(in) || !scan && allWords(str(m, "name"), in))
                    md.add(r.server.markdownView(str(m, "guid")));
        return catalog(null, null, ps, md);
    }

    private static JsonElement filters(Request r) {
        SalesServer s = r.server;
        Set<String> cats = subtree(s, r.str("categoryId"));
        JsonArray kinds = new JsonArray(), controls = new JsonArray();
        double maxPrice = 0;
        for (JsonElement ke : s.list("kinds")) {
            JsonObject k = ke.getAsJsonObject();
            List<JsonObject> ps = new ArrayList<>();
            for (JsonElement e : s.list("products")) {
                JsonObject p = e.getAsJsonObject();
                if (cats.contains(str(p, "cid")) && str(p, "kind").equals(str(k, "id"))) {
                    ps.add(p);
                    maxPrice = Math.max(maxPrice, p.get("p").getAsDouble());
                }
            }
            if (ps.isEmpty()) continue;
            JsonObject kc = new JsonObject();
            kc.add("id", k.get("id"));
            kc.add("title", k.get("title"));
            kinds.add(kc);
            int sort = 0;
            for (JsonElement ae : k.getAsJsonArray("attrs")) {
                JsonObject a = ae.getAsJsonObject(), c = new JsonObject();
                String base = str(a, "baseId");
                boolean slider = a.get("type").getAsInt() == 4;
                JsonArray items = new JsonArray();
                double lo = Double.MAX_VALUE, hi = 0;
                for (JsonElement ve : a.getAsJsonArray("values")) {
                    JsonObject v = ve.getAsJsonObject(), item = new JsonObject();
                    boolean used = false;
                    for (JsonObject p : ps) used |= str(p.getAsJsonObject("attrs"), base).equals(str(v, "id"));
                    if (!used) continue;
                    if (slider) {
                        item.add("value_id", v.get("id"));
                        item.add("value_numeric", v.get("num"));
                        lo = Math.min(lo, v.get("num").getAsDouble());
                        hi = Math.max(hi, v.get("num").getAsDouble());
                    } else {
                        item.add("id", v.get("id"));
                        item.add("title", v.get("title"));
                    }
                    items.add(item);
                }
                if (items.size() == 0) continue;
                c.addProperty("id", str(k, "id") + "_" + base);
                c.addProperty("baseId", base);
                c.add("kindId", k.get("id"));
                c.add("type", a.get("type"));
                c.add("title", a.get("title"));
                c.addProperty("sort", sort++);
                c.addProperty("min", slider ? lo : 0);
                c.addProperty("max", slider ? hi : 0);
                c.add(slider ? "values" : "boxes", items);
                controls.add(c);
            }
        }
        JsonObject d = new JsonObject();
        d.add("kindControls", kinds);
        d.add("controls", controls);
        d.addProperty("maxPrice", (int) Math.ceil(maxPrice));
        return d;
    }

    /** Compare table built from the characteristic groups ("gs") of the products with the given codes. */
    private static JsonElement compare(Request r) throws Failure {
        SalesServer s = r.server;
        List<JsonObject> ps = new ArrayList<>();
        for (String code : r.str("ids").split(",")) {
            JsonObject p = s.find("products", "c", code.trim());
            if (p != null) ps.add(p);
        }
        if (ps.isEmpty()) throw new Failure(1, "Товары для сравнения не найдены");
        Map<String, Integer> groupIds = new LinkedHashMap<>(), charIds = new LinkedHashMap<>();
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        JsonArray products = new JsonArray(), ceProducts = new JsonArray();
        int valueId = 0;
        for (JsonObject p : ps) {
            JsonArray pGroups = new JsonArray();
            for (JsonElement ge : p.getAsJsonArray("gs")) {
                String gn = str(ge.getAsJsonObject(), "n");
                int gid = groupIds.computeIfAbsent(gn, k -> groupIds.size() + 1);
                JsonObject tg = groups.computeIfAbsent(gn, k -> ceGroup(gid, gn)), pg = ceGroup(gid, gn);
                for (JsonElement ce : ge.getAsJsonObject().getAsJsonArray("cs")) {
                    String cn = str(ce.getAsJsonObject(), "n");
                    Integer cid = charIds.get(gn + "\n" + cn);
                    if (cid == null) {
                        charIds.put(gn + "\n" + cn, cid = charIds.size() + 1);
                        tg.getAsJsonArray("characteristics").add(ceChar(cid, cn, gid));
                    }
                    JsonObject pc = ceChar(cid, cn, gid), v = new JsonObject();
                    v.addProperty("id", ++valueId);
                    v.add("title", ce.getAsJsonObject().get("v"));
                    v.addProperty("characteristicId", cid);
                    v.add("productId", p.get("id"));
                    pc.getAsJsonArray("values").add(v);
                    pg.getAsJsonArray("characteristics").add(pc);
                }
                pGroups.add(pg);
            }
            JsonObject cp = new JsonObject();
            cp.add("id", p.get("id"));
            cp.add("title", p.get("n"));
            cp.add("templateId", p.get("kind"));
            cp.addProperty("manufacturerId", p.getAsJsonObject("attrs").has("brand") ? p.getAsJsonObject("attrs").get("brand").getAsInt() : 0);
            cp.add("characteristicGroups", pGroups);
            ceProducts.add(cp);
            products.add(s.productView(str(p, "id"), r.branchId()));
        }
        JsonObject kind = s.find("kinds", "id", str(ps.get(0), "kind")), t = new JsonObject(), d = new JsonObject();
        JsonArray tGroups = new JsonArray(), templates = new JsonArray();
        groups.values().forEach(tGroups::add);
        t.add("id", ps.get(0).get("kind"));
        t.addProperty("title", kind == null ? "" : str(kind, "title"));
        t.add("templates", tGroups);
        t.add("products", ceProducts);
        templates.add(t);
        d.add("templates", templates);
        d.add("products", products);
        return d;
    }

    private static JsonObject ceGroup(int id, String title) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("title", title);
        g.add("characteristics", new JsonArray());
        return g;
    }

    private static JsonObject ceChar(int id, String title, int groupId) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("title", title);
        c.addProperty("groupId", groupId);
        c.add("values", new JsonArray());
        return c;
    }
}
