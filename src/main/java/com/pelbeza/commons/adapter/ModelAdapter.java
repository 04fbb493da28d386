/*
 * Backs a list view with its own copy of the items: setItems, addItems and addItemFirst change
 * that copy and then call notifyDataSetChanged. getView inflates one layout for each new row and
 * gives it its own holder, made by reflection, plus an AndQuery bound to the row view. Both are
 * kept in a Row stored as the view's tag. A recycled view reuses its Row and only gets a new
 * position and an update call. Ids passed to addClickListener get listeners only on rows inflated
 * after the call, so register them before the list is shown.
 */
package com.pelbeza.commons.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.base.AndAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：每行一个布局，由holder填充数据
 */
public class ModelAdapter<T> extends AndAdapter<T> {
	private final Activity activity;
	private final int layoutResId;
	private final Class<? extends AndAdapter.IViewHolder<T>> holderClass;
	private final List<T> items = new ArrayList<T>();
	private final List<Integer> clickIds = new ArrayList<Integer>();

	public ModelAdapter(Activity activity, int layoutResId, Class<? extends AndAdapter.IViewHolder<T>> holderClass) {
		this.activity = activity;
		this.layoutResId = layoutResId;
		this.holderClass = holderClass;
	}

	/**
	 * 每个新建的行调用一次
	 */
	protected AndAdapter.IViewHolder<T> createViewHolder() {
		try {
			// holderClass needs a public no-argument constructor; any reflection failure is
			// rethrown unchecked.
			return holderClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
			// 行的aq放在行里而不是holder里：holder可能被所有行共用
			final Row<T> row = new Row<T>(createViewHolder(), new AndQuery(view));
			view.setTag(row);
			for (final int viewId : clickIds) {
				row.aq.id(viewId).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads row.position when the click happens, not at inflation, so a
						// recycled row reports the item it shows now.
						row.holder.onClick(viewId, activity, getItem(row.position), row.aq);
					}
				});
			}
		}
		@SuppressWarnings("unchecked")
		Row<T> row = (Row<T>) view.getTag();
		// Set before update so that clicks on this reused view resolve to the current item.
		row.position = position;
		row.holder.update(getItem(position), row.aq);
		return view;
	}

	/**
	 * A null list just empties the adapter; the elements are copied, and the caller's list object
	 * is not kept.
	 */
	public void setItems(List<T> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * There is no null check here, unlike setItems, so list must be non-null.
	 */
	public void addItems(List<T> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	public void addItemFirst(T item) {
		items.add(0, item);
		notifyDataSetChanged();
	}

	/**
	 * 行内该id的视图被点击时调用holder的onClick
	 */
	public void addClickListener(int viewId) {
		clickIds.add(viewId);
	}

	private static class Row<T> {
		final AndAdapter.IViewHolder<T> holder;
		final AndQuery aq;
		int position;

		Row(AndAdapter.IViewHolder<T> holder, AndQuery aq) {
			this.holder = holder;
			this.aq = aq;
		}
	}
}
