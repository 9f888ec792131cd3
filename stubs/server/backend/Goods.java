// Stands in for the app's server: the calls of goods and top-up products.
// Money is stored in yuan (as seeded) and sent to the app in fen, as the app converts it.
// Pictures are kept by file name; the name is the picture's URL.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static backend.State.str;

/**
 * Ownership checks go through Members, and every change stays in the in-memory State; no picture
 * bytes are ever kept, only the names the app sends.
 */
public class Goods {
    private static final String[] GOODS_KEYS = {"id", "goodsname", "mainpic", "listpic", "goodsdesc", "sellnum",
            "storenum", "goodstype", "status", "typename", "isdisplay", "pircestatus", "location", "isbargain", "unit"};
    private static final String[] FEN_KEYS = {"goodsprice", "initialprice", "endprice", "accountfee"};
    private static final String LOGIN = "登录已失效，请重新登录";

    static void register(Backend b) {
        Map<String, Handler> h = b.handlers;
        h.put("Goods/Goodstype", Goods::goodstype);
        h.put("GoodsSel/GList", Goods::gList);
        h.put("Goods/GoodsStatus", Goods::goodsStatus);
        h.put("Goods/GoodsDel", Goods::goodsDel);
        h.put("Goods/GoodsAddEdit", (r, s) -> save(r, s, true));
        h.put("Goods/GoodsAdd_v1", (r, s) -> r.get("goodsid") == null ? save(r, s, false) : Reply.fail("参数错误"));
        h.put("Goods/GoodsEdit_v1", (r, s) -> r.get("goodsid") != null ? save(r, s, false) : Reply.fail("缺少商品编号"));
        h.put("GoodsSel/GoodsSelect_v1", Goods::goodsSelect);
        h.put("Goods/SList", (r, s) -> onSale(r, s, shopOf(r, s)));
        h.put("GoodsSel/GoodsList", (r, s) -> onSale(r, s, r.get("shopid")));
        h.put("Signedorder/PayShopping", Goods::addToCart);
        h.put("Signedorder/PShopping", Goods::addToCart);
        h.put("Signedorder/Payschedule", Goods::payschedule);
        h.put("Goods/gTypeEcp", (r, s) -> Reply.ok(rows(s.table("ecptypes"))));
        h.put("Goods/sListEcp", Goods::sListEcp);
        h.put("GoodsSel/gListEcp", Goods::gListEcp);
        h.put("GoodsSel/goodsEcpStatus", Goods::goodsEcpStatus);
        b.pages.put("/index.php/Api/Share/sharegoods", (path, query, s) -> shareGoods(query, s));
        b.pages.put("/index.php/Api/EcpApply/apply", (path, query, s) -> ecpApply(query, s));
    }

    static double num(JsonObject row, String key) {
        return num(str(row, key));
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean isNum(String v) {
        try {
            return Double.parseDouble(v.trim()) >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Yuan (stored) to fen (sent). */
    static long fen(JsonObject row, String key) {
        return Math.round(num(row, key) * 100);
    }

    private static JsonArray rows(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    /** The shop the request names, else the calling member's shop. */
    private static String shopOf(Req r, State s) {
        if (r.get("shopid") != null && !r.get("shopid").isEmpty()) return r.get("shopid");
        JsonObject m = Members.current(r, s);
        List<JsonObject> shops = m == null ? new ArrayList<JsonObject>() : Members.shopsOf(m, s);
        return shops.isEmpty() ? null : str(shops.get(0), "shopid");
    }

    /** The shop the request names (or the member's) if the calling member owns or works in it. */
    private static String ownShop(Req r, State s) {
        JsonObject m = Members.current(r, s);
        String shopid = shopOf(r, s);
        if (m == null || shopid == null) return null;
        for (JsonObject shop : Members.shopsOf(m, s)) if (shopid.equals(str(shop, "shopid"))) return shopid;
        return null;
    }

    /** A goods row as the app's GoodsBean. */
    static JsonObject goodsBean(JsonObject g) {
        JsonObject b = new JsonObject();
        for (String k : GOODS_KEYS) if (g.has(k)) b.add(k, g.get(k));
        for (String k : FEN_KEYS) b.addProperty(k, fen(g, k));
        b.addProperty("prepay", isNum(str(g, "prepay")) ? String.valueOf(fen(g, "prepay")) : "");
        if (!g.has("pircestatus")) b.addProperty("pircestatus", "2");
        if (!g.has("isdisplay")) b.addProperty("isdisplay", "1");
        if (!g.has("isbargain")) b.addProperty("isbargain", "2");
        if (!g.has("location")) b.addProperty("location", "");
        b.addProperty("ischeck", 0);
        return b;
    }

    private static List<String> names(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String n : csv.split(",")) if (!n.trim().isEmpty()) out.add(n.trim());
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, Comparator<JsonObject> c) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(c);
        return out;
    }

    private static Comparator<JsonObject> desc(String key) {
        return Comparator.comparingDouble((JsonObject g) -> num(g, key)).reversed();
    }

    static Reply goodstype(Req r, State s) {
        String shopid = shopOf(r, s);
        if (shopid == null) return Reply.fail(LOGIN);
        JsonArray out = new JsonArray();
        for (JsonObject t : s.where("goodstypes", "shopid", shopid)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "typename", "exp"}) if (t.has(k)) o.add(k, t.get(k));
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** The shop's goods, on sale or not, ordered by we: 1 newest, 2 sales, 3 stock, 4 price, 5 accounting price. */
    static Reply gList(Req r, State s) {
        String shopid = ownShop(r, s);
        if (shopid == null) return Reply.fail(LOGIN);
        String[] keys = {"id", "sellnum", "storenum", "goodsprice", "accountfee"};
        int we = r.getInt("we", 1);
        List<JsonObject> rows = sorted(s.where("goods", "shopid", shopid), desc(keys[we >= 1 && we <= 5 ? we - 1 : 0]));
        JsonArray out = new JsonArray();
        for (JsonObject g : r.page(rows)) out.add(goodsBean(g));
        return out.size() == 0 ? new Reply(Reply.EMPTY, "暂无商品", out) : Reply.ok(out);
    }

    /** The caller's goods named by the csv id, or null if any is missing. */
    private static List<JsonObject> selected(Req r, State s) {
        String shopid = ownShop(r, s);
        List<JsonObject> out = new ArrayList<>();
        for (String id : names(r.get("id"))) {
            JsonObject g = s.find("goods", "id", id);
            if (g == null || shopid == null || !shopid.equals(str(g, "shopid"))) return null;
            out.add(g);
        }
        return out.isEmpty() ? null : out;
    }

    static Reply goodsStatus(Req r, State s) {
        String status = r.get("status");
        if (!"1".equals(status) && !"2".equals(status)) return Reply.fail("商品状态有误");
        List<JsonObject> goods = selected(r, s);
        if (goods == null) return Reply.fail(Members.current(r, s) == null ? LOGIN : "商品不存在");
        for (JsonObject g : goods) g.addProperty("status", Integer.parseInt(status));
        return Reply.ok(new JsonObject(), "2".equals(status) ? "上架成功" : "下架成功");
    }

    static Reply goodsDel(Req r, State s) {
        List<JsonObject> goods = selected(r, s);
        if (goods == null) return Reply.fail(Members.current(r, s) == null ? LOGIN : "商品不存在");
        for (JsonObject g : goods) s.remove("goods", str(g, "id"));
        return Reply.ok(new JsonObject(), "删除成功");
    }

    /** Names of the files in an uploaded zip. */
    private static Set<String> zipNames(Req.Upload zip) throws IOException {
        Set<String> out = new HashSet<>();
        if (zip == null || zip.bytes.length == 0) return out;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.bytes))) {
            // Only the entry names are read, with any folder part cut ("pics/a.jpg" gives
            // "a.jpg"); the picture bytes are dropped.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) out.add(e.getName().substring(e.getName().lastIndexOf('/') + 1));
        }
        return out;
    }

    /** Adds or edits (goodsid) one goods item; zipped: pictures named in listpic/mainpic and sent in piczip. */
    static Reply save(Req r, State s, boolean zipped) throws IOException {
        String shopid = ownShop(r, s), id = r.get("goodsid"), mode = r.get("pircestatus");
        if (shopid == null) return Reply.fail(LOGIN);
        JsonObject g = id == null ? new JsonObject() : s.find("goods", "id", id);
        if (g == null || id != null && !shopid.equals(str(g, "shopid"))) return Reply.fail("商品不存在");
        String name = r.get("goodsname");
        if (name == null || name.trim().isEmpty()) return Reply.fail("商品名称不能为空");
        if (!"1".equals(mode) && !"2".equals(mode) && !"3".equals(mode)) return Reply.fail("请选择定价方式");
        if ("1".equals(mode)) {
            if (!isNum(r.get("initialprice")) || !isNum(r.get("endprice"))) return Reply.fail("区间价格不能为空");
            if (num(r.get("endprice")) < num(r.get("initialprice"))) return Reply.fail("最高价格不能低于最低价格");
        } else if (!isNum(r.get("goodsprice"))) {
            return Reply.fail("商品价格不能为空");
        }
        if ("3".equals(mode) && r.getInt("unit", 0) < 1) return Reply.fail("请选择计价单位");
        int store = r.getInt("storenum", -1);
        if (store < 0 || store > 9999) return Reply.fail("库存数量应在0到9999之间");
        if (!isNum(r.get("accountfee"))) return Reply.fail("核算金额不能为空");
        String prepay = r.get("prepay");
        if (prepay != null && !prepay.isEmpty() && !isNum(prepay)) return Reply.fail("预付金额有误");
        JsonObject type = s.find("goodstypes", "id", r.get("goodstype"));
        if (type == null || !shopid.equals(str(type, "shopid"))) return Reply.fail("请选择商品分类");

        String listpic, mainpic;
        if (zipped) {
            Set<String> known = zipNames(r.files.get("piczip"));
            known.add(str(g, "listpic"));
            known.addAll(names(str(g, "mainpic")));
            List<String> pics = names(r.get("mainpic"));
            listpic = r.get("listpic");
            if (listpic == null || listpic.isEmpty() || pics.isEmpty()) return Reply.fail("请上传列表图和详情图");
            pics.add(listpic);
            for (String p : pics) if (!known.contains(p)) return Reply.fail("图片上传失败：" + p);
            mainpic = String.join(",", names(r.get("mainpic")));
            g.addProperty("goodsdesc", r.get("goodsdesc") == null ? "" : r.get("goodsdesc"));
        } else {
            Req.Upload list = r.files.get("listpic"), main = r.files.get("mainpic");
            if (id == null && (list == null || main == null || list.bytes.length == 0 || main.bytes.length == 0)) {
                return Reply.fail("请上传缩略图和详情图");
            }
            // The non-zip form keeps only the uploaded file's name as the picture, not its bytes.
            listpic = list != null && list.bytes.length > 0 ? list.filename : str(g, "listpic");
            mainpic = main != null && main.bytes.length > 0 ? main.filename : str(g, "mainpic");
        }
        g.addProperty("shopid", shopid);
        g.addProperty("goodsname", name.trim());
        g.addProperty("location", r.get("location") == null ? "" : r.get("location"));
        g.addProperty("goodstype", str(type, "id"));
        g.addProperty("typename", str(type, "typename"));
        g.addProperty("pircestatus", mode);
        for (String k : new String[]{"goodsprice", "initialprice", "endprice", "accountfee"}) {
            g.addProperty(k, isNum(r.get(k)) ? num(r.get(k)) / 100 : 0);
        }
        if ("1".equals(mode)) g.addProperty("goodsprice", num(r.get("endprice")) / 100);
        if (isNum(prepay)) g.addProperty("prepay", num(prepay) / 100);
        else g.addProperty("prepay", "");
        g.addProperty("unit", "3".equals(mode) ? r.getInt("unit", 1) : 1);
        g.addProperty("storenum", store);
        g.addProperty("isdisplay", "1".equals(r.get("isdisplay")) ? "1" : "2");
        g.addProperty("isbargain", "1".equals(r.get("isbargain")) ? "1" : "2");
        g.addProperty("listpic", listpic);
        g.addProperty("mainpic", mainpic);
        if (id == null) {
            g.addProperty("sellnum", 0);
            g.addProperty("status", 2);
            g.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.insert("goods", g);
        }
        JsonObject bean = goodsBean(g);
        String msg = id == null ? "添加成功" : "修改成功";
        if (zipped) return Reply.ok(bean, msg);
        JsonArray list = new JsonArray();
        list.add(bean);
        return Reply.ok(list, msg);
    }

    static Reply goodsSelect(Req r, State s) {
        JsonObject g = s.find("goods", "id", r.get("goodsid"));
        if (g == null) return Reply.fail("商品不存在");
        JsonObject b = goodsBean(g);
        b.remove("mainpic");
        JsonArray pics = new JsonArray();
        for (String p : names(str(g, "mainpic"))) pics.add(p);
        b.add("mainpic", pics);
        b.addProperty("prepay", fen(g, "prepay"));
        b.addProperty("initialprice", String.valueOf(fen(g, "initialprice")));
        b.addProperty("endprice", String.valueOf(fen(g, "endprice")));
        b.addProperty("goodstype", (int) num(g, "goodstype"));
        b.addProperty("ischeck", "0");
        for (String k : new String[]{"shopid", "ctime"}) if (g.has(k)) b.add(k, g.get(k));
        return Reply.ok(b);
    }

    /** The shop's goods on sale, newest first. */
    static Reply onSale(Req r, State s, String shopid) {
        if (shopid == null || s.find("shops", "shopid", shopid) == null) return Reply.fail("店铺不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : s.where("goods", "shopid", shopid)) if ("2".equals(str(g, "status"))) rows.add(g);
        JsonArray out = new JsonArray();
        for (JsonObject g : r.page(sorted(rows, desc("id")))) out.add(goodsBean(g));
        return Reply.ok(out);
    }

    /** Puts goodsnum of goodsid into the caller's cart (the cart screen reads the goods' present data). */
    static Reply addToCart(Req r, State s) {
        JsonObject m = Members.current(r, s);
        if (m == null) return Reply.fail(LOGIN);
        JsonObject g = s.find("goods", "id", r.get("goodsid"));
        if (g == null) return Reply.fail("商品不存在");
        if (!"2".equals(str(g, "status"))) return Reply.fail("该商品已下架");
        int n = r.getInt("goodsnum", 0);
        if (n < 1) return Reply.fail("购买数量有误");
        JsonObject row = null;
        for (JsonObject c : s.where("cart", "admid", str(m, "id"))) if (str(g, "id").equals(str(c, "goodsid"))) row = c;
        int total = n + (row == null ? 0 : (int) num(row, "goodsnum"));
        if (total > num(g, "storenum")) return Reply.fail("库存不足");
        if (row == null) row = s.insert("cart", new JsonObject());
        row.addProperty("admid", str(m, "id"));
        row.addProperty("phone", r.get("phone"));
        row.addProperty("shopid", str(g, "shopid"));
        row.addProperty("goodsid", str(g, "id"));
        row.addProperty("goodsname", str(g, "goodsname"));
        row.addProperty("goodsnum", total);
        return Reply.ok(new JsonObject(), "添加成功");
    }

    /** Books goods "id-num-shopid,..." for the phone. */
    static Reply payschedule(Req r, State s) {
        List<JsonObject> lines = new ArrayList<>();
        for (String item : names(r.get("goods"))) {
            String[] p = item.split("-");
            JsonObject g = p.length == 3 ? s.find("goods", "id", p[0]) : null;
            if (g == null || !p[2].equals(str(g, "shopid"))) return Reply.fail("商品不存在");
            int n = (int) num(p[1]);
            if (n < 1 || n > num(g, "storenum")) return Reply.fail("库存不足");
            JsonObject row = new JsonObject();
            row.addProperty("goodsid", p[0]);
            row.addProperty("goodsnum", n);
            row.addProperty("shopid", p[2]);
            row.addProperty("phone", r.get("phone"));
            lines.add(row);
        }
        if (lines.isEmpty() || r.get("phone") == null) return Reply.fail("参数错误");
        for (JsonObject row : lines) s.insert("reservations", row);
        return Reply.ok(new JsonObject(), "预定成功");
    }

    /** A top-up product as the app's AddValueBean / GoodsManagerBean. */
    private static JsonObject ecpBean(JsonObject e) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"id", "goodsname", "goodspic", "goodsdesc", "operator", "shopid", "status", "ecptype"}) {
            if (e.has(k)) b.add(k, e.get(k));
        }
        b.addProperty("goodsprice", fen(e, "goodsprice"));
        b.addProperty("accountfee", fen(e, "accountfee"));
        b.addProperty("sellnum", String.valueOf((int) num(e, "sellnum")));
        b.addProperty("online", (int) num(e, "online"));
        return b;
    }

    private static List<JsonObject> ecpOf(String shopid, String code, State s) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : s.where("ecpgoods", "shopid", shopid)) {
            if (code == null || code.isEmpty() || code.equals(str(e, "ecptype"))) rows.add(e);
        }
        return rows;
    }

    /** The shop's top-up products on sale, of a type, ordered (-1/0 default, 1 sales, 2 price up, 3 price down). */
    static Reply sListEcp(Req r, State s) {
        String shopid = r.get("shopid");
        if (shopid == null || s.find("shops", "shopid", shopid) == null) return Reply.fail("店铺不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : ecpOf(shopid, r.get("type"), s)) if ("1".equals(str(e, "status"))) rows.add(e);
        int order = r.getInt("order", -1);
        if (order == 1) rows = sorted(rows, desc("sellnum"));
        if (order == 2) rows = sorted(rows, Comparator.comparingDouble(e -> num(e, "goodsprice")));
        if (order == 3) rows = sorted(rows, desc("goodsprice"));
        JsonArray out = new JsonArray();
        for (JsonObject e : r.page(rows)) out.add(ecpBean(e));
        return Reply.ok(out);
    }

    /** The shop's top-up products of pcode: type 2 all (the price list), else (1, or none yet) those on sale. */
    static Reply gListEcp(Req r, State s) {
        String shopid = ownShop(r, s), type = r.get("type");
        if (shopid == null) return Reply.fail(LOGIN);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : ecpOf(shopid, r.get("pcode"), s)) if ("2".equals(type) || "1".equals(str(e, "status"))) rows.add(e);
        JsonArray out = new JsonArray();
        for (JsonObject e : r.page(rows)) out.add(ecpBean(e));
        return Reply.ok(out);
    }

    /** Puts a top-up product on sale at goodsprice (fen), or takes it off (status 0). */
    static Reply goodsEcpStatus(Req r, State s) {
        String shopid = ownShop(r, s), status = r.get("status");
        if (shopid == null) return Reply.fail(LOGIN);
        JsonObject e = s.find("ecpgoods", "id", r.get("goodsid"));
        if (e == null || !shopid.equals(str(e, "shopid"))) return Reply.fail("商品不存在");
        if (!"0".equals(status) && !"1".equals(status)) return Reply.fail("商品状态有误");
        if ("1".equals(status)) {
            if (num(e, "online") == 0) return Reply.fail("该业务已停用");
            if (!isNum(r.get("goodsprice")) || num(r.get("goodsprice")) <= 0) return Reply.fail("售价有误");
            long price = Math.round(num(r.get("goodsprice")));
            if (price < fen(e, "accountfee")) return Reply.fail("售价不能低于结算价");
            e.addProperty("goodsprice", price / 100.0);
        }
        e.addProperty("status", status);
        return Reply.ok(ecpBean(e), "1".equals(status) ? "上架成功" : "下架成功");
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (q != null) for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static byte[] html(String title, String... lines) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
        for (String l : lines) sb.append("<p>").append(l).append("</p>");
        return sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    static byte[] shareGoods(String q, State s) throws IOException {
        JsonObject g = s.find("goods", "id", query(q).get("goodsid"));
        if (g == null || !"2".equals(str(g, "status"))) return html("商品已下架");
        JsonObject shop = s.find("shops", "shopid", str(g, "shopid"));
        return html(str(g, "goodsname"), String.format("￥%.2f", num(g, "goodsprice")),
                str(g, "goodsdesc") == null ? "" : str(g, "goodsdesc"), "店铺：" + str(shop, "shopname"));
    }

    /** The value-added business application (apply) or its state (applyRes) for the member's shop. */
    static byte[] ecpApply(String q, State s) throws IOException {
        Map<String, String> p = query(q);
        JsonObject content = new JsonObject();
        for (String k : Arrays.asList("admid", "logintoken")) content.addProperty(k, p.get(k));
        JsonObject m = Members.current(new Req(null, null, content, null), s);
        JsonObject shop = s.find("shops", "shopid", p.get("shopid"));
        if (m == null || shop == null || !Members.shopsOf(m, s).contains(shop)) return html("登录已失效，请重新登录");
        String[] states = {"尚未申请，请联系客服开通增值业务", "申请审核中，请耐心等待", "已开通", "申请未通过：" + str(shop, "failreason")};
        int st = (int) num(shop, "ecp_business_status");
        return html("增值业务", "店铺：" + str(shop, "shopname"), states[st >= 0 && st < 4 ? st : 3]);
    }
}
