package com.bririren.persistence;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

public class SQLUtility {

    /**
     * Returns a value as JDBC takes it: a date as a Timestamp, a BigInteger as a BigDecimal, a
     * Character as a String, anything else as it is.
     */
    public static Object toProperParameter(Object value) {
        if (value instanceof Date) {
            // A Timestamp keeps the time of day. A Timestamp passed in is rebuilt too and loses
            // any nanos below a millisecond.
            return new Timestamp(((Date) value).getTime());
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Character) {
            return value.toString();
        }
        // null passes every check and is returned as null.
        return value;
    }

    private SQLUtility() {
    }
}
