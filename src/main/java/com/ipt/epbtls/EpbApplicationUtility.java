package com.ipt.epbtls;

import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.SQLUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpbApplicationUtility {

    private static final Log LOG = LogFactory.getLog(EpbApplicationUtility.class);

    /**
     * Runs one statement with its arguments on a new local connection and commits it. Returns false,
     * after a rollback, when it fails.
     */
    public static boolean execute(String sql, List args) {
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            // Off, so nothing is kept unless the commit below is reached.
            connection.setAutoCommit(false);
            // The inner execute logs and swallows its failure, so only its return value tells of
            // it.
            if (!execute(sql, args, connection)) {
                LocalPersistence.rollbackConnection(connection);
                return false;
            }
            connection.commit();
            return true;
        } catch (Throwable throwable) {
            LOG.error("error executing " + sql, throwable);
            // connection is null when opening failed, and rollbackConnection then does nothing.
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeConnection(connection);
        }
    }

    /**
     * Runs one statement with its arguments on the caller's connection, without committing.
     * Returns false when it fails.
     */
    public static boolean execute(String sql, List args, Connection connection) {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(sql);
            for (int i = 0; i < args.size(); i++) {
                // Parameters are 1-based. Each value is converted first, so a Date goes in as a
                // Timestamp.
                statement.setObject(i + 1, SQLUtility.toProperParameter(args.get(i)));
            }
            statement.execute();
            return true;
        } catch (Throwable throwable) {
            LOG.error("error executing " + sql, throwable);
            return false;
        } finally {
            LocalPersistence.closeStatement(statement);
        }
    }

    private EpbApplicationUtility() {
    }
}
