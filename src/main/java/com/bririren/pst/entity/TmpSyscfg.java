/*
 * Holds one TMP_SYSCFG row in mutable fields, each with a plain getter and setter and no logic of
 * its own. Nothing is checked on set, so any field may stay null until something fills it.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/** One TMP_SYSCFG row: one key of a config file, waiting to be transferred. */
public class TmpSyscfg {

    private BigDecimal recKey;
    /**
     * A BigInteger, unlike the BigDecimal record key; when it goes to JDBC through
     * EpbApplicationUtility.execute, SQLUtility.toProperParameter turns it into a BigDecimal.
     */
    private BigInteger recKeyRef;
    private String dirs;
    private String fileName;
    private String key;
    private String value;
    /**
     * A java.util.Date; passed through SQLUtility.toProperParameter it becomes a Timestamp with
     * the same milliseconds.
     */
    private Date createDate;
    private String createUserId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigInteger getRecKeyRef() {
        return recKeyRef;
    }

    public void setRecKeyRef(BigInteger recKeyRef) {
        this.recKeyRef = recKeyRef;
    }

    public String getDirs() {
        return dirs;
    }

    public void setDirs(String dirs) {
        this.dirs = dirs;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }
}
