/*
 * Adapts the list of book orders for an expandable list. Each order is a group row built on
 * item_msg, showing its phone, time, item count and prepaid amount. Each goods line of the order
 * is a BookOrderItem child. Children get the whole beans list plus a group and child position
 * rather than their own bean, so the same list must stay in step with what the list view shows.
 * The selection listener set here is passed on to every child view as it is bound.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.BookOrderBean;
import xyz.belnenix.cloudpos.pub.interfaces.OnSelectedCheckedChangeListener;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.pub.views.BookOrderItem;

/**
 * Book orders as an expandable list: one group per order, one BookOrderItem per goods line.
 * (pub.adapters.BookOrdersAdapter is the flat form.)
 */
public class BookOrdersAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<BookOrderBean> beans;
	private OnSelectedCheckedChangeListener listener;

	public BookOrdersAdapter(Context context, List<BookOrderBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	public void setOnSelectedCheckedChangeListener(OnSelectedCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return beans.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are the order's goods lines; a null order list would throw here.
		return beans.get(groupPosition).getOrderlist().size();
	}

	@Override
	public BookOrderBean getGroup(int groupPosition) {
		return beans.get(groupPosition);
	}

	@Override
	public BookOrderBean.OrderBean getChild(int groupPosition, int childPosition) {
		return beans.get(groupPosition).getOrderlist().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses the message row layout: title for the phone, time for the order time, content
			// for the summary.
			convertView = View.inflate(context, R.layout.item_msg, null);
		}
		BookOrderBean bean = beans.get(groupPosition);
		((TextView) convertView.findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(bean.getPhone()) ? "" : bean.getPhone());
		((TextView) convertView.findViewById(R.id.time_tv)).setText(bean.getCtime());
		((TextView) convertView.findViewById(R.id.content_tv)).setText("共" + bean.getOrderlist().size()
				+ "件商品\t\t预付: ￥" + PriceTool.getHumanityPrice(bean.getPrepay()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a BookOrderItem; otherwise a new item is built
		// on the shared list.
		BookOrderItem item = convertView instanceof BookOrderItem ? (BookOrderItem) convertView
				: new BookOrderItem(context, beans);
		// The listener is set again on each bind, since a recycled item may have been bound
		// earlier.
		item.setOnSelectedCheckedChangeListener(listener);
		// The item finds its own goods line in beans from these two positions.
		item.setPosition(groupPosition, childPosition);
		return item;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
