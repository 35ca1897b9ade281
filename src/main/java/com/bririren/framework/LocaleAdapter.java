package com.bririren.framework;

import java.util.Locale;

public class LocaleAdapter {

    /**
     * Turns a charset such as "zh_TW" or "en" into its locale: the part before the first
     * underscore is the language, the part after it the country. An empty charset gives a locale
     * with both parts empty.
     */
    public static Locale toLocale(String charset) {
        // The limit of 2 keeps any later underscores in the country: "a_b_c" gives language "a"
        // and country "b_c".
        String[] parts = charset.split("_", 2);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }

    private LocaleAdapter() {
    }
}
