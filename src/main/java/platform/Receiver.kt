package platform

/** Keeps the last text it received. */
class Receiver {
    var text: String? = null
        private set

    fun receive(str: String) {
        text = str
    }

    interface Listener {
        fun onReceive(str: String)
    }
}
