/*
 * A dialog made from a fixed layout that holds a title, a replaceable middle area and four share
 * entries. Tapping an entry sends a web page (title, description, link) to WeChat chat, WeChat
 * Moments, QQ or Qzone, then closes the dialog. Both constructors inflate the layout and wire the
 * entries, then create the QQ and WeChat SDK objects if none exist yet; these live in static
 * fields that every dialog shares. Only the six-argument constructor stores the share text and
 * link, so with the other constructor they stay null. The message and button setters return
 * without effect while their view field is null.
 */
package xyz.belnenix.cloudpos.pub.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import xyz.belnenix.cloudposlib.R;

/**
 * 弹窗
 */
public class CommonDialog extends Dialog implements android.view.View.OnClickListener {
    private LinearLayout middleContainer;
    private TextView mTitle;
    private TextView mMessage;
    private TextView mNegativeButton;
    private TextView mPositiveButton;
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private Activity mContext;
    private View mContentView;
    /**
     * Static, so a single WeChat API object serves every dialog; it is built with the app id of
     * the first dialog constructed.
     */
    public static IWXAPI mApi;
    public static Tencent mTencent;
    /**
     * Default ids for the one-argument constructor; the six-argument constructor replaces both
     * before the SDK objects are created.
     */
    private String QQ_APPID = "YOUR_QQ_APP_ID";
    private String WX_APPID = "YOUR_WX_APP_ID";

    public CommonDialog(Activity context) {
        super(context, R.style.dialog_common);
        mContext = context;
        mContentView = View.inflate(context, R.layout.dialog_show, null);
        // Calls the superclass directly because this class's own setContentView overrides would
        // first use middleContainer, which is still null here, and would try to nest the outer
        // layout inside its own child.
        super.setContentView(mContentView);

        DisplayMetrics dm = new DisplayMetrics();
        initViewAndSetListener();

        // Created only when null, so a later dialog with a different QQ id keeps using the
        // instance made with the first id.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APPID, mContext);
        }

        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(context, WX_APPID, false);
        }
        // Registration runs on every construction with this dialog's WeChat id, even though mApi
        // may have been created with an earlier one.
        mApi.registerApp(WX_APPID);
    }

    public CommonDialog(Activity context, String shareTitle, String shareDesc, String shareUrl, String wx, String qq) {
        super(context, R.style.dialog_common);
        // These ids are assigned before the null checks below, so they take effect only if the
        // shared SDK objects do not exist yet.
        WX_APPID = wx;
        QQ_APPID = qq;
        mContext = context;
        mContentView = View.inflate(context, R.layout.dialog_show, null);
        super.setContentView(mContentView);

        DisplayMetrics dm = new DisplayMetrics();
        initViewAndSetListener();

        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APPID, mContext);
        }

        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(context, WX_APPID, false);
        }
        mApi.registerApp(WX_APPID);

        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.shareUrl = shareUrl;

    }

    /**
     * Finds the middle container and title, and makes this dialog the click handler for the four
     * share entries; onClick then tells them apart by view id.
     */
    private void initViewAndSetListener() {

        middleContainer = (LinearLayout) mContentView.findViewById(R.id.content);
        mTitle = (TextView) mContentView.findViewById(R.id.title);

        TextView txtWeChat = (TextView) mContentView
                .findViewById(R.id.txtWeChat);
        TextView txtWeChatMoments = (TextView) mContentView
                .findViewById(R.id.txtWeChatMoments);

        TextView txtQQ = (TextView) mContentView.findViewById(R.id.txtQQ);
        TextView txtQZone = (TextView) mContentView.findViewById(R.id.txtQZone);

        txtWeChat.setOnClickListener(this);
        txtWeChatMoments.setOnClickListener(this);
        txtQQ.setOnClickListener(this);
        txtQZone.setOnClickListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes each call replace the middle content instead of adding to it;
        // inflating with the container as root attaches the new views to it.
        middleContainer.removeAllViews();
        View.inflate(getContext(), layoutResID, middleContainer);
        super.setContentView(mContentView);
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public void setContentView(View view) {
        // Puts the caller's view inside the middle container, so the title and share entries stay
        // around it.
        middleContainer.removeAllViews();
        middleContainer.addView(view);
        super.setContentView(mContentView);
    }

    /**
     * A null listener makes the positive button do nothing; the listener receives this dialog and
     * BUTTON_POSITIVE.
     */
    public void setPositiveButton(CharSequence text, final OnClickListener listener) {
        if (mPositiveButton != null) {
            mPositiveButton.setText(text);
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }
    }

    /**
     * Resolves the text through the activity and then uses the CharSequence version.
     */
    public void setPositiveButton(int textId, final OnClickListener listener) {
        setPositiveButton(mContext.getText(textId), listener);
    }

    /**
     * Unlike the positive button, a null listener here makes the button dismiss the dialog.
     */
    public void setNegativeButton(CharSequence text, final OnClickListener listener) {
        if (mNegativeButton == null) {
            return;
        }
        this.mNegativeButton.setText(text);
        this.mNegativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    CommonDialog.this.dismiss();
                }
            }
        });
    }

    public void setNegativeButton(int textId, final OnClickListener listener) {
        setNegativeButton(mContext.getText(textId), listener);
    }

    public void setPositiveButtonColor(int color) {
        if (mPositiveButton != null) {
            this.mPositiveButton.setTextColor(color);
        }
    }

    public void setNegativeButtonColor(int color) {
        if (mNegativeButton != null) {
            this.mNegativeButton.setTextColor(color);
        }
    }

    public void setTitle(int titleId) {
        if (mTitle != null) {
            mTitle.setText(getContext().getResources().getString(titleId));
        }
    }

    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        if (mMessage != null) {
            mMessage.setText(message);
        }
    }

    public void setMessage(int messId) {
        if (mMessage != null) {
            mMessage.setText(getContext().getResources().getString(messId));
        }
    }

    public void setGravity(int gravity) {
        if (mMessage != null) {
            mMessage.setGravity(gravity);
        }
    }

    /**
     * The size is set in sp, so it scales with the user's font setting.
     */
    public void setTextSize(int scalepixelsize) {
        if (mMessage != null) {
            mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, scalepixelsize);
        }
    }

    /**
     * Each share entry sends first and then dismisses; clicks from any other view id are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtWeChat) {// 分享到微信好友
            sendWebPageToWX(shareTitle, shareDesc, shareUrl, true);
            dismiss();
        } else if (v.getId() == R.id.txtWeChatMoments) {// 分享到微信朋友圈
            sendWebPageToWX(shareTitle, shareDesc, shareUrl, false);
            dismiss();
        } else if (v.getId() == R.id.txtQQ) {// 分享到QQ
            sendQQ(shareTitle, shareDesc, shareUrl);
            dismiss();
        } else if (v.getId() == R.id.txtQZone) {// 分享到QQ空间
            sendQQZone(shareTitle, shareDesc, shareUrl);
            dismiss();
        }
    }

    /**
     * 分享到微信
     *
     * @param isSession 是否分享到聊天界面
     */
    public void sendWebPageToWX(String shareTitle, String shareDesc, String shareUrl, boolean isSession) {

        // Without the WeChat client a toast is shown and nothing is sent.
        if (!mApi.isWXAppInstalled()) {
            Toast.makeText(getContext(), "未安装微信客户端，请先安装后在进行分享", Toast.LENGTH_SHORT).show();
        } else if (mApi.isWXAppSupportAPI() || isSession) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDesc;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds makes the transaction tag differ from one request
            // to the next.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            // isSession picks the chat scene; false picks the Moments timeline.
            req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            mApi.sendReq(req);
        }
    }

    // qq
    private void sendQQ(String shareTitle, String shareDesc, String shareUrl) {
        // Builds a default-type QQ share with title, summary, target link and this app's name from
        // resources; no listener is passed, so no share result comes back here.
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  mContext.getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        mTencent.shareToQQ(mContext, params, null);
    }

    // qqzone
    private void sendQQZone(String shareTitle, String shareDesc, String shareUrl) {
        Bundle params = new Bundle();
        // An image-and-text Qzone share, sent with an empty image address list.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareDesc);
        ArrayList<String> imageUrls = new ArrayList<>();
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
        mTencent.shareToQzone(mContext, params, null);
    }

    // sms
    private void sendSMS(String shareTitle, String shareUrl) {
        // An "smsto:" address with no number leaves the recipient open, and the "sms_body" extra
        // fills the message with the title and link on separate lines.
        Uri smstoUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smstoUri);
        sendIntent.putExtra("sms_body", shareTitle + "\n" + shareUrl);
        mContext.startActivity(sendIntent);
    }
}
