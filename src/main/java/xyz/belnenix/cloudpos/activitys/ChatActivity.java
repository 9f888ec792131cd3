/*
 * Shows the conversation with one party, whose messages live in beans, the list that backs the
 * ChatAdapter. Older pages are prepended on the first load and on every pull. Newer ones are
 * appended when the EventBus string event arrives, and a sent message is appended from the send
 * reply. Both fetch paths go through receivingMessage, which takes its time boundary from the
 * first or last bean. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import xyz.belnenix.cloudpos.pub.adapters.ChatAdapter;
import xyz.belnenix.cloudpos.pub.beans.ChatDetailBean;
import xyz.belnenix.cloudpos.pub.beans.ChatMsgBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * One conversation with extra "receiver" (the other party's uid) under extra "title".
 * Pull loads older messages; a push ("TC_ChatFragment_refresh") loads newer ones.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Page size for each fetch; when loading older messages, a page shorter than this ends the
	 * pulling.
	 */
	private static final int LIMIT = 20;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private EditText msgEdit;
	private ChatAdapter mAdapter;
	/**
	 * Kept oldest first: older pages go in at index 0 and new messages at the end; the adapter
	 * holds this same list.
	 */
	private List<ChatMsgBean> beans;
	private String receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat);
		// The other party's uid, sent as "uid" with every request.
		receiver = getIntent().getStringExtra("receiver");
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		// Registration makes onEvent receive posted Strings; it must be undone in onDestroy, or
		// the bus keeps delivering to a destroyed activity.
		EventBus.getDefault().register(this);
		// beans is created in initView, so this first fetch depends on initView having run by this
		// point.
		receivingMessage(true);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this for every posted String; only the refresh event fetches messages newer
	 * than the last one shown.
	 */
	public void onEvent(String event) {
		if ("TC_ChatFragment_refresh".equals(event)) {
			receivingMessage(false);
		}
	}

	@Override
	protected String setTitle() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected void findView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(android.R.id.list);
		listView = mPullRefreshListView.getRefreshableView();
		msgEdit = (EditText) findViewById(android.R.id.edit);
	}

	@Override
	protected void initView() {
		beans = new ArrayList<>();
		mAdapter = new ChatAdapter(context, beans);
		listView.setAdapter(mAdapter);
		// Keeps the list scrolled to the bottom when messages are appended.
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.send_btn).setOnClickListener(this);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				receivingMessage(true);
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.send_btn) {
			// The input is trimmed, so text made only of whitespace is never sent.
			String msg = msgEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(msg)) {
				sendMessage(msg);
				// The box is cleared right away, before the send reply arrives.
				msgEdit.setText("");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void sendMessage(String message) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", receiver);
		params.put("shopid", BaseApplication.getMember().getShopid());
		params.put("content", message);
		new PosRequest() {
			@Override
			public void onFinish(String jsonObj) {
				try {
					Type type = new TypeToken<ResponseBean<ChatMsgBean>>() {
					}.getType();
					ResponseBean<ChatMsgBean> rBean = new Gson().fromJson(jsonObj, type);
					// Both "0000" and "9998" count as success here.
					if ("0000".equals(rBean.getCode()) || "9998".equals(rBean.getCode())) {
						// Tells the chat list screen to refresh, then shows the returned message
						// if the reply has one.
						EventBus.getDefault().post("TC_ChatListFragment_refresh");
						if (rBean.getDetailInfo() != null) {
							beans.add(rBean.getDetailInfo());
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("Information", "illegal", params);
	}

	/** loadOld: messages before the first shown one; else those after the last. */
	private void receivingMessage(final boolean loadOld) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", receiver);
		params.put("shopid", BaseApplication.getMember().getShopid());
		if (loadOld) {
			// The boundary is the time of the first (oldest) message shown, or 0 when nothing is
			// shown yet.
			params.put("starttime", String.valueOf(beans.size() > 0 ? beans.get(0).getTime() : 0L));
		} else {
			// The boundary is the time of the last (newest) message shown, or 0 when the list is
			// empty.
			params.put("endtime", String.valueOf(beans.size() > 0 ? beans.get(beans.size() - 1).getTime() : 0L));
		}
		// The page index stays 1; paging is done through the starttime or endtime boundary.
		params.put("pageindex", "1");
		params.put("pagesize", String.valueOf(LIMIT));
		new PosRequest() {
			@Override
			public void onFinish(String jsonObj) {
				try {
					// The pull spinner is stopped before parsing, so it also stops when the reply
					// is a failure or fails to parse.
					mPullRefreshListView.onRefreshComplete();
					Type type = new TypeToken<ResponseBean<ChatDetailBean>>() {
					}.getType();
					ResponseBean<ChatDetailBean> rBean = new Gson().fromJson(jsonObj, type);
					if (("0000".equals(rBean.getCode()) || "9998".equals(rBean.getCode())) && rBean.getDetailInfo() != null) {
						List<ChatMsgBean> info = rBean.getDetailInfo().getInfo();
						if (loadOld) {
							// Older messages go in at the front, so the list stays oldest first.
							beans.addAll(0, info);
							if (info.size() < LIMIT) {
								// A short page, such as 12 against a LIMIT of 20, means no older
								// messages remain, so pulling is turned off.
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						} else {
							beans.addAll(info);
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("Communication", "details", params);
	}
}
