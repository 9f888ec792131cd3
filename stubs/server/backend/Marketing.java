// Stands in for the app's server: the calls of coupons, red packets, published notices and the consumer analysis.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.State.str;

public class Marketing {
    private static final String DENIED = "登录已失效或无权管理该店铺";

    static void register(Backend b) {
        b.handlers.put("CouponSelect/CouponSelect", Marketing::couponSelect);
        b.handlers.put("Coupon/coupDel", Marketing::couponDel);
        b.handlers.put("Coupon/CouponAdd", Marketing::couponAdd);
        b.handlers.put("Goods/ssList", Marketing::ssList);
        b.handlers.put("Coupon/satisfy_v1", Marketing::satisfy);
        b.handlers.put("Shop/con", Marketing::con);
        b.handlers.put("Shop/release_V1", (r, s) -> release(r, s, "http://127.0.0.1:" + b.port()));
        b.handlers.put("Shop/Message", Marketing::notices);
        b.handlers.put("Shop/MsgeDetail", Marketing::notice);
        b.handlers.put("ShopEcpPacket/shopEcpPacketList", Marketing::packets);
        b.handlers.put("ShopEcpPacket/shopEcpPacketSend", Marketing::packetSend);
        b.handlers.put("ShopEcpPacket/shopEcpPacketSendRecord", Marketing::packetRecords);
        b.handlers.put("Members/accountMoneyEcp", Marketing::account);
        b.pages.put("/index.php/Api/EcpApply/tradeList", (path, query, s) -> accountPage(query, s, true));
        b.pages.put("/index.php/Api/EcpApply/chongZhiInfo", (path, query, s) -> accountPage(query, s, false));
        b.pages.put("/index.php/Api/Echart/indexget", (path, query, s) -> analysis(query, s));
        b.pages.put("/Uploads/notice/", (path, query, s) -> {
            JsonObject n = s.find("notices", "id", path.replaceAll(".*/|\\..*", ""));
            return n == null || str(n, "picdata") == null ? null : Base64.getMimeDecoder().decode(str(n, "picdata"));
        });
    }

    /** The shop named by the request's shopid, when the calling member manages or works in it. */
    static JsonObject shop(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return null;
        for (JsonObject shop : Members.shopsOf(m, s)) if (str(shop, "shopid").equals(r.get("shopid"))) return shop;
        return null;
    }

    static long num(String v, long def) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    static boolean mobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    static List<String> csv(String v) {
        List<String> out = new ArrayList<>();
        if (v != null) for (String p : v.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---- coupons ----

    private static JsonObject couponBean(JsonObject c, JsonObject shop) {
        JsonObject b = c.deepCopy();
        b.addProperty("shopname", str(shop, "shopname"));
        b.addProperty("is_pass", num(str(c, "endtime"), 0) * 1000 >= System.currentTimeMillis() ? "1" : "0");
        return b;
    }

    /** The shop's coupons (1) or vouchers (2), newest first. */
    static Reply couponSelect(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        String type = r.get("coupontype");
        if (!"1".equals(type) && !"2".equals(type)) return Reply.fail("优惠券类型有误");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : s.where("coupons", "shopid", str(shop, "shopid"))) {
            if (type.equals(str(c, "coupontype"))) rows.add(0, couponBean(c, shop));
        }
        return Reply.ok(r.page(rows));
    }

    static Reply couponDel(Req r, State s) {
        JsonObject m = Members.current(r, s), c = s.find("coupons", "id", r.get("coupid"));
        if (m == null) return Reply.fail(DENIED);
        if (c == null || !Members.shopsOf(m, s).contains(s.find("shops", "shopid", str(c, "shopid")))) {
            return Reply.fail("优惠券不存在");
        }
        s.remove("coupons", str(c, "id"));
        return Reply.ok(null, "删除成功");
    }

    /** A discount coupon on some goods (type 1, discount 0..1) or a voucher (type 2, money in yuan, kept in fen). */
    static Reply couponAdd(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        long start = num(r.get("starttime"), -1), end = num(r.get("endtime"), -1);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        if (start <= 0 || end <= 0) return Reply.fail("请选择有效期");
        if (start * 1000 < today.getTimeInMillis() - 999) return Reply.fail("开始时间不能早于今天");
        if (end <= start) return Reply.fail("结束时间必须晚于开始时间");
        JsonObject c = new JsonObject();
        c.addProperty("shopid", str(shop, "shopid"));
        c.addProperty("coupontype", r.get("coupontype"));
        c.addProperty("coupondesc", r.get("coupondesc") == null ? "" : r.get("coupondesc"));
        String name = r.get("couponname") == null ? "" : r.get("couponname").trim();
        if ("1".equals(r.get("coupontype"))) {
            double discount = dbl(r.get("discount"));
            List<String> goods = csv(r.get("goodsid"));
            if (name.isEmpty()) return Reply.fail("请输入优惠券名称");
            if (!(discount > 0 && discount < 1)) return Reply.fail("折扣应在0到10折之间");
            if (goods.isEmpty()) return Reply.fail("请选择需要生成折扣券的商品");
            for (String id : goods) {
                JsonObject g = s.find("goods", "id", id);
                if (g == null || !str(shop, "shopid").equals(str(g, "shopid"))) return Reply.fail("商品不存在：" + id);
            }
            c.addProperty("discount", discount);
            c.addProperty("money", 0);
            c.addProperty("goodsid", String.join(",", goods));
        } else if ("2".equals(r.get("coupontype"))) {
            double yuan = dbl(r.get("money"));
            if (!(yuan > 0)) return Reply.fail("请输入正确的面额");
            if (name.isEmpty()) name = str(shop, "shopname") + "代金券";
            c.addProperty("discount", 0);
            c.addProperty("money", Math.round(yuan * 100));
            c.addProperty("goodsid", "");
        } else {
            return Reply.fail("优惠券类型有误");
        }
        c.addProperty("couponname", name);
        c.addProperty("starttime", String.valueOf(start));
        c.addProperty("endtime", String.valueOf(end));
        s.insert("coupons", c);
        return Reply.ok(couponBean(c, shop), "添加成功");
    }

    /** The shop's goods on sale, prices in fen, for choosing what a discount coupon covers. */
    static Reply ssList(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : s.where("goods", "shopid", str(shop, "shopid"))) {
            if (!"2".equals(str(g, "status"))) continue;
            JsonObject b = g.deepCopy();
            b.addProperty("goodsprice", Math.round(dbl(str(g, "goodsprice")) * 100));
            rows.add(b);
        }
        rows = r.page(rows);
        return rows.isEmpty() ? new Reply(Reply.EMPTY, "暂无商品", new JsonArray()) : Reply.ok(rows);
    }

    // ---- customer segments ----

    /**
     * Phones of the shop's customers (paid orders) in a segment: "all", "month", "year" (this month's or
     * year's buyers) or "filter" (bought between the dates and/or spent between the amounts, in yuan).
     */
    static List<String> customers(State s, String shopid, String segment, Req r) {
        String from = r.get("starttime"), to = r.get("endtime");
        double low = dbl(r.get("startpay")), high = dbl(r.get("endpay"));
        Map<String, Double> spent = new LinkedHashMap<>();
        for (JsonObject o : s.where("orders", "shopid", shopid)) {
            String phone = str(o, "phone"), day = str(o, "ctime");
            if (phone == null || phone.isEmpty() || day == null || !"3".equals(str(o, "tradestatus"))) continue;
            day = day.substring(0, Math.min(10, day.length()));
            if ("month".equals(segment) && !day.startsWith(now("yyyy-MM"))) continue;
            if ("year".equals(segment) && !day.startsWith(now("yyyy"))) continue;
            if ("filter".equals(segment) && from != null && !from.isEmpty() && day.compareTo(from) < 0) continue;
            if ("filter".equals(segment) && to != null && !to.isEmpty() && day.compareTo(to) > 0) continue;
            spent.put(phone, spent.getOrDefault(phone, 0.0) + dbl(str(o, "paymoney")));
        }
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Double> e : spent.entrySet()) {
            if ("filter".equals(segment) && (e.getValue() < low || e.getValue() > high)) continue;
            out.add(e.getKey());
        }
        return out;
    }

    /** Recipients of a send: type 1 the phones given, 2 all, 3 this month's, 4 this year's, 5 filtered customers. */
    private static List<String> recipients(Req r, State s, JsonObject shop) {
        String type = String.valueOf(r.get("type"));
        if ("1".equals(type)) return csv(r.get("phone"));
        int i = Arrays.asList("2", "3", "4", "5").indexOf(type);
        return i < 0 ? null : customers(s, str(shop, "shopid"), new String[]{"all", "month", "year", "filter"}[i], r);
    }

    /** Head-count of a segment: type 1 all, 2 this month's, 3 this year's customers. */
    static Reply con(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        int i = Arrays.asList("1", "2", "3").indexOf(String.valueOf(r.get("type")));
        if (i < 0) return Reply.fail("客户类型有误");
        JsonObject o = new JsonObject();
        o.addProperty("num", customers(s, str(shop, "shopid"), new String[]{"all", "month", "year"}[i], r).size());
        return Reply.ok(o);
    }

    /** Hands a coupon to each recipient; answers the phones it could not go to (no mobile, or already held). */
    static Reply satisfy(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        JsonObject c = s.find("coupons", "id", r.get("couponid"));
        if (c == null || !str(shop, "shopid").equals(str(c, "shopid"))) return Reply.fail("优惠券不存在");
        if ("0".equals(str(couponBean(c, shop), "is_pass"))) return Reply.fail("优惠券已过期，不能发放");
        List<String> phones = recipients(r, s, shop), failed = new ArrayList<>();
        if (phones == null) return Reply.fail("发放类型有误");
        if (phones.isEmpty()) return Reply.fail("1".equals(r.get("type")) ? "请输入赠送人手机号码" : "所选客户群暂无顾客");
        for (String p : phones) {
            boolean held = false;
            for (JsonObject u : s.where("usercoupons", "couponid", str(c, "id"))) held |= p.equals(str(u, "phone"));
            if (!mobile(p) || held) {
                failed.add(p);
                continue;
            }
            JsonObject u = new JsonObject();
            u.addProperty("couponid", str(c, "id"));
            u.addProperty("phone", p);
            u.addProperty("used", 0);
            s.insert("usercoupons", u);
        }
        return Reply.ok(failed, failed.isEmpty() ? "下发成功" : "部分下发失败");
    }

    // ---- notices ----

    private static JsonObject noticeBean(JsonObject n) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"id", "tite", "time", "content", "pic", "listpic"}) b.add(k, n.get(k));
        return b;
    }

    /** Publishes a notice to phones or a segment; answers the recipients without a mobile number. */
    static Reply release(Req r, State s, String base) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        String title = r.get("tite"), content = r.get("content"), pic = r.get("pic");
        if (title == null || title.trim().isEmpty()) return Reply.fail("标题不能为空");
        if (content == null || content.trim().isEmpty()) return Reply.fail("内容不能为空");
        List<String> phones = recipients(r, s, shop), failed = new ArrayList<>(), sent = new ArrayList<>();
        if (phones == null) return Reply.fail("发布类型有误");
        if (phones.isEmpty()) return Reply.fail("1".equals(r.get("type")) ? "请输入接收人手机号码" : "所选客户群暂无顾客");
        for (String p : phones) (mobile(p) ? sent : failed).add(p);
        if (sent.isEmpty()) return Reply.ok(failed, "发送失败");
        JsonObject n = new JsonObject();
        n.addProperty("id", s.nextId());
        n.addProperty("shopid", str(shop, "shopid"));
        n.addProperty("tite", title.trim());
        n.addProperty("content", content.trim());
        n.addProperty("time", now("yyyy-MM-dd HH:mm"));
        n.addProperty("type", r.get("type"));
        n.addProperty("phone", String.join(",", sent));
        String url = pic == null || pic.trim().isEmpty() ? "" : base + "/Uploads/notice/" + str(n, "id") + ".png";
        if (!url.isEmpty()) n.addProperty("picdata", pic);
        n.addProperty("pic", url);
        n.addProperty("listpic", url);
        s.insert("notices", n);
        return Reply.ok(failed, "发布成功");
    }

    /** The shop's published notices, newest first. */
    static Reply notices(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : s.where("notices", "shopid", str(shop, "shopid"))) rows.add(0, noticeBean(n));
        return rows.isEmpty() ? new Reply(Reply.EMPTY, "暂无数据", new JsonArray()) : Reply.ok(r.page(rows));
    }

    static Reply notice(Req r, State s) {
        JsonObject m = Members.current(r, s), n = s.find("notices", "id", r.get("id"));
        if (m == null) return Reply.fail(DENIED);
        if (n == null || !Members.shopsOf(m, s).contains(s.find("shops", "shopid", str(n, "shopid")))) {
            return Reply.fail("消息不存在");
        }
        return Reply.ok(noticeBean(n));
    }

    // ---- red packets: the shop's top-up products (table ecpgoods, prices in yuan) gifted from its account ----

    /** The shop's red-packet account (table ecpaccounts, account in fen). */
    private static JsonObject accountOf(State s, String shopid) {
        return s.find("ecpaccounts", "shopid", shopid);
    }

    static Reply account(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        JsonObject acc = accountOf(s, str(shop, "shopid"));
        if (acc == null) return Reply.fail("尚未开通红包账户");
        JsonObject o = new JsonObject();
        o.addProperty("account", str(acc, "account"));
        return Reply.ok(o);
    }

    private static long fen(JsonObject row, String key) {
        return Math.round(dbl(str(row, key)) * 100);
    }

    private static JsonObject packetBean(JsonObject e, State s) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"id", "goodspic", "goodsdesc", "operator", "goodsname"}) b.addProperty(k, str(e, k));
        b.addProperty("goodsprice", String.valueOf(fen(e, "goodsprice")));
        long sent = 0;
        for (JsonObject rec : s.where("ecprecords", "goodsid", str(e, "id"))) sent += num(str(rec, "totalnum"), 0);
        b.addProperty("sendnum", String.valueOf(sent));
        b.addProperty("online", (int) dbl(str(e, "online")));
        return b;
    }

    /** The shop's red-packet products of a category (ecptype; "" all), order "" as added, 1 price up, 2 price down. */
    static Reply packets(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        String type = r.get("type"), order = r.get("order");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : s.where("ecpgoods", "shopid", str(shop, "shopid"))) {
            if (type == null || type.isEmpty() || type.equals(str(e, "ecptype"))) rows.add(e);
        }
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(e -> dbl(str(e, "goodsprice")));
        if ("1".equals(order)) rows.sort(byPrice);
        if ("2".equals(order)) rows.sort(byPrice.reversed());
        JsonArray out = new JsonArray();
        for (JsonObject e : r.page(rows)) out.add(packetBean(e, s));
        return Reply.ok(out);
    }

    /** Gifts a product to up to ten phones, paid from the shop's account. */
    static Reply packetSend(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        JsonObject e = s.find("ecpgoods", "id", r.get("goodsid")), acc = accountOf(s, str(shop, "shopid"));
        if (e == null || !str(shop, "shopid").equals(str(e, "shopid"))) return Reply.fail("红包商品不存在");
        if (dbl(str(e, "online")) != 1) return Reply.fail("该红包未上架");
        List<String> phones = csv(r.get("userphone"));
        if (phones.isEmpty()) return Reply.fail("请输入赠送人手机号码");
        if (phones.size() > 10) return Reply.fail("每次最多赠送十个");
        for (String p : phones) if (!mobile(p)) return Reply.fail("\"" + p + "\"不是手机号");
        long total = fen(e, "goodsprice") * phones.size();
        if (acc == null || num(str(acc, "account"), 0) < total) return Reply.fail("账户余额不足");
        acc.addProperty("account", num(str(acc, "account"), 0) - total);
        JsonObject rec = new JsonObject();
        rec.addProperty("shopid", str(shop, "shopid"));
        rec.addProperty("goodsid", str(e, "id"));
        rec.addProperty("ecpgoodsname", str(e, "goodsname"));
        JsonArray to = new JsonArray();
        for (String p : phones) to.add(p);
        rec.add("userphone", to);
        rec.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
        rec.addProperty("totalnum", String.valueOf(phones.size()));
        rec.addProperty("totalprice", String.valueOf(total));
        s.insert("ecprecords", rec);
        JsonArray out = new JsonArray();
        out.add(rec);
        return Reply.ok(out, "赠送成功");
    }

    /** The shop's gifts, newest first. */
    static Reply packetRecords(Req r, State s) {
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail(DENIED);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : s.where("ecprecords", "shopid", str(shop, "shopid"))) rows.add(0, rec);
        return Reply.ok(r.page(rows));
    }

    // ---- pages ----

    /** A GET page's query as a request of the member it names (admid, logintoken, shopid). */
    private static Req query(String q) throws Exception {
        JsonObject c = new JsonObject();
        if (q != null) for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) c.addProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return new Req(null, null, c, null);
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    /** 收支明细 (the gifts paid from the account) or 充值 (the balance and where to pay in). */
    static byte[] accountPage(String q, State s, boolean trades) throws Exception {
        JsonObject shop = shop(query(q), s);
        if (shop == null) return html("提示", "<p>" + DENIED + "</p>");
        JsonObject acc = accountOf(s, str(shop, "shopid"));
        StringBuilder b = new StringBuilder("<p>账户余额：￥" + (acc == null ? "0.00" : yuan(num(str(acc, "account"), 0))) + "</p>");
        if (!trades) return html("充值", b.append("<p>充值请转账至平台账户，备注店铺编号 ").append(str(shop, "shopid")).append("</p>").toString());
        b.append("<table>");
        List<JsonObject> recs = s.where("ecprecords", "shopid", str(shop, "shopid"));
        for (int i = recs.size() - 1; i >= 0; i--) {
            JsonObject rec = recs.get(i);
            b.append("<tr><td>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(num(str(rec, "ctime"), 0))))
                    .append("</td><td>赠送").append(str(rec, "ecpgoodsname")).append("×").append(str(rec, "totalnum"))
                    .append("</td><td>-").append(yuan(num(str(rec, "totalprice"), 0))).append("</td></tr>");
        }
        return html("收支明细", b.append(recs.isEmpty() ? "<tr><td>暂无记录</td></tr>" : "").append("</table>").toString());
    }

    private static String bars(String title, Map<String, ? extends Number> rows, String unit) {
        double max = 0;
        for (Number n : rows.values()) max = Math.max(max, n.doubleValue());
        StringBuilder b = new StringBuilder("<h4>" + title + "</h4>");
        for (Map.Entry<String, ? extends Number> e : rows.entrySet()) {
            double v = e.getValue().doubleValue();
            String shown = unit.equals("元") ? String.format("%.2f", v) : String.valueOf(e.getValue().intValue());
            b.append("<div>").append(e.getKey()).append(" <span style=\"display:inline-block;background:#1E88E5;height:10px;width:")
                    .append(max == 0 ? 0 : (int) (v * 150 / max)).append("px\"></span> ").append(shown).append(unit).append("</div>");
        }
        return rows.isEmpty() ? b.append("<p>暂无数据</p>").toString() : b.toString();
    }

    /** Paid orders of a shop in a month (yyyy-MM). */
    private static List<JsonObject> paid(State s, String shopid, String month) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.where("orders", "shopid", shopid)) {
            String t = str(o, "ctime");
            if ("3".equals(str(o, "tradestatus")) && t != null && month != null && t.startsWith(month)) out.add(o);
        }
        return out;
    }

    /**
     * The consumer analysis of the shop's paid orders: a the month's totals, b customers by spend, c customers by
     * number of orders, d spend by day; each for its month (atime..dtime, yyyy-MM).
     */
    static byte[] analysis(String q, State s) throws Exception {
        Req r = query(q);
        JsonObject shop = shop(r, s);
        if (shop == null) return html("消费行为分析", "<p>" + DENIED + "</p>");
        String id = str(shop, "shopid");
        Map<String, Double> spend = new LinkedHashMap<>();
        double total = 0;
        for (JsonObject o : paid(s, id, r.get("atime"))) {
            spend.merge(str(o, "phone"), dbl(str(o, "paymoney")), Double::sum);
            total += dbl(str(o, "paymoney"));
        }
        StringBuilder b = new StringBuilder("<h4>" + r.get("atime") + " 消费概况</h4><p>顾客数：" + spend.size() + "，订单数："
                + paid(s, id, r.get("atime")).size() + "，消费总额：" + String.format("%.2f", total) + "元</p>");
        Map<String, Integer> bySpend = new LinkedHashMap<>(), byCount = new LinkedHashMap<>();
        String[] spendBands = {"20元以下", "20-50元", "50-100元", "100元及以上"};
        for (String k : spendBands) bySpend.put(k, 0);
        Map<String, Double> monthB = new LinkedHashMap<>();
        for (JsonObject o : paid(s, id, r.get("btime"))) monthB.merge(str(o, "phone"), dbl(str(o, "paymoney")), Double::sum);
        for (double v : monthB.values()) bySpend.merge(spendBands[v < 20 ? 0 : v < 50 ? 1 : v < 100 ? 2 : 3], 1, Integer::sum);
        String[] countBands = {"1次", "2次", "3次及以上"};
        for (String k : countBands) byCount.put(k, 0);
        Map<String, Integer> times = new LinkedHashMap<>();
        for (JsonObject o : paid(s, id, r.get("ctime"))) times.merge(str(o, "phone"), 1, Integer::sum);
        for (int n : times.values()) byCount.merge(countBands[Math.min(n, 3) - 1], 1, Integer::sum);
        Map<String, Double> byDay = new TreeMap<>();
        for (JsonObject o : paid(s, id, r.get("dtime"))) byDay.merge(str(o, "ctime").substring(5, 10), dbl(str(o, "paymoney")), Double::sum);
        b.append(bars(r.get("btime") + " 顾客消费金额分布", bySpend, "人")).append(bars(r.get("ctime") + " 顾客消费次数分布", byCount, "人"))
                .append(bars(r.get("dtime") + " 每日消费额", byDay, "元"));
        return html("消费行为分析", b.toString());
    }
}
