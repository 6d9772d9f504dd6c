// Stand-in for the payment SDK's view-model dialog base (not served by any registry here).
package ru.cloudpayments.sdk.ui.dialogs.base

import app.channel.MessageHandler
import ru.cloudpayments.sdk.viewmodel.BaseViewModel
import ru.cloudpayments.sdk.viewmodel.BaseViewState

/** A dialog that renders every view state of its view model. */
abstract class BaseVMDialogFragment<VS : BaseViewState, VM : BaseViewModel<VS>> {
    abstract val viewModel: VM

    abstract fun render(state: VS)

    /** Each state reaches [render] through the app's observer, [MessageHandler.onChanged], and the companion's [render]. */
    open fun show() = viewModel.observe(MessageHandler(this, 0))

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun render(fragment: BaseVMDialogFragment<*, *>, state: BaseViewState) =
            (fragment as BaseVMDialogFragment<BaseViewState, *>).render(state)
    }
}
