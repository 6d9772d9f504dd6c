/*
 * Sets up every plugin on one messenger when created and tears them down when destroyed. The list
 * fixes the order of both attach and detach. The picker is also kept as a field, so activity and
 * permission results can reach its delegate.
 */
package eu.unicornlabs.TheParent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.paywall.PaywallMethodHandler
import app.plugin.PluginLifecycle
import json.JsonConverter
import apps.AppContext
import core.CorePlugin
import channel.MethodChannel
import info.InfoApi
import messaging.PigeonChannel
import metrica.ReporterApiImpl
import picker.PickerPlugin
import platform.PlatformApi
import prefs.PrefsPlugin
import lookup.LookupPlugin
import rendering.SurfaceRegistry
import reporting.ReportingPlugin
import status.StatusPlugin
import storage.StorageApi
import webview.ProxyRegistrar

/**
 * The app's start. It stands in for the Flutter engine: one messenger, on which every plugin
 * registers its channels when attached, and the paywall's method channel.
 */
class MainActivity : Activity() {
    lateinit var messenger: PigeonChannel
    private lateinit var binding: PluginLifecycle.PluginBinding
    val picker = PickerPlugin()
    val plugins: List<PluginLifecycle> = listOf(
        ProxyRegistrar(), picker, CorePlugin(), ReportingPlugin(), ReporterApiImpl(), PrefsPlugin(),
        JsonConverter(), LookupPlugin(), StatusPlugin(), PlatformApi(), InfoApi(), StorageApi())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, so the context is already in place when the plugins attach.
        AppContext.context = applicationContext
        messenger = PigeonChannel()
        // One binding, with this activity as its context, is shared by every plugin for both
        // attach and detach.
        binding = PluginLifecycle.PluginBinding(this, messenger, SurfaceRegistry(), object : PluginLifecycle.PluginComponent {})
        plugins.forEach { it.onAttachedToEngine(binding) }
        // The paywall channel is registered last, after every plugin's handlers.
        MethodChannel(messenger, PAYWALL_CHANNEL).setMethodCallHandler(PaywallMethodHandler(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // While the picker has no delegate, the result is dropped.
        picker.getDelegate()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        picker.getDelegate()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        // The paywall handler is cleared first, then the plugins detach in the same order they
        // attached.
        MethodChannel(messenger, PAYWALL_CHANNEL).setMethodCallHandler(null)
        plugins.forEach { it.onDetachedFromEngine(binding) }
        super.onDestroy()
    }

    companion object {
        const val PAYWALL_CHANNEL = "app/paywall"
    }
}
