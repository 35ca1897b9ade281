package com.bririren.framework;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigUtility {

    private static final Log LOG = LogFactory.getLog(ConfigUtility.class);

    /**
     * Returns the config package this client runs with, from the system property "packageName",
     * or null when it is not set.
     */
    public static String getPackageName() {
        return System.getProperty("packageName");
    }

    /**
     * Copies the user's saved preferences of an app, the file
     * &lt;appConfigFolderPath&gt;/user/&lt;userId&gt;/&lt;appcode&gt;&lt;suffix&gt;, into the package as
     * &lt;appConfigFolderPath&gt;/&lt;package&gt;/app/&lt;appcode&gt;&lt;suffix&gt;, with the app code
     * lowercased and the suffix built from the locale, such as "_zh_TW.properties". Returns false
     * when there is nothing to pack or the copy fails.
     */
    public static boolean packAppPreference(String appCode, String userId, String distributingPackageName, Locale locale) {
        String appConfigFolderPath = System.getProperty("appConfigFolderPath");
        // Without a config folder there is nowhere to read or write, so this counts as nothing to
        // pack and is not logged.
        if (appConfigFolderPath == null) {
            return false;
        }
        // toLowerCase follows the default locale. Example: "ABC" with locale zh_TW gives
        // abc_zh_TW.properties; a locale with neither part gives abc.properties.
        StringBuilder fileName = new StringBuilder(appCode.toLowerCase());
        if (!locale.getLanguage().isEmpty()) {
            fileName.append('_').append(locale.getLanguage());
        }
        // A country without a language still gets its underscore, as in abc_TW.properties.
        if (!locale.getCountry().isEmpty()) {
            fileName.append('_').append(locale.getCountry());
        }
        fileName.append(".properties");
        File preferenceFile = new File(appConfigFolderPath, "user" + File.separator + userId + File.separator + fileName);
        // Only a regular file counts; a missing one is not an error.
        if (!preferenceFile.isFile()) {
            return false;
        }
        File packedFile = new File(appConfigFolderPath, distributingPackageName + File.separator + "app" + File.separator + fileName);
        try {
            // The package's app folder may not exist yet; createDirectories does nothing when it
            // does.
            Files.createDirectories(packedFile.getParentFile().toPath());
            // REPLACE_EXISTING lets a later pack overwrite an earlier one instead of failing.
            Files.copy(preferenceFile.toPath(), packedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            LOG.error("error packing app preference", ex);
            return false;
        }
    }

    private ConfigUtility() {
    }
}
