/*
 * Keeps the text of each virtual view and updates it from translation responses. The callback
 * defers the work to the main looper, and TranslationHelper writes each response's text into
 * texts.
 */
package translation

import android.os.Handler
import android.os.Looper
import android.util.LongSparseArray
import android.view.translation.ViewTranslationResponse
import app.dispatch.SwitchRunnable

/** The text of each virtual view, by virtual view id. */
class AccessibilityBridge {
    val texts = HashMap<Long, CharSequence?>()

    /** Applies the responses on the main thread. */
    fun onVirtualViewTranslationResponses(responses: LongSparseArray<ViewTranslationResponse>) {
        // The post defers the update, so texts is unchanged when this returns and changes only
        // once the main looper runs the runnable.
        Handler(Looper.getMainLooper()).post(SwitchRunnable(this, responses, 1))
    }

    object TranslationHelper {
        /** Gives each virtual view the response named by its id the translated text. */
        fun applyResponses(bridge: AccessibilityBridge, responses: LongSparseArray<ViewTranslationResponse>) {
            for (i in 0 until responses.size()) {
                val id = responses.keyAt(i)
                val text = responses.valueAt(i).getValue("android:text")?.text
                // Only ids already in texts are updated, and a null text keeps the old value. With
                // texts {1: a, 2: b} and responses for 1 and 3, texts becomes {1: t1, 2: b}.
                if (text != null && bridge.texts.containsKey(id)) bridge.texts[id] = text
            }
        }
    }
}
