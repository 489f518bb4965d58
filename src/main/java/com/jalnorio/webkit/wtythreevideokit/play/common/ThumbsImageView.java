package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnorio.webkit.wtymainframekit.utils.ImageLoaderUtil;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.List;

/**
 * The thumbnail panel of the video + slide-images views (the content of their PopupWindow): each
 * slide's thumbnail (a URL online, a local file when cached) with its time; a tap seeks the
 * playing video to the slide and closes the panel.
 */
public class ThumbsImageView extends ListView {
    private PopupWindow pop;

    public ThumbsImageView(Context context, final List<MCXmlSectionModel> thumbList) {
        super(context);
        setBackgroundColor(0xcc000000);
        final float dp = getResources().getDisplayMetrics().density;
        setAdapter(new BaseAdapter() {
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
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(parent.getContext());
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.setPadding(0, (int) (6 * dp), 0, (int) (6 * dp));
                    ImageView image = new ImageView(parent.getContext());
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    row.addView(image, new LinearLayout.LayoutParams((int) (144 * dp), (int) (81 * dp)));
                    TextView time = new TextView(parent.getContext());
                    time.setTextColor(Color.WHITE);
                    row.addView(time);
                }
                MCXmlSectionModel section = thumbList.get(position);
                ImageLoaderUtil.showImage((ImageView) row.getChildAt(0), section.getThumbImage(),
                        R.drawable.jalnorio_mediaplayer_default_bg);
                ((TextView) row.getChildAt(1)).setText(TextUtils.isEmpty(section.getStrTime())
                        ? LearnRecordUtils.stringForTime(section.getTime()) : section.getStrTime());
                return row;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            ThreeVideoImageBaseView.seekActive(thumbList.get(position).getTime());
            if (pop != null) {
                pop.dismiss();
            }
        });
    }

    public void setPop(PopupWindow pop) {
        this.pop = pop;
    }
}
