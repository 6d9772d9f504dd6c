/*
 * Exercises storage and upload helpers of the transport layer. It covers cleanup of old events in
 * an in-memory SQLite store, clearing of dropped-event counts and session-event JSON encoding. It
 * also covers the rule for keeping a setting record and the scheduler job finishing.
 */
package store

import android.app.job.JobParameters
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import bridge.ChannelMessageHandler
import bridge.MessageHandler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import persistence.Records
import sessions.SessionEvent
import upload.Uploader

@RunWith(RobolectricTestRunner::class)
class TransportTest {
    @Test fun eventStoreAndTransport() {
        val db = SQLiteDatabase.create(null)
        val store = EventStore(db, 60_000)
        val now = System.currentTimeMillis()
        for (t in longArrayOf(now - 120_000, now - 61_000, now)) db.insert("events", null, ContentValues().apply { put("timestamp_ms", t) })
        // The expected count of 2 is the rows older than 60 000 ms: 120 000 and 61 000 exceed it,
        // and the current row does not.
        assertEquals(2, ChannelMessageHandler(store, 0).execute())
        ChannelMessageHandler(db, 0).produce()
        // produce is expected to leave a transaction open on the database.
        assertTrue(db.inTransaction())

        val uploader = Uploader().apply { metricsStore.dropped["full"] = 2L; metricsStore.dropped["late"] = 1L }
        MessageHandler(uploader, 0).execute()
        assertTrue(uploader.metricsStore.dropped.isEmpty())

        val bytes = MessageHandler(Any(), 0).apply(SessionEvent(SessionEvent.EventType.SESSION_START, "s1", 7)) as ByteArray
        val json = JSONObject(String(bytes, Charsets.UTF_8))
        assertEquals("SESSION_START/s1/7", "${json["event_type"]}/${json["session_id"]}/${json["timestamp_us"]}")
    }

    @Test fun settingRecordNeedsSuccessAndBothParts() {
        apps.AppContext.context = RuntimeEnvironment.getApplication()
        // A record is kept only when the completion succeeded and both primary and secondary are
        // present. Here a is kept, b lacks secondary and c failed.
        MessageHandler("""{"name":"a","primary":"p","secondary":"s"}""", 0).onComplete(true)
        MessageHandler("""{"name":"b","primary":"p"}""", 0).onComplete(true)
        MessageHandler("""{"name":"c","primary":"p","secondary":"s"}""", 0).onComplete(false)
        assertEquals("s", JSONObject(Records.read("a")!!)["secondary"])
        assertNull(Records.read("b"))
        assertNull(Records.read("c"))
    }

    @Test fun transportJobIsFinished() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        assertTrue(service.onStartJob(JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)))
        // onStartJob returned true, so finishing happens later. Idling the main looper runs the
        // posted work, after which the job counts as finished without a reschedule.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }
}
