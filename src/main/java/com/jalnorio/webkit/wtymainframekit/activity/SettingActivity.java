/*
 * openSetting's screen. onCreate registers it with ActivityCollector, and onDestroy removes it
 * again. onCreate colours the toolbar from the configuration strings, and each switch shows its
 * stored value and writes the new value on every toggle, so nothing is saved when the screen
 * closes.
 */
package com.jalnorio.webkit.wtymainframekit.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.controller.ActivityCollector;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

/**
 * openSetting's screen: the stored download and playback switches.
 * - switch_wifi, WIFISWITCH: true lets downloads use mobile data; false means Wi-Fi only.
 * - switch_continue, CONTINUE_SWITCH: 2 keeps downloading on mobile data without asking; 0 asks.
 * - switch_allow, ALLOWSWITCH: videos load and zoom on mobile data without the user's tap.
 */
public class SettingActivity extends Activity {
    /**
     * These are the only two values this screen writes to CONTINUE_SWITCH.
     */
    private static final int CONTINUE_ON_MOBILE = 2;
    private static final int ASK_ON_MOBILE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView; Android throws if it is requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mo_wtymainframekit_setting_activity_layout);
        ActivityCollector.addActivity(this);

        // Fallback chain: Setting_color, then the default theme colour string, then opaque green
        // 0xFF45C01A if neither parses.
        int color = parseColor(ConstantConfig.Setting_color, parseColor(BaseConstants.THEMECOLOR_STRING_Default, 0xFF45C01A));
        findViewById(R.id.toolbar).setBackgroundColor(color);
        String nav = ConstantConfig.NAVATTRIBUTE_COLOR_STRING;
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        // The title uses the navigation text colour, or white if that is empty or not a colour.
        title.setTextColor(parseColor(nav, Color.WHITE));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Switch wifi = (Switch) findViewById(R.id.switch_wifi);
        // setChecked runs before the listener is attached, so showing the stored state writes
        // nothing. The default false keeps downloads on Wi-Fi only until the user changes it.
        wifi.setChecked(SharedPreferencesUtil.getBooleanData(this, ConstantConfig.WIFISWITCH, false));
        wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SharedPreferencesUtil.saveBooleanData(SettingActivity.this, ConstantConfig.WIFISWITCH, checked);
            }
        });

        Switch cont = (Switch) findViewById(R.id.switch_continue);
        // Any stored value other than 2 shows as off; for example, a stored 1 reads as off, and
        // toggling then saves only 2 or 0.
        cont.setChecked(SharedPreferencesUtil.getIntData(this, ConstantConfig.CONTINUE_SWITCH, ASK_ON_MOBILE) == CONTINUE_ON_MOBILE);
        cont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SharedPreferencesUtil.saveIntData(SettingActivity.this, ConstantConfig.CONTINUE_SWITCH,
                        checked ? CONTINUE_ON_MOBILE : ASK_ON_MOBILE);
            }
        });

        Switch allow = (Switch) findViewById(R.id.switch_allow);
        allow.setChecked(SharedPreferencesUtil.getBooleanData(this, ConstantConfig.ALLOWSWITCH, false));
        allow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SharedPreferencesUtil.saveBooleanData(SettingActivity.this, ConstantConfig.ALLOWSWITCH, checked);
            }
        });
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    /** A "#RRGGBB" (or "#AARRGGBB") string as a colour; the fallback when empty or not a colour. */
    private static int parseColor(String text, int fallback) {
        // A null text is also caught here, and it would not be caught by the
        // IllegalArgumentException handler below.
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            // trim lets a value with surrounding spaces, such as " #FF0000 ", still parse.
            return Color.parseColor(text.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
