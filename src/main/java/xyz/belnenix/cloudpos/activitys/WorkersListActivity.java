/*
 * Shows the staff list for the logged-in member's shop and is the entry point for adding, editing
 * and deleting workers. getWorkers posts Master/MasterList and refills the beans list that the
 * WorkersAdapter displays. The add button and the adapter's edit callback both open
 * WorkerInfoActvity, the edit callback passing the chosen bean; any RESULT_OK coming back triggers
 * a reload. A delete runs only after the user confirms a dialog, sends Assistant/delAll, and on
 * success fetches the whole list again.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.WorkersAdapter;
import xyz.belnenix.cloudpos.beans.WorkerBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UIAlert;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.http.result.ResponseResult;

public class WorkersListActivity extends BaseActivity {

	/**
	 * One request code for both add and edit; onActivityResult looks only at the result code, so
	 * it cannot tell the two apart.
	 */
	private final static short ADD_WORKER_SECCESS = 0x0011;
	/**
	 * The same list instance is handed to the adapter, so refreshes clear and refill it in place
	 * rather than replacing it.
	 */
	private List<WorkerBean> beans;
	private WorkersAdapter mAdapter;

	private ListView mListView;
	private final String mPageName = "Y_SALESMAN_MANAGE_VIEW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_worker_list);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		// Runs once at creation; its reply uses beans and mAdapter, which initView creates.
		getWorkers();
	}

	@Override
	public void onClick(View v) {
		// Starts the form without a "bean" extra, which puts it in add mode.
		if (v.getId() == R.id.right_button) {
			Intent intent = new Intent(context, WorkerInfoActvity.class);
			startActivityForResult(intent, ADD_WORKER_SECCESS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// WorkerInfoActvity sets RESULT_OK only after a successful save, so cancelled or failed
		// edits do not reload.
		if (resultCode == Activity.RESULT_OK) {
			getWorkers();
		}
	}

	@Override
	protected String setTitle() {
		return "店员管理";
	}

	@Override
	protected void findView() {
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initView() {

		ImageButton imageButton = (ImageButton) findViewById(R.id.right_button);
		imageButton.setImageResource(R.drawable.icon_btn_add_worker);

		beans = new ArrayList<WorkerBean>();
		mAdapter = new WorkersAdapter(context, beans);
		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void setListener() {
		mAdapter.setDeleteListener(new WorkersAdapter.WorkDeleteListener() {

			@Override
			public void onDelete(WorkerBean bean) {
				deleteWorker(bean);
			}
		});

		// Passing the bean as the "bean" extra opens the form in edit mode, pre-filled with this
		// worker.
		mAdapter.setEdit(new WorkersAdapter.WorkEdit() {

			@Override
			public void onEdit(WorkerBean bean) {
				Intent intent = new Intent(context, WorkerInfoActvity.class);
				intent.putExtra("bean", bean);
				startActivityForResult(intent, ADD_WORKER_SECCESS);
			}
		});
	}

	/**
	 * Only the positive button sends the delete request; the negative button has no listener.
	 */
	private void deleteWorker(final WorkerBean bean) {
		UIAlert.Builder alert = new UIAlert.Builder(context);
		alert.setTitle("删除");
		alert.setMessage("您确定要删除\"" + bean.getUser_realname() + "\"吗？");
		alert.setNegativeButton("取消", null);
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteTask(bean);
			}
		});
		alert.create().show();
	}

	/**
	 * On "0000" the list contents are replaced and the adapter notified; any other code leaves the
	 * current rows as they are and shows nothing. Only a parse failure displays the raw response.
	 */
	private void getWorkers() {
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("shopid", MyApplication.getMember().getShopid());
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				try {
					Type type = new TypeToken<ResponseResult<List<WorkerBean>>>() {}.getType();
					ResponseResult<List<WorkerBean>> bean = new Gson().fromJson(response, type);
					if ("0000".equals(bean.getCode())) {
						beans.clear();
						beans.addAll(bean.getDetailInfo());
						mAdapter.notifyDataSetChanged();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					EToast.showErrot(context, response);
				}
			}
		}.post("Master", "MasterList", mp);
	}

	private void deleteTask(WorkerBean bean) {
		final ZProgressHUD dialog = new ZProgressHUD(context);
		dialog.show();
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("shopid", MyApplication.getMember().getShopid());
		// A single worker id is sent as cadmids.
		mp.put("cadmids", bean.getId());
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				dialog.dismiss();
				try {
					Type type = new TypeToken<ResponseBean>() {
					}.getType();
					ResponseBean bean = new Gson().fromJson(response, type);
					if ("0000".equals(bean.getCode())) {
						// After a successful delete the full list is fetched again instead of
						// removing the row locally, so the screen matches the server.
						getWorkers();
					}
					// Shown for every parsed reply, so a failure code also tells the user why.
					EToast.show(context, bean.getMessage());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					EToast.showErrot(context, response);
				}

			}
		}.post("Assistant", "delAll", mp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking under a fixed page name, paired with onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
