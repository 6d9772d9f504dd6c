// Stand-in for the payment SDK's payment dialog (not served by any registry here); it answers unpaid.
package ru.cloudpayments.sdk.ui.dialogs

import ru.cloudpayments.sdk.ui.dialogs.base.BaseVMDialogFragment
import ru.cloudpayments.sdk.viewmodel.BaseViewModel
import ru.cloudpayments.sdk.viewmodel.BaseViewState

class PaymentData(
    val amount: String?, val invoiceId: String?, val description: String?,
    val accountId: String?, val email: String?, val auth: String?,
)

enum class PaymentStatus { InProcess, Succeeded, Failed }

class PaymentViewState(val status: PaymentStatus) : BaseViewState()

class PaymentViewModel(val data: PaymentData) : BaseViewModel<PaymentViewState>() {
    /** No payment service answers here, so the payment ends unpaid. */
    fun pay() {
        post(PaymentViewState(PaymentStatus.InProcess))
        finish(false)
    }

    /** Ends the payment; only a test's own call may pass [paid] true. */
    fun finish(paid: Boolean) = post(PaymentViewState(if (paid) PaymentStatus.Succeeded else PaymentStatus.Failed))
}

/** Shows the payment's states and, when it ends, tells [onResult] whether it was paid. */
class PaymentDialog(data: PaymentData, private val onResult: (Boolean) -> Unit) :
    BaseVMDialogFragment<PaymentViewState, PaymentViewModel>() {
    override val viewModel = PaymentViewModel(data)
    val rendered = ArrayList<PaymentStatus>()

    override fun render(state: PaymentViewState) {
        rendered += state.status
        if (state.status != PaymentStatus.InProcess) onResult(state.status == PaymentStatus.Succeeded)
    }

    override fun show() {
        super.show()
        viewModel.pay()
    }
}
