package com.fenvilin.letalk.imservice.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Packet sequence numbers and local message ids, which the socket and unread counting rely on. */
public class MessageIdGeneratorTest {

    private final MessageIdGenerator generator = MessageIdGenerator.getInstance();

    @Test
    public void sequenceCountsUpAndWrapsToOneBeforeShortMax() {
        short prev = generator.nextSequence();
        for (int i = 0; i < 2 * Short.MAX_VALUE; i++) {
            short next = generator.nextSequence();
            assertEquals(prev == Short.MAX_VALUE - 1 ? 1 : prev + 1, next);
            prev = next;
        }
    }

    @Test
    public void timestampIdsAreLocalAndNeverRepeatBackToBack() {
        int prev = generator.nextTimestampId();
        for (int i = 0; i < 1000; i++) {
            int next = generator.nextTimestampId();
            assertTrue(next >= 90000000 && next < 100000000);
            assertTrue(generator.isTimestampId(next));
            assertNotEquals(prev, next);
            prev = next;
        }
        assertFalse(generator.isTimestampId(89999999));
    }
}
