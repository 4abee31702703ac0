/*
 * Holds the groups for an expandable list in two lists: a full list that the add methods change,
 * and a view that the list widget reads through the count and getter overrides.
 * notifyDataSetChanged rebuilds the view from the full list before telling the widget, so
 * additions show only after that call. When isShowEmpty is false, the view leaves out each group
 * whose getForums() is null or empty. Both lists hold the same group objects, so the view shares
 * each group's child list with the full list.
 */
package cn.lorrato.adapter.base;

import android.widget.BaseExpandableListAdapter;

import cn.lorrato.activity.PhotoFonsBaseActivity;
import cn.lorrato.model.bbs.ExpandModeData;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotofonsExpandableBaseAdapter<T> extends BaseExpandableListAdapter {
    /**
     * Full list of groups, in insertion order; only the add methods change it.
     */
    private List<ExpandModeData<T>> mData = new ArrayList<ExpandModeData<T>>();
    /**
     * View that the widget reads; only getNoEmptyItems refills it, by position order of mData.
     */
    private List<ExpandModeData<T>> mDataWithNoEmpty = new ArrayList<ExpandModeData<T>>();
    private final boolean isShowEmpty;
    private boolean isShowGroup;
    private PhotoFonsBaseActivity mActivity;

    public PhotofonsExpandableBaseAdapter(PhotoFonsBaseActivity activity, boolean isShowEmpty, boolean isShowGroup) {
        this.mActivity = activity;
        this.isShowEmpty = isShowEmpty;
        this.isShowGroup = isShowGroup;
    }

    public PhotofonsExpandableBaseAdapter(PhotoFonsBaseActivity activity, boolean isShowEmpty) {
        this(activity, isShowEmpty, true);
    }

    protected PhotoFonsBaseActivity getmActivity() {
        return mActivity;
    }

    /**
     * Example: mData has groups with 3, 0 and 2 children and isShowEmpty is false; the view then
     * has two groups, so view position 1 is the third group of mData.
     */
    private void getNoEmptyItems() {
        mDataWithNoEmpty.clear();

        if (isShowEmpty) {
            mDataWithNoEmpty.addAll(mData);
        } else {

            for (ExpandModeData<T> item : mData) {
                if (item.getForums() != null && !item.getForums().isEmpty()) {
                    mDataWithNoEmpty.add(item);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The view must be rebuilt before super notifies, because the widget then calls
        // getGroupCount and the other getters again.
        getNoEmptyItems();
        super.notifyDataSetChanged();
    }

    public void addGroupItems(List<? extends ExpandModeData<T>> items, boolean isStart) {

        // With isStart true the new items replace all groups (a first page); otherwise they are
        // appended. A null list with isStart true just empties mData.
        if (isStart) {
            mData.clear();
        }

        if (items != null) {
            mData.addAll(items);
        }
    }

    public void addGroupItems(List<? extends ExpandModeData<T>> items) {
        addGroupItems(items, false);
    }

    public void addGroupItem(ExpandModeData<T> item) {
        mData.add(item);
    }

    /**
     * groupPosition indexes mData, not the view, so it can differ from a widget position while
     * empty groups are hidden. The group's getForums() must be non-null.
     */
    public void addChildItems(int groupPosition, List<T> items, boolean isStart) {

        if (isStart) {
            mData.get(groupPosition).getForums().clear();
        }

        if (items != null) {
            mData.get(groupPosition).getForums().addAll(items);
        }
    }

    public void addChildItems(int groupPosition, List<T> items) {
        addChildItems(groupPosition, items, false);
    }

    public void addChildItem(int groupPosition, T item) {
        mData.get(groupPosition).getForums().add(item);
    }

    @Override
    public int getGroupCount() {
        return mDataWithNoEmpty.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDataWithNoEmpty.get(groupPosition).getForums().size();
    }

    @Override
    public ExpandModeData<?> getGroup(int groupPosition) {
        return mDataWithNoEmpty.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return mDataWithNoEmpty.get(groupPosition).getForums().get(childPosition);
    }

    /**
     * Ids are plain positions, and the child id repeats across groups, which matches hasStableIds
     * returning false.
     */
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void showToast(String msg) {
        mActivity.showToast(msg);
    }

    /**
     * Only stored and returned here; subclasses decide what it changes.
     */
    public boolean isShowGroup() {
        return isShowGroup;
    }

    public void setShowGroup(boolean isShowGroup) {
        this.isShowGroup = isShowGroup;
    }
}
