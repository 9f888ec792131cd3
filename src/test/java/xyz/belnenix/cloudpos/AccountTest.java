/*
 * Each test drives the app's real screens under Robolectric through AppRunner, against a local
 * backend whose tables the test seeds and inspects through State and whose call log records
 * requests by their "Module/action" name. The tests assume two accounts, MANAGER and CLERK, that
 * both log in with PASS, and a shop "100001" named 便民小超市 that belongs to member id "1". Flows are
 * followed in three ways: by settling on the screen the app ends at, by taking the next started
 * intent, or by launching a started intent by hand so its result can be passed back. Toasts,
 * notifications and dialogs are read from Robolectric's shadows.
 */
package xyz.belnenix.cloudpos;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import backend.Account;
import backend.State;
import xyz.belnenix.cloudpos.activitys.ApprovalResultActivity;
import xyz.belnenix.cloudpos.activitys.FoodActivity;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.activitys.GoodSellActivity;
import xyz.belnenix.cloudpos.activitys.IndexActivity2;
import xyz.belnenix.cloudpos.activitys.IndexActivity;
import xyz.belnenix.cloudpos.activitys.LaunchActivity;
import xyz.belnenix.cloudpos.activitys.LoginActivity;
import xyz.belnenix.cloudpos.activitys.ManagerIndexActivity;
import xyz.belnenix.cloudpos.activitys.MsgDetailActivity;
import xyz.belnenix.cloudpos.activitys.MsgListActivity;
import xyz.belnenix.cloudpos.activitys.MyPosActivity;
import xyz.belnenix.cloudpos.activitys.OrderDetailActivity;
import xyz.belnenix.cloudpos.activitys.OrderTrueActivity;
import xyz.belnenix.cloudpos.activitys.OtherBuyActivity;
import xyz.belnenix.cloudpos.activitys.PictureActivity;
import xyz.belnenix.cloudpos.activitys.PosGroupListActivity;
import xyz.belnenix.cloudpos.activitys.RegistActivity;
import xyz.belnenix.cloudpos.activitys.ServiceRequestActivity;
import xyz.belnenix.cloudpos.activitys.ServiceRequestCloudApplyActivity;
import xyz.belnenix.cloudpos.activitys.SettingActivity;
import xyz.belnenix.cloudpos.activitys.ShopInfoActivity;
import xyz.belnenix.cloudpos.activitys.ShopListActivity;
import xyz.belnenix.cloudpos.activitys.ShopRedPackageActivity;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudpos.service.CrashHandler;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.UIAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, account, home, push, version check and crash logs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Phone numbers used as login names; logging in with PASS succeeds for both, and MANAGER's
     * account owns the shop the tests edit.
     */
    private static final String MANAGER = "13800000001", CLERK = "13800000002", PASS = "abc123";
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own runner
     * and a fresh backend.
     */
    private final AppRunner app = new AppRunner();
    /**
     * The tests edit rows from this store in place, and the app sees each change on its next
     * request, as the restarts below show.
     */
    private final State state = app.backend.state;

    @After
    public void tearDown() {
        // @After runs even when the test failed, so no runner outlives its test.
        app.stop();
    }

    /** From the program's start to the login screen. */
    private LoginActivity loginScreen() throws Exception {
        // The cast holds because a fresh runner has no saved login, so the start settles on the
        // login screen.
        return (LoginActivity) app.settle(app.launch(LaunchActivity.class, null));
    }

    /** Logs in from the login screen and follows the screens it opens. */
    private Activity login(LoginActivity a, String phone, String pass) throws Exception {
        AppRunner.type(a, R.id.login_username_et, phone);
        AppRunner.type(a, R.id.login_password_et, pass);
        app.click(a, R.id.btn_login);
        // The screen settled on depends on the member and the shop: IndexActivity for MANAGER's
        // one shop, ShopListActivity when the member has several shops, ApprovalResultActivity for
        // shop_apply_status 3. A form error leaves the login screen in front with a toast.
        return app.settle(a);
    }

    /** The app started again with the member of the last login saved. */
    private Activity restart() throws Exception {
        // Unlike loginScreen, the result is not cast: with a saved member the start logs in
        // silently and can land on any of the post-login screens.
        return app.settle(app.launch(LaunchActivity.class, null));
    }

    private JsonObject shop() {
        // Returns the live row, so addProperty on it changes what the backend answers next.
        return state.find("shops", "shopid", "100001");
    }

    private int calls(String modAct) {
        int n = 0;
        // Counts exact matches; for example, one typed login and one silent login give 2 for
        // "Members/Login".
        for (String c : app.backend.calls) if (c.equals(modAct)) n++;
        return n;
    }

    @Test
    public void startLogsSavedMemberInSilentlyAndRoutesByShop() throws Exception {
        assertTrue(login(loginScreen(), MANAGER, PASS) instanceof IndexActivity);
        assertTrue(restart() instanceof IndexActivity);
        // Two logins show that the restart logs in again with the saved details instead of reusing
        // the earlier session.
        assertEquals(2, calls("Members/Login"));

        // Routing by shop_apply_status: 0 opens the apply form titled title_service_apply_1, and 1
        // opens the approval result carrying status 1.
        shop().addProperty("shop_apply_status", 0);
        Activity a = restart();
        assertTrue(a instanceof ServiceRequestCloudApplyActivity);
        assertEquals(a.getString(R.string.title_service_apply_1), a.getIntent().getStringExtra("key_title"));
        shop().addProperty("shop_apply_status", 1);
        a = restart();
        assertTrue(a instanceof ApprovalResultActivity);
        // The default 0 means a missing extra also fails the check.
        assertEquals(1, a.getIntent().getIntExtra("key_status", 0));
    }

    @Test
    public void failedSilentLoginGoesToLoginWithItsMessage() throws Exception {
        login(loginScreen(), MANAGER, PASS);
        // Changing the password in the backend makes the saved one wrong, so the silent login is
        // refused and its server message becomes the toast.
        state.find("members", "phone", MANAGER).addProperty("user_pass", "changed1");
        assertTrue(restart() instanceof LoginActivity);
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginChecksTheFormFirstThenSavesTheClerk() throws Exception {
        LoginActivity a = loginScreen();
        login(a, "", PASS);
        assertEquals("请输入注册手机号码！", ShadowToast.getTextOfLatestToast());
        // "abc" has 3 characters, under the minimum of 6.
        login(a, CLERK, "abc");
        assertEquals("密码最小长度为6", ShadowToast.getTextOfLatestToast());
        // Zero calls shows that both form errors were caught before any request was made.
        assertEquals(0, calls("Members/Login"));

        // Switches the form to clerk login first; the login saved afterwards then carries user
        // type 3.
        a.findViewById(R.id.btn_assistant_login).performClick();
        Activity home = login(a, CLERK, PASS);
        assertTrue(home instanceof IndexActivity);
        assertEquals(3, new LoginKeeper(a).read().getUser_type());
        assertEquals(CLERK, SPUtil.getUsername(a));
        // The member held in memory is the backend's clerk row, matched by id.
        assertEquals(State.str(state.find("members", "phone", CLERK), "id"), BaseApplication.getMember().getId());
    }

    /** The code the stand-in sent to a phone by SMS. */
    private String smsCode(String phone) {
        List<JsonObject> codes = state.where("codes", "phone", phone);
        // Takes the newest code sent to that phone, or null when none was sent.
        return codes.isEmpty() ? null : codes.get(codes.size() - 1).get("code").getAsString();
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        LoginActivity login = loginScreen();
        app.click(login, R.id.btn_go_regist);
        // The register screen is launched by hand from the login screen's intent, so its result
        // can be passed back to the login screen later.
        Intent toRegist = shadowOf(login).getNextStartedActivity();
        RegistActivity reg = app.launch(RegistActivity.class, toRegist);
        String phone = "13900000009";
        AppRunner.type(reg, R.id.regist_username_et, phone);
        app.click(reg, R.id.btn_get_validate_code);
        String code = smsCode(phone);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        AppRunner.type(reg, R.id.regist_password_et, "pass99");
        AppRunner.type(reg, R.id.regist_password_confirm_et, "pass99");
        // Picks a code that surely differs from the real one: 654321 when the sent code is 123456,
        // otherwise 123456.
        AppRunner.type(reg, R.id.edt_validate_code, code.equals("123456") ? "654321" : "123456");
        app.click(reg, R.id.btn_regist);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code must not create the member.
        assertTrue(state.where("members", "phone", phone).isEmpty());

        AppRunner.type(reg, R.id.edt_validate_code, code);
        app.click(reg, R.id.btn_regist);
        assertTrue(reg.isFinishing());
        // Passes the register screen's result to the login screen, which then logs the new member
        // in; a new member lands on the apply form.
        shadowOf(login).receiveResult(toRegist, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        Activity apply = app.settle(login);
        assertTrue(apply instanceof ServiceRequestCloudApplyActivity);
        assertEquals(phone, BaseApplication.getMember().getPhone());

        // The new member's login is saved, so a restart returns to the apply form.
        assertTrue(restart() instanceof ServiceRequestCloudApplyActivity);
        assertEquals(phone, state.find("members", "id", BaseApplication.getMember().getId()).get("phone").getAsString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = loginScreen();
        app.click(login, R.id.btn_forget_pwd);
        Activity f = app.next(login);
        AppRunner.type(f, R.id.regist_username_et, MANAGER);
        app.click(f, R.id.btn_get_validate_code);
        AppRunner.type(f, R.id.new_pwd_et, "newpw1");
        AppRunner.type(f, R.id.pwd_confirm_et, "newpw1");
        AppRunner.type(f, R.id.edt_validate_code, smsCode(MANAGER));
        app.click(f, R.id.btn_confirm);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());

        // The old password is now refused, and only the new one logs in.
        login(login, MANAGER, PASS);
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(login(login, MANAGER, "newpw1") instanceof IndexActivity);
    }

    @Test
    public void passwordIsChangedFromTheSettings() throws Exception {
        Activity home = login(loginScreen(), MANAGER, PASS);
        app.click(home, R.id.right_button);
        Activity settings = app.next(home);
        app.click(settings, R.id.tv_change_pwd);
        Activity change = app.next(settings);
        // "wrong1" is not the current password, so the server refuses and nothing changes; the
        // second try keeps the new fields and corrects only the old password.
        AppRunner.type(change, R.id.password_et, "wrong1");
        AppRunner.type(change, R.id.new_password_et, "newpw2");
        AppRunner.type(change, R.id.re_new_password_et, "newpw2");
        app.click(change, R.id.btn_apply);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        AppRunner.type(change, R.id.password_et, PASS);
        app.click(change, R.id.btn_apply);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // The backend row now holds the new password, and the silent login at restart still
        // succeeds after the change.
        assertEquals("newpw2", state.find("members", "phone", MANAGER).get("user_pass").getAsString());
        assertTrue(restart() instanceof IndexActivity);
    }

    private JsonObject row(String... kv) {
        JsonObject o = new JsonObject();
        // Reads pairs two at a time; for example, row("a", "1", "b", "2") gives {"a":"1","b":"2"}.
        // An odd count throws ArrayIndexOutOfBoundsException, and a null value is added as JSON
        // null.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** Taps row i of a list the way a user does: on the row view the adapter made. */
    private void tapRow(Activity a, int listId, int i, int rowId) {
        ListView lv = (ListView) a.findViewById(listId);
        // The adapter builds the row view and the click goes to its inner view, so any listener
        // the adapter set on that view runs.
        lv.getAdapter().getView(i, null, lv).findViewById(rowId).performClick();
        // Lets the work posted by the tap finish before the caller checks the next screen.
        app.idle();
    }

    @Test
    public void memberWithSeveralShopsPicksOne() throws Exception {
        // A second shop for admid "1", with shop_apply_status "1", makes MANAGER a member with
        // several shops.
        state.insert("shops", row("shopid", "100002", "admid", "1", "shopname", "新开小店", "shop_apply_status", "1",
                "shop_licensepic", "0", "ecp_business_status", "0"));
        Activity list = login(loginScreen(), MANAGER, PASS);
        assertTrue(list instanceof ShopListActivity);
        assertTrue(AppRunner.texts(list).containsAll(Arrays.asList("便民小超市", "新开小店")));

        // Row 1 is the new shop and row 0 the original one.
        tapRow(list, R.id.listview, 1, R.id.rl_shop);
        Activity pending = app.next(list);
        assertTrue(pending instanceof ApprovalResultActivity);
        // hints[0] is the text for status 1, which is the status of the picked shop.
        assertTrue(AppRunner.texts(pending).contains(pending.getResources().getStringArray(R.array.str_approval_result_hint)[0]));
        // The member's shop switches to the picked one even while it awaits approval, and the
        // approval screen opens nothing further.
        assertEquals("100002", BaseApplication.getMember().getShopid());
        assertNull(shadowOf(pending).getNextStartedActivity());

        tapRow(list, R.id.listview, 0, R.id.rl_shop);
        assertTrue(app.next(list) instanceof IndexActivity);
        assertEquals("100001", BaseApplication.getMember().getShopid());
    }

    @Test
    public void approvalResultShowsTheReviewAndQuitLogsOut() throws Exception {
        // Status 3 with a fail reason shows hints[2] and the reason; status n maps to hints[n -
        // 1], so 2 gives hints[1] and 1 gives hints[0].
        shop().addProperty("shop_apply_status", 3);
        shop().addProperty("failreason", "营业执照不清晰");
        ApprovalResultActivity a = (ApprovalResultActivity) login(loginScreen(), MANAGER, PASS);
        String[] hints = a.getResources().getStringArray(R.array.str_approval_result_hint);
        assertTrue(AppRunner.texts(a).containsAll(Arrays.asList(hints[2], "营业执照不清晰")));

        shop().addProperty("shop_apply_status", 2);
        // A type "41" push makes the open approval screen fetch the status again, so each change
        // shows without a restart.
        push("41", null);
        assertTrue(AppRunner.texts(a).contains(hints[1]));
        assertEquals(View.VISIBLE, a.findViewById(R.id.right_button).getVisibility());

        shop().addProperty("shop_apply_status", 1);
        push("41", null);
        assertTrue(AppRunner.texts(a).contains(hints[0]));
        // There is one device row for admid "1" before quitting; quitting deletes it, clears the
        // saved login id to "" and opens the login screen with from set to 1.
        assertEquals(1, state.where("devices", "admid", "1").size());
        app.click(a, R.id.tv_approval_quit);
        assertTrue(state.where("devices", "admid", "1").isEmpty());
        assertEquals("", new LoginKeeper(a).read().getId());
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        assertEquals(1, out.getIntExtra("from", 0));
    }

    /** A push message of a type sent to the app on this machine (as the push service hands it on). */
    private void push(String type, String id) {
        // custom carries the type, id and shop. It goes inside the message JSON under
        // custom_content and also on its own as EXTRA_EXTRA; a null id is added as JSON null.
        JsonObject custom = row("type", type, "id", id, "shopid", "100001");
        JsonObject msg = row("title", "云POS商城", "description", "新消息" + type);
        msg.add("custom_content", custom);
        // The broadcast is addressed to this app's package only.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, msg.toString())
                .putExtra(PushConstants.EXTRA_EXTRA, custom.toString()));
        // Runs the work the receiver posted before the caller checks anything.
        app.idle();
    }

    private String upload(String path, byte[] data) {
        Account.saveFile(state, path, data);
        // The URL points at the local backend's port, where the saved bytes can be fetched.
        return "http://127.0.0.1:" + app.backend.port() + path;
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pixels are left blank; only the size matters, since shownWidth checks the width.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int shownWidth(Activity a, int imageId) {
        Drawable d = ((ImageView) a.findViewById(imageId)).getDrawable();
        // Gives -1 when the view holds no bitmap, so it never equals a real width.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void homeShowsTheShopAndItsPicturesRegistersPushAndOpensEachTile() throws Exception {
        // The background is 3 pixels wide and the carousel picture 4, so a width of 3 on tag1
        // shows that the background, not the carousel image, was loaded there.
        state.insert("playimgs", row("shopid", "100001", "type", "1", "img", upload("/Uploads/playimg/bg.png", png(3, 2))));
        state.insert("carousels", row("type", "1", "img", upload("/Uploads/carousel/1.png", png(4, 2)), "imgname", "新品上架"));
        Activity home = login(loginScreen(), MANAGER, PASS);
        List<String> texts = AppRunner.texts(home);
        assertTrue(texts.get(0), texts.get(0).endsWith("便民小超市"));
        assertTrue(texts.contains("新品上架"));
        assertEquals(3, shownWidth(home, R.id.tag1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_left_flag).getVisibility());
        List<String> calls = app.backend.calls;
        // The last push logout must come before the last registration, so the device ends up
        // bound.
        assertTrue(calls.lastIndexOf("Members/pushLogout") < calls.lastIndexOf("Members/pushRegiste"));
        // The channel id saved on the device is the one the backend stored for member "1".
        assertEquals(SPUtil.getChannelId(home), state.find("devices", "admid", "1").get("channelid").getAsString());

        // Each pair is a view id to click and the screen class that click must start.
        Object[][] tiles = {{R.id.left_button, MsgListActivity.class}, {R.id.right_button, SettingActivity.class},
                {R.id.iv_title, ShopInfoActivity.class}, {R.id.menu_goods_info, GoodSellActivity.class},
                {R.id.menu_order_manage, GeneralSubActivity.class}, {R.id.menu_my_pos, MyPosActivity.class},
                {R.id.menu_manage_index, ManagerIndexActivity.class}, {R.id.menu_red_package, ShopRedPackageActivity.class},
                {R.id.menu_pos_group, PosGroupListActivity.class}, {R.id.menu_service_request, ServiceRequestActivity.class},
                {R.id.menu_other_buy, OtherBuyActivity.class}, {R.id.menu_food, FoodActivity.class}};
        for (Object[] t : tiles) {
            home.findViewById((Integer) t[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // start caused by its own click.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) t[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void olderHomeShowsTheBookedOrdersBadge() throws Exception {
        login(loginScreen(), MANAGER, PASS);
        // Adds two booked orders and one unbooked order; the count below comes from the backend's
        // rows, so any booked orders already there are included.
        state.insert("orders", row("num", "B1", "shopid", "100001", "book", "1"));
        state.insert("orders", row("num", "B2", "shopid", "100001", "book", "1"));
        state.insert("orders", row("num", "N1", "shopid", "100001", "book", "0"));
        int booked = 0;
        for (JsonObject o : state.where("orders", "shopid", "100001")) if ("1".equals(State.str(o, "book"))) booked++;
        Activity old = app.launch(IndexActivity2.class, null);
        assertTrue(booked >= 2);
        // The old home screen shows the number of booked orders among its texts.
        assertTrue(AppRunner.texts(old).contains(String.valueOf(booked)));
        old.findViewById(R.id.menu_4).performClick();
        assertEquals(OrderTrueActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopBackgroundIsPickedFromTheBuiltInPicturesAndUploaded() throws Exception {
        login(loginScreen(), MANAGER, PASS);
        PictureActivity p = app.launch(PictureActivity.class, null);
        ViewPager pager = (ViewPager) p.findViewById(R.id.vp_picture);
        // Tapping the right picture on the first page uploads it as the shop's background.
        pager.getChildAt(0).findViewById(R.id.iv_bg_right).performClick();
        app.idle();
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());

        String img = state.find("playimgs", "shopid", "100001").get("img").getAsString();
        // The picked file is found in the image cache at this path, and its bytes must equal what
        // the backend now serves for the shop's background.
        File picked = new File(StorageUtils.getCacheDirectory(p).getPath() + "defaultbg_1/bg_02.jpg");
        byte[] served = ByteStreams.toByteArray(new URL(img).openStream());
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), served));
        Bitmap shown = ((BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(R.id.iv_bg_left)).getDrawable()).getBitmap();
        // The left picture shows an image as wide as the served one.
        assertEquals(BitmapFactory.decodeByteArray(served, 0, served.length).getWidth(), shown.getWidth());
    }

    @Test
    public void versionCheckOffersANewerReleaseAndDownloadsIt() throws Exception {
        // Reports external storage as mounted, so code that checks the storage state goes on to
        // use it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = login(loginScreen(), MANAGER, PASS);
        // No update offer appears at login.
        assertNull(alert());
        app.click(home, R.id.right_button);
        Activity settings = app.next(home);
        app.click(settings, R.id.tv_check_version);
        // With no newer release yet, a manual check only reports that the app is up to date.
        assertEquals("您当前已是最新版本", ShadowToast.getTextOfLatestToast());

        byte[] apk = "cloudpos 1.10".getBytes("UTF-8");
        upload("/Uploads/apk/cloudpos-1.10.apk", apk);
        // Adds a release for devicetype 2, the Android value of AppUtil.APP_TYPE, with version
        // 1.10 and is_force 0.
        state.insert("releases", row("type", "1", "devicetype", "2", "version", "1.10", "url", "/Uploads/apk/cloudpos-1.10.apk", "is_force", "0"));
        String pkg = settings.getPackageName();
        File saved = new File(settings.getExternalCacheDir(), "apk/cloudpos-1.10.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{new Signature("c0ffee")};
        // The installed package and the downloaded archive get the same signature, so a check that
        // compares them passes.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = archive.signatures;
        // 1.10 is newer than 1.9 although "10" sorts before "9" as text.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "1.9";
        // Makes the package manager report that archive for the saved file.
        shadowOf(settings.getPackageManager()).setPackageArchiveInfo(saved.getPath(), archive);
        app.click(settings, R.id.tv_check_version);
        Dialog offer = alert();
        assertTrue(shows(offer.getWindow().getDecorView(), "发现最新版本：v1.10,您现在要升级吗？"));
        // Clicks every touchable view whose text is exactly 升级.
        for (View b : offer.getWindow().getDecorView().getTouchables()) if (shows(b, "升级")) b.performClick();
        app.idle();
        // The install intent views the saved file, and that file holds exactly the uploaded bytes.
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void crashAndRunLogsAreUploadedOnTheNextStartAndTheChannelAtEachStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login(loginScreen(), MANAGER, PASS);
        // Logging in records an install row for version 1.0 with platform cloudpos.
        assertEquals("cloudpos", state.find("installs", "version", "1.0").get("platform").getAsString());

        // Clears any default handler left by earlier setup before CrashHandler.init installs its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // The exception is thrown on its own thread, so it reaches the default handler instead of
        // failing the test; join waits until that thread has ended.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("收银时崩溃");
        });
        crash.start();
        crash.join();
        // After the crash and a home screen that is created and destroyed, the crash folder and
        // the log folder each hold one file.
        Robolectric.buildActivity(IndexActivity.class).setup().destroy();
        File cache = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication());
        File crashDir = new File(cache, "crash/starnet/mpos"), logDir = new File(cache, "log/starnet/mpos");
        assertEquals(1, crashDir.list().length);
        assertEquals(1, logDir.list().length);

        // The next start uploads the crash log as logtype 1 and the run log as logtype 2 with
        // MANAGER's phone, in that order, then empties both folders.
        restart();
        List<JsonObject> logs = state.table("buglogs");
        assertEquals(2, logs.size());
        assertEquals("1", State.str(logs.get(0), "logtype"));
        assertTrue(State.str(logs.get(0), "content").contains("收银时崩溃"));
        assertEquals("2", State.str(logs.get(1), "logtype"));
        assertEquals(MANAGER, State.str(logs.get(1), "mobile"));
        assertEquals(0, crashDir.list().length + logDir.list().length);
    }

    @Test
    public void pushBindsThenAMessageRefreshesNotifiesAndItsTapOpensTheScreen() throws Exception {
        Activity home = login(loginScreen(), MANAGER, PASS);
        String channel = SPUtil.getChannelId(home);
        // Binding produced a channel id, and the backend's device row for it holds the saved user
        // id.
        assertFalse(channel.isEmpty());
        assertEquals(SPUtil.getUserId(home), state.find("devices", "channelid", channel).get("userid").getAsString());

        int badgeLoads = calls("Porder/getTotalYD");
        push("21", "B1");
        // An order push of type 21 reloads the badge count once.
        assertEquals(badgeLoads + 1, calls("Porder/getTotalYD"));
        // Notification ids follow the push type: 21 here, 41 below, and 0 for a push with no type.
        Notification n = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(21);
        assertEquals("云POS商城：您有一条新订单！", n.tickerText.toString());
        // Launching the home screen with the notification's saved intent forwards on to the order
        // detail.
        Activity order = app.next(app.launch(IndexActivity.class, shadowOf(n.contentIntent).getSavedIntent()));
        assertTrue(order instanceof OrderDetailActivity);

        push("41", null);
        n = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(41);
        assertTrue(app.next(app.launch(IndexActivity.class, shadowOf(n.contentIntent).getSavedIntent())) instanceof ApprovalResultActivity);
        // A plain push with no type is still shown.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(home.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, row("title", "云POS商城", "description", "店铺公告").toString()));
        app.idle();
        assertNotNull(shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));

        // A tapped notification of type 12 with id 41 starts the home screen from the application,
        // and the home screen forwards to the message detail for id "41".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_NOTIFICATION_CLICK)
                .setPackage(home.getPackageName()).putExtra(PushConstants.EXTRA_EXTRA, row("type", "12", "id", "41").toString()));
        app.idle();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent detail = shadowOf(app.launch(IndexActivity.class, tapped)).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("41", detail.getStringExtra("id"));
    }

    /** The update offer shown last, if any. */
    private static Dialog alert() {
        // Returns the first UIAlert in Robolectric's list of shown dialogs, or null when none was
        // shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UIAlert) return d;
        return null;
    }

    private static boolean shows(View v, String text) {
        // Searches the view tree depth first for a TextView, buttons included, whose text equals
        // the given string exactly.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
