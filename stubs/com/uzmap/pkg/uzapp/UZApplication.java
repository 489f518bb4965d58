/*
 * Stand-in for the APICloud engine's application (a host program, not rebuilt here).
 * It reads the engine's settings from assets/uzmap/config.properties: the module registry
 * (module.NAME=class), the application delegates (delegate=class,class), the feature values
 * (feature.FEATURE.KEY=value) and the WeChat app id (wx.appId). It sets instance() first, then
 * calls each delegate's onApplicationCreate; a class that is not in the build is skipped.
 */
package com.uzmap.pkg.uzapp;

import android.app.Activity;
import android.app.Application;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UZApplication extends Application {
    private static UZApplication sInstance;
    private final Properties config = new Properties();
    private final List<ApplicationDelegate> delegates = new ArrayList<>();
    private AppInfo appInfo;

    public static UZApplication instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try (InputStream in = getAssets().open("uzmap/config.properties")) {
            config.load(in);
        } catch (Exception e) {
            System.out.println("engine: no assets/uzmap/config.properties: " + e);
        }
        appInfo = new AppInfo(config);
        for (String name : config.getProperty("delegate", "").split(",")) {
            Object delegate = newInstance(name.trim(), "delegate");
            if (delegate instanceof ApplicationDelegate) {
                delegates.add((ApplicationDelegate) delegate);
                ((ApplicationDelegate) delegate).onApplicationCreate(this, appInfo);
            }
        }
    }

    /** The engine's setting of the given name, or null. */
    public String setting(String name) {
        return config.getProperty(name);
    }

    /** Creates the registered class of the given name with these arguments, or says why not and gives null. */
    public Object newInstance(String className, String what, Object... args) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            for (java.lang.reflect.Constructor<?> c : Class.forName(className).getConstructors()) {
                if (c.getParameterTypes().length == args.length) {
                    return c.newInstance(args);
                }
            }
            System.out.println("engine: " + what + " " + className + " has no fitting constructor");
        } catch (ClassNotFoundException e) {
            System.out.println("engine: " + what + " " + className + " is not in the build, skipped");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    void resumed(Activity activity) {
        for (ApplicationDelegate d : delegates) d.onActivityResume(activity, appInfo);
    }

    void paused(Activity activity) {
        for (ApplicationDelegate d : delegates) d.onActivityPause(activity, appInfo);
    }

    void finished(Activity activity) {
        for (ApplicationDelegate d : delegates) d.onActivityFinish(activity, appInfo);
    }
}
