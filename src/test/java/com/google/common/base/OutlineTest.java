/*
 * Checks the forwards of Internal$$ExternalSyntheticApiModelOutline0.m. An int or a long comes
 * back as OptionalInt or OptionalLong of that value, and a stream passed in is closed.
 */
package com.google.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

/** The forwards that need no material resources. */
public class OutlineTest {
    @Test
    public void forwardsToTheOptionalsAndClosesStreams() {
        assertEquals(OptionalInt.of(7), Internal$$ExternalSyntheticApiModelOutline0.m(7));
        assertEquals(OptionalLong.of(7L), Internal$$ExternalSyntheticApiModelOutline0.m(7L));
        AtomicBoolean closed = new AtomicBoolean();
        // The onClose handler runs only when close() is called on the stream, so the flag shows
        // that m closed it.
        Internal$$ExternalSyntheticApiModelOutline0.m(Stream.of(1).onClose(() -> closed.set(true)));
        assertTrue(closed.get());
    }
}
