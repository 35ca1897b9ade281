package com.ipt.epbfrw;

/** What the signed-in client shares: its charset, set by the start. */
public class EpbSharedObjects {

    /**
     * volatile, so a charset set on the main thread is seen on the event dispatch thread.
     */
    private static volatile String charset;

    public static String getCharset() {
        return charset;
    }

    public static void setCharset(String charset) {
        EpbSharedObjects.charset = charset;
    }

    private EpbSharedObjects() {
    }
}
