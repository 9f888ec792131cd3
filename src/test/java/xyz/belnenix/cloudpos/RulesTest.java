/*
 * Robolectric unit tests that pin down the rules of the app's non-screen code: validation,
 * cent-based price arithmetic and display, the login member and message stores kept in the app's
 * databases, how a request's multipart body is built, posting it to the backend AppRunner holds,
 * and JBIG signature conversion. Every test gets its context from the shared field and builds its
 * own beans through the private helpers at the end. Some tests also change static state, namely
 * the BaseApplication member and the Constant ports. The port test puts the ports back before it
 * finishes.
 */
package xyz.belnenix.cloudpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.newland.pay.tools.pensigner.JBigConvert;
import com.newland.pay.tools.pensigner.JBigUtils;
import com.zalverex.jbig.JbgToJpg;
import com.zalverex.jbig.JbigJNIException;
import com.zalverex.jbig.JbigUtils;

import org.apache.http.HttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Reply;
import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudpos.pub.beans.MsgBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseRequest;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.db.bean.BeaconBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.fwlib.common.validator.Validator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the jobs rest on in the non-screen classes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application context, used to open the stores and to reach the cache
     * directory for the files the request and JBIG tests write.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void validatorPhoneAndPasswordRules() {
        assertTrue(Validator.isCellphone("13800000001").isCorrect);
        // An 11-digit number beginning with 12 fails with the format message. An empty number
        // fails with the message asking for one instead.
        Validator.VResult r = Validator.isCellphone("12345678901");
        assertFalse(r.isCorrect);
        assertEquals("请输入正确的手机号码", r.wrongMessage);
        assertEquals("请输入注册手机号码！", Validator.isCellphone("").wrongMessage);
        assertEquals("请输入密码！", Validator.validatePWD("").wrongMessage);
        // Five characters is one short of the six-character minimum, and the six-character
        // "abc123" passes.
        assertEquals("密码最小长度为6", Validator.validatePWD("abc12").wrongMessage);
        assertTrue(Validator.validatePWD("abc123").isCorrect);
    }

    @Test
    public void priceToolSumsAndShowsCentsAsYuan() {
        assertEquals(7.5, PriceTool.add(2.0, 5.5), 0);
        assertEquals(16.5, PriceTool.totalPrice(5.5, 3), 0);
        // Arguments are cents: 12345 shows as 123.45, and zero still shows two decimals.
        assertEquals("123.45", PriceTool.getHumanityPrice(12345));
        assertEquals("0.00", PriceTool.getHumanityPrice(0));
        // A fraction of a cent goes up to the next whole cent, so 1.1 cents is 2 cents, shown as
        // 0.02.
        assertEquals("0.02", PriceTool.getHumanityPrice(1.1)); // rounded up
    }

    @Test
    public void loginKeeperWritesAndReadsTheMemberThroughTheDatabase() {
        // Every field set here is read back in the comparison below, so a field the keeper stops
        // saving fails the test.
        MemberBean m = new MemberBean();
        m.setId("7");
        m.setLogintoken("tok7");
        m.setUser_type(3);
        m.setShopid("100001");
        m.setShopname("便民小超市");
        m.setPhone("13800000002");
        m.setShop_apply_status(2);
        m.setShop_licensepic(1);
        m.setShopid_num(2);
        m.setEcp_business_status(1);
        new LoginKeeper(ctx).write(m);
        // The second write, with id 8 and shopid_num 1, must replace the first member rather than
        // sit beside it, so read returns 8 and 1 and keeps the other fields.
        m.setId("8");
        m.setShopid_num(1);
        new LoginKeeper(ctx).write(m);
        MemberBean r = new LoginKeeper(ctx).read();
        assertEquals(Arrays.asList("8", "tok7", 3, "100001", "便民小超市", "13800000002", 2, 1, 1, 1),
                Arrays.<Object>asList(r.getId(), r.getLogintoken(), r.getUser_type(), r.getShopid(), r.getShopname(),
                        r.getPhone(), r.getShop_apply_status(), r.getShop_licensepic(), r.getShopid_num(),
                        r.getEcp_business_status()));
        // After remove, read still returns a member, filled with defaults: an empty id, user type
        // 0 and apply status -1.
        new LoginKeeper(ctx).remove();
        r = new LoginKeeper(ctx).read();
        assertEquals("", r.getId());
        assertEquals(0, r.getUser_type());
        assertEquals(-1, r.getShop_apply_status());
    }

    @Test
    public void messagesAreStoredUpdatedAndListed() {
        // The full name is written out because the beacon test uses a different MessageManager
        // with the same simple name.
        xyz.belnenix.cloudpos.pub.db.MessageManager mm = new xyz.belnenix.cloudpos.pub.db.MessageManager(ctx);
        mm.addMessages(Arrays.asList(msg("1", "开业通知", "2024-05-01 09:30:00"), msg("2", "活动", "2024-05-02 10:00:00")));
        List<MsgBean> list = mm.getMessages();
        assertEquals(2, list.size());
        // The test does not rely on the list's order, so message 1 is picked by its id.
        MsgBean first = list.get(0).getId().equals("1") ? list.get(0) : list.get(1);
        assertEquals("开业通知", first.getTitle());
        assertEquals("2024-05-01 09:30:00", first.getCtime());
        assertFalse(first.isRead());
        first.setRead(true);
        first.setTitle("开业");
        // updateMessage must write both the read flag and the new title back to the stored row.
        // The loop checks that only message 1 changed.
        mm.updateMessage(first);
        for (MsgBean b : mm.getMessages()) {
            // The message id is the assertion message, so a failure names the row.
            assertEquals(b.getId(), b.getId().equals("1"), b.isRead());
            assertEquals(b.getId().equals("1") ? "开业" : "活动", b.getTitle());
        }
        // A list that holds a stored message still stores the new ones after it.
        mm.addMessages(Arrays.asList(msg("2", "活动", "2024-05-02 10:00:00"), msg("3", "新品", "2024-05-03 08:00:00")));
        // Message 2 was stored already. Three in all means it was not added a second time and that
        // message 3, which comes after it, was still stored.
        assertEquals(3, mm.getMessages().size());
    }

    @Test
    public void beaconMessagesAreStoredUpdatedListedAndCounted() {
        xyz.belnenix.cloudposlib.db.MessageManager bm = new xyz.belnenix.cloudposlib.db.MessageManager(ctx);
        BeaconBean a = beacon("1", "便民小超市", 1000), b = beacon("2", "水果店", 2000);
        // Both beacons start unread and handled (ishandle 1). getMsgCounts follows the unread ones
        // and getAllMsgCounts follows the handled ones, as the counts below show.
        bm.addMessages(a);
        bm.addMessages(b);
        assertEquals(2, bm.getMsgCounts());
        // The lookup by uuid, major and minor gives back the stored time, so minor "2" yields
        // 2000.
        assertEquals(2000, bm.getMessages("u1", "1", "2"));
        // Here and after the re-add, the shop name matches the beacon with the latest time (2000,
        // then a's 3000).
        assertEquals("水果店", bm.getShopName());
        bm.updateIsread(a);
        assertEquals(1, bm.getMsgCounts());
        assertEquals(2, bm.getAllMsgCounts());
        a.setShopname("便民超市");
        a.setTime(3000);
        bm.addMessages(a); // seen again: updated and unread, not stored twice
        assertEquals(2, bm.getMessages().size());
        assertEquals(2, bm.getMsgCounts());
        // After the re-add, the same lookup for minor "1" returns a's new time 3000, not 1000.
        assertEquals(3000, bm.getMessages("u1", "1", "1"));
        assertEquals(1, bm.getMessages(1, 10).size());
        bm.markUnhandled(b);
        // Marking b unhandled drops the handled count from 2 to 1.
        assertEquals(1, bm.getAllMsgCounts());
        assertEquals("便民超市", bm.getShopName());
        // Deleting by bean removes only that row, and clearMsgs removes the rest.
        bm.deleteMsgByID(a);
        assertEquals(1, bm.getMessages().size());
        bm.clearMsgs();
        assertEquals(0, bm.getMessages().size());
    }

    @Test
    public void posRequestBodyCarriesUrlEncodedJsonString() throws Exception {
        // getHttpEntity takes admid and logintoken from the static BaseApplication member, so the
        // member is set before the entity is built.
        BaseApplication.getMember().setId("1");
        BaseApplication.getMember().setLogintoken("tok1");
        // A three-byte file is written so the entity has a real file part to carry.
        File pic = new File(ctx.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{1, 2, 3});
        }
        Map<String, String> params = new HashMap<>();
        // The space and the ampersand would show up in the raw part if the JSON were not
        // URL-encoded, and they must survive the decoding.
        params.put("goodsname", "矿泉水 & 可乐");
        Map<String, String> files = new HashMap<>();
        files.put("listpic", pic.getPath());
        // PosRequest has to be subclassed to supply onFinish. Only getHttpEntity is used here.
        HttpEntity e = new PosRequest() {
            public void onFinish(String result) {
            }
        }.getHttpEntity("Goods", "GoodsAdd_v1", params, files);
        // writeTo serialises the whole multipart body so its parts can be read as UTF-8 text.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.writeTo(out);
        String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        String raw = part(body, "JsonString");
        // URL encoding turns braces and spaces into escapes, so neither may appear in the raw
        // value.
        assertFalse(raw, raw.contains("{") || raw.contains(" "));
        JsonObject json = JsonParser.parseString(URLDecoder.decode(raw, "UTF-8")).getAsJsonObject();
        assertEquals("Goods", json.get("Mod").getAsString());
        assertEquals("GoodsAdd_v1", json.get("Act").getAsString());
        JsonObject c = json.getAsJsonObject("Content");
        assertEquals("矿泉水 & 可乐", c.get("goodsname").getAsString());
        assertEquals("tok1", c.get("logintoken").getAsString());
        assertEquals("1", c.get("admid").getAsString());
        // The file part takes its name from the map key and its filename from the last segment of
        // the path.
        assertTrue(body.contains("name=\"listpic\"; filename=\"pic.jpg\""));
    }

    @Test
    public void baseRequestPostsToConstantsAddressAndResponseBeanParsesTheReply() throws Exception {
        AppRunner app = new AppRunner();
        // The Test/Echo handler replies OK with the request's Content, so the posted params come
        // back as DetailInfo.
        app.backend.handlers.put("Test/Echo", (r, s) -> Reply.ok(r.content));
        PosRequest req = new PosRequest() {
            public void onFinish(String result) {
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("shopid", "100001");
        // postJson sends the entity and returns the reply body as a string, which is parsed below
        // with a typed TypeToken.
        String reply = new BaseRequest().postJson(req.getHttpEntity("Test", "Echo", params, null));
        ResponseBean<Map<String, String>> rBean = new Gson().fromJson(reply,
                new TypeToken<ResponseBean<Map<String, String>>>() {
                }.getType());
        assertEquals("0000", rBean.getCode());
        assertEquals("100001", rBean.getDetailInfo().get("shopid"));
        // postJson(entity) goes to BASE_URL:HTTP_PORT, postJson(entity, url) to url:PORT
        int port = Constant.HTTP_PORT;
        // With HTTP_PORT set to 1, the one-argument call gets no reply and returns null. The call
        // given a URL uses PORT instead, so it still succeeds.
        Constant.HTTP_PORT = 1;
        assertNull(new BaseRequest().postJson(req.getHttpEntity("Test", "Echo", params, null)));
        assertTrue(new BaseRequest().postJson(req.getHttpEntity("Test", "Echo", params, null), Constant.BASE_HTTPS_URL)
                .contains("\"Code\":\"0000\""));
        // Both ports are reset before the later calls, which need a working address.
        Constant.HTTP_PORT = port;
        Constant.PORT = 1;
        assertNull(new BaseRequest().postJson(req.getHttpEntity("Test", "Echo", params, null), Constant.BASE_HTTPS_URL));
        Constant.PORT = port;
        // Only the calls that reached the backend are recorded: the first post and the one given a
        // URL, so two.
        assertEquals(2, app.backend.calls.stream().filter("Test/Echo"::equals).count());
        // A path with no handler still gets a parseable reply: code -1 and a message naming the
        // path.
        ResponseBean<?> failed = new Gson().fromJson(new BaseRequest().postJson(
                req.getHttpEntity("Test", "None", params, null)), ResponseBean.class);
        assertEquals("-1", failed.getCode());
        assertEquals("未知接口：Test/None", failed.getMessage());
    }

    @Test
    public void jbigRoundTripThroughPensignerAndJbigUtils() throws Exception {
        // A 48×20 white bitmap with a black block over x 8–29 and y 4–11.
        Bitmap src = Bitmap.createBitmap(48, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);
        for (int y = 4; y < 12; y++) for (int x = 8; x < 30; x++) src.setPixel(x, y, Color.BLACK);
        // JBigUtils' 1-bit BMP comes back byte for byte through jbigconvert and JbigJNI
        File bmpFile = new File(ctx.getCacheDir(), "sign.bmp"), pbm = new File(ctx.getCacheDir(), "sign.pbm"),
                jbg = new File(ctx.getCacheDir(), "sign.jbg");
        byte[] bmp = JBigUtils.saveBmpToJbgWithHead(src, bmpFile.getPath());
        // 62 header bytes (14 file header, 40 info header, 8 for the two-colour palette) plus 20
        // rows of 8 bytes. A 48-pixel row is 6 bytes, padded to a multiple of 4. That makes 62 +
        // 160 = 222.
        assertEquals(62 + 8 * 20, bmp.length);
        JBigConvert.convert(bmpFile.getPath(), pbm.getPath(), jbg.getPath());
        assertArrayEquals(bmp, JbigUtils.DecodeJbig(Files.readAllBytes(jbg.toPath())));
        // a bitmap through convertToJBIG (longer side scaled to 24) and back through JbgToJpg
        Bitmap back = JbgToJpg.jbgTojpgUseBi(JBigConvert.convertToJBIG(ctx, src, 24));
        assertEquals(24, back.getWidth());
        assertEquals(10, back.getHeight());
        assertEquals(Color.BLACK, back.getPixel(8, 4));
        assertEquals(Color.WHITE, back.getPixel(20, 8));
        // Four arbitrary bytes are not JBIG data, and decoding them must throw JbigJNIException
        // rather than return a bitmap.
        try {
            JbgToJpg.jbgTojpgUseBi(new byte[]{1, 2, 3, 4});
            fail("bad JBIG data decoded");
        } catch (JbigJNIException expected) {
        }
    }

    /**
     * Builds a message whose content is the title plus a suffix, with the one time used for its
     * created, start and end times.
     */
    private static MsgBean msg(String id, String title, String ctime) {
        MsgBean m = new MsgBean();
        m.setId(id);
        m.setTitle(title);
        m.setContent(title + "内容");
        m.setCtime(ctime);
        m.setStarttime(ctime);
        m.setEndtime(ctime);
        return m;
    }

    private static BeaconBean beacon(String minor, String shop, long time) {
        // Uses uuid "u1", major "1" and the given minor, the keys the beacon test looks rows up
        // by, and marks the beacon handled.
        BeaconBean b = new BeaconBean("u1", "", shop, time, false, "1", minor);
        b.setIshandle(1);
        return b;
    }

    private static String part(String body, String name) {
        // Finds the named part's header, skips to the blank line (four bytes of CRLF CRLF) and
        // cuts the value off at the next CRLF and boundary dash pair.
        int at = body.indexOf("name=\"" + name + "\"");
        int start = body.indexOf("\r\n\r\n", at) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }
}
