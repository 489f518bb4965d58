/* Stand-in for the APICloud engine's app information: the feature values of config.properties. */
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.Properties;

public class AppInfo {
    private final Properties config;

    public AppInfo(Properties config) {
        this.config = config;
    }

    public String getFeatureValue(String feature, String key) {
        return config.getProperty("feature." + feature + "." + key);
    }
}
