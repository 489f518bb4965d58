package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter panel of the video + slide-images views (the content of their PopupWindow): one row
 * per chapter, "title  time"; a tap seeks the playing video to the chapter and closes the panel.
 */
public class ChapterImageDirView extends LinearLayout {
    private PopupWindow pop;

    public ChapterImageDirView(Context context, final List<MCXmlSectionModel> sections) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xcc000000);
        TextView title = new TextView(context);
        title.setText("章节目录");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        addView(title);
        List<String> rows = new ArrayList<>();
        for (MCXmlSectionModel section : sections) {
            String time = TextUtils.isEmpty(section.getStrTime()) ? LearnRecordUtils.stringForTime(section.getTime())
                    : section.getStrTime();
            rows.add(section.getTitle() + "  " + time);
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(Color.WHITE);
                row.setGravity(Gravity.CENTER_VERTICAL);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            ThreeVideoImageBaseView.seekActive(sections.get(position).getTime());
            if (pop != null) {
                pop.dismiss();
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** bottomSheet: shown as the bottom sheet rather than the right-hand panel (same content). */
    public void setPop(PopupWindow pop, boolean bottomSheet) {
        this.pop = pop;
    }
}
