/*
 * Shows one row per WorkerBean with the real name, the login, a delete button and an edit button.
 * getView inflates item_workers for new rows and caches their views in a ViewHolder. On every bind
 * it attaches fresh click listeners that capture that row's bean and forward it to the
 * WorkDeleteListener or WorkEdit set by the host. Both callbacks must be set before a button is
 * tapped, because the click handlers call them without a null check.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.WorkerBean;
import xyz.belnenix.cloudposlib.util.Constant;

/**
 * 员工管理adapter
 *
 */
public class WorkersAdapter extends BaseAdapter {

	private Context context;
	private WorkDeleteListener deleteInterface;
	private WorkEdit edit;
	private List<WorkerBean> beans;

	public WorkersAdapter(Context context, List<WorkerBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	public void setDeleteListener(WorkDeleteListener deleteInterface) {
		this.deleteInterface = deleteInterface;
	}

	// 编辑
	public void setEdit(WorkEdit edit) {
		this.edit = edit;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_workers, null);
			vh = new ViewHolder();
			vh.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
			vh.phoneTV = (TextView) convertView.findViewById(R.id.mobile_phone_tv);
			vh.deleteBT = (Button) convertView.findViewById(R.id.delete_btn);
			vh.bt_bianji = (Button) convertView.findViewById(R.id.bt_bianji);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final WorkerBean bean = beans.get(position);

		vh.nameTV.setText(bean.getUser_realname());
		vh.phoneTV.setText(bean.getUser_login());
		// A new listener is attached on every bind, so a recycled button reports the bean of the
		// row it now shows rather than the row it was created for.
		vh.deleteBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteInterface.onDelete(bean);
			}
		});
		// The label depends on the logged-in member's type, not on the row. When the member is not
		// a store manager, the button keeps whatever text the layout or an earlier bind gave it.
		if (MyApplication.getMember().getUser_type() == Constant.USER_TYPE_STORE_MANAGER) {
			vh.bt_bianji.setText("资料修改");
		}
		//编辑
		vh.bt_bianji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edit.onEdit(bean);
			}
		});
		return convertView;
	}

	public interface WorkDeleteListener {
		void onDelete(WorkerBean bean);
	}

	public interface WorkEdit {
		void onEdit(WorkerBean bean);
	}

	private class ViewHolder {
		TextView nameTV;
		TextView phoneTV;
		Button deleteBT;
		Button bt_bianji;
	}
}
