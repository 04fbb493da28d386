/*
 * Feeds an expandable list in which every group row and child row is a single TextView showing
 * String.valueOf of its object. The children list runs in parallel with groups: children.get(i)
 * holds the items under groups.get(i), so both lists need the same length. setSelectData stores
 * the item to mark and triggers a redraw. getChildView then sets the activated state on each child
 * row that equals it, and the child layout can style that state.
 */
package com.study.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.earn.teacher.R;

import java.util.List;

/**
 * 侧边菜单：分组标题和文字菜单项，选中的菜单项高亮显示。
 */
public class LeftFragmentAdapter<G, C> extends BaseExpandableListAdapter {

    private Context context;
    private List<G> groups;
    private List<List<C>> children;
    /**
     * Null until setSelectData is called. While it is null no row is activated, because a
     * conforming equals returns false for null.
     */
    private C selectData;

    public LeftFragmentAdapter(Context context, List<G> groups, List<List<C>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    /**
     * The highlighted item is found by equals, so any entry with the same text is highlighted.
     */
    public void setSelectData(C selectData) {
        this.selectData = selectData;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        TextView textView = row(R.layout.item_left_group, convertView, parent);
        textView.setText(String.valueOf(getGroup(groupPosition)));
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        C child = getChild(groupPosition, childPosition);
        TextView textView = row(R.layout.item_left_child, convertView, parent);
        textView.setText(String.valueOf(child));
        // Reused rows keep their old activated state, so it is set to true or false on every bind.
        textView.setActivated(child.equals(selectData));
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * convertView is cast as it is, so the root of both layouts must be a TextView or the cast
     * fails.
     */
    private TextView row(int layout, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        return (TextView) convertView;
    }
}
