// Stand-in for the sales server: the basket and invoice commands (buy, remove, lines, convert, edit, buyer,
// prices, serial numbers, internet sale, give), computed from data()["documents"].
// Rules the app leaves open, chosen here:
// - An invoice counts as paid when its "cop" is 2 (PAID). Payment happens at the cash desk, outside the app,
//   so only the seed sets it; an invoice flagged "online" (paid on the web) is given only after the
//   buyer's SMS code is confirmed (SEND_/CHECK_INTERNET_SALE_CODE).
// - Super-installment: while applied, every line of a non-markdown document costs its base price + 10%
//   (rounded to whole roubles) and carries a prop tp 3 whose value is that surcharge; RESTORE_PRICE
//   returns to the base prices. Lines added meanwhile get the surcharge too.
// - A pre-order product (sdt != 0) is sold without stock: its line holds the units as lite reserve.
// - A basket that loses its last line is deleted; SAVE_PRODUCT_LINE then answers it marked (ism).
// - GET_DOCUMENT_BY_ID of an invoice that this user does not hold open for editing answers code 0 with the
//   message INVOICE_WAS_BE_SAVED: the app heeds it only while it still takes that invoice for its basket,
//   i.e. when the edit was ended elsewhere.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubs.server.CatalogCommands.str;

/**
 * Keeps basket and invoice documents as mutable JSON objects in the server's shared "documents"
 * list and answers app commands on them. register first fills the missing keys of each seed
 * document, then binds each command name to a handler. Handlers find the document by docId and
 * check its branch and owner (userId for a basket, the "_edit" lock for an invoice). They change
 * it in place and call touched, which stamps the user and recomputes a sale document's prices from
 * each line's "_base". view strips keys starting with "_", basketData copies only summary fields,
 * stock checks use remains minus reserve, and give books the outgoing movement.
 */
final class DocumentCommands {
    static final long DAY = 86400000L;

    static void register(SalesServer s) {
        for (JsonElement e : s.list("documents")) normalize(s, e.getAsJsonObject());
        s.register("BUY_PRODUCT", DocumentCommands::buy);
        s.register("REMOVE_PRODUCT", DocumentCommands::remove);
        s.register("GET_DOCUMENT_BY_ID", DocumentCommands::get);
        s.register("SAVE_PRODUCT_LINE", DocumentCommands::saveLine);
        s.register("CONVERT_BASKET_TO_INVOICE", DocumentCommands::convert);
        s.register("CLEAR_BASKET", DocumentCommands::clear);
        s.register("EDIT_INVOICE", DocumentCommands::edit);
        s.register("CLOSE_INVOICE", DocumentCommands::close);
        s.register("DELETE_INVOICE", DocumentCommands::delete);
        s.register("GIVE_PRODUCT", DocumentCommands::give);
        s.register("ATTACH_BUYER", r -> buyer(r, true));
        s.register("DETACH_BUYER", r -> buyer(r, false));
        s.register("APPLY_SUPER_INSTALLMENT", r -> price(r, true));
        s.register("RESTORE_PRICE", r -> price(r, false));
        s.register("SAVE_COMMENT", DocumentCommands::comment);
        s.register("SEARCH_CONTRACTOR", DocumentCommands::searchContractor);
        s.register("SAVE_CONTRACTOR", DocumentCommands::saveContractor);
        s.register("GET_SERIAL_NUMBERS", DocumentCommands::serials);
        s.register("SAVE_SERIAL_NUMBERS", DocumentCommands::saveSerials);
        s.register("IS_INTERNET_SALE", r -> {
            JsonObject d = doc(r.server, r.str("docId"));
            if (!b(d, "online") || b(d, "_confirmed")) throw new Failure(1, "Не интернет-продажа");
            return new JsonPrimitive("");
        });
        s.register("SEND_INTERNET_SALE_CODE", DocumentCommands::sendCode);
        s.register("CHECK_INTERNET_SALE_CODE", r -> {
            JsonObject d = doc(r.server, r.str("docId"));
            if (!d.has("_sms") || !str(d, "_sms").equals(r.str("code").trim())) throw new Failure(1, "Неверный код");
            d.addProperty("_confirmed", true);
            return new JsonPrimitive("");
        });
        DocumentLists.register(s);
    }

    /** BasketData of the user's open basket or edited invoice in the branch, or null (TRY_AUTH/CHECK_AUTH "bsk"). */
    static JsonObject basket(SalesServer s, JsonObject user, String branchId) {
        JsonObject d = current(s, str(user, "id"), branchId);
        return d == null ? null : basketData(d);
    }

    // ---- small helpers, also used by DocumentLists and OfficeCommands ----

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean or text). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    /** The "name" of the record with that id in data()[key], or "". */
    static String name(SalesServer s, String key, String id) {
        return str(s.find(key, "id", id), "name");
    }

    static String userName(Request r) {
        return str(r.user, "name");
    }

    /** A copy without the stand-in's private keys (those starting with "_"). */
    static JsonObject strip(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : o.keySet()) if (k.startsWith("_")) c.remove(k);
        return c;
    }

    static JsonObject doc(SalesServer s, String id) throws Failure {
        JsonObject d = s.find("documents", "docId", id);
        if (d == null) throw new Failure(1, "Документ не найден");
        return d;
    }

    static boolean isBasket(JsonObject d) {
        int t = i(d, "docType");
        return t == 10130 || t == 10133;
    }

    static boolean sale(JsonObject d) {
        int t = i(d, "docType");
        return isBasket(d) || t == 130 || t == 133;
    }

    static boolean given(JsonObject d) {
        return b(d, "isp") && !b(d, "isr");
    }

    /** The app's canEdit: a posted, unmarked reserve, not based on a bill, at most 7 days old. */
    static boolean canEdit(JsonObject d) {
        return b(d, "isp") && !b(d, "ism") && b(d, "isr") && i(d, "bDocType") != 127
                && d.get("dt").getAsLong() >= System.currentTimeMillis() - 7 * DAY;
    }

    /** The user's own basket, or the invoice the user is editing, in the current branch. */
    static boolean mine(Request r, JsonObject d) {
        return str(d, "branchId").equals(r.branchId())
                && (isBasket(d) ? str(d, "userId") : str(d, "_edit")).equals(r.userId());
    }

    static JsonObject current(SalesServer s, String userId, String branchId) {
        for (JsonElement e : s.list("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "branchId").equals(branchId) && (isBasket(d) ? str(d, "userId") : str(d, "_edit")).equals(userId)) return d;
        }
        return null;
    }

    static JsonArray lines(JsonObject d) {
        return d.getAsJsonArray("lns");
    }

    /** Fills the keys a document lacks (seed documents and new baskets). */
    private static void normalize(SalesServer s, JsonObject d) {
        if (!d.has("dt")) d.addProperty("dt", System.currentTimeMillis() - (long) (d(d, "days") * DAY));
        d.remove("days");
        for (String k : new String[]{"bDocId", "bDocName", "num", "hn", "cc", "bill", "bof", "creditAttr", "creditAttrImg",
                "buyerPZP", "userId", "src", "operId", "kkmId"})
            if (!d.has(k)) d.addProperty(k, "");
        for (String k : new String[]{"bDocType", "cop"}) if (!d.has(k)) d.addProperty(k, 0);
        for (String k : new String[]{"ism", "isp", "isr", "irf"}) if (!d.has(k)) d.addProperty(k, false);
        if (!d.has("cun")) d.addProperty("cun", str(d, "src").equals("site") ? "Интернет-магазин" : name(s, "users", str(d, "userId")));
        if (!d.has("uun")) d.addProperty("uun", str(d, "cun"));
        JsonElement c = d.get("cr");
        JsonObject cr = c == null || !c.isJsonPrimitive() ? null : s.find("contractors", "id", c.getAsString());
        if (c == null || c.isJsonPrimitive()) d.add("cr", (cr != null ? cr : s.list("contractors").get(0)).deepCopy());
        if (!d.has("lns")) d.add("lns", new JsonArray());
        int n = 0;
        for (JsonElement l : lines(d)) fill(s, l.getAsJsonObject(), ++n);
        if (sale(d)) recompute(d);
    }

    /** Fills a line's keys from the product (or markdown item) it names. */
    private static void fill(SalesServer s, JsonObject l, int n) {
        JsonObject p = s.find("products", "id", str(l, "pid")), m = s.find("markdowns", "guid", str(l, "guid"));
        Object[] kv = {"ln", n, "guid", "", "cd", m != null ? str(m, "code") : str(p, "c"), "pn", m != null ? str(m, "name") : str(p, "n"),
                "tp", m != null ? 5 : p != null ? i(p, "t") : 2, "pr", m != null ? d(m, "price") : p != null ? d(p, "p") : 0, "cn", 1,
                "lrv", 0, "sdt", p != null ? p.get("sdt").getAsLong() : 0, "bonus", p != null ? d(p, "bonus") : 0, "additionalBonus", 0,
                "sn", str(m, "sn"), "cm", str(m, "cm")};
        JsonObject def = obj(kv);
        for (String k : def.keySet()) if (!l.has(k)) l.add(k, def.get(k));
        if (!l.has("_base")) l.add("_base", l.get("pr"));
    }

    /** Prices (super-installment), amounts, serial text and the document total. */
    static void recompute(JsonObject d) {
        double sum = 0;
        for (JsonElement e : lines(d)) {
            JsonObject l = e.getAsJsonObject();
            double pr = b(d, "_si") ? Math.round(d(l, "_base") * 1.1) : d(l, "_base");
            l.addProperty("pr", pr);
            l.addProperty("am", pr * i(l, "cn"));
            sum += pr * i(l, "cn");
            if (l.has("_sns")) {
                StringBuilder sn = new StringBuilder();
                for (JsonElement x : l.getAsJsonArray("_sns"))
                    if (!x.getAsString().isEmpty()) sn.append(sn.length() > 0 ? ", " : "").append(x.getAsString());
                l.addProperty("sn", sn.toString());
            }
        }
        d.addProperty("am", sum);
    }

    static JsonObject basketData(JsonObject d) {
        JsonArray ps = new JsonArray(), guids = new JsonArray();
        int cnt = 0;
        for (JsonElement e : lines(d)) {
            ps.add(e.getAsJsonObject().get("pid"));
            guids.add(e.getAsJsonObject().get("guid"));
            cnt += i(e.getAsJsonObject(), "cn");
        }
        return obj("docId", d.get("docId"), "docType", d.get("docType"), "cnt", cnt, "sm", d.get("am"), "tm", d.get("dt"), "ps", ps, "guids", guids);
    }

    /** The InvoiceDoc the app reads: stored keys plus branch name, state text, recalc, props and line remains. */
    static JsonObject view(SalesServer s, JsonObject d) {
        JsonObject v = strip(d);
        String b = str(d, "branchId");
        int t = i(d, "docType");
        v.addProperty("bn", name(s, "branches", b));
        v.addProperty("si", state(d));
        v.addProperty("recalc", t == 130 || t == 10130);
        JsonArray props = d.has("props") ? d.getAsJsonArray("props").deepCopy() : new JsonArray(), lns = new JsonArray();
        boolean bonus = !isBasket(d) && !str(d, "buyerPZP").isEmpty();
        for (JsonElement e : lines(d)) {
            JsonObject l = e.getAsJsonObject(), c = strip(l);
            c.addProperty("rem", s.remains(b, str(l, "pid"), str(l, "guid")));
            if (b(d, "_si")) props.add(obj("ln", props.size() + 1, "pln", l.get("ln"), "tp", 3, "value", d(l, "pr") - d(l, "_base")));
            if (bonus && d(l, "bonus") > 0) props.add(obj("ln", props.size() + 1, "pln", l.get("ln"), "tp", 1, "value", l.get("bonus")));
            lns.add(c);
        }
        v.add("lns", lns);
        v.add("props", props);
        return v;
    }

    static String state(JsonObject d) {
        if (isBasket(d)) return "Корзина";
        if (b(d, "ism")) return "Помечен на удаление";
        if (!b(d, "isp")) return "Не проведён";
        if (!b(d, "isr")) return sale(d) ? "Выдан" : "Проведён";
        return "Резерв" + (i(d, "cop") == 2 ? ", оплачен" : i(d, "cop") == 1 ? ", предоплата" : "");
    }

    private static JsonObject answer(Request r, JsonObject d) {
        return obj("doc", view(r.server, d));
    }

    private static JsonObject result(Request r, String pid, String guid, int ln) {
        return obj("pId", pid, "line", ln, "pCnt", r.server.remains(r.branchId(), pid, guid),
                "pRes", r.server.reserve(r.branchId(), pid, guid)[0], "guid", guid);
    }

    private static void touched(Request r, JsonObject d) {
        d.addProperty("uun", userName(r));
        if (sale(d)) recompute(d);
    }

    // ---- basket ----

    private static JsonElement buy(Request r) throws Failure {
        SalesServer s = r.server;
        String pid = r.str("productId"), guid = r.str("guid");
        boolean md = !guid.isEmpty();
        JsonObject p = s.product(pid), d = s.find("documents", "docId", r.str("docId"));
        if (d == null || !mine(r, d)) d = current(s, r.userId(), r.branchId());
        if (md && !str(s.markdown(guid), "branchId").equals(r.branchId())) throw new Failure(1, "Уценённый товар в другом филиале");
        if (d != null && md != (i(d, "docType") % 10 == 3))
            throw new Failure(1, md ? "В документе обычные товары: уценку оформите отдельно" : "В документе уценка: обычные товары оформите отдельно");
        int qty = md ? 1 : r.intParam("qty", 1);
        JsonObject line = null;
        for (JsonElement e : d == null ? new JsonArray() : lines(d))
            if (str(e.getAsJsonObject(), "pid").equals(pid) && str(e.getAsJsonObject(), "guid").equals(guid)) line = e.getAsJsonObject();
        if (qty < 1 || md && line != null) throw new Failure(1, md ? "Уценённый товар уже в документе" : "Неверное количество");
        boolean preorder = p.get("sdt").getAsLong() != 0;
        int free = s.remains(r.branchId(), pid, guid) - s.reserve(r.branchId(), pid, guid)[0];
        if (!preorder && qty > free) throw new Failure(1, "Недостаточно товара, свободно: " + Math.max(free, 0));
        if (d == null) {
            d = obj("docId", SalesServer.newId(), "docType", md ? 10133 : 10130, "branchId", r.branchId(), "userId", r.userId());
            normalize(s, d);
            s.list("documents").add(d);
        }
        if (line == null) {
            int ln = 0;
            for (JsonElement e : lines(d)) ln = Math.max(ln, i(e.getAsJsonObject(), "ln"));
            line = obj("pid", pid, "guid", guid, "cn", 0);
            fill(s, line, ln + 1);
            lines(d).add(line);
        }
        line.addProperty("cn", i(line, "cn") + qty);
        if (preorder) line.addProperty("lrv", i(line, "cn"));
        touched(r, d);
        return obj("bsk", basketData(d), "res", result(r, pid, guid, i(line, "ln")));
    }

    private static JsonElement remove(Request r) throws Failure {
        String pid = r.str("productId"), guid = r.str("guid");
        JsonObject d = r.server.find("documents", "docId", r.str("docId"));
        if (d == null || !mine(r, d)) d = current(r.server, r.userId(), r.branchId());
        if (d == null) throw new Failure(1, "Корзина пуста");
        int ln = 0;
        for (int k = lines(d).size() - 1; k >= 0; k--) {
            JsonObject l = lines(d).get(k).getAsJsonObject();
            if (str(l, "pid").equals(pid) && str(l, "guid").equals(guid)) {
                ln = i(l, "ln");
                lines(d).remove(k);
            }
        }
        touched(r, d);
        JsonObject a = new JsonObject();
        if (isBasket(d) && lines(d).size() == 0) r.server.list("documents").remove(d);
        else a.add("bsk", basketData(d));
        a.add("res", result(r, pid, guid, ln));
        return a;
    }

    private static JsonElement get(Request r) throws Failure {
        JsonObject d = r.server.find("documents", "docId", r.str("docId"));
        int t = r.intParam("docType", 0);
        if ((t == 10130 || t == 10133) && (d == null || !isBasket(d) || lines(d).size() == 0)) throw new Failure(1, "MOBILE_BASKET_EMPTY");
        if (d == null) throw new Failure(1, "Документ не найден");
        if (sale(d) && !isBasket(d) && !str(d, "_edit").equals(r.userId())) throw new Failure(0, "INVOICE_WAS_BE_SAVED", answer(r, d));
        return answer(r, d);
    }

    /** Count of a direct-service line outside its composite services (the app's getCountOutOfCompositeServices). */
    private static int countOut(JsonObject l) {
        int n = i(l, "cn");
        for (JsonElement c : l.has("compositeServices") ? l.getAsJsonArray("compositeServices") : new JsonArray())
            n -= i(c.getAsJsonObject(), "count") * inGroup(c.getAsJsonObject(), str(l, "pid"));
        return n;
    }

    private static int inGroup(JsonObject c, String pid) {
        int n = 0;
        for (JsonElement x : c.has("relatedProducts") ? c.getAsJsonArray("relatedProducts") : new JsonArray())
            if (str(x.getAsJsonObject(), "id").equals(pid)) n += i(x.getAsJsonObject(), "countInGroup");
        return n;
    }

    private static JsonElement saveLine(Request r) throws Failure {
        SalesServer s = r.server;
        JsonObject d = doc(s, r.str("docId")), l = null;
        if (!mine(r, d)) throw new Failure(1, isBasket(d) ? "Корзина другого пользователя" : "DOC_WAS_SAVED_AT_SITE");
        for (JsonElement e : lines(d))
            if (i(e.getAsJsonObject(), "ln") == r.intParam("line", -1) && str(e.getAsJsonObject(), "pid").equals(r.str("productId"))) l = e.getAsJsonObject();
        if (l == null) throw new Failure(1, "Строка не найдена");
        String pid = str(l, "pid"), guid = str(l, "guid");
        if (r.param("compositeServices") != null) {
            int direct = countOut(l), n = 0;
            for (JsonElement e : new JsonParser().parse(r.str("compositeServices")).getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                if (i(x, "count") < 0) throw new Failure(1, "Неверное количество");
                if (i(x, "type") == 11 && str(x, "id").equals(pid)) direct = i(x, "count");
                for (JsonElement c : i(x, "type") == 17 && l.has("compositeServices") ? l.getAsJsonArray("compositeServices") : new JsonArray())
                    if (str(c.getAsJsonObject(), "id").equals(str(x, "id"))) c.getAsJsonObject().addProperty("count", i(x, "count"));
            }
            for (JsonElement c : l.has("compositeServices") ? l.getAsJsonArray("compositeServices") : new JsonArray())
                n += i(c.getAsJsonObject(), "count") * inGroup(c.getAsJsonObject(), pid);
            l.addProperty("cn", direct + n);
        } else {
            int qty = r.intParam("qty", -1), delta = qty - i(l, "cn");
            JsonObject p = s.find("products", "id", pid);
            boolean preorder = p != null && p.get("sdt").getAsLong() != 0;
            if (qty < 0 || !guid.isEmpty() && qty > 1) throw new Failure(1, "Неверное количество");
            if (p != null && !preorder && delta > s.remains(str(d, "branchId"), pid, guid) - s.reserve(str(d, "branchId"), pid, guid)[0])
                throw new Failure(1, "Недостаточно товара");
            if (qty == 0) lines(d).remove(l);
            l.addProperty("cn", qty);
            if (preorder) l.addProperty("lrv", qty);
        }
        touched(r, d);
        if (isBasket(d) && lines(d).size() == 0) {
            s.list("documents").remove(d);
            d.addProperty("ism", true);
        }
        return answer(r, d);
    }

    private static JsonElement convert(Request r) throws Failure {
        SalesServer s = r.server;
        JsonObject d = doc(s, r.str("docId"));
        if (!isBasket(d) || !mine(r, d) || lines(d).size() == 0) throw new Failure(1, "Корзина пуста");
        int num = 0;
        for (JsonElement e : s.list("documents")) num = Math.max(num, Integer.parseInt("0" + str(e.getAsJsonObject(), "num").replaceAll("\\D", "")));
        JsonObject op = s.find("operations", "docType", String.valueOf(i(d, "docType") - 10000));
        JsonObject v = obj("docId", SalesServer.newId(), "docType", i(d, "docType") - 10000, "num", String.format("%06d", num + 1),
                "dt", System.currentTimeMillis(), "isp", true, "isr", true, "ism", false, "cop", 0, "src", "mobile",
                "cun", userName(r), "operId", str(op, "id"));
        for (String k : v.keySet()) d.add(k, v.get(k));
        touched(r, d);
        return answer(r, d);
    }

    private static JsonElement clear(Request r) throws Failure {
        JsonObject d = r.server.find("documents", "docId", r.str("docId"));
        if (d != null && (!isBasket(d) || !mine(r, d))) throw new Failure(1, "Это не ваша корзина");
        r.server.list("documents").remove(d);
        return new JsonPrimitive("");
    }

    /** An invoice of this user's branch that the user may change now (not locked by someone else). */
    private static JsonObject invoice(Request r, boolean edit) throws Failure {
        JsonObject d = doc(r.server, r.str("docId"));
        String lock = str(d, "_edit");
        if (isBasket(d) || !sale(d) || edit && !canEdit(d)) throw new Failure(1, "Документ нельзя изменить");
        if (!lock.isEmpty() && !lock.equals(r.userId())) throw new Failure(1, "Документ редактирует " + name(r.server, "users", lock));
        return d;
    }

    private static JsonElement edit(Request r) throws Failure {
        JsonObject d = invoice(r, true), cur = current(r.server, r.userId(), r.branchId());
        if (!str(d, "branchId").equals(r.branchId())) throw new Failure(1, "Документ другого филиала");
        if (cur != null && cur != d) throw new Failure(1, "Сначала оформите или очистите корзину");
        d.addProperty("_edit", r.userId());
        return obj("bsk", basketData(d));
    }

    private static JsonElement close(Request r) {
        JsonObject d = current(r.server, r.userId(), r.branchId());
        if (d != null && !isBasket(d)) {
            d.remove("_edit");
            touched(r, d);
        }
        return new JsonPrimitive("");
    }

    private static JsonElement delete(Request r) throws Failure {
        JsonObject d = invoice(r, true);
        if (i(d, "cop") != 0) throw new Failure(1, "Документ оплачен");
        d.addProperty("ism", true);
        d.remove("_edit");
        touched(r, d);
        return new JsonPrimitive("");
    }

    static boolean liteReserves(JsonObject d) {
        int n = 0;
        for (JsonElement e : lines(d)) {
            n += i(e.getAsJsonObject(), "lrv");
            if (d.has("movings"))
                for (JsonElement m : d.getAsJsonObject("movings").getAsJsonArray("reserves"))
                    if (str(m.getAsJsonObject(), "id").equals(str(e.getAsJsonObject(), "pid"))) n -= i(m.getAsJsonObject(), "count");
            if (n > 0) return true;
        }
        return false;
    }

    private static JsonElement give(Request r) throws Failure {
        SalesServer s = r.server;
        JsonObject d = invoice(r, false);
        String msg = b(d, "ism") ? "Документ помечен на удаление" : given(d) ? "Товар уже выдан" : i(d, "cop") != 2 ? "Документ не оплачен"
                : liteReserves(d) ? "Товар ещё не поступил" : b(d, "online") && !b(d, "_confirmed") ? "Интернет-продажа не подтверждена"
                : serialList(s, d, true).size() > 0 ? "Не введены серийные номера" : null;
        if (msg != null) throw new Failure(1, msg);
        d.addProperty("isr", false);
        d.remove("_edit");
        touched(r, d);
        for (JsonElement e : lines(d)) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "guid").isEmpty() ? s.find("products", "id", str(l, "pid")) != null : s.find("markdowns", "guid", str(l, "guid")) != null)
                s.move(str(d, "branchId"), str(l, "pid"), str(l, "guid"), -i(l, "cn"), str(d, "docId"), i(d, "docType"),
                        "Расходная накладная № " + str(d, "num"), userName(r));
        }
        return new JsonPrimitive("");
    }

    private static JsonElement buyer(Request r, boolean attach) throws Failure {
        JsonObject d = doc(r.server, r.str("docId"));
        if (!mine(r, d)) throw new Failure(1, isBasket(d) ? "Корзина другого пользователя" : "INVOICE_WAS_BE_SAVED");
        if (i(d, "cop") == 2) throw new Failure(1, "Документ оплачен");
        JsonObject card = r.server.find("cards", "code", r.str("card").trim());
        if (attach && card == null) throw new Failure(1, "Карта не найдена");
        d.addProperty("buyerPZP", attach ? str(card, "phone") : "");
        touched(r, d);
        return answer(r, d);
    }

    private static JsonElement price(Request r, boolean apply) throws Failure {
        JsonObject d = doc(r.server, r.str("docId"));
        if (!isBasket(d)) invoice(r, true);
        else if (!mine(r, d)) throw new Failure(1, "Корзина другого пользователя");
        if (i(d, "docType") % 10 == 3) throw new Failure(1, "Для уценки цены не пересчитываются");
        if (b(d, "_si") == apply) throw new Failure(1, apply ? "Суперрассрочка уже применена" : "Цены не менялись");
        if (apply) d.addProperty("_si", true);
        else d.remove("_si");
        touched(r, d);
        return answer(r, d);
    }

    private static JsonElement comment(Request r) throws Failure {
        if (r.intParam("docType", 0) == 161) {
            JsonObject inv = r.server.find("inventory", "id", r.str("docId"));
            if (inv == null) throw new Failure(1, "Документ не найден");
            inv.addProperty("co", r.str("comm"));
            inv.addProperty("uu", userName(r));
        } else {
            JsonObject d = doc(r.server, r.str("docId"));
            d.addProperty("cc", r.str("comm"));
            touched(r, d);
        }
        return new JsonPrimitive("");
    }

    private static JsonElement searchContractor(Request r) {
        JsonArray l = new JsonArray();
        String q = r.str("input").trim().toLowerCase();
        for (JsonElement e : r.server.list("contractors")) {
            JsonObject c = e.getAsJsonObject();
            if (l.size() < r.intParam("limit", 20) && (str(c, "name") + "\n" + str(c, "code") + "\n" + str(c, "inn")).toLowerCase().contains(q)) l.add(c);
        }
        return obj("lst", l);
    }

    private static JsonElement saveContractor(Request r) throws Failure {
        JsonObject d = doc(r.server, r.str("docId")), c = r.server.find("contractors", "id", r.str("contrId"));
        if (!b(d, "isp") || !b(d, "isr") || b(d, "ism") || d.get("dt").getAsLong() < System.currentTimeMillis() - 7 * DAY)
            throw new Failure(1, "Контрагента изменить нельзя");
        if (c == null) throw new Failure(1, "Контрагент не найден");
        d.add("cr", c.deepCopy());
        touched(r, d);
        return new JsonPrimitive("");
    }

    // ---- serial numbers, internet sale ----

    /** One entry per unit of every serial-tracked line (product "serial" set, or a markdown item with a serial). */
    static JsonArray serialList(SalesServer s, JsonObject d, boolean missingOnly) {
        JsonArray a = new JsonArray();
        for (JsonElement e : lines(d)) {
            JsonObject l = e.getAsJsonObject(), p = s.find("products", "id", str(l, "pid"));
            boolean md = !str(l, "guid").isEmpty(), fixed = md && !str(l, "sn").isEmpty();
            JsonElement type = p == null ? null : p.get("serial");
            if (!fixed && (type == null || type.isJsonNull())) continue;
            for (int k = 0; k < i(l, "cn"); k++) {
                String sn = fixed ? str(l, "sn") : l.has("_sns") && k < l.getAsJsonArray("_sns").size() ? l.getAsJsonArray("_sns").get(k).getAsString() : "";
                if (!missingOnly || sn.isEmpty())
                    a.add(obj("docId", d.get("docId"), "docType", d.get("docType"), "nomenclatureId", l.get("pid"), "name", l.get("pn"),
                            "guid", l.get("guid"), "sn", sn, "type", type == null || type.isJsonNull() ? 4 : type.getAsInt(), "readonly", fixed || given(d)));
            }
        }
        return a;
    }

    private static JsonElement serials(Request r) throws Failure {
        return serialList(r.server, doc(r.server, r.str("docs")), "true".equals(r.str("giveProduct")));
    }

    private static JsonElement saveSerials(Request r) throws Failure {
        Map<String, List<String>> groups = new HashMap<>();
        for (JsonElement e : new JsonParser().parse(r.str("serials_data")).getAsJsonArray()) {
            JsonObject x = e.getAsJsonObject();
            if (!b(x, "readonly"))
                groups.computeIfAbsent(str(x, "docId") + ";" + str(x, "nomenclatureId") + ";" + str(x, "guid"), k -> new ArrayList<>()).add(str(x, "sn").trim());
        }
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            String[] k = g.getKey().split(";", -1);
            JsonObject d = doc(r.server, k[0]);
            if (given(d)) throw new Failure(1, "Товар уже выдан");
            int at = 0;
            for (JsonElement e : lines(d)) {
                JsonObject l = e.getAsJsonObject();
                if (!str(l, "pid").equals(k[1]) || !str(l, "guid").equals(k[2])) continue;
                JsonArray sns = new JsonArray();
                for (int n = 0; n < i(l, "cn"); n++) sns.add(at < g.getValue().size() ? g.getValue().get(at++) : "");
                l.add("_sns", sns);
            }
            recompute(d);
        }
        return new JsonPrimitive("");
    }

    private static JsonElement sendCode(Request r) throws Failure {
        JsonObject d = doc(r.server, r.str("docId"));
        if (!b(d, "online") || str(d, "buyerPZP").isEmpty()) throw new Failure(1, "Не интернет-продажа");
        String code = String.format("%04d", new Random().nextInt(10000));
        d.addProperty("_sms", code);
        r.server.list("sms").add(obj("phone", d.get("buyerPZP"), "text", "Код выдачи заказа " + str(d, "num") + ": " + code,
                "date", System.currentTimeMillis()));
        return new JsonPrimitive("");
    }
}
