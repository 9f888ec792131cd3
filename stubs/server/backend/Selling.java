// Stands in for the app's server: the calls of browsing shops, the cart, order confirmation and payment.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.State.str;

public class Selling {
    private static final String LOGIN = "登录已失效，请重新登录";
    private static final String[] SLIP = {"mername", "merid", "tid", "batchno", "voucher", "trace", "trandate",
            "trantime", "retrefno", "bankcardnum", "userimg"};
    private static final String[][] CARRIERS = {
            {"1", "移动", "134 135 136 137 138 139 147 150 151 152 157 158 159 178 182 183 184 187 188 198"},
            {"2", "联通", "130 131 132 145 155 156 166 175 176 185 186"},
            {"3", "电信", "133 149 153 173 177 180 181 189 199"}};

    /** A request refused with a message for the user. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static Handler guard(Handler h) {
        return (r, s) -> {
            try {
                return h.handle(r, s);
            } catch (Refused e) {
                return Reply.fail(e.getMessage());
            }
        };
    }

    static void register(Backend b) {
        b.handlers.put("ShopSelect/Shoplist", Selling::shoplist);
        b.handlers.put("GoodsSel/GoodsSelect", Goods::goodsSelect);
        b.handlers.put("ShopSelect/buyType", (r, s) -> Reply.ok(s.table("buytypes")));
        b.handlers.put("Personal/shopBuyList", Selling::shopBuyList);
        b.handlers.put("Signedorder/Shopsel", Selling::cart);
        b.handlers.put("Signedorder/Shoppingdel", Selling::cartDel);
        b.handlers.put("Goods/showGoods_v1", guard(Selling::showGoods));
        b.handlers.put("Goods/ShowGoods", guard((r, s) -> Reply.ok(showLines(r.get("goods"), null, s))));
        b.handlers.put("Order/OrderConfirm", guard(Selling::orderConfirm));
        b.handlers.put("Order/CouponConfirm", guard(Selling::couponConfirm));
        b.handlers.put("Order/OrderPay", guard(Selling::orderPay));
        b.handlers.put("Cash/Cash", guard((r, s) -> pay(r, s, false, false)));
        b.handlers.put("Cash/cashEcp", guard((r, s) -> pay(r, s, true, false)));
        b.handlers.put("PaySign/Payposm", guard((r, s) -> pay(r, s, false, true)));
        b.handlers.put("PaySign/payPosmEcp", guard((r, s) -> pay(r, s, true, true)));
        b.handlers.put("PaySign/Paympos", guard((r, s) -> pay(r, s, false, true)));
        b.handlers.put("PaySign/Paymposmore", guard((r, s) -> pay(r, s, false, true)));
        b.handlers.put("PaySign/Ypay", guard(Selling::ypay));
        b.handlers.put("Phone/phone_v1", guard(Selling::phone));
        b.handlers.put("Phone/Phone", guard(Selling::phone));
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Area codes match as numbers: the app sends "010" as "10". */
    private static boolean sameCode(String a, String b) {
        try {
            return b != null && Long.parseLong(a.trim()) == Long.parseLong(b.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Metres between two points (degrees). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Approved shops in the area (pcode: city or its phone code), by type, keyword and radius, nearest first. */
    static Reply shoplist(Req r, State s) {
        String pcode = r.get("pcode"), type = r.get("shoptype"), keyword = r.get("keyword"), radius = r.get("distance");
        double lat = num(r.get("latitude")), lng = num(r.get("longitude"));
        boolean located = lat != 0 || lng != 0;
        List<JsonObject> open = s.where("shops", "shop_apply_status", "2"), rows = new ArrayList<>();
        Map<String, JsonObject> cities = new LinkedHashMap<>();
        boolean inArea = false;
        for (JsonObject shop : open) {
            if (str(shop, "city") != null && !cities.containsKey(str(shop, "city"))) {
                JsonObject c = new JsonObject();
                c.addProperty("city", str(shop, "city"));
                c.addProperty("cityname", str(shop, "cityname"));
                cities.put(str(shop, "city"), c);
            }
            if (pcode != null && !sameCode(pcode, str(shop, "city")) && !sameCode(pcode, str(shop, "citycode"))) continue;
            inArea = true;
            if (type != null && !type.equals(str(shop, "shoptype"))) continue;
            String name = String.valueOf(str(shop, "shopname")), address = String.valueOf(str(shop, "address"));
            if (keyword != null && !name.contains(keyword) && !address.contains(keyword)) continue;
            JsonObject row = new JsonObject();
            if (located && str(shop, "latitude") != null && str(shop, "longitude") != null) {
                long d = Math.round(metres(lat, lng, num(str(shop, "latitude")), num(str(shop, "longitude"))));
                if (radius != null && !radius.isEmpty() && d > num(radius)) continue;
                row.addProperty("distance", String.valueOf(d));
            } else if (radius != null && !radius.isEmpty()) {
                continue;
            }
            row.addProperty("id", str(shop, "shopid"));
            row.addProperty("shopname", name);
            row.addProperty("address", address);
            row.addProperty("listpic", str(shop, "listpic"));
            row.addProperty("ismpos", (int) num(str(shop, "mpos")));
            rows.add(row);
        }
        if (!inArea) {
            JsonArray list = new JsonArray();
            for (JsonObject c : cities.values()) list.add(c);
            return new Reply(Reply.EMPTY, "当前地区暂无商家", list);
        }
        rows.sort(Comparator.comparingDouble(o -> o.has("distance") ? num(str(o, "distance")) : Double.MAX_VALUE));
        if (r.content.has("Pagesize")) r.content.add("pagesize", r.content.get("Pagesize"));
        return Reply.ok(r.page(rows));
    }

    /** The caller's cart lines in the shop, with the goods' present name, prices and stock. */
    static Reply cart(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(LOGIN);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : s.where("cart", "admid", str(m, "id"))) {
            JsonObject g = s.find("goods", "id", str(c, "goodsid"));
            if (g == null || r.get("shopid") != null && !r.get("shopid").equals(str(c, "shopid"))) continue;
            JsonObject row = Goods.goodsBean(g);
            row.addProperty("id", str(c, "id"));
            row.addProperty("goodsid", str(g, "id"));
            row.addProperty("goodsnum", (int) num(str(c, "goodsnum")));
            row.addProperty("shopname", str(s.find("shops", "shopid", str(g, "shopid")), "shopname"));
            row.addProperty("paymoney", Goods.fen(g, "goodsprice") * (int) num(str(c, "goodsnum")));
            rows.add(row);
        }
        return Reply.ok(r.page(rows));
    }

    /** Takes "id-num,..." out of the caller's cart. */
    static Reply cartDel(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(LOGIN);
        List<String[]> lines = lines(r.get("goods"));
        if (lines.isEmpty()) return Reply.fail("请选择要删除的商品");
        for (String[] l : lines) {
            for (JsonObject c : s.where("cart", "admid", str(m, "id"))) {
                if (!l[0].equals(str(c, "goodsid"))) continue;
                int left = l.length > 1 ? (int) num(str(c, "goodsnum")) - (int) num(l[1]) : 0;
                if (left > 0) c.addProperty("goodsnum", left);
                else s.remove("cart", str(c, "id"));
            }
        }
        return Reply.ok(new JsonObject(), "删除成功");
    }

    /** "id-num[-price],..." as its parts. */
    static List<String[]> lines(String goods) {
        List<String[]> out = new ArrayList<>();
        if (goods != null) for (String g : goods.split(",")) if (!g.trim().isEmpty()) out.add(g.trim().split("-"));
        return out;
    }

    /** The caller's shop named by shopid (else the caller's first). */
    static JsonObject shopOf(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) throw new Refused(LOGIN);
        for (JsonObject shop : Members.shopsOf(m, s)) {
            if (r.get("shopid") == null || r.get("shopid").equals(str(shop, "shopid"))) return shop;
        }
        throw new Refused("店铺不存在");
    }

    /** The goods (or top-up products) of "id-num[-price in fen],..." as order lines, prices in yuan. */
    static JsonArray orderLines(String goods, String shopid, boolean topUp, State s) {
        JsonArray out = new JsonArray();
        for (String[] l : lines(goods)) {
            JsonObject g = s.find(topUp ? "ecpgoods" : "goods", "id", l[0]);
            int n = l.length > 1 ? (int) num(l[1]) : 0;
            if (g == null || !String.valueOf(shopid).equals(str(g, "shopid"))) throw new Refused("商品不存在");
            if (n < 1) throw new Refused("购买数量有误");
            if (!topUp && n > num(str(g, "storenum"))) throw new Refused(str(g, "goodsname") + "库存不足");
            double price = l.length > 2 ? num(l[2]) / 100 : num(str(g, "goodsprice"));
            JsonObject line = new JsonObject();
            line.addProperty("goodsid", str(g, "id"));
            line.addProperty("goodsname", str(g, "goodsname"));
            line.addProperty("listpic", topUp ? str(g, "goodspic") : str(g, "listpic"));
            line.addProperty("goodsprice", price);
            line.addProperty("goodsnum", n);
            line.addProperty("sunmprice", Math.round(price * n * 100) / 100.0);
            line.addProperty("status", 2);
            if (topUp) line.addProperty("tel_operator", str(g, "operator"));
            out.add(line);
        }
        if (out.size() == 0) throw new Refused("请选择商品");
        return out;
    }

    /** The goods of "id-num,..." as the app's OrderListBean rows, settle prices of the order num if given. */
    static JsonArray showLines(String goods, JsonObject order, State s) {
        JsonArray out = new JsonArray();
        for (String[] l : lines(goods)) {
            JsonObject g = s.find("goods", "id", l[0]);
            if (g == null) throw new Refused("商品不存在");
            JsonObject row = Goods.goodsBean(g);
            row.addProperty("goodsid", Long.parseLong(str(g, "id")));
            row.addProperty("goodsnum", String.valueOf(l.length > 1 ? (int) num(l[1]) : 1));
            row.addProperty("storenum", String.valueOf((int) num(str(g, "storenum"))));
            row.addProperty("settlefee", 0);
            if (order != null) {
                for (JsonElement e : order.getAsJsonArray("goodsDetail")) {
                    if (l[0].equals(str(e.getAsJsonObject(), "goodsid"))) row.addProperty("settlefee", Goods.fen(e.getAsJsonObject(), "goodsprice"));
                }
            }
            out.add(row);
        }
        return out;
    }

    /** Goods/showGoods_v1: the lines to confirm, with the fee, prepay and pay state of the order num. */
    static Reply showGoods(Req r, State s) {
        JsonObject order = r.get("num") == null ? null : s.find("orders", "num", r.get("num"));
        if (r.get("num") != null && order == null) throw new Refused("订单不存在");
        JsonObject d = new JsonObject();
        d.add("goodslist", showLines(r.get("goods"), order, s));
        d.addProperty("servicefee", order == null ? 0 : Goods.fen(order, "servicefee"));
        d.addProperty("prepay", order == null ? 0 : Goods.fen(order, "prepay"));
        d.addProperty("pay_status", order != null && "3".equals(str(order, "tradestatus")) ? 0 : 1);
        d.addProperty("user_login_name", order == null ? null : str(order, "phone"));
        return Reply.ok(d);
    }

    /** A held coupon (usercoupons row) and its coupon, if unused and good for the goods of the shop now. */
    static JsonObject[] coupon(State s, String logid, String shopid, List<String> goodsids) {
        JsonObject held = s.find("usercoupons", "id", logid);
        JsonObject c = held == null ? null : s.find("coupons", "id", str(held, "couponid"));
        if (c == null || !String.valueOf(shopid).equals(str(c, "shopid"))) throw new Refused("优惠券不存在");
        if ("1".equals(str(held, "used"))) throw new Refused("该优惠券已使用");
        long now = System.currentTimeMillis() / 1000;
        if (now < num(str(c, "starttime")) || now > num(str(c, "endtime"))) throw new Refused("该优惠券不在有效期内");
        List<String> covers = new ArrayList<>();
        for (String g : String.valueOf(str(c, "goodsid")).split(",")) if (!g.trim().isEmpty() && !"null".equals(g)) covers.add(g.trim());
        if (!"2".equals(str(c, "coupontype")) && !covers.isEmpty() && Collections.disjoint(covers, goodsids)) {
            throw new Refused("该优惠券不适用于所购商品");
        }
        return new JsonObject[]{held, c};
    }

    private static JsonObject confirmBean(JsonObject[] hc) {
        JsonObject b = new JsonObject();
        b.addProperty("id", str(hc[0], "id"));
        b.addProperty("uid", str(hc[0], "phone"));
        b.addProperty("couponname", str(hc[1], "couponname"));
        b.addProperty("coupontype", (int) num(str(hc[1], "coupontype")));
        b.addProperty("money", num(str(hc[1], "money")));
        b.addProperty("discount", num(str(hc[1], "discount")));
        return b;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String[] l : lines(csv)) out.add(l[0]);
        return out;
    }

    /** Order/OrderConfirm: the coupons the customer's phone holds that are good for the goods. */
    static Reply orderConfirm(Req r, State s) {
        String phone = r.get("phone"), shopid = str(shopOf(r, s), "shopid");
        if (phone == null || !phone.matches("1\\d{10}")) throw new Refused("对不起，手机号码不正确");
        JsonArray out = new JsonArray();
        for (JsonObject held : s.where("usercoupons", "phone", phone)) {
            try {
                out.add(confirmBean(coupon(s, str(held, "id"), shopid, ids(r.get("goodsid")))));
            } catch (Refused ignored) {
                // used, expired or for other goods
            }
        }
        return out.size() == 0 ? new Reply(Reply.EMPTY, "暂无优惠券", null) : Reply.ok(out);
    }

    /** Order/CouponConfirm: the coupon a scanned code (the held coupon's number) names. */
    static Reply couponConfirm(Req r, State s) {
        if (r.get("code") == null || r.get("code").trim().isEmpty()) throw new Refused("请扫描优惠券");
        return Reply.ok(confirmBean(coupon(s, r.get("code").trim(), str(shopOf(r, s), "shopid"), ids(r.get("goodsid")))));
    }

    /** Fen off a total (fen) by a coupon. */
    private static long couponOff(JsonObject c, long total) {
        long off = "2".equals(str(c, "coupontype")) ? Math.round(num(str(c, "money")))
                : Math.round(total * (1 - num(str(c, "discount"))));
        return Math.min(off, total);
    }

    /** Order/OrderPay: the price (fen) of the goods after the coupon couid (0: none). */
    static Reply orderPay(Req r, State s) {
        JsonObject shop = shopOf(r, s);
        long total = 0;
        for (JsonElement e : orderLines(r.get("goods"), str(shop, "shopid"), false, s)) {
            total += Goods.fen(e.getAsJsonObject(), "sunmprice");
        }
        String couid = r.get("couid");
        if (couid != null && num(couid) > 0) total -= couponOff(coupon(s, couid, str(shop, "shopid"), ids(r.get("goods")))[1], total);
        JsonObject d = new JsonObject();
        d.addProperty("finalprice", total);
        return Reply.ok(d);
    }

    /**
     * Cash/Cash, Cash/cashEcp (paid now, payway 4) and PaySign/Payposm, payPosmEcp, Paympos, Paymposmore (signed for
     * the card app, payway 1, paid by PaySign/Ypay): a new order of the goods, or the open order num.
     */
    static Reply pay(Req r, State s, boolean topUp, boolean card) throws Exception {
        JsonObject shop = shopOf(r, s), m = Members.current(r, s);
        String shopid = str(shop, "shopid"), goods = r.get("goods");
        if (goods == null && r.get("goodsid") != null) goods = r.get("goodsid") + "-" + r.get("goodsnum");
        if (topUp && (r.get("ecp_ext") == null || !r.get("ecp_ext").matches("1\\d{10}"))) throw new Refused("请输入正确的充值手机号码");
        JsonObject o = r.get("num") == null || r.get("num").isEmpty() ? null : s.find("orders", "num", r.get("num"));
        if (o != null && !shopid.equals(str(o, "shopid"))) throw new Refused("非本店订单");
        if (o != null && "3".equals(str(o, "tradestatus"))) throw new Refused("该订单已支付");
        if (r.get("num") != null && !r.get("num").isEmpty() && o == null) throw new Refused("订单不存在");
        JsonArray lines = o != null ? o.getAsJsonArray("goodsDetail") : orderLines(goods, shopid, topUp, s);
        long total = 0;
        for (JsonElement e : lines) total += Goods.fen(e.getAsJsonObject(), "sunmprice");
        String logid = r.get("coulogid");
        JsonObject[] held = logid == null || num(logid) <= 0 ? null : coupon(s, logid, shopid, ids(goods != null ? goods : ""));
        long couponFee = held == null ? 0 : couponOff(held[1], total), fee = Math.round(num(r.get("servicefee")));
        String money = r.get(card ? "paymoney" : "paymoneys");
        long paid = money != null ? Math.round(num(money)) : total - couponFee + fee;
        if (money != null && !money.trim().matches("\\d+(\\.\\d+)?")) throw new Refused("支付金额有误");
        if (o == null) {
            o = new JsonObject();
            o.addProperty("num", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Long.parseLong(s.nextId()) % 1000000));
            o.addProperty("shopid", shopid);
            o.addProperty("admid", str(m, "id"));
            String phone = r.get(r.get("phone") != null ? "phone" : "pmobile");
            o.addProperty("phone", phone);
            o.addProperty("signphone", phone);
            o.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            o.addProperty("paymoney", paid / 100.0);
            o.addProperty("prepay", 0);
            o.addProperty("transport", 0);
            o.addProperty("remark", "");
            o.addProperty("orderType", 1);
            o.addProperty("book", 0);
            if (topUp) o.addProperty("subtype", 1);
            if (topUp) o.addProperty("ecp_ext", r.get("ecp_ext"));
            o.add("goodsDetail", lines);
            s.insert("orders", o);
        }
        o.addProperty("servicefee", fee / 100.0);
        o.addProperty("couponfee", couponFee / 100.0);
        if (held != null) o.addProperty("coulogid", str(held[0], "id"));
        if (held != null) o.addProperty("couloguid", r.get("couloguid"));
        o.addProperty("payway", card ? 1 : 4);
        o.addProperty("pay_status", 1);
        JsonObject d = new JsonObject();
        if (!card) {
            paid(o, s);
            d.addProperty("num", str(o, "num"));
            return Reply.ok(d, "支付成功");
        }
        o.addProperty("tradestatus", 1);
        o.addProperty("randnum", String.format("%06d", new Random().nextInt(1000000)));
        d.addProperty("transType", r.get("transType"));
        d.addProperty("mechantName", str(shop, "shopname"));
        d.addProperty("orderNo", str(o, "num"));
        d.addProperty("currencyCode", r.get("currency") != null ? r.get("currency") : "156");
        d.addProperty("amount", paid);
        d.addProperty("randomNum", str(o, "randnum"));
        byte[] sign = MessageDigest.getInstance("SHA-256")
                .digest((str(o, "num") + "|" + paid + "|" + str(o, "randnum")).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte x : sign) hex.append(String.format("%02x", x));
        d.addProperty("signData", hex.toString());
        return Reply.ok(d, "下单成功");
    }

    /** Marks the order paid: stock out, sales up, its coupon used. */
    private static void paid(JsonObject o, State s) {
        o.addProperty("tradestatus", 3);
        for (JsonElement e : o.getAsJsonArray("goodsDetail")) {
            JsonObject line = e.getAsJsonObject();
            line.addProperty("tradestatus", 3);
            JsonObject g = s.find("1".equals(str(o, "subtype")) ? "ecpgoods" : "goods", "id", str(line, "goodsid"));
            int n = (int) num(str(line, "goodsnum"));
            if (g == null) continue;
            if (g.has("storenum")) g.addProperty("storenum", (int) num(str(g, "storenum")) - n);
            g.addProperty("sellnum", (int) num(str(g, "sellnum")) + n);
        }
        JsonObject held = str(o, "coulogid") == null ? null : s.find("usercoupons", "id", str(o, "coulogid"));
        if (held != null) held.addProperty("used", 1);
    }

    /** PaySign/Ypay: the card app's answer for a signed order; any respcode but "1" is paid, and its slip is kept. */
    static Reply ypay(Req r, State s) {
        JsonObject o = r.get("num") == null ? null : s.find("orders", "num", r.get("num"));
        if (o == null || !str(shopOf(r, s), "shopid").equals(str(o, "shopid"))) throw new Refused("订单不存在");
        if ("3".equals(str(o, "tradestatus"))) throw new Refused("该订单已支付");
        if (str(o, "randnum") == null || !str(o, "randnum").equals(r.get("randnum"))) throw new Refused("订单校验失败");
        if ("1".equals(r.get("respcode"))) {
            o.addProperty("tradestatus", 2);
            throw new Refused("支付未成功：" + r.get("respmsg"));
        }
        for (String k : SLIP) o.addProperty(k, r.get(k));
        o.addProperty("signphone", r.get("pmobile"));
        paid(o, s);
        return Reply.ok(new JsonObject(), "支付成功");
    }

    /** Phone/phone_v1 (11 digits) and Phone/Phone (first 7): the number's carrier and province. */
    static Reply phone(Req r, State s) {
        String tel = r.get("tel");
        if (tel == null || !tel.matches("1\\d{6}(\\d{4})?")) throw new Refused("请输入正确的手机号码");
        for (String[] c : CARRIERS) {
            if (!(" " + c[2] + " ").contains(" " + tel.substring(0, 3) + " ")) continue;
            JsonObject seg = s.find("phonesegments", "segment", tel.substring(0, 7));
            String province = seg == null ? "未知" : str(seg, "province_name");
            JsonObject d = new JsonObject();
            d.addProperty("operator_type", c[0]);
            d.addProperty("operator_name", c[1]);
            d.addProperty("province_code", seg == null ? "" : str(seg, "province_code"));
            d.addProperty("province_name", province);
            d.addProperty("mobile_type", c[1]);
            d.addProperty("mobile_pro", province);
            d.addProperty("mobile_city", seg == null ? "未知" : str(seg, "city"));
            return Reply.ok(d);
        }
        throw new Refused("无法识别该号码的运营商");
    }

    /** Open buy requests of a type name (none: all) whose title or description holds the keyword, newest first. */
    static Reply shopBuyList(Req r, State s) {
        String type = r.get("type"), keyword = r.get("keyword");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : s.table("buys")) {
            String typeName = str(s.find("buytypes", "id", str(b, "typeid")), "explain");
            if (type != null && !type.isEmpty() && !"全部".equals(type) && !type.equals(typeName)) continue;
            String text = str(b, "title") + " " + str(b, "description");
            if (keyword != null && !text.contains(keyword) || !"1".equals(str(b, "status"))) continue;
            JsonObject row = b.deepCopy();
            row.addProperty("type", typeName);
            row.addProperty("startprice", Goods.fen(b, "startprice"));
            row.addProperty("endprice", Goods.fen(b, "endprice"));
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "ctime"))).reversed());
        return Reply.ok(r.page(rows));
    }
}
