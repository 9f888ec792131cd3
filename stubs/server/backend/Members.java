// Stands in for the app's server: the Members area (login, register, SMS codes, password reset, push
// device binding, carousel).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Members {
    private static final String[] MEMBER_KEYS = {"id", "logintoken", "user_type", "phone", "cname", "listpic", "mainpic"};
    private static final String[] SHOP_KEYS = {"shopid", "shopname", "shop_apply_status", "shop_licensepic",
            "ecp_business_status", "failreason", "listpic"};

    static void register(Map<String, Handler> h) {
        h.put("Members/Login", Members::login);
        h.put("Members/pushRegiste", Members::pushRegiste);
        h.put("Members/pushLogout", Members::pushLogout);
        h.put("Members/getCode", Members::getCode);
        h.put("Members/Register", Members::register);
        h.put("Members/forgetPass_v1", Members::forgetPass);
        h.put("Members/carousel", Members::carousel);
    }

    /** The member a request's admid (or uid) and logintoken name; null if they don't match. */
    public static JsonObject current(Req r, State s) {
        String id = r.get("admid") != null ? r.get("admid") : r.get("uid");
        JsonObject m = s.find("members", "id", id);
        String token = r.get("logintoken");
        return m != null && token != null && token.equals(State.str(m, "logintoken")) ? m : null;
    }

    /** Shops the member owns (admid) or works in (shopid). */
    public static List<JsonObject> shopsOf(JsonObject m, State s) {
        List<JsonObject> shops = new ArrayList<>(s.where("shops", "admid", State.str(m, "id")));
        JsonObject own = s.find("shops", "shopid", State.str(m, "shopid"));
        if (own != null && !shops.contains(own)) shops.add(0, own);
        return shops;
    }

    /** The member as the app's MemberBean, with the fields of its shop. */
    public static JsonObject memberBean(JsonObject m, State s) {
        JsonObject b = new JsonObject();
        for (String k : MEMBER_KEYS) if (m.has(k)) b.add(k, m.get(k));
        List<JsonObject> shops = shopsOf(m, s);
        b.addProperty("shopid_num", shops.size());
        if (!shops.isEmpty()) for (String k : SHOP_KEYS) if (shops.get(0).has(k)) b.add(k, shops.get(0).get(k));
        return b;
    }

    static Reply login(Req r, State s) {
        String name = r.get("user_login_name"), pass = r.get("user_pass"), type = r.get("user_type");
        if (name == null || pass == null) return Reply.fail("请输入手机号和密码");
        List<JsonObject> found = s.where("members", "phone", name);
        if (found.isEmpty()) return Reply.fail("该手机号尚未注册");
        JsonObject m = null;
        for (JsonObject row : found) if (type == null || type.equals(State.str(row, "user_type"))) m = row;
        if (m == null) return Reply.fail("账号类型不符，请选择正确的登录身份");
        if (!pass.equals(State.str(m, "user_pass"))) return Reply.fail("密码错误，请重新输入");
        m.addProperty("logintoken", State.token());
        bind(m, r, s);
        return Reply.ok(memberBean(m, s), "登录成功");
    }

    static Reply pushRegiste(Req r, State s) {
        JsonObject m = current(r, s);
        if (m == null) return Reply.fail("登录已失效，请重新登录");
        if (r.get("channelid") == null && r.get("userid") == null) return Reply.fail("缺少推送设备信息");
        bind(m, r, s);
        return Reply.ok(new JsonObject(), "注册成功");
    }

    static Reply pushLogout(Req r, State s) {
        JsonObject m = current(r, s);
        if (m == null) return Reply.fail("登录已失效，请重新登录");
        String channel = r.get("channelid");
        for (JsonObject d : s.where("devices", "admid", State.str(m, "id"))) {
            if (channel == null || channel.equals(State.str(d, "channelid"))) s.remove("devices", State.str(d, "id"));
        }
        return Reply.ok(new JsonObject(), "注销成功");
    }

    /** Stores the push channel/user ids the request carries as a device of the member. */
    private static void bind(JsonObject m, Req r, State s) {
        String channel = r.get("channelid"), user = r.get("userid");
        if (channel == null && user == null) return;
        JsonObject d = null;
        for (JsonObject row : s.where("devices", "admid", State.str(m, "id"))) {
            if (channel != null ? channel.equals(State.str(row, "channelid")) : user.equals(State.str(row, "userid"))) d = row;
        }
        if (d == null) {
            d = s.insert("devices", new JsonObject());
            d.addProperty("admid", State.str(m, "id"));
        }
        for (String k : new String[]{"channelid", "userid", "devicetype", "os_type", "version"}) {
            if (r.get(k) != null) d.addProperty(k, r.get(k));
        }
    }

    /** Sends an SMS code: kept per phone and purpose (type 21 register, 22 reset) until used. */
    static Reply getCode(Req r, State s) {
        String phone = r.get("phone"), type = r.get("type");
        if (phone == null || !phone.matches("1\\d{10}")) return Reply.fail("请输入正确的手机号");
        boolean known = !s.where("members", "phone", phone).isEmpty();
        if ("21".equals(type) && known) return Reply.fail("该手机号已注册");
        if ("22".equals(type) && !known) return Reply.fail("该手机号尚未注册");
        for (JsonObject c : s.where("codes", "phone", phone)) {
            if (type == null || type.equals(State.str(c, "type"))) s.remove("codes", State.str(c, "id"));
        }
        JsonObject c = new JsonObject();
        c.addProperty("phone", phone);
        c.addProperty("type", type);
        // The code is only stored in the codes table, where register, forgetPass or clerkAdd take
        // it. This stub texts nothing to the phone, unlike a real getCode, which sends the code by
        // SMS.
        c.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
        s.insert("codes", c);
        return Reply.ok(new JsonObject(), "验证码已发送");
    }

    /** Uses up the phone's code of that type; false when it doesn't match. */
    private static boolean takeCode(State s, String phone, String type, String code) {
        for (JsonObject c : s.where("codes", "phone", phone)) {
            if (type.equals(State.str(c, "type")) && code != null && code.equals(State.str(c, "code"))) {
                return s.remove("codes", State.str(c, "id"));
            }
        }
        return false;
    }

    static Reply register(Req r, State s) {
        String phone = r.get("user_login_name"), pass = r.get("user_pass");
        if (phone == null || !phone.matches("1\\d{10}")) return Reply.fail("请输入正确的手机号");
        if (pass == null || pass.length() < 6) return Reply.fail("密码至少6位");
        if (!s.where("members", "phone", phone).isEmpty()) return Reply.fail("该手机号已注册");
        if (!takeCode(s, phone, "21", r.get("code"))) return Reply.fail("验证码错误");
        JsonObject m = new JsonObject();
        m.addProperty("phone", phone);
        m.addProperty("user_pass", pass);
        m.addProperty("user_type", r.getInt("user_type", 2));
        m.addProperty("cname", "");
        m.addProperty("shopid", "");
        m.addProperty("logintoken", State.token());
        s.insert("members", m);
        return Reply.ok(memberBean(m, s), "注册成功");
    }

    static Reply forgetPass(Req r, State s) {
        String phone = r.get("user_login_name"), pass = r.get("user_pass"), type = r.get("user_type");
        if (pass == null || pass.length() < 6) return Reply.fail("密码至少6位");
        if (!pass.equals(r.get("repasswd"))) return Reply.fail("两次输入的密码不一致");
        JsonObject m = null;
        for (JsonObject row : s.where("members", "phone", phone)) {
            if (type == null || type.equals(State.str(row, "user_type"))) m = row;
        }
        if (m == null) return Reply.fail("该手机号尚未注册");
        if (!takeCode(s, phone, "22", r.get("code"))) return Reply.fail("验证码错误");
        m.addProperty("user_pass", pass);
        return Reply.ok(new JsonObject(), "密码已重置");
    }

    /** The carousel pictures of a type: [{img, imgname, url}]. */
    static Reply carousel(Req r, State s) {
        JsonArray out = new JsonArray();
        for (JsonObject row : s.where("carousels", "type", r.get("type"))) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"img", "imgname", "url"}) if (row.has(k)) o.add(k, row.get(k));
            out.add(o);
        }
        return out.size() == 0 ? new Reply(Reply.EMPTY, "暂无数据", null) : Reply.ok(out);
    }
}
