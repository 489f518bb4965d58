/*
 * Shows the thumbnails of a section list as a scrolling list for a PopupWindow. The constructor
 * inflates the layout and gives its ListView an adapter that builds each row in code: an image
 * 80dp high above a white, centred time label. A tap hands the entry's time and the popup to
 * ChapterDirView.seek. The owner passes the popup in through setPop after building the panel.
 */
package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.wtyvideoplayerkit.utils.ImageLoaderUtil;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.List;

/**
 * The thumbnail list shown in a PopupWindow by the three-screen views (an address online, a local
 * file offline). A tap seeks ChapterDirView.seeker to the entry's time and closes the popup.
 */
public class ThumbsView extends LinearLayout {

    /**
     * Popup holding this panel, passed to ChapterDirView.seek on each tap; it stays null until
     * setPop runs.
     */
    private PopupWindow pop;

    public ThumbsView(final Context context, final List<MCXmlSectionModel> thumbList) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, this);
        ListView list = (ListView) findViewById(R.id.lv_three_dir);
        // 80dp converted to pixels for the display density; at density 2.0 this gives 160 px, and
        // the row padding height / 8 gives 20 px.
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return thumbList.size();
            }

            @Override
            public Object getItem(int position) {
                return thumbList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled convertView already holds the image at child 0 and the label at child
                // 1, so only new rows are built here, and both children are refilled below for
                // every position.
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(context);
                    row.setOrientation(VERTICAL);
                    row.setPadding(height / 8, height / 8, height / 8, height / 8);
                    ImageView image = new ImageView(context);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    row.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                    TextView text = new TextView(context);
                    text.setTextColor(Color.WHITE);
                    text.setGravity(Gravity.CENTER);
                    row.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                MCXmlSectionModel m = thumbList.get(position);
                // Passes the context as an Activity when it is one and null otherwise, with
                // R.mipmap.default_bg as the fallback image.
                ImageLoaderUtil.showImage(context instanceof Activity ? (Activity) context : null,
                        (ImageView) row.getChildAt(0), m.getThumbImage(), R.mipmap.default_bg);
                ((TextView) row.getChildAt(1)).setText(ChapterDirView.time(m));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the entry's time from the list, not from the row's view.
                ChapterDirView.seek(thumbList.get(position).getTime(), pop);
            }
        });
    }

    public void setPop(PopupWindow pop) {
        this.pop = pop;
    }
}
