package com.bririren.ap;

import java.util.List;

/** A web service reply: its message ID ("OK" when it worked), its message and its record keys. */
public class ReturnValueManager {

    private final String msgID;
    private final String msg;
    private final List<String> manyRecKey;

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it show through
     * getManyRecKey.
     */
    public ReturnValueManager(String msgID, String msg, List<String> manyRecKey) {
        this.msgID = msgID;
        this.msg = msg;
        this.manyRecKey = manyRecKey;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getManyRecKey() {
        return manyRecKey;
    }
}
