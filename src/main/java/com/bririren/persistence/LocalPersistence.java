package com.bririren.persistence;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalPersistence {

    private static final Log LOG = LogFactory.getLog(LocalPersistence.class);
    private static final String URL_PROPERTY = "localDatabaseUrl";
    /**
     * A relative path, so the database file lies in the process's working directory.
     */
    private static final String DEFAULT_URL = "jdbc:h2:./syscfg";

    /**
     * Opens a new connection to the local H2 database at the URL of the system property
     * "localDatabaseUrl", or "jdbc:h2:./syscfg" when it is not set. KEY and VALUE are column names
     * here, not keywords. The schema, local-schema.sql, is run when the database does not hold it
     * yet, so an object dropped later stays dropped.
     */
    public static Connection getNewConnection() throws SQLException {
        // The option is appended after any settings the URL already holds, such as the tests'
        // in-memory URL with its own options.
        Connection connection = DriverManager.getConnection(System.getProperty(URL_PROPERTY, DEFAULT_URL) + ";NON_KEYWORDS=KEY,VALUE");
        // Only SYSCFG is looked for: when it exists the script is skipped, whatever else the
        // database lacks.
        try (ResultSet tables = connection.getMetaData().getTables(null, null, "SYSCFG", null); Statement statement = connection.createStatement()) {
            if (!tables.next()) {
                // A new connection is in auto-commit mode, so the schema is committed before a
                // caller turns that off.
                statement.execute("RUNSCRIPT FROM 'classpath:local-schema.sql'");
            }
        }
        // The caller owns the connection and must close it.
        return connection;
    }

    /** Rolls the connection back, when there is one, and logs a failure. */
    public static void rollbackConnection(Connection connection) {
        // Failures are logged, never thrown, so these helpers can run in finally blocks without
        // hiding the first exception.
        try {
            if (connection != null) {
                connection.rollback();
            }
        } catch (SQLException ex) {
            LOG.error("error rolling back connection", ex);
        }
    }

    /** Closes the statement, when there is one, and logs a failure. */
    public static void closeStatement(Statement statement) {
        // Closing a statement also closes its open result set.
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ex) {
            LOG.error("error closing statement", ex);
        }
    }

    /** Closes the connection, when there is one, and logs a failure. */
    public static void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ex) {
            LOG.error("error closing connection", ex);
        }
    }

    private LocalPersistence() {
    }
}
