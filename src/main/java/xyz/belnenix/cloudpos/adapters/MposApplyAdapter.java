/*
 * Lists service requests of one kind. The kind label is chosen once in the constructor from type
 * and shown on every row. The time and a status line come from each MposApplyBean. Rows use
 * item_msg with a ViewHolder kept in the tag.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.MposApplyBean;

/**
 * Service requests of one kind (type "1" apply, "2" limit, else repair): kind, time and status.
 */
public class MposApplyAdapter extends BaseAdapter {

	private Context context;
	private List<MposApplyBean> beans;
	private String typeName;

	public MposApplyAdapter(Context context, List<MposApplyBean> beans, String type) {
		this.context = context;
		this.beans = beans;
		// The label is fixed for the adapter's lifetime; any type other than "1" or "2", including
		// null, shows the repair label.
		if ("1".equals(type)) {
			typeName = "MPOS申请";
		} else if ("2".equals(type)) {
			typeName = "支付额度调整";
		} else {
			typeName = "故障报修";
		}
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public MposApplyBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_msg, null);
			vh = new ViewHolder();
			vh.typeTV = (TextView) convertView.findViewById(R.id.title_tv);
			vh.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			vh.statusTV = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MposApplyBean bean = beans.get(position);
		vh.typeTV.setText(typeName);
		vh.timeTV.setText(bean.getCtime());
		String status = bean.getTradestatus();
		// Tradestatus "1" to "4" map to pending, passed, rejected and in review.
		if ("1".equals(status)) {
			vh.statusTV.setText("申请状态：未审批");
		} else if ("2".equals(status)) {
			vh.statusTV.setText("申请状态：通过");
		} else if ("3".equals(status)) {
			vh.statusTV.setText("申请状态：未通过");
		} else if ("4".equals(status)) {
			vh.statusTV.setText("申请状态：审批中");
		} else {
			// Any other status is cleared, so a recycled row does not keep the previous request's
			// status.
			vh.statusTV.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView typeTV;
		TextView timeTV;
		TextView statusTV;
	}
}
