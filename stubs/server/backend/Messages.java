// Stands in for the app's server: the calls of messages, chat and clerks.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Messages {
    static void register(Backend b) {
        b.handlers.put("Shop/msgCount", Messages::msgCount);
        b.handlers.put("SysAnnounce/Announce_v1", Messages::announce);
        b.handlers.put("SysAnnounce/AnnDetail_v1", Messages::annDetail);
        b.handlers.put("Shop/myMessage", Messages::myMessage);
        b.handlers.put("Shop/myMsgDetail", Messages::myMsgDetail);
        b.handlers.put("News/listNew_v1", Messages::chatList);
        b.handlers.put("Communication/details", Messages::chatDetails);
        b.handlers.put("Information/illegal", Messages::chatSend);
        b.handlers.put("Master/MasterList", Messages::clerks);
        b.handlers.put("Assistant/delAll", Messages::clerksDelete);
        b.handlers.put("Assistant/AssistantAdd_v1", Messages::clerkAdd);
        b.handlers.put("Master/MasterAdd", Messages::clerkAdd);
        b.handlers.put("Assistant/AssistantEdit", Messages::clerkEdit);
    }

    private static final String NO_LOGIN = "登录已失效，请重新登录";

    /** The shop of the request, if the calling member is logged in and belongs to it. */
    private static JsonObject shop(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return null;
        for (JsonObject shop : Members.shopsOf(m, s)) if (shop.get("shopid").getAsString().equals(r.get("shopid"))) return shop;
        return null;
    }

    private static boolean annRead(State s, String annid, String admid) {
        for (JsonObject row : s.where("annreads", "annid", annid)) if (admid.equals(State.str(row, "admid"))) return true;
        return false;
    }

    private static int unread(List<JsonObject> rows) {
        int n = 0;
        for (JsonObject row : rows) if ("2".equals(State.str(row, "isread"))) n++;
        return n;
    }

    /** Rows of the shop's messages of one type ("1" manager, "3" management info), newest first. */
    private static List<JsonObject> shopMessages(State s, String shopid, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.where("shopmessages", "shopid", shopid)) if (type.equals(State.str(row, "type"))) out.add(0, row);
        return out;
    }

    static Reply msgCount(Req r, State s) {
        if (Members.current(r, s) == null) return Reply.fail(NO_LOGIN);
        if (shop(r, s) == null) return Reply.fail("店铺不存在");
        String shopid = r.get("shopid"), admid = r.get("admid");
        int sys = 0;
        for (JsonObject a : s.table("announcements")) if (!annRead(s, State.str(a, "id"), admid)) sys++;
        JsonObject o = new JsonObject();
        o.addProperty("ggcount", unread(s.where("chats", "shopid", shopid)));
        o.addProperty("iposcount", unread(shopMessages(s, shopid, "1")));
        o.addProperty("ysgcount", unread(shopMessages(s, shopid, "3")));
        o.addProperty("syscount", sys);
        return Reply.ok(o);
    }

    static Reply announce(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        JsonArray out = new JsonArray();
        List<JsonObject> rows = new ArrayList<>(s.table("announcements"));
        Collections.reverse(rows);
        for (JsonObject a : rows) {
            JsonObject o = a.deepCopy();
            o.addProperty("isread", annRead(s, State.str(a, "id"), State.str(m, "id")) ? 1 : 2);
            out.add(o);
        }
        return Reply.ok(out);
    }

    static Reply annDetail(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        JsonObject a = s.find("announcements", "id", r.get("id"));
        if (a == null) return Reply.fail("公告不存在");
        if (!annRead(s, r.get("id"), State.str(m, "id"))) {
            JsonObject read = new JsonObject();
            read.addProperty("annid", r.get("id"));
            read.addProperty("admid", State.str(m, "id"));
            s.insert("annreads", read);
        }
        JsonObject o = a.deepCopy();
        o.addProperty("isread", 1);
        return Reply.ok(o);
    }

    static Reply myMessage(Req r, State s) {
        if (Members.current(r, s) == null) return Reply.fail(NO_LOGIN);
        if (shop(r, s) == null) return Reply.fail("店铺不存在");
        String type = r.get("type");
        if (!"1".equals(type) && !"3".equals(type)) return Reply.fail("消息类型不正确");
        return Reply.ok(r.page(shopMessages(s, r.get("shopid"), type)));
    }

    static Reply myMsgDetail(Req r, State s) {
        if (Members.current(r, s) == null) return Reply.fail(NO_LOGIN);
        JsonObject msg = s.find("shopmessages", "id", r.get("id"));
        if (msg == null || !State.str(msg, "shopid").equals(r.get("shopid"))) return Reply.fail("消息不存在");
        msg.addProperty("isread", 1);
        JsonObject o = msg.deepCopy();
        o.addProperty("time", State.str(msg, "ctime"));
        return Reply.ok(o);
    }

    /** The shop's conversations, one a customer (uid), the latest first. */
    static Reply chatList(Req r, State s) {
        if (Members.current(r, s) == null) return Reply.fail(NO_LOGIN);
        JsonObject shop = shop(r, s);
        if (shop == null) return Reply.fail("店铺不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : s.where("chats", "shopid", r.get("shopid"))) {
            JsonObject row = null;
            for (JsonObject o : rows) if (State.str(o, "uid").equals(State.str(c, "uid"))) row = o;
            if (row == null) {
                rows.add(row = new JsonObject());
                row.addProperty("uid", State.str(c, "uid"));
                row.addProperty("shopid", r.get("shopid"));
                row.addProperty("shopname", State.str(shop, "shopname"));
                row.addProperty("newsnum", 0);
            }
            if (State.str(c, "username") != null) row.addProperty("username", State.str(c, "username"));
            if ("2".equals(State.str(c, "isread"))) row.addProperty("newsnum", row.get("newsnum").getAsInt() + 1);
            row.addProperty("content", State.str(c, "content"));
            row.add("time", c.get("time"));
        }
        for (JsonObject row : rows) row.addProperty("isread", row.get("newsnum").getAsInt() > 0 ? 2 : 1);
        rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return Reply.ok(r.page(rows));
    }

    /** A page of one conversation: before starttime (the latest when 0) or after endtime; marks it read. */
    static Reply chatDetails(Req r, State s) {
        if (Members.current(r, s) == null) return Reply.fail(NO_LOGIN);
        if (shop(r, s) == null) return Reply.fail("店铺不存在");
        if (r.get("uid") == null) return Reply.fail("缺少聊天对象");
        long start = seconds(r.get("starttime")), end = seconds(r.get("endtime"));
        boolean older = r.get("starttime") != null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : s.where("chats", "shopid", r.get("shopid"))) {
            if (!r.get("uid").equals(State.str(c, "uid"))) continue;
            c.addProperty("isread", 1);
            long t = c.get("time").getAsLong();
            if (older ? start == 0 || t < start : t > end) rows.add(c);
        }
        int size = Math.max(r.getInt("pagesize", 20), 1), skip = (Math.max(r.getInt("pageindex", 1), 1) - 1) * size;
        int to = older ? Math.max(rows.size() - skip, 0) : Math.min(skip + size, rows.size());
        int from = older ? Math.max(to - size, 0) : Math.min(skip, rows.size());
        JsonArray info = new JsonArray();
        for (JsonObject c : rows.subList(from, to)) info.add(chatMsg(c));
        JsonObject o = new JsonObject();
        o.add("info", info);
        return Reply.ok(o);
    }

    private static long seconds(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static JsonObject chatMsg(JsonObject c) {
        JsonObject m = new JsonObject();
        for (String k : new String[]{"admid", "time", "content"}) m.add(k, c.get(k));
        return m;
    }

    /** The shop's member sends a message to a customer. */
    static Reply chatSend(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(NO_LOGIN);
        if (shop(r, s) == null) return Reply.fail("店铺不存在");
        String uid = r.get("uid"), content = r.get("content");
        if (uid == null) return Reply.fail("缺少聊天对象");
        if (content == null || content.trim().isEmpty()) return Reply.fail("消息内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("shopid", r.get("shopid"));
        c.addProperty("uid", uid);
        for (JsonObject o : s.where("chats", "uid", uid)) if (State.str(o, "username") != null) c.add("username", o.get("username"));
        c.addProperty("admid", m.get("id").getAsInt());
        c.addProperty("content", content);
        c.addProperty("time", System.currentTimeMillis() / 1000);
        c.addProperty("isread", 1);
        s.insert("chats", c);
        return Reply.ok(chatMsg(c), "发送成功");
    }

    /** The shop's clerks (user_type 3). */
    private static List<JsonObject> clerkRows(State s, String shopid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : s.where("members", "shopid", shopid)) if ("3".equals(State.str(m, "user_type"))) out.add(m);
        return out;
    }

    /** The calling member if it manages the request's shop; null otherwise. */
    private static JsonObject manager(Req r, State s) {
        JsonObject m = Members.current(r, s);
        return m != null && "2".equals(State.str(m, "user_type")) && shop(r, s) != null ? m : null;
    }

    static Reply clerks(Req r, State s) {
        if (manager(r, s) == null) return Reply.fail("只有店长可以管理店员");
        JsonArray out = new JsonArray();
        for (JsonObject m : clerkRows(s, r.get("shopid"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", State.str(m, "id"));
            o.addProperty("user_realname", State.str(m, "user_realname"));
            o.addProperty("user_login", State.str(m, "phone"));
            out.add(o);
        }
        return Reply.ok(out);
    }

    static Reply clerksDelete(Req r, State s) {
        if (manager(r, s) == null) return Reply.fail("只有店长可以管理店员");
        String ids = r.get("cadmids");
        List<JsonObject> gone = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            for (JsonObject m : clerkRows(s, r.get("shopid"))) if (id.trim().equals(State.str(m, "id"))) gone.add(m);
        }
        if (gone.isEmpty()) return Reply.fail("店员不存在");
        for (JsonObject m : gone) s.remove("members", State.str(m, "id"));
        return Reply.ok(null, "删除成功");
    }

    /** The name and password checks of an add or edit; null when they pass. An edit may leave both passwords empty to keep the stored one. */
    private static String clerkCheck(Req r, boolean edit) {
        String name = r.get("user_realname"), pass = r.get("user_pass");
        if (name == null || name.trim().isEmpty()) return "员工姓名不能为空";
        if (edit && (pass == null || pass.isEmpty()) && (r.get("repasswd") == null || r.get("repasswd").isEmpty())) return null;
        if (pass == null || !pass.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}")) return "密码须为6-16位字母或数字";
        if (!pass.equals(r.get("repasswd"))) return "两次密码不一致";
        return null;
    }

    /** Adds a clerk; AssistantAdd_v1 also takes the SMS code sent to the clerk's phone (getCode type 31). */
    static Reply clerkAdd(Req r, State s) {
        if (manager(r, s) == null) return Reply.fail("只有店长可以管理店员");
        String phone = r.get("user_login"), bad = clerkCheck(r, false);
        if (phone == null || !phone.matches("1\\d{10}")) return Reply.fail("手机号不正确");
        if (bad != null) return Reply.fail(bad);
        for (JsonObject m : s.where("members", "phone", phone)) {
            if ("3".equals(State.str(m, "user_type"))) return Reply.fail("该手机号已是店员");
        }
        if ("AssistantAdd_v1".equals(r.act)) {
            JsonObject code = null;
            for (JsonObject c : s.where("codes", "phone", phone)) {
                if ("31".equals(State.str(c, "type")) && State.str(c, "code").equals(r.get("code"))) code = c;
            }
            if (code == null) return Reply.fail("验证码错误");
            s.remove("codes", State.str(code, "id"));
        }
        JsonObject m = new JsonObject();
        m.addProperty("phone", phone);
        m.addProperty("user_pass", r.get("user_pass"));
        m.addProperty("user_type", 3);
        m.addProperty("cname", r.get("user_realname"));
        m.addProperty("user_realname", r.get("user_realname"));
        m.addProperty("shopid", r.get("shopid"));
        s.insert("members", m);
        return Reply.ok(null, "添加成功");
    }

    static Reply clerkEdit(Req r, State s) {
        if (manager(r, s) == null) return Reply.fail("只有店长可以管理店员");
        JsonObject m = null;
        for (JsonObject c : clerkRows(s, r.get("shopid"))) if (State.str(c, "id").equals(r.get("id"))) m = c;
        if (m == null) return Reply.fail("店员不存在");
        String bad = clerkCheck(r, true), pass = r.get("user_pass");
        if (bad != null) return Reply.fail(bad);
        m.addProperty("cname", r.get("user_realname"));
        m.addProperty("user_realname", r.get("user_realname"));
        if (pass != null && !pass.isEmpty()) m.addProperty("user_pass", pass);
        return Reply.ok(null, "修改成功");
    }
}
