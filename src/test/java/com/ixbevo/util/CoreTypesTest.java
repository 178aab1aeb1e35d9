/*
 * Plain JUnit tests, run without Robolectric, of small core helpers: weak and strong Ref holding,
 * inclusive random bounds, null-tolerant equality and ObjectRefStore's pop.
 */
package com.ixbevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class CoreTypesTest {
    @Test
    public void weakRefClearsOnceItsObjectIsGoneWhileStrongRefKeepsIt() throws Exception {
        Ref<Object> weak = new Ref<>(new Object(), false);
        Ref<Object> strong = new Ref<>(new Object(), true);
        // System.gc is only a request, so it is repeated up to 50 times until the weak Ref, whose
        // object nothing else holds, clears.
        for (int i = 0; i < 50 && weak.isNotNull(); i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertTrue(weak.isNull());
        assertTrue(strong.isNotNull());
        strong.setNull();
        assertNull(strong.get());
    }

    @Test
    public void randomBoundsAreInclusive() {
        Set<Long> seen = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            long n = MathUtil.randomLong(-2, 2);
            assertTrue(n >= -2 && n <= 2);
            seen.add(n);
            int m = MathUtil.randomInt(3, 3);
            assertEquals(3, m);
        }
        // With 2000 draws over five values, missing any one is vanishingly unlikely, so all of -2
        // to 2 must appear.
        assertEquals(5, seen.size());
    }

    @Test
    public void equalsIsNullSafe() {
        assertTrue(LangUtil.equals(null, null));
        assertFalse(LangUtil.equals("a", null));
        assertFalse(LangUtil.equals(null, "a"));
        // new String gives a distinct object, so this checks value equality rather than identity.
        assertTrue(LangUtil.equals(new String("a"), "a"));
    }

    @Test
    public void refStorePopRemovesTheObject() {
        ObjectRefStore store = new ObjectRefStore();
        Object value = new Object();
        store.put("0", value, false);
        assertSame(value, store.get("0"));
        assertSame(value, store.pop("0"));
        assertNull(store.get("0"));
        assertNull(store.pop("0"));
    }
}
