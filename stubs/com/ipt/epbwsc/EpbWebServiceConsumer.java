/*
 * STAND-IN: the record-key web service that the client calls is remote and cannot be had here.
 * This class answers in its place, in this process: it hands out new, distinct record keys.
 */
package com.ipt.epbwsc;

import com.bririren.ap.ReturnValueManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class EpbWebServiceConsumer {

    /** Keys count up from the time this class was loaded, so later runs get later keys. */
    private static final AtomicLong LAST_REC_KEY = new AtomicLong(System.currentTimeMillis());

    /**
     * Answers "OK" with that many new, distinct record keys, or "INVALID_COUNT" with no keys when
     * the count is not a positive number.
     */
    public ReturnValueManager consumeGetManyRecKey(String charset, String count) {
        int numberOfRecKeys;
        try {
            numberOfRecKeys = Integer.parseInt(count);
        } catch (NumberFormatException ex) {
            numberOfRecKeys = 0;
        }
        if (numberOfRecKeys <= 0) {
            return new ReturnValueManager("INVALID_COUNT", "not a positive number of keys: " + count, null);
        }
        List<String> recKeys = new ArrayList<String>();
        for (int i = 0; i < numberOfRecKeys; i++) {
            recKeys.add(Long.toString(LAST_REC_KEY.incrementAndGet()));
        }
        return new ReturnValueManager("OK", "", recKeys);
    }
}
