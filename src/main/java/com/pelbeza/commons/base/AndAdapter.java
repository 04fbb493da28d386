/*
 * Declares the row-binding contract: IViewHolder fills a row from an item and handles its clicks.
 * ViewHolder gives a no-op onClick, so subclasses only implement update.
 */
package com.pelbeza.commons.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.pelbeza.commons.androidquery.AndQuery;

public abstract class AndAdapter<T> extends BaseAdapter {

	public interface IViewHolder<T> {
		/**
		 * aq绑定在当前行的视图上
		 */
		void update(T item, AndQuery aq);

		/**
		 * resId is the id of the clicked view inside the row.
		 */
		void onClick(int resId, Activity activity, T item, AndQuery aq);
	}

	public static abstract class ViewHolder<T> implements IViewHolder<T> {

		@Override
		public abstract void update(T item, AndQuery aq);

		@Override
		public void onClick(int resId, Activity activity, T item, AndQuery aq) {
		}
	}
}
