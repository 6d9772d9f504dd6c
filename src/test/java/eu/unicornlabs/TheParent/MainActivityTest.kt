/*
 * Sets up MainActivity and checks that every plugin has registered at least one channel under its
 * prefix, along with the paywall channel. Destroying the activity must then leave the messenger
 * with no channels at all.
 */
package eu.unicornlabs.TheParent

import json.JsonConverter
import core.CorePlugin
import info.InfoApi
import metrica.ReporterApiImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import picker.PickerPlugin
import platform.PlatformApi
import prefs.PrefsPlugin
import lookup.LookupPlugin
import reporting.ReportingPlugin
import status.StatusPlugin
import storage.StorageApi
import webview.ProxyRegistrar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startAttachesEveryPluginAndDestroyDetachesThem() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val messenger = controller.get().messenger
        val prefixes = listOf(ProxyRegistrar.PREFIX, PickerPlugin.PREFIX, CorePlugin.PREFIX, ReportingPlugin.PREFIX,
            ReporterApiImpl.PREFIX, PrefsPlugin.PREFIX, JsonConverter.PREFIX, LookupPlugin.PREFIX, StatusPlugin.PREFIX,
            PlatformApi.PREFIX, InfoApi.PREFIX, StorageApi.PREFIX)
        // Using startsWith with any means one channel per plugin prefix is enough.
        assertTrue(prefixes.all { p -> messenger.channelNames.any { it.startsWith(p) } })
        assertTrue(MainActivity.PAYWALL_CHANNEL in messenger.channelNames)
        controller.destroy()
        // The empty set includes the paywall channel, so destroy must remove it as well as every
        // plugin's channels.
        assertEquals(emptySet<String>(), messenger.channelNames)
    }
}
