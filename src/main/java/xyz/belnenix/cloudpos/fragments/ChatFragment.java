/*
 * Shows the chat with the person behind a BuyBean taken from the host activity's intent, and sends
 * messages to them. One list, beans, is shared with ChatAdapter and holds messages in display
 * order: history fetched by pulling the list is inserted at the front, and newer messages fetched
 * on a "TC_ChatFragment_refresh" EventBus event are added at the end. Sending and fetching both go
 * through PosRequest posts whose onFinish parses the JSON with Gson into a ResponseBean. initView
 * must run before initData, because the first fetch reads buyBean and beans, which initView sets.
 */
package xyz.belnenix.cloudpos.fragments;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.BuyBean;
import xyz.belnenix.cloudpos.pub.adapters.ChatAdapter;
import xyz.belnenix.cloudpos.pub.beans.ChatDetailBean;
import xyz.belnenix.cloudpos.pub.beans.ChatMsgBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;

public class ChatFragment extends BaseFragment {
    /**
     * Reported to MobclickAgent in onResume and onPause, so every page start has a matching end.
     */
    private final String mPageName = "Y_HE_WANT_BUY_CONTACT_VIEW";

    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private ChatAdapter mAdapter;

    private EditText msgEdit;

    /**
     * Page size for every fetch. A page shorter than this turns pull-to-refresh off. The handler
     * also uses it as its message code.
     */
    private static final int LIMIT = 20;
    /**
     * Passed to sendEmptyMessageDelayed, so the value is in milliseconds.
     */
    private final long HANDLER_TIME = 5;


    /**
     * The first and last elements supply the time cursors for history and newer fetches, so
     * insertion must keep display order.
     */
    private List<ChatMsgBean> beans;

    private int pageIndex = 1;



    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_buy_chat, viewGroup, false);
    }

    @Override
    protected void findView() {
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);
        // getRefreshableView returns the inner ListView, which is what takes the adapter and the
        // scroll calls.
        listView = mPullRefreshListView.getRefreshableView();
        msgEdit = (EditText) rootView.findViewById(android.R.id.edit);
        topRL = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        titleTV = (TextView) rootView.findViewById(R.id.tv_title);
        areaTV = (TextView) rootView.findViewById(R.id.tv_area);
        typeTV = (TextView) rootView.findViewById(R.id.tv_type);
        buyChatBT = (ImageButton) rootView.findViewById(R.id.bt_buy_chat);
    }

    @Override
    protected void initView() {
        // If the intent has no "bean" extra, buyBean is null and the next line throws.
        this.buyBean = (BuyBean) getActivity().getIntent().getSerializableExtra("bean");
        titleTV.setText(buyBean.title);
        areaTV.setText(String.format(context.getString(R.string.str_area_hint), buyBean.area));
        typeTV.setText(String.format(context.getString(R.string.str_type_hint), buyBean.type));

        beans = new ArrayList<>();
        mAdapter = new ChatAdapter(context, beans);
        listView.setAdapter(mAdapter);
        // ALWAYS_SCROLL makes the list jump to the bottom whenever the adapter reports new data,
        // so sent and pushed messages come into view.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // The (true, false) arguments apply these labels only to the header pulled from the start,
        // which triggers the history load.
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载聊天历史 ...");
        startLabels.setRefreshingLabel("加载中 ...");
        startLabels.setReleaseLabel("松手加载聊天历史");
    }

    private BuyBean buyBean;

    @Override
    protected void initData() {
        // With beans still empty, this first history request sends starttime "0".
        receivingMessage(true);
        // Newer messages are fetched when a push posts "TC_ChatFragment_refresh".
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers every posted String here. Only this exact string triggers a fetch of newer
     * messages, and any other string is ignored.
     */
    public void onEvent(String event) {
        if ("TC_ChatFragment_refresh".equals(event)) {
            receivingMessage(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initData, so events stop arriving once the views this
        // class updates are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void setListener() {
        rootView.findViewById(R.id.send_btn).setOnClickListener(new SendBtnClick());
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                receivingMessage(true);
            }
        });
        buyChatBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a multi-line summary of the buy request (title, area, type, price range
                // and description) from the same format strings shown at the top, then sends it as
                // an ordinary chat message.
                StringBuffer chatMsg = new StringBuffer();
                chatMsg.append(buyBean.title);
                chatMsg.append("\n");
                chatMsg.append(String.format(context.getString(R.string.str_area_hint), buyBean.area));
                chatMsg.append("\n");
                chatMsg.append(String.format(context.getString(R.string.str_type_hint), buyBean.type));
                chatMsg.append("\n");
                chatMsg.append(String.format(context.getString(R.string.str_price_hint), PriceTool.getHumanityPrice(buyBean.startprice), PriceTool.getHumanityPrice(buyBean.endprice)));
                chatMsg.append("\n");
                chatMsg.append(String.format(context.getString(R.string.str_desc_hint), buyBean.description));
                sendMessage(chatMsg.toString());
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }

    /*发送消息*/
    class SendBtnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Trimmed input that ends up empty is never sent. The box is cleared as soon as the
            // request is issued, before any response arrives.
            String msg = msgEdit.getText().toString().trim();

            if (!TextUtils.isEmpty(msg)) {
                sendMessage(msg);
                msgEdit.setText("");
            }
        }
    }

    /*发送消息*/
    private void sendMessage(String message) {
        // The pair of buyBean.uid and the member's shopid names the conversation; receivingMessage
        // sends the same pair.
        Map<String, String> params = new HashMap<>();
        params.put("uid", buyBean.uid);
        params.put("shopid", BaseApplication.getMember().getShopid());
        params.put("content", message);

        new PosRequest() {
            @Override
            public void onFinish(String jsonObj) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseBean<ChatMsgBean>>() {
                    }.getType();
                    ResponseBean<ChatMsgBean> rBean = gson.fromJson(jsonObj, type);
                    // Either of these two codes counts as success. Any other code, or a parse
                    // error caught below, leaves the list unchanged, and the other chat list is
                    // told to refresh only on success.
                    if ("0000".equals(rBean.getCode()) || "9998".equals(rBean.getCode())) {
                        EventBus.getDefault().post("TC_ChatListFragment_refresh");
                        if (rBean.getDetailInfo() != null) {
                            beans.add(rBean.getDetailInfo());
                            mAdapter.notifyDataSetChanged();
                            // Hides the request summary at the top once the server returns the
                            // sent message.
                            topRL.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.post("Information", "illegal", params);
    }

    /**
     * Each message handled here fetches newer messages and then schedules another message with
     * code LIMIT after HANDLER_TIME ms, so the polling repeats for as long as messages keep
     * arriving. Returning false also lets the Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            receivingMessage(false);
            handler.sendEmptyMessageDelayed(LIMIT, HANDLER_TIME);
            return false;
        }
    });

    /*接收消息*/
    private void receivingMessage(final boolean loadOld) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", buyBean.uid);
        params.put("shopid", BaseApplication.getMember().getShopid());

        // Cursor choice: history uses the time of the first held message, newer fetches use the
        // time of the last, and either is 0 when the list is empty. Example: with held times 100
        // and 250, a history pull sends starttime=100 and an event refresh sends endtime=250.
        if (loadOld) {
            params.put("starttime", String.valueOf(beans.size() > 0 ? beans.get(0).getTime() : 0L));
        } else {
            params.put("endtime", String.valueOf(beans.size() > 0 ? beans.get(beans.size() - 1).getTime() : 0L));
        }
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(LIMIT));

        new PosRequest() {
            @Override
            public void onFinish(String jsonObj) {
                try {
                    // Called first, so the pull indicator closes even when the response is bad or
                    // parsing throws.
                    mPullRefreshListView.onRefreshComplete();
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseBean<ChatDetailBean>>() {
                    }.getType();
                    ResponseBean<ChatDetailBean> rBean = gson.fromJson(jsonObj, type);
                    if (("0000".equals(rBean.getCode()) || "9998".equals(rBean.getCode())) && rBean.getDetailInfo() != null) {

                        if (loadOld) {
                            // Inserting the older page at index 0 keeps display order intact; the
                            // list is then moved to its last row.
                            beans.addAll(0, rBean.getDetailInfo().getInfo());
                            mAdapter.notifyDataSetChanged();
                            scrollMyListViewToBottom();
                        } else {
                            beans.addAll(rBean.getDetailInfo().getInfo());
                            mAdapter.notifyDataSetChanged();
                        }
                        // Checked after both kinds of fetch: a page of 20 leaves pulling enabled,
                        // while a page of 7 sets the mode to DISABLED, so no further history pulls
                        // are possible.
                        if (rBean.getDetailInfo().getInfo().size() < LIMIT) {
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.post("Communication", "details", params);
    }


    private void scrollMyListViewToBottom() {
        // Posted to the view's queue so the selection runs after the list has taken the new item
        // count; getCount() - 1 is the last row.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    /**
     * Bound in findView and filled in initView from buyBean.
     */
    TextView titleTV, areaTV, typeTV;
    RelativeLayout topRL;
    ImageButton buyChatBT;

}
