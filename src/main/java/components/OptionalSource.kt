/*
 * Holds a provider slot that starts as the null-returning EmptySource, with a handler left waiting
 * meanwhile. provide passes the provider to a runnable that runs at once on the calling thread.
 */
package components

import app.dispatch.SwitchRunnable
import inject.Deferred
import inject.Provider

/** "Not yet provided". */
object EmptySource : Provider {
    override fun get(): Any? = null
}

/** A provider installed later, once; [handler] waits for it. */
class OptionalSource(@JvmField var handler: Deferred.Handler?) {
    @JvmField var delegate: Provider = EmptySource

    fun provide(provider: Provider) = SwitchRunnable(this, provider, 6).run()
}
