package com.zaldevo.base.adaper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** One row of a QuickAdapter: its view, the child views found so far, and its position. */
public class BaseAdapterHelper {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();
    private int position;

    private BaseAdapterHelper(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    /** The helper of a reused row, or of a newly inflated one when there is none to reuse. */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutResId, int position) {
        BaseAdapterHelper helper = convertView == null
                ? new BaseAdapterHelper(LayoutInflater.from(context).inflate(layoutResId, parent, false))
                : (BaseAdapterHelper) convertView.getTag();
        helper.position = position;
        return helper;
    }

    /** The row's child with this id (the row itself if it has the id). */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public int getPosition() {
        return position;
    }

    public View getConvertView() {
        return convertView;
    }
}
