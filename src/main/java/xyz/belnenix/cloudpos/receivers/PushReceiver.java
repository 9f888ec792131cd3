/*
 * Handles callbacks from the push SDK's PushMessageReceiver. A successful bind records the channel
 * and user ids through SPUtil, while tag and unbind results are only logged. A pass-through
 * message in onMessage is parsed into a PushMsg, and msgHandler turns its custom_content type into
 * EventBus refresh events and a title. A custom-layout notification is then posted, and tapping it
 * opens IndexActivity with a CustomContent extra. Clicking a push-service notification takes a
 * separate path through onNotificationClicked and moveIndex, which parses the custom content
 * string itself and uses the same extra key.
 */
package xyz.belnenix.cloudpos.receivers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.IndexActivity;
import xyz.belnenix.cloudposlib.beans.PushMsg;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.util.SPUtil;

public class PushReceiver extends PushMessageReceiver {

    /**
     * One log tag is shared by every callback in this receiver, so all push traffic can be
     * filtered together.
     */
    private static final String TAG = "atuan";
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // The full bind result is logged whether or not it succeeded, and only errorCode 0 counts
        // as success below.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.i(TAG, responseString);

        // Any non-zero errorCode leaves whatever channel and user ids were recorded before
        // untouched.
        if (errorCode == 0) {
            // 绑定成功
            SPUtil.setChannelId(context.getApplicationContext(), channelId);
            SPUtil.setUserId(context.getApplicationContext(), userId);
            Log.i(TAG, "绑定成功");
        }
    }

    /**
     * The results of setting, deleting and listing tags, and of unbinding below, are only logged;
     * nothing is stored or retried.
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        if (errorCode == 0) {
            // 解绑定成功
            Log.d(TAG, "解绑成功");
        }
    }

    /**
     * Parses the raw pass-through payload as a PushMsg. Gson failures, such as malformed JSON, are
     * printed and turned into null, and onMessage then drops the message without a notification.
     */
    private PushMsg getMsgJson(String message){
        PushMsg pushMsg = null;
        try {
            Type objectType = new TypeToken<PushMsg>() {
            }.getType();
            Gson gson = new Gson();
            pushMsg = gson.fromJson(message, objectType);
        } catch (Exception e) {
            e.printStackTrace();
            pushMsg = null;
        }
        return pushMsg;
    }

    /**
     * Turns custom_content.type into the int used as both the notification id and the
     * PendingIntent request code. A null customContent, a null type (parseInt throws
     * NumberFormatException for null) or a non-numeric type all give 0. For example "21" gives 21
     * and "abc" gives 0.
     */
    private int typeId(PushMsg.CustomContent customContent) {
        if (customContent != null) {
            try {
                return Integer.parseInt(customContent.type);
            } catch (NumberFormatException e) {
                // not an integer type; fall through to the default id
            }
        }
        return 0;
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {

        // Only a payload that parses into a PushMsg is shown; on null nothing is logged, posted or
        // notified.
        PushMsg pushMsg = getMsgJson(message);

        if(pushMsg != null){
            // custom_content may be absent; it is then logged as null.
            String messageString = "透传消息 message=\"" + message
                    + "\" jsonMsg=" + String.valueOf(pushMsg.custom_content);
            Log.i(TAG, messageString);

            // msgHandler runs before the notification is built, so the EventBus refresh events
            // reach listening screens before the user sees or taps anything. Its return value
            // becomes the ticker text after the fixed prefix.
            String titleText = msgHandler(pushMsg.custom_content);

            Notification notification = new Notification(R.drawable.ic_laucher_small, "云POS商城："+titleText, System.currentTimeMillis());

            RemoteViews remoteView = new RemoteViews(context.getApplicationContext().getPackageName(),
                    R.layout.notification_custom_builder);
            remoteView.setImageViewResource(R.id.notification_icon, R.drawable.ic_launcher);
            remoteView.setTextViewText(R.id.notification_title,
                    context.getString(R.string.app_name));
            remoteView.setTextViewText(R.id.notification_text, pushMsg.description);
            // The time label is the current local hour and minute, for example 14:05, formatted
            // with the device's default locale.
            SimpleDateFormat sfd = new SimpleDateFormat("HH:mm");
            String time = sfd.format(new Date(System.currentTimeMillis()));
            remoteView.setTextViewText(R.id.notification_time, time);

            notification.contentView = remoteView;
            // Assigning rather than OR-ing makes auto-cancel the only flag, so a tap dismisses the
            // notification; defaults then add the system sound and vibration.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE;

            // The type is the request code, so each type's notification keeps its own extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    typeId(pushMsg.custom_content), getIntent(context,pushMsg.custom_content), PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;

            NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The message type doubles as the notification id, so a new message of the same type
            // replaces the previous notification instead of adding another; a missing or
            // non-integer type uses id 0.
            mNotificationManager.notify(typeId(pushMsg.custom_content), notification);
        }
    }

    private boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps custom_content.type to EventBus string events that ask listening screens to refresh,
     * and picks the notification title. A null or empty type becomes an empty string first, so the
     * String switch never receives null. That case, like any unlisted type, posts nothing and
     * keeps the default title. For example "12" posts three refresh events and keeps the default
     * title, while "21" posts three order refresh events and returns the new-order title.
     */
    private String msgHandler(PushMsg.CustomContent customContent){
        String titleText = "您有一条新消息！";
        if(customContent != null){
            String mtype = "";
            if(!TextUtils.isEmpty(customContent.type)){
                mtype = customContent.type;
            }
            switch (mtype){
                case "11":
                    EventBus.getDefault().post("TC_ChatListFragment_refresh");
                    EventBus.getDefault().post("TC_IndexActivity_refresh");
                    EventBus.getDefault().post("TC_MsgListActivity_refresh");
                    EventBus.getDefault().post("TC_ChatFragment_refresh");
                    break;
                case "12":
                    EventBus.getDefault().post("TC_MsgListFragment_refresh");
                    EventBus.getDefault().post("TC_IndexActivity_refresh");
                    EventBus.getDefault().post("TC_MsgListActivity_refresh");
                    break;
                case "13":
                    EventBus.getDefault().post("TC_MsgListActivity_refresh");
                    EventBus.getDefault().post("TC_IndexActivity_refresh");
                    EventBus.getDefault().post("TC_ManagerListFragment_refresh");
                    break;
                case "14":
                    EventBus.getDefault().post("TC_MsgListActivity_refresh");
                    EventBus.getDefault().post("TC_IndexActivity_refresh");
                    EventBus.getDefault().post("TC_ManagementInfoFragment_refresh");
                    break;

                // Only types 21 and 41 change the title; the 1x types only post refresh events.
                case "21":
                    EventBus.getDefault().post("IndexPage1Fragment_refresh");
                    EventBus.getDefault().post("OrderTrueActivity_refresh");
                    EventBus.getDefault().post("OrderManagerFragment_refresh");
                    titleText = "您有一条新订单！";
                    break;
                case "41":
                    EventBus.getDefault().post("TC_ApprovalResultActivity_refresh");
                    titleText = "您有一条店铺审核通知!";
                    break;
                default:
                    break;
            }
        }

        return titleText;
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.i(TAG, notifyString);

        // The click path builds its intent from the raw custom content string, unlike onMessage,
        // which uses the already parsed PushMsg.
        moveIndex(context, customContentString);
    }
    /**
     * NEW_TASK is required because the activity is started from the application context, outside
     * any activity. The custom content goes as the CustomContent IndexActivity routes by.
     */
    private void moveIndex(Context context, String customContentString) {
        Intent intent = new Intent(context.getApplicationContext(), IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null customContentString parses to a null extra under the same key.
        intent.putExtra("CustomContent", new Gson().fromJson(customContentString, PushMsg.CustomContent.class));
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Builds the tap intent for notifications posted by onMessage. It targets IndexActivity in a
     * new task and stores customContent, which may be null, as a Serializable under the same
     * "CustomContent" key that moveIndex uses.
     */
    private Intent getIntent(Context context,PushMsg.CustomContent customContent) {
        Intent intent = new Intent(context.getApplicationContext(), IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CustomContent",customContent);
        intent.putExtras(bundle);
        return intent;
    }
    /**
     * Arrival is only logged; no EventBus event is posted and nothing is stored.
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.i(TAG, notifyString);
    }
}
