/*
 * Calls host APIs over their channels on a started app and checks the first element of each list
 * reply. That element is the value on success, or the exception's simple class name on error. A
 * second test feeds BillingResult objects to three handler classes.
 */
package hostapis

import app.bridge.JsonMessages.ConvertRequest
import billing.BillingMessages.BillingResultMessage as Msg
import billing.BillingMessages.ResultCallback
import json.JsonConverter.Companion.CONVERT
import com.android.billingclient.api.BillingResult
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import status.StatusPlugin.Companion.UPDATE
import storage.StorageApi.Companion.QUERY
import storage.StorageMessages.ListFilter
import storage.StorageMessages.StoreOptions
import testing.*
import app.channel.MessageHandler as MH
import bridge.ChannelMessageHandler as CMH
import bridge.MessageHandler as BMH

@RunWith(RobolectricTestRunner::class)
class HostApisTest {
    private val app = startApp()

    /**
     * Arguments travel as an ArrayList, and element 0 is all these checks need.
     */
    private fun result(channel: String, vararg args: Any?) = (app.call(channel, arrayListOf(*args)) as List<*>)[0]

    @Test
    fun hostCallsAnswerTheirResult() {
        assertEquals("""{"a":1,"b":[true]}""", result(CONVERT, ConvertRequest(mapOf("a" to 1, "b" to listOf(true)))))
        result(prefs.PrefsPlugin.SET_INT, "n", 7)
        // SET_INT stores the Int 7, and LOOKUP answers it as the Long 7L.
        assertEquals(7L, result(lookup.LookupPlugin.LOOKUP, "n"))
        // UPDATE answers the previous value for the key: null the first time, then the map stored
        // before.
        assertEquals(null, result(UPDATE, "email", mapOf("in" to true)))
        assertEquals(mapOf("in" to true), result(UPDATE, "email", mapOf("in" to false)))
        assertEquals(35L, (result(platform.PlatformApi.FETCH) as Map<*, *>)["sdkInt"])
        assertEquals(app.packageName, (result(info.InfoApi.GET_DATA) as Map<*, *>)["packageName"])
        File(app.filesDir, "d/s").mkdirs()
        listOf("d/a.txt", "d/c.log", "d/s/b.txt").forEach { File(app.filesDir, it).writeText("") }
        // Recursive with a .txt filter: paths come back relative to d, c.log is filtered out, and
        // the directory s is not listed itself.
        assertEquals(listOf("a.txt", "s/b.txt"), result(QUERY, "d", true, null, ListFilter(".txt")))
        // Non-recursive with no filter: the two files and the subdirectory name s, in the order
        // shown.
        assertEquals(listOf("a.txt", "c.log", "s"), result(QUERY, "d", false, StoreOptions(false), null))
        assertEquals("NullPointerException", result(CONVERT, null))
        assertEquals("NullPointerException", result(UPDATE, null, null))
    }

    @Test
    fun billingResultReachesCallback() {
        val got = ArrayList<Msg>()
        val callback = object : ResultCallback {
            override fun success(message: Msg) { got += message }
        }
        // Each handler class turns a BillingResult into a message holding its response code and
        // debug message, then passes that message to success.
        MH(callback, 0).onBillingResult(BillingResult(1, "c"))
        CMH(callback, 0).sendBillingResult(BillingResult(7, "o"))
        BMH(callback, 0).sendResult(BillingResult(0, ""))
        assertEquals(listOf(Msg(1, "c"), Msg(7, "o"), Msg(0, "")), got)
    }
}
