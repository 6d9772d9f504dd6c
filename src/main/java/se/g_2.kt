package se

import messaging.PigeonChannel

/** The side of a plugin that calls Dart: the messenger [a] (set at attach) and the codec [a]. */
open class g_2 {
    lateinit var a: PigeonChannel

    /** No codec: the messenger passes the values through. */
    fun a(): Any? = null
}
