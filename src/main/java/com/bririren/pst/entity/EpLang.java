package com.bririren.pst.entity;

/** A language row: its charset, such as "zh_TW" or "en". */
public class EpLang {

    private final String charset;

    /**
     * The empty charset stands for the base bundle, whose files have no language suffix.
     */
    public EpLang(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }
}
