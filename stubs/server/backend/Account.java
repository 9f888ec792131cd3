// Stands in for the app's server: the calls of account, home, push, version check and crash logs
// (password change, the member's shops, shop background, new-booking count, releases, uploaded logs,
// install channel), and the files it serves under /Uploads/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

/**
 * Uploaded files and every change live only in the in-memory State: files are kept base64-encoded
 * in the files table and served back by the /Uploads/ page until the process ends.
 */
public class Account {
    static void register(Backend b) {
        b.handlers.put("UserChange/Modify", Account::modify);
        b.handlers.put("Shop/shopList", Account::shopList);
        b.handlers.put("Shop/completeShop", Account::completeShop);
        b.handlers.put("Playimg/Playimg", Account::playimg);
        b.handlers.put("Playimg/Playimgedit", (r, s) -> playimgEdit(r, s, b));
        b.handlers.put("Signedorder/Prenews", Account::prenews);
        b.handlers.put("Paynostate/Ypay", Account::ypay);
        b.handlers.put("Release/release", (r, s) -> release(r, s, b));
        b.handlers.put("Rushlog/bugCollect", Account::bugCollect);
        b.handlers.put("Platform/infoCollect", Account::infoCollect);
        b.pages.put("/Uploads/", (path, query, s) -> {
            JsonObject f = s.find("files", "path", path);
            return f == null ? null : Base64.getDecoder().decode(State.str(f, "data"));
        });
    }

    /** Keeps a file the stand-in serves at path (under /Uploads/). */
    public static void saveFile(State s, String path, byte[] data) {
        JsonObject f = s.find("files", "path", path);
        if (f == null) f = s.insert("files", new JsonObject());
        f.addProperty("path", path);
        f.addProperty("data", Base64.getEncoder().encodeToString(data));
    }

    private static String url(Backend b, String path) {
        return "http://127.0.0.1:" + b.port() + path;
    }

    /** The shop if the calling member owns or works in it, else null. */
    private static JsonObject ownShop(Req r, State s, String shopid) {
        JsonObject m = Members.current(r, s);
        if (m == null) return null;
        for (JsonObject shop : Members.shopsOf(m, s)) if (Objects.equals(State.str(shop, "shopid"), shopid)) return shop;
        return null;
    }

    static Reply modify(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail("登录已失效，请重新登录");
        String pass = r.get("new_pass");
        if (!Objects.equals(State.str(m, "user_pass"), r.get("user_pass"))) return Reply.fail("原密码错误");
        if (pass == null || pass.length() < 6) return Reply.fail("新密码至少6位");
        if (!pass.equals(r.get("repasswd"))) return Reply.fail("两次输入的新密码不一致");
        m.addProperty("user_pass", pass);
        return Reply.ok(new JsonObject(), "密码修改成功");
    }

    static Reply shopList(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail("登录已失效，请重新登录");
        JsonArray out = new JsonArray();
        for (JsonObject shop : Members.shopsOf(m, s)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"shopid", "shopname", "listpic", "address", "shop_apply_status",
                    "shop_licensepic", "ecp_business_status"}) {
                if (shop.has(k)) o.add(k, shop.get(k));
            }
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** The member's own shop, or any approved shop (another shop's page), with its province and city names. */
    static Reply completeShop(Req r, State s) {
        JsonObject shop = s.find("shops", "shopid", r.get("shopid"));
        boolean own = ownShop(r, s, r.get("shopid")) != null;
        if (shop == null || !own && !"2".equals(State.str(shop, "shop_apply_status"))) return Reply.fail("店铺不存在");
        JsonObject o = new JsonObject();
        o.addProperty("pro", "");
        o.addProperty("cit", "");
        for (String k : shop.keySet()) if (shop.get(k).isJsonPrimitive()) o.add(k, shop.get(k));
        o.addProperty("id", State.str(shop, "shopid"));
        // Stored as the type's code; the shop forms match the shown type by its name.
        JsonObject type = s.find("shoptypes", "id", State.str(shop, "shoptype"));
        if (type != null) o.add("shoptype", type.get("exp"));
        return Reply.ok(o);
    }

    /** The shop's background pictures of a type, newest first: [{img}]. */
    static Reply playimg(Req r, State s) {
        JsonArray out = new JsonArray();
        List<JsonObject> rows = s.where("playimgs", "shopid", r.get("shopid"));
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!Objects.equals(State.str(rows.get(i), "type"), r.get("type"))) continue;
            JsonObject o = new JsonObject();
            o.add("img", rows.get(i).get("img"));
            out.add(o);
        }
        return out.size() == 0 ? new Reply(Reply.EMPTY, "暂无背景图", null) : Reply.ok(out);
    }

    static Reply playimgEdit(Req r, State s, Backend b) {
        String shopid = r.get("id"), type = r.get("type");
        if (ownShop(r, s, shopid) == null) return Reply.fail("店铺不存在");
        Req.Upload pic = r.files.get("mainpic");
        if (pic == null || pic.bytes.length == 0) return Reply.fail("请选择图片");
        String name = pic.filename == null ? "" : pic.filename;
        String path = "/Uploads/playimg/" + shopid + "_" + s.nextId()
                + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
        saveFile(s, path, pic.bytes);
        for (JsonObject row : s.where("playimgs", "shopid", shopid)) {
            if (Objects.equals(State.str(row, "type"), type)) s.remove("playimgs", State.str(row, "id"));
        }
        JsonObject row = new JsonObject();
        row.addProperty("shopid", shopid);
        row.addProperty("type", type);
        row.addProperty("img", url(b, path));
        s.insert("playimgs", row);
        return Reply.ok(new JsonObject(), "更换成功");
    }

    /** Count of the shop's booked (预订) orders: {num}. */
    static Reply prenews(Req r, State s) {
        if (ownShop(r, s, r.get("shopid")) == null) return Reply.fail("店铺不存在");
        int n = 0;
        for (JsonObject o : s.where("orders", "shopid", r.get("shopid"))) if ("1".equals(State.str(o, "book"))) n++;
        JsonObject out = new JsonObject();
        out.addProperty("num", n);
        return Reply.ok(out);
    }

    /** The mPOS app's payment result for an order: marks it paid by card and keeps the voucher. */
    static Reply ypay(Req r, State s) {
        JsonObject order = s.find("orders", "num", r.get("num"));
        if (order == null) return Reply.fail("订单不存在");
        if ("1".equals(r.get("respcode"))) return Reply.fail("支付失败");
        order.addProperty("tradestatus", 3);
        order.addProperty("pay_status", 1);
        order.addProperty("payway", 1);
        for (String k : new String[]{"voucher", "batchno", "trace", "retrefno", "trandate", "trantime", "tid", "bankcardnum"}) {
            if (r.get(k) != null) order.addProperty(k, r.get(k));
        }
        return Reply.ok(new JsonObject(), "支付成功");
    }

    /** The newest release for the app type and device type: {version, url, is_force}. */
    static Reply release(Req r, State s, Backend b) {
        JsonObject best = null;
        for (JsonObject row : s.where("releases", "type", r.get("type"))) {
            if (!Objects.equals(State.str(row, "devicetype"), r.get("devicetype"))) continue;
            if (best == null || newer(State.str(row, "version"), State.str(best, "version"))) best = row;
        }
        if (best == null) return new Reply(Reply.EMPTY, "暂无版本信息", null);
        JsonObject o = new JsonObject();
        o.addProperty("version", State.str(best, "version"));
        o.addProperty("url", url(b, State.str(best, "url")));
        o.addProperty("is_force", best.has("is_force") ? State.str(best, "is_force") : "0");
        return Reply.ok(o);
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** A crash (logtype 1) or run (2) log uploaded by the app. */
    static Reply bugCollect(Req r, State s) {
        Req.Upload f = r.files.get("logfile");
        if (f == null || f.bytes.length == 0) return Reply.fail("缺少日志文件");
        JsonObject row = new JsonObject();
        for (String k : new String[]{"mobile", "logtype", "ctime", "app_version", "sys_version", "platform", "devicetype"}) {
            if (r.get(k) != null) row.addProperty(k, r.get(k));
        }
        row.addProperty("filename", f.filename);
        row.addProperty("content", new String(f.bytes, StandardCharsets.UTF_8));
        s.insert("buglogs", row);
        return Reply.ok(new JsonArray(), "上传成功");
    }

    /** The install channel of a device, kept per device token. */
    static Reply infoCollect(Req r, State s) {
        if (r.get("platform") == null || r.get("platform").isEmpty()) return Reply.fail("缺少渠道");
        JsonObject row = s.find("installs", "devicetoken", r.get("devicetoken"));
        if (row == null) row = s.insert("installs", new JsonObject());
        for (String k : new String[]{"devicetoken", "platform", "version", "devicetype"}) {
            if (r.get(k) != null) row.addProperty(k, r.get(k));
        }
        return Reply.ok(new JsonObject(), "操作成功");
    }
}
