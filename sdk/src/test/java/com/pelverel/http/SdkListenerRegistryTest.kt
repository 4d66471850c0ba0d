/*
 * Checks SdkListenerRegistry's getters and setters as a plain JUnit test with no Robolectric
 * runner.
 */
package com.pelverel.http
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.SwitchAccountListener
import org.junit.Assert.*
import org.junit.Test
class SdkListenerRegistryTest {
    // a set listener is the one got; unset slots give a no-op default (new each call here) or null; null resets
    @Test fun slots() {
        val r = SdkListenerRegistry
        // Two calls give two different objects, so the default is built on each get rather than
        // stored.
        assertNotSame(r.getQgUserBindCallback(), r.getQgUserBindCallback())
        assertNull(r.getGooglePreRegisterListener())
        assertNull(r.getCheckThirdLoginListener())
        val g = object : GooglePreRegisterListener {}
        val c = object : CheckThirdLoginListener {}
        // Delegating to DefaultSwitchAccountListener gives a distinct object that still implements
        // all three methods.
        val s = object : SwitchAccountListener by SdkListenerRegistry.DefaultSwitchAccountListener() {}
        r.setGooglePreRegisterListener(g)
        r.setCheckThirdLoginListener(c)
        r.setSwitchAccountListener(s)
        assertSame(g, r.getGooglePreRegisterListener())
        assertSame(c, r.getCheckThirdLoginListener())
        assertSame(s, r.getSwitchAccountListener())
        r.setSwitchAccountListener(null)
        // After a null set, the getter falls back to a new default each time, as the bind callback
        // getter does.
        assertNotSame(r.getSwitchAccountListener(), r.getSwitchAccountListener())
        assertTrue(r.getSwitchAccountListener() is SdkListenerRegistry.DefaultSwitchAccountListener)
    }
}
