package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnorio.webkit.wtythreevideokit.R;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.List;

/**
 * The chapter list shown in a PopupWindow by the three-screen views. A tap seeks the player that
 * started playing last (ChapterDirView.seeker, set by the bases' startNewVideo) to the chapter
 * and closes the popup.
 */
public class ChapterDirView extends LinearLayout {

    /** A player that a chapter or thumbnail tap can seek. */
    public interface Seeker {
        void seekTo(int ms);
    }

    /** The player the lists seek: the view that started playing last; null once it is destroyed. */
    public static Seeker seeker;

    private PopupWindow pop;

    public ChapterDirView(Context context, final List<MCXmlSectionModel> sections) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, this);
        ListView list = (ListView) findViewById(R.id.lv_three_dir);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return sections.size();
            }

            @Override
            public Object getItem(int position) {
                return sections.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : row(parent.getContext());
                MCXmlSectionModel m = sections.get(position);
                row.setText(time(m) + "  " + (m.getTitle() == null ? "" : m.getTitle()));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                seek(sections.get(position).getTime(), pop);
            }
        });
    }

    public void setPop(PopupWindow pop, boolean bottomSheet) {
        this.pop = pop;
    }

    /** Seeks the current player to ms and closes the popup. */
    static void seek(int ms, PopupWindow pop) {
        if (seeker != null) {
            seeker.seekTo(ms);
        }
        if (pop != null) {
            pop.dismiss();
        }
    }

    /** The entry's own time text, else its time as m:ss. */
    static String time(MCXmlSectionModel m) {
        if (m.getStrTime() != null && !m.getStrTime().isEmpty()) {
            return m.getStrTime();
        }
        int s = m.getTime() / 1000;
        return String.format("%d:%02d", s / 60, s % 60);
    }

    private static TextView row(Context context) {
        TextView t = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        t.setPadding(pad, pad, pad, pad);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        t.setGravity(Gravity.CENTER_VERTICAL);
        return t;
    }
}
