// Stands in for the app's server: the calls of orders after the sale and signed slips.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Orders {
    private static final String DENIED = "登录已失效或无权查看该店铺";
    private static final String[] LIST_KEYS = {"id", "num", "phone", "signphone", "address", "ctime", "paymoney",
            "prepay", "payway", "tradestatus", "goodsDetail"};
    private static final String[] PAY_KEYS = {"num", "ctime", "code", "transport", "phone", "acceptname", "contact",
            "address", "remark", "paymoney", "prepay", "servicefee", "couponfee", "payway", "tradestatus",
            "pay_status", "coulogid", "couloguid", "ecp_ext"};
    private static final String[] SLIP_KEYS = {"num", "mername", "merid", "tid", "batchno", "voucher", "trandate",
            "trantime", "retrefno", "bankcardnum", "trace", "userimg_code"};
    private static final List<String> MONEY = Arrays.asList("paymoney", "prepay", "servicefee", "couponfee",
            "goodsprice", "sunmprice", "settlefee");

    static void register(Backend b) {
        b.handlers.put("Order/Porder", (r, s) -> list(r, s, false));
        b.handlers.put("Order/pOrderEcp", (r, s) -> list(r, s, true));
        b.handlers.put("Porder/getTotalYD", Orders::totalYD);
        b.handlers.put("Signedorder/YDsel", Orders::booked);
        b.handlers.put("Signedorder/Presel", Orders::booked);
        b.handlers.put("Signedorder/Ydorderdel", Orders::bookedDel);
        b.handlers.put("Order/Order", Orders::order);
        b.handlers.put("Signedorder/Delorder", Orders::delete);
        b.handlers.put("Signedorder/Sel", Orders::slip);
        b.handlers.put("Shop/packetSel", Orders::packets);
        b.handlers.put("Shop/present", Orders::present);
    }

    /** The shop the request names (or the member's first), if the calling member may see it; else null (DENIED). */
    private static String shop(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return null;
        List<JsonObject> shops = Members.shopsOf(m, s);
        for (JsonObject shop : shops) {
            String id = State.str(shop, "shopid");
            if (r.get("shopid") == null ? shops.indexOf(shop) == 0 : id.equals(r.get("shopid"))) return id;
        }
        return null;
    }

    private static boolean booked(JsonObject o) {
        return "1".equals(State.str(o, "book")) && !"3".equals(State.str(o, "tradestatus"));
    }

    /** The shop's orders, newest first: top-up orders (subtype 1) or the others, without open bookings. */
    private static List<JsonObject> orders(State s, String shop, boolean book, boolean topUp) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.where("orders", "shopid", shop)) {
            if ("1".equals(State.str(o, "subtype")) != topUp || booked(o) != book) continue;
            out.add(o);
        }
        out.sort(Comparator.comparing((JsonObject o) -> String.valueOf(State.str(o, "ctime"))).reversed());
        return out;
    }

    /** The row's keys, with money (kept in yuan) in fen as the app reads it, lines included. */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject b = new JsonObject();
        for (String k : keys) if (o.has(k)) b.add(k, fen(k, o.get(k).deepCopy()));
        return b;
    }

    private static JsonElement fen(String key, JsonElement v) {
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) for (String k : e.getAsJsonObject().keySet()) {
                e.getAsJsonObject().add(k, fen(k, e.getAsJsonObject().get(k)));
            }
        } else if (MONEY.contains(key) && v.isJsonPrimitive()) {
            return new JsonPrimitive(Math.round(v.getAsDouble() * 100));
        }
        return v;
    }

    static Reply list(Req r, State s, boolean topUp) {
        String shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders(s, shop, false, topUp)) {
            if (r.get("tradestatus") != null && !r.get("tradestatus").equals(State.str(o, "tradestatus"))) continue;
            if (r.get("payway") != null && !r.get("payway").equals(State.str(o, "payway"))) continue;
            out.add(pick(o, LIST_KEYS));
        }
        return Reply.ok(r.page(out));
    }

    static Reply totalYD(Req r, State s) {
        String shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        JsonObject d = new JsonObject();
        d.addProperty("YDnum", orders(s, shop, true, false).size());
        return Reply.ok(d);
    }

    static Reply booked(Req r, State s) {
        String shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders(s, shop, true, false)) {
            JsonObject b = pick(o, "id", "num", "phone", "address", "ctime", "paymoney", "payway", "prepay");
            b.add("orderlist", fen(null, o.get("goodsDetail").deepCopy()));
            out.add(b);
        }
        return Reply.ok(r.page(out));
    }

    /** goods "goodsid-ordernum,...": drops those lines from the booked orders, and an order left empty. */
    static Reply bookedDel(Req r, State s) {
        String shop = shop(r, s), goods = r.get("goods");
        if (shop == null) return Reply.fail(DENIED);
        if (goods == null || goods.isEmpty()) return Reply.fail("请选择要删除的商品");
        for (String item : goods.split(",")) {
            String[] p = item.split("-", 2);
            JsonObject o = p.length < 2 ? null : s.find("orders", "num", p[1]);
            if (o == null || !shop.equals(State.str(o, "shopid")) || !booked(o)) return Reply.fail("预订单不存在：" + item);
            JsonArray lines = o.getAsJsonArray("goodsDetail");
            for (int i = lines.size() - 1; i >= 0; i--) {
                JsonObject line = lines.get(i).getAsJsonObject();
                if (!p[0].equals(State.str(line, "goodsid"))) continue;
                lines.remove(i);
                o.addProperty("paymoney", o.get("paymoney").getAsDouble() - line.get("sunmprice").getAsDouble());
            }
            if (lines.size() == 0) s.remove("orders", State.str(o, "id"));
        }
        return Reply.ok(new JsonObject(), "删除成功");
    }

    static Reply order(Req r, State s) {
        String shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        String num = r.get("num");
        JsonObject o = num != null && !num.isEmpty() ? s.find("orders", "num", num) : s.find("orders", "id", r.get("pid"));
        if (o == null) return Reply.fail("订单不存在");
        if (!shop.equals(State.str(o, "shopid"))) return Reply.fail("非本店订单");
        JsonObject pay = pick(o, PAY_KEYS);
        for (String k : new String[]{"paymoney", "prepay", "servicefee", "couponfee"}) {
            if (!pay.has(k)) pay.addProperty(k, 0);
        }
        JsonObject shopRow = s.find("shops", "shopid", shop);
        pay.addProperty("shopname", State.str(shopRow, "shopname"));
        if ("3".equals(State.str(o, "tradestatus"))) {
            JsonArray ways = new JsonArray();
            JsonObject way = new JsonObject();
            way.addProperty("payway", "4".equals(State.str(o, "payway")) ? "现金支付" : "MPOS支付");
            way.addProperty("feetype", State.str(o, "payway"));
            ways.add(way);
            pay.add("payway_list", ways);
        }
        JsonArray lines = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goodsDetail")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            JsonObject g = s.find("goods", "id", State.str(line, "goodsid"));
            if (g != null) line.add("status", g.get("status"));
            if (!line.has("settlefee")) line.add("settlefee", line.get("goodsprice"));
            for (String k : new String[]{"tradestatus", "acceptname", "contact", "address"}) {
                if (o.has(k)) line.add(k, o.get(k));
            }
            lines.add(line);
        }
        JsonObject d = new JsonObject();
        d.add("payInfo", pay);
        d.add("goodsDetail", fen(null, lines));
        return Reply.ok(d);
    }

    static Reply delete(Req r, State s) {
        String shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        JsonObject o = r.get("num") == null ? null : s.find("orders", "num", r.get("num"));
        if (o == null || !shop.equals(State.str(o, "shopid"))) return Reply.fail("订单不存在");
        s.remove("orders", State.str(o, "id"));
        return Reply.ok(new JsonObject(), "删除成功");
    }

    static Reply slip(Req r, State s) {
        String shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        JsonObject o = r.get("num") == null ? null : s.find("orders", "num", r.get("num"));
        if (o == null || !shop.equals(State.str(o, "shopid"))) return Reply.fail("订单不存在");
        if (State.str(o, "bankcardnum") == null) return Reply.fail("该订单不是刷卡交易，没有签购单");
        JsonObject d = pick(o, SLIP_KEYS);
        if (!d.has("userimg_code") && o.has("userimg")) d.add("userimg_code", o.get("userimg"));
        d.addProperty("tranmoney", String.valueOf(Math.round(o.get("paymoney").getAsDouble() * 100)));
        return Reply.ok(d);
    }

    static Reply packets(Req r, State s) {
        String shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : s.where("envelopes", "shopid", shop)) out.add(pick(e, "id", "name"));
        return Reply.ok(out);
    }

    static Reply present(Req r, State s) {
        String shop = shop(r, s), phone = r.get("uid");
        if (shop == null) return Reply.fail(DENIED);
        JsonObject e = s.find("envelopes", "id", r.get("packetids"));
        if (e == null || !shop.equals(State.str(e, "shopid"))) return Reply.fail("红包不存在");
        if (phone == null || !phone.matches("1\\d{10}")) return Reply.fail("买家手机号不正确");
        JsonObject gift = new JsonObject();
        gift.addProperty("packetid", State.str(e, "id"));
        gift.addProperty("phone", phone);
        gift.addProperty("shopid", shop);
        s.insert("envelopegifts", gift);
        return Reply.ok(new JsonObject(), "赠送成功");
    }
}
