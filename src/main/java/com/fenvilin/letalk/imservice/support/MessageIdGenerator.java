/*
 * Hands out process-wide numbers from one shared instance: a wrapping short counter and int ids
 * taken from the clock, each advanced under the instance lock.
 */
package com.fenvilin.letalk.imservice.support;

public class MessageIdGenerator {

    private static MessageIdGenerator sharedInstance = new MessageIdGenerator();

    private volatile short sequence;

    private volatile long lastTimestampId;

    private MessageIdGenerator() {
        this.sequence = 0;
        this.lastTimestampId = 0;
    }

    public static MessageIdGenerator getInstance() {
        return sharedInstance;
    }

    /**
     * Increments before returning and wraps at Short.MAX_VALUE, so 32766 is followed by 1.
     */
    public short nextSequence() {
        synchronized (this) {
            sequence += 1;
            if (sequence >= Short.MAX_VALUE) {
                sequence = 1;
            }
        }
        return sequence;
    }

    /**
     * Maps the clock into 90000000–99999999; a value at most 1000 below the last becomes last + 1,
     * so last 90000500 and new 90000500 yield 90000501.
     */
    public int nextTimestampId() {
        synchronized (this) {
            int tempId = 90000000 + (int) (System.currentTimeMillis() % 10000000);
            // Ids asked for within one millisecond follow the previous one.
            if (tempId <= lastTimestampId && lastTimestampId - tempId < 1000) {
                tempId = (int) lastTimestampId + 1;
                if (tempId >= 100000000) {
                    tempId = 90000000;
                }
            }
            lastTimestampId = tempId;
            return tempId;
        }
    }

    /**
     * Every id from nextTimestampId passes this test.
     */
    public boolean isTimestampId(int tempId) {
        return tempId >= 90000000;
    }

}
