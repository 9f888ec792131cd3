// Stands in for the app's server: the calls of the shop's profile and service requests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Shops {
    private static final String NO_LOGIN = "登录已失效，请重新登录";
    /** Text fields of Shop/saveShop_v1 and System/shopAdd_v1, and the shop keys they are kept under. */
    private static final String[][] PROFILE = {{"comname", "enterprisename"}, {"comcode", "enterprisenumber"},
            {"cname", "user_realname"}, {"contact", "shopkeeper_contact"}, {"tellphone", "contact"},
            {"shopname", "shopname"}, {"address", "address"}, {"shoptype", "shoptype"},
            {"shopdesc", "shopdesc"}, {"desc", "desc"}, {"longitude", "longitude"}, {"latitude", "latitude"}};
    private static final String[] PICTURES = {"listpic", "shopdescpic_1", "shopdescpic_2", "shopdescpic_3", "licensepic"};
    private static final String[] SERVICE_KEYS = {"id", "ctime", "cname", "shopname", "contact", "tradestatus",
            "address", "servicetype", "content"};

    static void register(final Backend b) {
        b.handlers.put("ShopSelect/ShopType", (r, s) -> Reply.ok(s.table("shoptypes")));
        b.handlers.put("Area/AreaSelect", (r, s) -> Reply.ok(areas()));
        b.handlers.put("System/shopAdd_v1", (r, s) -> shopAdd(b, r, s));
        b.handlers.put("System/shopAdd", (r, s) -> shopAdd(b, r, s));
        b.handlers.put("Shop/saveShop_v1", (r, s) -> saveShop(b, r, s, true));
        b.handlers.put("Shop/saveShop", (r, s) -> saveShop(b, r, s, false));
        b.handlers.put("System/query", Shops::query);
        b.handlers.put("System/Remind", Shops::remind);
        b.handlers.put("System/serviceAdd_v1", Shops::serviceAdd);
        b.handlers.put("System/repairs_v1", Shops::repairs);
        b.handlers.put("System/select", Shops::select);
        b.handlers.put("System/adjust_v1", Shops::adjust);
        b.handlers.put("List/service", Shops::services);
        b.handlers.put("Merchant/find", Shops::find);
        b.handlers.put("Shop/mpos", Shops::mpos);
        b.handlers.put("PaySign/Orderlist", Shops::orderlist);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The provinces with their cities, the same list the app carries as its asset. */
    static JsonArray areas() throws Exception {
        byte[] json = Files.readAllBytes(Paths.get("src/main/assets/areainfo"));
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** The request's shop (by shopid) if the calling member belongs to it, else null. */
    static JsonObject shopOf(JsonObject m, String shopid, State s) {
        for (JsonObject shop : Members.shopsOf(m, s)) {
            if (shopid != null && shopid.equals(State.str(shop, "shopid"))) return shop;
        }
        return null;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /**
     * Copies the profile fields the request carries onto the shop, with province/city names, the city's
     * phone code and pictures. The short apply form sends the province as a phone area code.
     */
    private static void fill(Backend b, JsonObject shop, Req r, State s, String[][] fields) throws Exception {
        for (String[] f : fields) if (r.get(f[0]) != null) shop.addProperty(f[1], r.get(f[0]));
        String pro = r.get("province") != null ? r.get("province") : r.get("stair");
        JsonObject dialled = pro == null ? null : s.find("areacodes", "code", pro);
        if (dialled != null) pro = State.str(dialled, "pcode").substring(0, 2) + "0000";
        if (pro != null) shop.addProperty("province", pro);
        if (r.get("city") != null) shop.addProperty("city", r.get("city"));
        for (JsonElement p : areas()) {
            JsonObject province = p.getAsJsonObject();
            if (!State.str(province, "pcode").equals(State.str(shop, "province"))) continue;
            shop.addProperty("pro", State.str(province, "regionname"));
            for (JsonElement c : province.getAsJsonArray("city")) {
                if (State.str(c.getAsJsonObject(), "pcode").equals(State.str(shop, "city"))) {
                    shop.addProperty("cit", State.str(c.getAsJsonObject(), "name"));
                    shop.addProperty("cityname", State.str(c.getAsJsonObject(), "name"));
                    JsonObject code = s.find("areacodes", "pcode", State.str(shop, "city"));
                    if (code == null) code = s.find("areacodes", "pcode", State.str(shop, "province"));
                    shop.addProperty("citycode", code == null ? "" : State.str(code, "code"));
                }
            }
        }
        for (String part : PICTURES) {
            Req.Upload u = r.files.get(part);
            if (u == null || u.bytes.length == 0) continue;
            String path = "/Uploads/shop/" + State.str(shop, "shopid") + "_" + part + "_" + s.nextId() + ".jpg";
            Account.saveFile(s, path, u.bytes);
            shop.addProperty(part, "http://127.0.0.1:" + b.port() + path);
            if (part.equals("licensepic")) shop.addProperty("shop_licensepic", 1);
        }
    }

    /** A cloud shop application (System/shopAdd_v1 from the profile form, System/shopAdd from the short form). */
    static Reply shopAdd(Backend b, Req r, State s) throws Exception {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        if (!Members.shopsOf(m, s).isEmpty()) return Reply.fail("您已提交过店铺申请，请勿重复申请");
        for (String[] need : new String[][]{{"cname", "店长姓名"}, {"contact", "联系电话"}, {"shopname", "店铺名称"},
                {"address", "店铺地址"}, {"stair", "省份"}}) {
            if (blank(r.get(need[0]))) return Reply.fail(need[1] + "不能为空");
        }
        JsonObject shop = new JsonObject();
        shop.addProperty("id", s.nextId());
        shop.addProperty("shopid", State.str(shop, "id"));
        shop.addProperty("admid", State.str(m, "id"));
        shop.addProperty("second", r.get("second"));
        fill(b, shop, r, s, PROFILE);
        shop.addProperty("shop_apply_status", 1);
        if (!shop.has("shop_licensepic")) shop.addProperty("shop_licensepic", 0);
        shop.addProperty("ecp_business_status", 0);
        shop.addProperty("mpos", 0);
        shop.addProperty("failreason", "");
        shop.addProperty("ctime", now());
        s.insert("shops", shop);
        m.addProperty("shopid", State.str(shop, "shopid"));
        return Reply.ok(new JsonObject(), "已提交，等待审核");
    }

    /** Saves the shop's profile; a shop not yet applied for (or refused) goes to review. */
    static Reply saveShop(Backend b, Req r, State s, boolean profile) throws Exception {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        JsonObject shop = shopOf(m, r.get("shopid"), s);
        if (shop == null) return Reply.fail("店铺不存在");
        if (!"2".equals(State.str(m, "user_type"))) return Reply.fail("只有店长可以修改店铺资料");
        if (profile && (blank(r.get("shopname")) || blank(r.get("address")))) return Reply.fail("店铺名称和地址不能为空");
        if (!profile && blank(r.get("address"))) return Reply.fail("店铺地址不能为空");
        fill(b, shop, r, s, profile ? PROFILE : new String[][]{{"address", "address"}, {"contact", "contact"},
                {"shoptype", "shoptype"}, {"longitude", "longitude"}, {"latitude", "latitude"}});
        String status = State.str(shop, "shop_apply_status");
        if (profile && ("0".equals(status) || "3".equals(status))) {
            shop.addProperty("shop_apply_status", 1);
            shop.addProperty("failreason", "");
            shop.addProperty("ctime", now());
        }
        return Reply.ok(new JsonObject(), "保存成功");
    }

    /** The member's cloud shop application, i.e. its shop with the review status. */
    static Reply query(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        List<JsonObject> shops = Members.shopsOf(m, s);
        if (shops.isEmpty()) return new Reply(Reply.EMPTY, "暂无申请记录", null);
        JsonObject shop = shops.get(0), o = new JsonObject();
        o.addProperty("id", State.str(shop, "id"));
        o.addProperty("cname", State.str(shop, "user_realname") != null ? State.str(shop, "user_realname") : State.str(m, "cname"));
        o.addProperty("contact", State.str(shop, "shopkeeper_contact") != null ? State.str(shop, "shopkeeper_contact") : State.str(m, "phone"));
        o.addProperty("shopname", State.str(shop, "shopname"));
        o.addProperty("address", State.str(shop, "address"));
        o.addProperty("status", State.str(shop, "shop_apply_status"));
        o.addProperty("ctime", State.str(shop, "ctime"));
        return Reply.ok(o);
    }

    /** Reminds the reviewer of a pending service request, or of a pending shop application. */
    static Reply remind(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        JsonObject row = s.find("services", "id", r.get("id"));
        boolean pending;
        if (row != null) {
            if (shopOf(m, State.str(row, "shopid"), s) == null) return Reply.fail("申请记录不存在");
            pending = "1".equals(State.str(row, "tradestatus")) || "4".equals(State.str(row, "tradestatus"));
        } else {
            row = s.find("shops", "id", r.get("id"));
            if (row == null || shopOf(m, State.str(row, "shopid"), s) == null) return Reply.fail("申请记录不存在");
            pending = "1".equals(State.str(row, "shop_apply_status"));
        }
        if (!pending) return Reply.fail("该申请已处理，无需提醒");
        row.addProperty("reminds", (row.has("reminds") ? row.get("reminds").getAsInt() : 0) + 1);
        row.addProperty("remindtime", now());
        return Reply.ok(new JsonObject(), "已提醒");
    }

    /** The calling member's shop named by the form, or a failure reply. */
    private static Object serviceShop(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        JsonObject shop = shopOf(m, r.get("shopid"), s);
        if (shop == null) return Reply.fail("请先开通云POS商城");
        if (!"2".equals(State.str(m, "user_type"))) return Reply.fail("只有店长可以提交申请");
        return shop;
    }

    private static JsonObject newService(Req r, State s, JsonObject shop, String type, String content) {
        JsonObject m = Members.current(r, s), row = new JsonObject();
        row.addProperty("shopid", State.str(shop, "shopid"));
        row.addProperty("admid", State.str(m, "id"));
        row.addProperty("servicetype", type);
        row.addProperty("tradestatus", "1");
        row.addProperty("ctime", now());
        row.addProperty("cname", r.get("cname") != null ? r.get("cname") : State.str(m, "cname"));
        row.addProperty("contact", r.get("contact") != null ? r.get("contact") : State.str(m, "phone"));
        row.addProperty("shopname", r.get("shopname") != null ? r.get("shopname") : State.str(shop, "shopname"));
        row.addProperty("address", r.get("address") != null ? r.get("address") : State.str(shop, "address"));
        row.addProperty("content", content);
        return s.insert("services", row);
    }

    static Reply serviceAdd(Req r, State s) {
        Object shop = serviceShop(r, s);
        if (shop instanceof Reply) return (Reply) shop;
        for (String[] need : new String[][]{{"cname", "联系人姓名"}, {"contact", "联系方式"}, {"shopname", "公司名称"},
                {"address", "营业地址"}, {"sale", "月售金额"}, {"area", "店铺面积"}}) {
            if (blank(r.get(need[0]))) return Reply.fail(need[1] + "不能为空");
        }
        int num = r.getInt("mposnum", 0);
        if (num <= 0) return Reply.fail("申请数量须为正整数");
        // Content lines are joined by a literal "\n", which the detail screen turns into line breaks.
        newService(r, s, (JsonObject) shop, "1", "申请数量：" + num + "台\\n月销金额：" + r.get("sale")
                + "\\n店铺面积：" + r.get("area"));
        return Reply.ok(new JsonObject(), "已提交");
    }

    static Reply repairs(Req r, State s) {
        Object shop = serviceShop(r, s);
        if (shop instanceof Reply) return (Reply) shop;
        if (blank(r.get("title")) || blank(r.get("describe"))) return Reply.fail("故障标题和描述不能为空");
        newService(r, s, (JsonObject) shop, "3", r.get("title") + "：" + r.get("describe"));
        return Reply.ok(new JsonObject(), "已提交");
    }

    /** The shop's terminals whose pay limit can be adjusted. */
    static Reply select(Req r, State s) {
        Object shop = serviceShop(r, s);
        if (shop instanceof Reply) return (Reply) shop;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.where("terminals", "shopid", r.get("shopid"))) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "mposname", "number"}) o.add(k, t.get(k));
            out.add(o);
        }
        return Reply.ok(out);
    }

    static Reply adjust(Req r, State s) {
        Object shop = serviceShop(r, s);
        if (shop instanceof Reply) return (Reply) shop;
        JsonObject t = s.find("terminals", "id", r.get("mposid"));
        if (t == null || !r.get("shopid").equals(State.str(t, "shopid"))) return Reply.fail("请选择要调整的MPOS");
        double sum;
        try {
            sum = Double.parseDouble(r.get("sum").trim());
        } catch (Exception e) {
            sum = 0;
        }
        if (sum <= 0) return Reply.fail("调整金额须为正数");
        newService(r, s, (JsonObject) shop, "2", "终端" + State.str(t, "number") + "调整额度至" + r.get("sum").trim() + "元");
        return Reply.ok(new JsonObject(), "已提交");
    }

    private static JsonObject serviceBean(JsonObject row) {
        JsonObject o = new JsonObject();
        for (String k : SERVICE_KEYS) if (row.has(k)) o.add(k, row.get(k));
        return o;
    }

    /** The shop's service requests of one type, newest first. */
    static Reply services(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        if (shopOf(m, r.get("shopid"), s) == null) return Reply.fail("店铺不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.where("services", "shopid", r.get("shopid"))) {
            if (row.get("servicetype").getAsString().equals(r.get("servicetype"))) out.add(0, serviceBean(row));
        }
        return Reply.ok(out);
    }

    static Reply find(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        JsonObject row = s.find("services", "id", r.get("serviceid"));
        if (row == null || shopOf(m, State.str(row, "shopid"), s) == null) return Reply.fail("申请记录不存在");
        return Reply.ok(serviceBean(row));
    }

    /** The shop's terminals of one status ("2" sold, "1" for sale). */
    static Reply mpos(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        if (shopOf(m, r.get("shopid"), s) == null) return Reply.fail("店铺不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.where("terminals", "shopid", r.get("shopid"))) {
            if (!State.str(t, "status").equals(r.get("status"))) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"number", "mposname", "ctime", "time"}) o.add(k, t.get(k));
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** An order of the member's shops by number, signed for the mPOS app as PaySign/Payposm signs it. */
    static Reply orderlist(Req r, State s) throws Exception {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        if (blank(r.get("num"))) return Reply.fail("订单号不能为空");
        JsonObject order = s.find("orders", "num", r.get("num").trim());
        JsonObject shop = order == null ? null : shopOf(m, State.str(order, "shopid"), s);
        if (shop == null) return Reply.fail("订单不存在");
        if (!order.has("randnum")) order.addProperty("randnum", String.format("%06d", new Random().nextInt(1000000)));
        String num = State.str(order, "num"), rand = State.str(order, "randnum");
        long amount = Math.round(order.get("paymoney").getAsDouble() * 100);
        JsonObject o = new JsonObject();
        o.addProperty("transType", r.get("transType"));
        o.addProperty("mechantName", State.str(shop, "shopname"));
        o.addProperty("orderNo", num);
        o.addProperty("tel", State.str(m, "phone"));
        o.addProperty("currencyCode", "156");
        o.addProperty("amount", String.valueOf(amount));
        o.addProperty("randomNum", rand);
        StringBuilder sign = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest((num + "|" + amount + "|" + rand)
                .getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", x));
        }
        o.addProperty("signData", sign.toString());
        return Reply.ok(o);
    }
}
