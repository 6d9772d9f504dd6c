// Stand-in for the payment SDK's view state and view model (not served by any registry here).
package ru.cloudpayments.sdk.viewmodel

import lifecycle.StateObserver

abstract class BaseViewState

/** Hands each new view state to its observers. */
abstract class BaseViewModel<VS : BaseViewState> {
    private val observers = ArrayList<StateObserver>()

    fun observe(observer: StateObserver) {
        observers += observer
    }

    protected fun post(state: VS) = observers.forEach { it.onChanged(state) }
}
