package com.bririren.syscfg;

/**
 * The bundle of an app: its base name is its app code, so the app's packed preference file is
 * collected with the other files.
 */
public class AppConfigBean extends ConfigBean {

    public AppConfigBean(String appCode) {
        // The code is kept as given, case included: "app:ABC" gives "ABC".
        super(appCode);
    }

    public String getAppCode() {
        return getBaseName();
    }
}
