package store

import android.database.sqlite.SQLiteDatabase

/** Transport events in the `events` table of [db]; an event is kept for [maxAgeMs]. */
class EventStore(private val db: SQLiteDatabase, private val maxAgeMs: Long) {
    init {
        db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, payload BLOB, timestamp_ms INTEGER NOT NULL)")
    }

    /** Removes the events older than their age; returns how many. */
    fun cleanUp(): Int =
        db.delete("events", "timestamp_ms < ?", arrayOf((System.currentTimeMillis() - maxAgeMs).toString()))
}

object SqlEventStore {
    /** Work run against the store's database. */
    fun interface Producer {
        fun produce(): Any?
    }
}
