/*
 * Models a session event and encodes it as JSON text with event_type (the enum's name), session_id
 * and timestamp_us.
 */
package sessions

import org.json.JSONObject

class SessionEvent(val eventType: EventType, val sessionId: String, val timestampUs: Long) {
    enum class EventType { SESSION_START }
}

object SessionEvents {
    /** Encodes a session event as JSON text. */
    object SESSION_EVENT_ENCODER {
        fun encode(e: SessionEvent): String = JSONObject()
            .put("event_type", e.eventType.name).put("session_id", e.sessionId).put("timestamp_us", e.timestampUs)
            .toString()
    }
}
