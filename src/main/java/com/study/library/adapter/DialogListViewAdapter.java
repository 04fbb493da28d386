package com.study.library.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.study.library.model.Grade;
import com.study.library.model.Subject;
import com.study.library.tools.ToolUtil;

import java.util.List;

/**
 * 年级/科目选择列表: one row per Grade or Subject, the selected row drawn with its own background.
 */
public class DialogListViewAdapter<T> extends BaseAdapter {

	private Context mContext;
	// The caller's list itself: it is refilled in place and then notifyDataSetChanged() is called.
	private List<T> mData;
	private int mSelectedBgRes;
	private int mNormalBgRes;
	/**
	 * Compared to rows with equals(), so an equal copy also marks its row as selected.
	 */
	private T mSelectedData;
	private OnItemClickListener<T> mOnItemClickListener;

	public DialogListViewAdapter(Context context, List<T> data, int selectedBgRes, int normalBgRes) {
		mContext = context;
		mData = data;
		mSelectedBgRes = selectedBgRes;
		mNormalBgRes = normalBgRes;
	}

	/**
	 * null: nothing selected
	 */
	public void setSelectedData(T data) {
		mSelectedData = data;
		notifyDataSetChanged();
	}

	public T getSelectData() {
		return mSelectedData;
	}

	public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are only ever TextViews made here, so the cast holds for recycled views.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			// The single-argument setTextSize is in sp.
			textView.setTextSize(16);
		}
		final T item = getItem(position);
		// Grade and Subject both have getNameRes() but share no interface.
		int nameRes = item instanceof Grade ? ((Grade) item).getNameRes() : ((Subject) item).getNameRes();
		textView.setText(nameRes);
		// item.equals is called, so the list must not contain null.
		textView.setBackgroundResource(item.equals(mSelectedData) ? mSelectedBgRes : mNormalBgRes);
		// After the background, which may bring its own padding.
		int padding = ToolUtil.dp2px(mContext, 12);
		textView.setPadding(padding, padding, padding, padding);
		// The ListView has no item listener: rows handle their own clicks.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Updated before the callback, so the listener sees the new item from
				// getSelectData().
				mSelectedData = item;
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position, item);
				}
			}
		});
		return textView;
	}

	public interface OnItemClickListener<T> {
		void onItemClick(View view, int position, T item);
	}
}
