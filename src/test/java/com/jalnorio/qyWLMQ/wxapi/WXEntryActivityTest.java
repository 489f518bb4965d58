/*
 * Tests the answer path for each kind of message the entry activities take. The delivered JSON
 * starts an entry activity, which sends a broadcast to the app's own package (or, for a message,
 * calls the script's miniToApp context) and then finishes. Each test goes through deliver, which
 * runs the started activity, and then reads the broadcast that lastBroadcast finds last in the
 * sent list.
 */
package com.jalnorio.qyWLMQ.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wechat.WeChatApp;

/** WeChat delivers to the entry activities; each answer ends in the app's broadcast and the activity closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Hands the JSON to WeChatApp.deliver, which must accept it. It then builds and sets up
     * (create, start, resume) whichever activity that call started, with that activity's own
     * intent, so the activity's handling runs inside the test.
     */
    private Activity deliver(String kind, String json) throws Exception {
        assertTrue(WeChatApp.deliver(app, kind, new JSONObject(json)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Takes the newest broadcast and checks that it is aimed at this app only: the action is the
     * package name plus the suffix, and the package is set explicitly.
     */
    private Intent lastBroadcast(String suffix) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.jalnorio.qyWLMQ" + suffix, last.getAction());
        assertEquals("com.jalnorio.qyWLMQ", last.getPackage());
        return last;
    }

    @Test
    public void signInCodeIsBroadcast() throws Exception {
        Activity entry = deliver("auth", "{\"code\":\"c-42\",\"errCode\":-4,\"errStr\":\"denied\"}");
        Intent b = lastBroadcast(".weixinshare");
        assertEquals("c-42", b.getStringExtra("code"));
        assertEquals(-4, b.getIntExtra("errCode", 0));
        assertEquals("denied", b.getStringExtra("msg"));
        // Each read uses a default of 0, so each assertion proves the extra was actually put; a
        // sign-in answer carries type 1, and a mini program answer below carries type 19.
        assertEquals(1, b.getIntExtra("type", 0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void miniProgramAnswerCarriesExtMsg() throws Exception {
        deliver("miniprogram", "{\"extMsg\":\"from-mini\"}");
        Intent b = lastBroadcast(".weixinshare");
        assertEquals("from-mini", b.getStringExtra("extMsg"));
        assertEquals(19, b.getIntExtra("type", 0));
    }

    @Test
    public void subscribeAnswerCarriesItsFields() throws Exception {
        deliver("subscribe", "{\"templateId\":\"tpl\",\"action\":\"confirm\",\"openId\":\"o-1\",\"reserved\":\"rs\",\"scene\":7}");
        Intent b = lastBroadcast(".weixinshare");
        assertEquals("tpl", b.getStringExtra("templateId"));
        assertEquals("confirm", b.getStringExtra("action"));
        assertEquals("o-1", b.getStringExtra("openId"));
        assertEquals("rs", b.getStringExtra("reserved"));
        assertEquals(7, b.getIntExtra("scene", 0));
    }

    @Test
    public void miniProgramMessageReachesMiniToApp() throws Exception {
        final JSONObject[] got = new JSONObject[1];
        // miniToApp is a static field, so replacing it with a context that records its success
        // result lets the test read what the activity passed to the script.
        UzWx.miniToApp = new UZModuleContext(new UZWebView(app), "wx.miniToApp", null) {
            @Override
            public void success(JSONObject result, boolean keepCallback) {
                got[0] = result;
            }
        };
        deliver("message", "{\"extInfo\":\"page=3\"}");
        assertEquals("page=3", got[0].getString("app_params"));
    }

    @Test
    public void payAnswerIsBroadcast() throws Exception {
        Activity entry = deliver("pay", "{}");
        // An empty pay answer still broadcasts, with errCode -2 rather than the read's default of
        // 0.
        assertEquals(-2, lastBroadcast(".weixinpay").getIntExtra("errCode", 0));
        assertTrue(entry.isFinishing());
    }
}
