package com.ipt.epbwsc.util;

import com.bririren.ap.ReturnValueManager;

public class ReturnValueManagerFormatter {

    /** Returns the reply as one readable line: its message ID, then its message. */
    public static String getFormattedReturnValueManagerInformation(ReturnValueManager returnValueManager) {
        // Null parts print as "null"; the record keys are left out.
        return "msgID: " + returnValueManager.getMsgID() + ", msg: " + returnValueManager.getMsg();
    }

    private ReturnValueManagerFormatter() {
    }
}
