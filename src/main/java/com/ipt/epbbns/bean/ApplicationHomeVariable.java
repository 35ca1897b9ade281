package com.ipt.epbbns.bean;

import com.bririren.framework.ApplicationHome;

/** The values of an application home, as the query utilities take them. */
public class ApplicationHomeVariable {

    private final String homeAppCode;

    public ApplicationHomeVariable(ApplicationHome applicationHome) {
        // Only the app code is taken; the home's other values are not kept.
        this.homeAppCode = applicationHome.getAppCode();
    }

    public String getHomeAppCode() {
        return homeAppCode;
    }
}
