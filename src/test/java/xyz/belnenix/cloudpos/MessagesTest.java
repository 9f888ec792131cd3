/*
 * Runs the shop app end to end under Robolectric against the backend held by AppRunner, covering
 * the message centre, chats, pushed notifications, clerk management and web pages. A test logs in
 * through the real login screen and then moves between screens with open() and back(). Those two
 * keep a hand-built back stack of ActivityControllers and take each screen through the pause,
 * stop, restart and destroy calls Android would make. Backend rows are seeded or read through
 * app.backend.state, so the assertions check both what screens show and what the app stored.
 * Pushes arrive as broadcasts, and notifications are opened by building the intents they saved.
 */
package xyz.belnenix.cloudpos;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import backend.State;

import xyz.belnenix.cloudpos.activitys.ChatActivity;
import xyz.belnenix.cloudpos.activitys.ConsumerAnalysisActivity;
import xyz.belnenix.cloudpos.activitys.CouponManageAllActivity;
import xyz.belnenix.cloudpos.activitys.GoodsManagerActivity;
import xyz.belnenix.cloudpos.activitys.InformationPublishingActivity;
import xyz.belnenix.cloudpos.activitys.LaunchActivity;
import xyz.belnenix.cloudpos.activitys.ManagerIndexActivity;
import xyz.belnenix.cloudpos.activitys.MsgDetailActivity;
import xyz.belnenix.cloudpos.activitys.MsgListActivity;
import xyz.belnenix.cloudpos.activitys.MsgManageDetailActivity;
import xyz.belnenix.cloudpos.activitys.NewManagerApplyActivity;
import xyz.belnenix.cloudpos.activitys.ShopInfoActivity;
import xyz.belnenix.cloudpos.activitys.WebActivity;
import xyz.belnenix.cloudpos.activitys.WorkersListActivity;
import xyz.belnenix.cloudpos.beans.MsgListBean;
import xyz.belnenix.cloudpos.fragments.ChatListFragment;
import xyz.belnenix.cloudpos.fragments.ManagementInfoFragment;
import xyz.belnenix.cloudpos.fragments.ManagerListFragment;
import xyz.belnenix.cloudpos.pub.beans.ChatListBean;
import xyz.belnenix.cloudpos.pub.beans.ChatMsgBean;
import xyz.belnenix.cloudpos.pub.beans.MsgBean;
import xyz.belnenix.cloudpos.pub.fragments.MsgListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own runner and
     * backend; tearDown stops it afterwards.
     */
    private final AppRunner app = new AppRunner();
    /** The screens on the back stack, top first. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so this test's runner is stopped before
        // the next test builds its own.
        app.stop();
    }

    /** Starts the app, logs in as the manager or a clerk and returns the home screen. */
    private Activity login(String phone, String pass, boolean clerk) throws Exception {
        // Launches the start screen, lets it settle onto the login screen, then logs in there.
        return login(app.settle(app.launch(LaunchActivity.class, null)), phone, pass, clerk);
    }

    /**
     * a must be the login screen. The method returns the screen the login started, which becomes
     * the only entry on the back stack.
     */
    private Activity login(Activity a, String phone, String pass, boolean clerk) throws Exception {
        // The clerk toggle is clicked before typing, so the form is in clerk mode when it is
        // submitted.
        if (clerk) a.findViewById(R.id.btn_assistant_login).performClick();
        AppRunner.type(a, R.id.login_username_et, phone);
        AppRunner.type(a, R.id.login_password_et, pass);
        app.click(a, R.id.btn_login);
        // Screens from any earlier login are dropped, and the login screen itself is never
        // tracked.
        stack.clear();
        // The screen the login button started becomes the bottom of the stack; build fails the
        // test if nothing was started.
        stack.push(build(shadowOf(a).getNextStartedActivity()));
        app.idle();
        return top();
    }

    /**
     * Turns a started intent into a live screen. The class named by its component is loaded and
     * checked to be an Activity, then setup() creates, starts and resumes it with that intent.
     */
    private static ActivityController<? extends Activity> build(Intent i) throws Exception {
        assertNotNull("no screen started", i);
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
    }

    private Activity top() {
        // peek returns null on an empty stack, so calling this before login fails with a
        // NullPointerException.
        return stack.peek().get();
    }

    /** Opens the screen the top one started last, as a tap would. */
    private Activity open() throws Exception {
        // getNextStartedActivity consumes the intent. A second open() with no new start finds
        // null, and build then fails the test.
        Intent i = shadowOf(top()).getNextStartedActivity();
        ActivityController<? extends Activity> parent = stack.peek();
        // Follows Android's order for forward navigation: the old screen pauses, the new one is
        // created, started and resumed, and only then is the old one stopped.
        parent.pause();
        stack.push(build(i));
        parent.stop();
        app.idle();
        return top();
    }

    /** Leaves the top screen (back, or it finished) and returns to the one under it. */
    private Activity back() {
        // The popped controller is kept so it can be stopped and destroyed last, after the screen
        // under it shows again.
        ActivityController<? extends Activity> c = stack.pop();
        Activity child = c.get();
        c.pause();
        Intent started = child.getIntent();
        // A result is delivered only if the child set a non-zero code or a data intent.
        // RESULT_CANCELED is 0, so a screen that set neither gives its parent no callback. A
        // screen that called setResult(100) delivers code 100 with a null intent.
        if (shadowOf(child).getResultCode() != 0 || shadowOf(child).getResultIntent() != null) {
            // The child's own starting intent is passed so receiveResult can find the request code
            // the parent used when it started that intent.
            shadowOf(top()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        // The parent is restarted and resumed before the child is stopped and destroyed, which is
        // the order Android uses on back.
        stack.peek().restart().resume();
        c.stop().destroy();
        app.idle();
        return top();
    }

    private static String text(Activity a, int id) {
        // Fails with ClassCastException if the id is not a TextView, and with NullPointerException
        // if it is absent.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE are both treated as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The list of a message-centre tab. */
    private static ListView list(Activity a, Class<? extends Fragment> tab) {
        // Returns the first attached fragment that is an instance of the tab class, in the
        // fragment manager's order.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                // Tabs use different list ids: android.R.id.list is tried first, then the app's
                // R.id.list. Either way the fragment's view must already exist.
                View v = f.getView().findViewById(android.R.id.list);
                return (ListView) (v != null ? v : f.getView().findViewById(R.id.list));
            }
        }
        // Reached when no attached fragment has that class.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static int current(Activity a) {
        // The index of the pager page shown. The assertions below expect 0 to be the chat tab and
        // 1 the manager-message tab.
        return ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void messageCentreShowsUnreadAndOpeningMarksRead() throws Exception {
        // Logs in as the manager, not a clerk. The seeded data gives every message-centre tab an
        // unread item, so the home screen shows its unread dot.
        Activity index = login("13800000001", "abc123", false);
        assertEquals(true, shown(index, R.id.tv_left_flag));
        index.findViewById(R.id.left_button).performClick();
        Activity centre = open();
        assertEquals(MsgListActivity.class, centre.getClass());
        assertEquals(0, current(centre));
        // Each of the four tab buttons has its own dot, and each must start visible.
        for (int flag : new int[]{R.id.will_sales_btn_flag, R.id.bt_manager_flag, R.id.bt_Management_flag, R.id.has_salesed_btn_flag}) {
            assertEquals(true, shown(centre, flag));
        }

        // system announcements: the unread one opens, is marked read, and the list and dot follow
        app.click(centre, R.id.has_salesed_btn);
        ListView sys = list(centre, MsgListFragment.class);
        // Two announcements are seeded. isread is 2 for unread and 1 for read, so the first item,
        // at 2, is the unread one.
        assertEquals(2, sys.getAdapter().getCount());
        MsgBean ann = (MsgBean) sys.getAdapter().getItem(0);
        assertEquals("新功能上线", ann.getTitle());
        assertEquals(2, ann.getIsread());
        // Passes a null view with position and id 0; the list's listener starts the detail screen
        // that open() then builds.
        sys.performItemClick(null, 0, 0);
        Activity detail = open();
        assertEquals(MsgDetailActivity.class, detail.getClass());
        assertEquals("新功能上线", text(detail, R.id.tvx_title));
        assertEquals("现已支持店员管理与消息推送。", text(detail, R.id.tvx_content));
        // The bean flips to read while the detail is still on top, so the mark is made when the
        // detail opens, not when the user returns.
        assertEquals(1, ((MsgBean) sys.getAdapter().getItem(0)).getIsread());
        back();
        // With no unread announcement left, the announcement dot is hidden after returning.
        assertEquals(false, shown(centre, R.id.has_salesed_btn_flag));

        // manager messages and management info, opened with Shop/myMsgDetail
        int[][] tabs = {{R.id.bt_manager, R.id.bt_manager_flag}, {R.id.bt_Management, R.id.bt_Management_flag}};
        String[] contents = {"请于本月底前核对POS交易流水。", "本周销售额较上周增长12%。"};
        // Tab t is pager page t+1 and holds one unread item whose detail shows contents[t]. After
        // each visit only that tab's dot is hidden, and the chat dot stays, as checked after the
        // loop.
        for (int t = 0; t < 2; t++) {
            app.click(centre, tabs[t][0]);
            assertEquals(t + 1, current(centre));
            ListView l = list(centre, t == 0 ? ManagerListFragment.class : ManagementInfoFragment.class);
            assertEquals(1, l.getAdapter().getCount());
            assertEquals(2, ((MsgListBean) l.getAdapter().getItem(0)).getIsread());
            l.performItemClick(null, 0, 0);
            Activity md = open();
            assertEquals(MsgManageDetailActivity.class, md.getClass());
            assertEquals(contents[t], text(md, R.id.content_tv));
            back();
            assertEquals(false, shown(centre, tabs[t][1]));
        }
        assertEquals(true, shown(centre, R.id.will_sales_btn_flag));
        // The backend row stores isread as the string "1", so the read mark reached the stored
        // data, not just the list bean.
        assertEquals("1", app.backend.state.find("shopmessages", "id", "51").get("isread").getAsString());
    }

    @Test
    public void chatListOpensConversationAndReplies() throws Exception {
        Activity index = login("13800000001", "abc123", false);
        index.findViewById(R.id.left_button).performClick();
        Activity centre = open();
        ListView chats = list(centre, ChatListFragment.class);
        // Two conversations are seeded; the one at position 1 has one unread message.
        assertEquals(2, chats.getAdapter().getCount());
        ChatListBean zhang = (ChatListBean) chats.getAdapter().getItem(1);
        assertEquals("张先生", zhang.getUsername());
        assertEquals(1, zhang.getNewsnum());
        // Position and id are both 1, so the listener opens the second conversation.
        chats.performItemClick(null, 1, 1);
        Activity chat = open();
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("张先生", text(chat, android.R.id.title));
        // The messages sit in the PullToRefreshListView's inner ListView, whose adapter also
        // counts header and footer rows; count() leaves those out.
        ListView msgs = ((PullToRefreshListView) chat.findViewById(android.R.id.list)).getRefreshableView();
        assertEquals(1, count(msgs));
        AppRunner.type(chat, android.R.id.edit, "有货，欢迎来店");
        app.click(chat, R.id.send_btn);
        // The reply is appended to the open list, so two messages show. The reply sits at data
        // position 1, just after the header rows.
        assertEquals(2, count(msgs));
        assertEquals("有货，欢迎来店", ((ChatMsgBean) msgs.getAdapter().getItem(msgs.getHeaderViewsCount() + 1)).getContent());
        // Index 1 of this user's chat rows is the new reply. admid 1 marks it as sent by the
        // logged-in manager, while the customer's messages carry 0.
        JsonObject sent = app.backend.state.where("chats", "uid", "501").get(1);
        assertEquals("有货，欢迎来店", sent.get("content").getAsString());
        assertEquals(1, sent.get("admid").getAsInt());
        // the list reloaded on the sent message: 张先生 is now latest and read
        ChatListBean top = (ChatListBean) chats.getAdapter().getItem(0);
        assertEquals("张先生", top.getUsername());
        assertEquals("有货，欢迎来店", top.getContent());
        assertEquals(1, top.getIsread());
        // Leaving the conversation clears the chat dot. The centre is then finished and popped, so
        // the next tap starts a new centre whose start tab follows the current counts.
        back();
        assertEquals(false, shown(centre, R.id.will_sales_btn_flag));
        centre.finish();
        back();
        // no unread chat any more: the centre opens on the manager tab, the first with unread items
        index.findViewById(R.id.left_button).performClick();
        assertEquals(1, current(open()));
    }

    private static int count(ListView l) {
        // Data rows only. For example, a list with one header, one footer and 20 messages reports
        // 22 from its adapter, and this returns 20.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Sends the app a pass-through push of the given type, as the push service would. */
    private void push(String type, String id, String uid, String username) {
        // custom_content is built by hand and the values go in unescaped, so they must not contain
        // quotes or backslashes. The shop id is fixed to the seeded shop.
        String custom = "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"uid\":\"" + uid
                + "\",\"username\":\"" + username + "\",\"shopid\":\"100001\"}";
        Intent i = new Intent(PushConstants.ACTION_MESSAGE);
        // custom_content is nested as an object inside the push message string. The broadcast then
        // reaches the app's push receiver as a pass-through message.
        i.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"title\":\"云POS\",\"description\":\"新消息\",\"custom_content\":" + custom + "}");
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        app.idle();
    }

    private static JsonObject row(String... kv) {
        // Builds a row from alternating keys and values, all stored as strings;
        // row("a","1","b","2") gives {"a":"1","b":"2"}. An odd count throws
        // ArrayIndexOutOfBoundsException when it reads the value for the last key.
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.addProperty(kv[k], kv[k + 1]);
        return o;
    }

    @Test
    public void pushesRefreshOpenListsAndOpenTheChat() throws Exception {
        State st = app.backend.state;
        // Marks every seeded chat and shop message read. The annreads row marks announcement 42
        // read for admid 1, so the test starts with no dots anywhere.
        for (String t : new String[]{"chats", "shopmessages"}) for (JsonObject o : st.table(t)) o.addProperty("isread", 1);
        st.insert("annreads", row("annid", "42", "admid", "1"));
        Activity index = login("13800000001", "abc123", false);
        assertEquals(false, shown(index, R.id.tv_left_flag));
        index.findViewById(R.id.left_button).performClick();
        Activity centre = open();
        assertEquals(false, shown(centre, R.id.will_sales_btn_flag));
        assertEquals(false, shown(centre, R.id.has_salesed_btn_flag));

        // insert returns the stored row with its assigned id, which the push then names. admid,
        // time and isread are added afterwards so they are stored as numbers; time is in seconds.
        JsonObject msg = st.insert("chats", row("shopid", "100001", "uid", "503", "username", "陈女士", "content", "可以送货吗？"));
        msg.addProperty("admid", 0);
        msg.addProperty("time", System.currentTimeMillis() / 1000);
        msg.addProperty("isread", 2);
        // Type 11 is used for chats; the notification it posts is fetched below with id 11.
        push("11", msg.get("id").getAsString(), "503", "陈女士");
        ListView chats = list(centre, ChatListFragment.class);
        // The push reloads the open chat tab. The new conversation makes three and sorts first,
        // and both the tab dot and the home screen's dot come back.
        assertEquals(3, chats.getAdapter().getCount());
        assertEquals("陈女士", ((ChatListBean) chats.getAdapter().getItem(0)).getUsername());
        assertEquals(true, shown(centre, R.id.will_sales_btn_flag));
        assertEquals(true, shown(index, R.id.tv_left_flag));

        JsonObject ann = st.insert("announcements", row("title", "春节营业安排", "content", "春节期间正常营业。", "ctime", "2026-12-14 08:00"));
        // Type 12 carries an announcement id; uid and username are left empty.
        push("12", ann.get("id").getAsString(), "", "");
        ListView sys = list(centre, MsgListFragment.class);
        assertEquals(3, sys.getAdapter().getCount());
        assertEquals("春节营业安排", ((MsgBean) sys.getAdapter().getItem(0)).getTitle());
        assertEquals(true, shown(centre, R.id.has_salesed_btn_flag));

        JsonObject note = st.insert("shopmessages", row("shopid", "100001", "type", "1", "title", "设备巡检通知",
                "ctime", "2026-12-14 08:00", "isread", "2"));
        // Type 13 refreshes the manager-message tab, which now holds the seeded message plus the
        // new one at the top.
        push("13", note.get("id").getAsString(), "", "");
        ListView managers = list(centre, ManagerListFragment.class);
        assertEquals(2, managers.getAdapter().getCount());
        assertEquals("设备巡检通知", ((MsgListBean) managers.getAdapter().getItem(0)).getTitle());
        assertEquals(true, shown(centre, R.id.bt_manager_flag));

        // tapping the chat's notification opens that conversation from the home screen
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the intent it saved, and that screen is
        // built directly. What it starts next is checked but not opened.
        Intent tap = shadowOf(shadowOf(nm).getNotification(11).contentIntent).getSavedIntent();
        stack.push(build(tap));
        Intent started = shadowOf(top()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // The chat is addressed through the extras receiver and title, which carry the pushed uid
        // and username.
        assertEquals("503", started.getStringExtra("receiver"));
        assertEquals("陈女士", started.getStringExtra("title"));
    }

    /** Presses the button with that text in the latest dialog. */
    private void press(String label) {
        // Searches the whole decor view of the most recent dialog, so a button is found by its
        // text whatever its id.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("no button " + label, v);
        v.performClick();
        app.idle();
    }

    private static View find(View v, String label) {
        // Depth-first in child order. Returns the first TextView whose text equals label exactly,
        // Buttons included since they are TextViews, or null if none does.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = find(((ViewGroup) v).getChildAt(k), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String toast() {
        // Only the latest toast is read, so each assertion must follow the action that shows the
        // toast it expects.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the clerk form and submits it. */
    private void submitClerk(Activity form, String name, String pass, String repass) {
        // Only name and passwords are typed; the phone and code fields keep whatever the caller
        // filled in.
        AppRunner.type(form, R.id.name_tv, name);
        AppRunner.type(form, R.id.password_ed, pass);
        AppRunner.type(form, R.id.re_password_ed, repass);
        app.click(form, R.id.button);
    }

    private static List<String> clerks(ListView l) {
        List<String> out = new ArrayList<>();
        for (int k = 0; k < l.getAdapter().getCount(); k++) {
            // Each row is inflated fresh with a null convertView, so the names come from the
            // adapter's current data, not from rows on screen.
            out.add(((TextView) l.getAdapter().getView(k, null, l).findViewById(R.id.name_tv)).getText().toString());
        }
        return out;
    }

    @Test
    public void managerKeepsClerksAndNewClerkSeesShortMenu() throws Exception {
        Activity index = login("13800000001", "abc123", false);
        index.findViewById(R.id.menu_manage_index).performClick();
        Activity menu = open();
        assertEquals(ManagerIndexActivity.class, menu.getClass());
        menu.findViewById(R.id.menu_5).performClick();
        Activity workers = open();
        ListView lv = (ListView) workers.findViewById(R.id.listview);
        // One clerk is seeded.
        assertEquals(Arrays.asList("李店员"), clerks(lv));

        app.click(workers, R.id.right_button);
        Activity form = open();
        assertEquals("店员新增", text(form, android.R.id.title));
        AppRunner.type(form, R.id.name_tv, "周店员");
        AppRunner.type(form, R.id.mobile_phone_tv, "13800000003");
        // Requesting a code writes it to the backend's codes table, and the test reads it back
        // from there.
        app.click(form, R.id.tv_validate_code);
        assertEquals("验证码已发送", toast());
        String code = app.backend.state.where("codes", "phone", "13800000003").get(0).get("code").getAsString();
        AppRunner.type(form, R.id.et_validate_code, code);
        // Phone and code stay filled across the three submits. A 5-character password fails the
        // length rule, then a mismatched repeat fails, then a matching valid pair is accepted.
        submitClerk(form, "周店员", "abc12", "abc12");
        assertEquals("密码须为6-16位字母或数字", toast());
        submitClerk(form, "周店员", "abc123", "abc124");
        assertEquals("两次密码不一致", toast());
        submitClerk(form, "周店员", "zhou123", "zhou123");
        assertEquals("添加成功", toast());
        // On success the form finishes itself. back() pops it, passes any result it set to the
        // worker list, and the list then shows both clerks.
        assertEquals(true, form.isFinishing());
        back();
        assertEquals(Arrays.asList("李店员", "周店员"), clerks(lv));

        // edit the first clerk's name; an empty password keeps his own
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_bianji).performClick();
        Activity edit = open();
        assertEquals("店员修改", text(edit, android.R.id.title));
        assertEquals("13800000002", text(edit, R.id.mobile_phone_tv));
        // Empty password fields leave the stored password unchanged, as the backend check below
        // confirms.
        submitClerk(edit, "李小明", "", "");
        assertEquals("修改成功", toast());
        back();
        assertEquals(Arrays.asList("李小明", "周店员"), clerks(lv));
        assertEquals("abc123", app.backend.state.find("members", "id", "2").get("user_pass").getAsString());

        // delete him after confirming
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete_btn).performClick();
        // Delete first asks in a dialog; the list row and the backend member go only after the
        // confirm button.
        press("确定");
        assertEquals("删除成功", toast());
        assertEquals(Arrays.asList("周店员"), clerks(lv));
        assertEquals(null, app.backend.state.find("members", "id", "2"));

        // the new clerk logs in (user_type 3) and sees the menu without the manager-only entries
        back();
        back();
        index.findViewById(R.id.right_button).performClick();
        Activity setting = open();
        app.click(setting, R.id.tv_quit);
        // Quitting starts the login screen, which is then handed straight to login().
        Activity loginScreen = app.next(setting);
        index = login(loginScreen, "13800000003", "zhou123", true);
        assertEquals(3, MyApplication.getMember().getUser_type());
        index.findViewById(R.id.menu_manage_index).performClick();
        menu = open();
        // A user_type 3 login hides menu entries 2, 5, 6 and 8, while 1 and 3 stay.
        for (int id : new int[]{R.id.menu_2, R.id.menu_5, R.id.menu_6, R.id.menu_8}) assertEquals(false, shown(menu, id));
        assertEquals(true, shown(menu, R.id.menu_1));
        assertEquals(true, shown(menu, R.id.menu_3));
    }

    @Test
    public void managerMenuFromShopInfoOpensEachScreen() throws Exception {
        Activity index = login("13800000001", "abc123", false);
        // Reaches the manage menu through the shop-info screen rather than the home screen's
        // entry.
        index.findViewById(R.id.iv_title).performClick();
        Activity info = open();
        assertEquals(ShopInfoActivity.class, info.getClass());
        info.findViewById(R.id.btn_shop_manage).performClick();
        Activity menu = open();
        assertEquals(ManagerIndexActivity.class, menu.getClass());
        assertEquals("店铺管理", text(menu, android.R.id.title));
        Object[][] entries = {{R.id.menu_1, GoodsManagerActivity.class}, {R.id.menu_2, CouponManageAllActivity.class},
                {R.id.menu_3, CaptureActivity.class}, {R.id.menu_5, WorkersListActivity.class},
                {R.id.menu_6, InformationPublishingActivity.class}, {R.id.menu_8, ConsumerAnalysisActivity.class}};
        // Each entry must open its own screen and leave it running; back() returns to the menu
        // before the next click.
        for (Object[] e : entries) {
            menu.findViewById((Integer) e[0]).performClick();
            Activity screen = open();
            assertEquals(e[1], screen.getClass());
            assertEquals(false, screen.isFinishing());
            back();
        }
    }

    private static String loaded(Activity web) {
        // Checks that the screen is the web screen, then reads the URL its WebView was last told
        // to load.
        assertEquals(WebActivity.class, web.getClass());
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void webPagesShowThePageTheirCallersGive() throws Exception {
        // Starts from the login screen without logging in, because the registration link sits
        // there.
        Activity loginScreen = app.settle(app.launch(LaunchActivity.class, null));
        app.click(loginScreen, R.id.btn_go_regist);
        Activity regist = app.next(loginScreen);
        app.click(regist, R.id.tv_web);
        Activity web = app.next(regist);
        assertEquals("http://agreements.example/index.php/Api/WapStaticShow/agreement?type=ypos", loaded(web));
        assertEquals("协议", text(web, android.R.id.title));

        // the value-added entry of a shop whose business isn't open shows the stand-in's apply page
        app.backend.state.find("shops", "shopid", "100001").addProperty("ecp_business_status", 0);
        Activity index = login(loginScreen, "13800000001", "abc123", false);
        index.findViewById(R.id.menu_add_value).performClick();
        web = open();
        assertEquals("增值业务", text(web, android.R.id.title));
        // The URL points at the local backend's port with the admid and shopid. Only this prefix
        // is compared, because the login token follows it.
        String url = "http://127.0.0.1:" + app.backend.port() + "/index.php/Api/EcpApply/apply?admid=1&shopid=100001&logintoken=";
        assertEquals(url, loaded(web).substring(0, url.length()));
    }

    /**
     * Opens the notification posted for that push type: its saved intent is built as a screen, and
     * the screen that one starts is opened on top and returned.
     */
    private Activity tapNotification(int type) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        stack.push(build(shadowOf(shadowOf(nm).getNotification(type).contentIntent).getSavedIntent()));
        app.idle();
        return open();
    }

    @Test
    public void notificationsOpenDetailsByIdAndCentreStartsWithoutCounts() throws Exception {
        login("13800000001", "abc123", false);
        // Each push posts one notification, keyed by its type: 12 for announcement 42 and 14 for
        // shop message 52.
        push("12", "42", "", "");
        push("14", "52", "", "");
        Activity ann = tapNotification(12);
        assertEquals(MsgDetailActivity.class, ann.getClass());
        assertEquals("新功能上线", text(ann, R.id.tvx_title));
        assertEquals("2026-12-13 09:00", text(ann, R.id.tvx_time));
        // Opening the announcement records exactly one read row for it.
        assertEquals(1, app.backend.state.where("annreads", "annid", "42").size());
        Activity msg = tapNotification(14);
        assertEquals(MsgManageDetailActivity.class, msg.getClass());
        assertEquals("本周经营简报", text(msg, R.id.title_tv));
        assertEquals("2026-12-11 18:00", text(msg, R.id.time_tv));
        assertEquals("本周销售额较上周增长12%。", text(msg, R.id.content_tv));
        assertEquals("1", app.backend.state.find("shopmessages", "id", "52").get("isread").getAsString());

        // IndexActivity2's title button opens the centre with no counts: it starts on the chat tab
        Activity centre = app.launch(MsgListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MsgListActivity.class));
        assertEquals(0, current(centre));
        assertEquals(2, list(centre, ChatListFragment.class).getAdapter().getCount());
    }

    @Test
    public void chatShowsLatestPageAndPushAppendsNewer() throws Exception {
        // The 25 inserts alternate. Odd k are customer messages (admid 0, unread) and even k are
        // replies (admid 1, read), with times one second apart after the base t.
        long t = 1796100000;
        for (int k = 1; k <= 25; k++) {
            JsonObject c = app.backend.state.insert("chats", row("shopid", "100001", "uid", "501", "username", "张先生", "content", "消息" + k));
            c.addProperty("admid", k % 2 == 0 ? 1 : 0);
            c.addProperty("time", t + k);
            c.addProperty("isread", k % 2 == 0 ? 1 : 2);
        }
        Activity index = login("13800000001", "abc123", false);
        index.findViewById(R.id.left_button).performClick();
        Activity centre = open();
        ListView chats = list(centre, ChatListFragment.class);
        // 14 unread is the 13 odd inserts plus the one unread message already seeded for this
        // conversation.
        assertEquals(14, ((ChatListBean) chats.getAdapter().getItem(0)).getNewsnum());
        chats.performItemClick(null, 0, 0);
        Activity chat = open();
        ListView msgs = ((PullToRefreshListView) chat.findViewById(android.R.id.list)).getRefreshableView();
        // The conversation holds 26 messages, 1 seeded plus 25, but only the latest 20 load.
        // Dropping the oldest 6 (the seeded one and inserts 1 to 5) leaves insert 6 first and
        // insert 25 last.
        assertEquals(20, count(msgs));
        int first = msgs.getHeaderViewsCount();
        assertEquals("消息6", ((ChatMsgBean) msgs.getAdapter().getItem(first)).getContent());
        assertEquals("消息25", ((ChatMsgBean) msgs.getAdapter().getItem(first + 19)).getContent());

        JsonObject c = app.backend.state.insert("chats", row("shopid", "100001", "uid", "501", "username", "张先生", "content", "还在吗？"));
        c.addProperty("admid", 0);
        c.addProperty("time", t + 30);
        c.addProperty("isread", 2);
        // A chat push for the open conversation appends the newer message after the 20 already
        // shown, making 21.
        push("11", c.get("id").getAsString(), "501", "张先生");
        assertEquals(21, count(msgs));
        assertEquals("还在吗？", ((ChatMsgBean) msgs.getAdapter().getItem(first + 20)).getContent());
    }

    @Test
    public void clerkFormsRefuseWhatTheStandInRejects() throws Exception {
        Activity index = login("13800000001", "abc123", false);
        index.findViewById(R.id.menu_manage_index).performClick();
        open().findViewById(R.id.menu_5).performClick();
        Activity workers = open();
        app.click(workers, R.id.right_button);
        Activity form = open();
        AppRunner.type(form, R.id.mobile_phone_tv, "13800000004");
        // No code was requested for this phone, so the typed one is refused, the form stays open
        // and no member row is created.
        AppRunner.type(form, R.id.et_validate_code, "000000");
        submitClerk(form, "吴店员", "wu123456", "wu123456");
        assertEquals("验证码错误", toast());
        assertEquals(false, form.isFinishing());
        assertEquals(null, app.backend.state.find("members", "phone", "13800000004"));

        // the older form (Master/MasterAdd), started directly
        Activity apply = app.launch(NewManagerApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewManagerApplyActivity.class));
        AppRunner.type(apply, R.id.txv_manager_name, "吴店员");
        AppRunner.type(apply, R.id.mobile_phone_tv, "13800000002");
        AppRunner.type(apply, R.id.password_ed, "wu123456");
        AppRunner.type(apply, R.id.re_password_ed, "wu123456");
        app.click(apply, R.id.button);
        // The order of the toasts shows the form checking the agreement box first, then whether
        // the phone already belongs to a clerk, and only then adding.
        assertEquals("对不起，必须同意用户协议", toast());
        ((CheckBox) apply.findViewById(R.id.checkbox)).setChecked(true);
        app.click(apply, R.id.button);
        assertEquals("该手机号已是店员", toast());
        AppRunner.type(apply, R.id.mobile_phone_tv, "13800000004");
        app.click(apply, R.id.button);
        // Success finishes the form and stores the new member with user_type "3" as a string.
        assertEquals("添加成功", toast());
        assertEquals(true, apply.isFinishing());
        assertEquals("3", app.backend.state.find("members", "phone", "13800000004").get("user_type").getAsString());
    }
}
