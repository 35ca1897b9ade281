package com.bririren.syscfg;

/** A distributable properties bundle, named by its base name, such as "syscfg". */
public class ConfigBean {

    private final String baseName;

    /**
     * No check: a null or empty base name is kept as given.
     */
    public ConfigBean(String baseName) {
        this.baseName = baseName;
    }

    public String getBaseName() {
        return baseName;
    }
}
