/*
 * Starts the download area, opens the download centre activity with nothing queued, and checks
 * that it shows its empty text and an adapter with no items.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.DownloadRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With nothing downloaded the centre says so and lists nothing. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterEmptyTest {
    @Test
    public void emptyCentre() throws Exception {
        DownloadRig.start();
        // Robolectric's setup takes the activity through create, start and resume before the
        // checks.
        DownLoadCenterActivity centre = Robolectric.buildActivity(DownLoadCenterActivity.class).setup().get();
        // The condition already holds, so there is no wait for any result here.
        DownloadRig.until(() -> true);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_empty).getVisibility());
        // The list is checked through its adapter: zero items.
        assertEquals(0, ((RecyclerView) centre.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }
}
