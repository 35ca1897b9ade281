/*
 * Draws the next number from the SYS_TRANS_SEQ sequence on a connection the caller owns and keeps
 * open. Any failure is logged and turns into a null result.
 */
package com.ipt.epbdtm.engine;

import com.bririren.persistence.LocalPersistence;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransferProcessHelper {

    private static final Log LOG = LogFactory.getLog(TransferProcessHelper.class);

    /**
     * Returns the next value of the transfer-key sequence SYS_TRANS_SEQ on the connection, or null
     * when it cannot be had.
     */
    public static BigInteger getNextSeqTrnKey(Connection connection) {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery("SELECT NEXT VALUE FOR SYS_TRANS_SEQ");
            // The one-row result is not checked; if it were empty, the getter below throws and the
            // catch turns that into null.
            resultSet.next();
            // The value is read as a BigDecimal and then cut to a BigInteger, so 42 gives 42.
            return resultSet.getBigDecimal(1).toBigInteger();
        } catch (Throwable throwable) {
            LOG.error("error getting next transfer key", throwable);
            return null;
        } finally {
            // Only the statement is closed, which also closes its result set; the connection stays
            // with the caller.
            LocalPersistence.closeStatement(statement);
        }
    }

    private TransferProcessHelper() {
    }
}
