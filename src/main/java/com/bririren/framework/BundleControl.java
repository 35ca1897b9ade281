package com.bririren.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Builds the bundle control through which a package's own properties files take the place of those
 * on the class path.
 */
public class BundleControl {

    /**
     * Returns the control of the app's properties bundles: a bundle file in the folder of the
     * config package, &lt;appConfigFolderPath&gt;/&lt;packageName&gt;, is read when it is there, else
     * the one on the class path. Bundles are not cached, since a distribution can change the files.
     */
    public static ResourceBundle.Control getAppBundleControl(final String packageName) {
        return new ResourceBundle.Control() {

            @Override
            public List<String> getFormats(String baseName) {
                // Only properties files are looked up, never bundle classes, so a package file and
                // a class-path bundle are the same kind.
                return FORMAT_PROPERTIES;
            }

            @Override
            public long getTimeToLive(String baseName, Locale locale) {
                return TTL_DONT_CACHE;
            }

            @Override
            public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IllegalAccessException, InstantiationException, IOException {
                String appConfigFolderPath = System.getProperty("appConfigFolderPath");
                if (appConfigFolderPath != null && packageName != null) {
                    // The same file name the default lookup uses: base "syscfg" with locale zh_TW
                    // gives &lt;appConfigFolderPath&gt;/pkg/syscfg_zh_TW.properties.
                    File bundleFile = new File(new File(appConfigFolderPath, packageName), toResourceName(toBundleName(baseName, locale), "properties"));
                    // A missing file, or a directory of that name, falls through to the class
                    // path.
                    if (bundleFile.isFile()) {
                        try (InputStream inputStream = new FileInputStream(bundleFile)) {
                            return new PropertyResourceBundle(inputStream);
                        }
                    }
                }
                // Also reached when either property is null.
                return super.newBundle(baseName, locale, format, loader, reload);
            }
        };
    }

    private BundleControl() {
    }
}
