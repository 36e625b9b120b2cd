/*
 * Checks that SingletonHolder in both packages builds its instance only once, on the first get.
 * The check holds whichever of the factory methods create, createInstance or newInstance a
 * subclass overrides.
 */
package com.fenvilin.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SingletonHolderTest {

    /**
     * Counts factory calls across the three holders; each test instance starts it at zero.
     */
    private int made;

    @Test
    public void eachFactoryNameMakesOneInstance() {
        SingletonHolder<Object> viaCreate = new SingletonHolder<Object>() {
            @Override
            protected Object create() {
                made++;
                return new Object();
            }
        };
        SingletonHolder<Object> viaCreateInstance = new SingletonHolder<Object>() {
            @Override
            protected Object createInstance() {
                made++;
                return new Object();
            }
        };
        com.fenvilin.libs.common.SingletonHolder<Object> viaNewInstance = new com.fenvilin.libs.common.SingletonHolder<Object>() {
            @Override
            protected Object newInstance() {
                made++;
                return new Object();
            }
        };
        assertSame(viaCreate.get(), viaCreate.get());
        assertSame(viaCreateInstance.get(), viaCreateInstance.get());
        assertSame(viaNewInstance.get(), viaNewInstance.get());
        // Two gets on each of three holders make three instances, one per holder.
        assertEquals(3, made);
    }
}
