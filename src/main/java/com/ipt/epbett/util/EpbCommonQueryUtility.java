/*
 * Reads one APP_SETTING value for the app code held in an ApplicationHomeVariable. Each call opens
 * and closes a local connection of its own, so a lookup also creates the schema when the database
 * lacks it.
 */
package com.ipt.epbett.util;

import com.bririren.persistence.LocalPersistence;
import com.ipt.epbbns.bean.ApplicationHomeVariable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpbCommonQueryUtility {

    private static final Log LOG = LogFactory.getLog(EpbCommonQueryUtility.class);

    /**
     * Returns the setting of that name of the home's app from the local APP_SETTING table, or null
     * when there is none or it cannot be read.
     */
    public static String getAppSetting(ApplicationHomeVariable applicationHomeVariable, String settingName) {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = LocalPersistence.getNewConnection();
            // Bound parameters keep the app code and the setting name out of the SQL text.
            statement = connection.prepareStatement("SELECT SETTING_VALUE FROM APP_SETTING WHERE APP_CODE = ? AND SETTING_NAME = ?");
            statement.setString(1, applicationHomeVariable.getHomeAppCode());
            statement.setString(2, settingName);
            ResultSet resultSet = statement.executeQuery();
            // When several rows match, only the first one read is returned; when none match, the
            // result is null.
            return resultSet.next() ? resultSet.getString(1) : null;
        } catch (Throwable throwable) {
            // Any failure, such as a missing table or a null argument, ends as null after logging,
            // so callers cannot tell it from an absent setting.
            LOG.error("error reading app setting " + settingName, throwable);
            return null;
        } finally {
            // Both helpers skip nulls, so this cleanup also works when the connection never
            // opened.
            LocalPersistence.closeStatement(statement);
            LocalPersistence.closeConnection(connection);
        }
    }

    private EpbCommonQueryUtility() {
    }
}
