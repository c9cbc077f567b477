/*
 * Applies the user's payment choice to the current checkout cart and reports when that work is
 * done. A caller sets or derives a selected PaymentMethod and then triggers an update, which reads
 * the cart state once and branches on its type. A Cart goes through the Connect path, which
 * compares the cart's payments with the POS cache's selection and replaces one payment or all of
 * them. A CartV2 goes through the ConsPlat path, which reconciles account credit, alternate
 * payments and gift cards. Finishing branches call onTaskComplete, which posts true to
 * completionLiveData and clears updateJob so the next update can run.
 */
package com.weldaza.fma.views.viewmodels

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.Application
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.util.POSCache
import com.lorrenor.consplat.data.CartV2
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import cart.hasSelectedAccountPayment
import cart.findSelectedClientPaymentMethod
import pairs.CoordinatePairs
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import kotlin.jvm.Volatile
import java.math.BigDecimal
import checkoutmodel.CartAction
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutmodel.PaymentMethodValues
import checkoutmodel.PromoAction
import org.koin.java.KoinJavaComponent
import payment.CartPaymentUtils
import cartutils.CartTypeChecks
import analytics.AnalyticsManager

@StabilityInferred(parameters = 0)
class SelectPaymentsViewModel : ViewModel() {
    /**
     * Resolved from Koin on first use of checkoutInteractor, not when the view model is built.
     */
    private val checkoutInteractorLazy: Lazy<CheckoutCartActions> = KoinJavaComponent.inject(CheckoutCartActions::class.java)
    private val checkoutInteractor: CheckoutCartActions
        get() = checkoutInteractorLazy.value

    /**
     * Although lazy, this is resolved during construction, because both the userFlow initializer
     * and init read userViewModel.
     */
    private val userViewModelLazy: Lazy<UserViewModel> = KoinJavaComponent.inject(UserViewModel::class.java)
    private val userViewModel: UserViewModel
        get() = userViewModelLazy.value

    /**
     * Read once at construction. When it is null, the Connect path skips every replacement and
     * only completes.
     */
    private val siteId: Int? = Application.instance.settings.selectedLocation.siteId?.toInt()
    /**
     * Only setSelectedPaymentMethod writes this. It is read when an update runs, and in the
     * Connect path it takes precedence over a payment-type string.
     */
    private var selectedPaymentMethod: PaymentMethod? = null
    /**
     * Non-null while an update is pending. onTaskComplete is the only code that sets it back to
     * null.
     */
    @Volatile
    private var updateJob: Job? = null



    /**
     * zip pairs the nth selected-user emission with the nth is-loaded emission, so nothing is
     * produced until both LiveData sources have emitted.
     */
    private val userFlow: Flow<kotlin.Pair<FamilyAccountUser?, Boolean>> =
        userViewModel.selectedUser().asFlow()
            .zip(userViewModel.isUserLoaded().asFlow()) { user, isUserLoaded ->
                CoordinatePairs.of(user, isUserLoaded)
            }

    /**
     * Starts false, and the code here only ever posts true to it.
     */
    private val completionState = MutableLiveData<Boolean>(false)
    val completionLiveData: LiveData<Boolean> = completionState

    init {
        // Starts loading the user so that userFlow can emit when the Connect replace helpers wait
        // on it.
        userViewModel.loadUser()
    }

    /**
     * True only when the cart state holds a response and the CART_REPOSITORY development flag is
     * on.
     */
    val isCartRepositoryEnabled: Boolean
        get() = checkoutInteractor.cartState().value?.first != null
                && DevelopmentFlags.CART_REPOSITORY.isEnabled()

    fun updateFromPaymentType(posCache: POSCache, paymentMethodType: String?) {
        // A null type gives a null selection, which overwrites any earlier choice before the
        // update runs.
        val selectedAPM = paymentMethodType?.let { CartTypeChecks.paymentMethodFor(it, posCache) }
        setSelectedPaymentMethod(selectedAPM)
        updatePaymentMethodsIfChanged(posCache)
    }

    fun setSelectedPaymentMethod(paymentMethod: PaymentMethod?) {
        selectedPaymentMethod = paymentMethod
    }

    fun updatePaymentMethodsIfChanged(posCache: POSCache) {
        // Only one update runs at a time, so a call made while one is pending is dropped rather
        // than queued.
        if (updateJob != null) return
        // With a lazy start, updateJob is assigned before the body runs. viewModelScope dispatches
        // immediately on the main thread, so an eager start could reach onTaskComplete and clear
        // updateJob before this assignment, leaving it set.
        val job = viewModelScope.launch(start = CoroutineStart.LAZY) {
            applyCartState(posCache)
        }
        updateJob = job
        job.start()
    }

    private fun Cart.updatePaymentMethodsIfChangedConnect(posCache: POSCache, paymentMethodType: String?, selectedPaymentMethod: PaymentMethod?) {
        val currentPaymentMethods = this.payments?.map { it.paymentMethod } ?: return
        // The selected method, or else one resolved from the type string, is added before the
        // selection is read back.
        val updatedPaymentMethods = posCache.consumptionMap

        when {
            selectedPaymentMethod != null -> updatedPaymentMethods.addPaymentMethod(selectedPaymentMethod)
            paymentMethodType != null -> updatedPaymentMethods.addPaymentMethod(CartTypeChecks.paymentMethodFor(paymentMethodType, posCache))
        }
        val currentlySelectedPaymentMethods = updatedPaymentMethods.selectedPaymentMethods()

        // Differing sizes fall through to apply the change; an empty current list, or every
        // current method matched by a selected one, means nothing changed: the cart is left
        // alone and the choice is done.
        when {
            currentPaymentMethods.size != currentlySelectedPaymentMethods.size -> Unit
            currentPaymentMethods.isEmpty() -> return onTaskComplete()
            currentPaymentMethods.all { paymentMethod ->
                currentlySelectedPaymentMethods.any { changedPaymentMethod ->
                    when {
                        // Card, account and alternate payments match by equality, gift cards by
                        // externalId, and anything else by token. For example, current [card A]
                        // against selected [card B] has equal sizes but no match, so the change is
                        // applied.
                        changedPaymentMethod.isCreditCard || changedPaymentMethod.isAccount || changedPaymentMethod.isAlternatePayment -> changedPaymentMethod == paymentMethod
                        changedPaymentMethod.isGiftCard -> changedPaymentMethod.externalId == paymentMethod.externalId
                        else -> changedPaymentMethod.token == paymentMethod.token
                    }
                }
            } -> return onTaskComplete()
        }

        // A null siteId or an empty selection has nothing to apply, so it only completes.
        if (siteId != null && currentlySelectedPaymentMethods.isNotEmpty()) {
            if (currentlySelectedPaymentMethods.size == 1 ||
                currentlySelectedPaymentMethods.any { it.isAlternatePayment }
            ) {
                // An alternate payment wins over the others. With one selection and no alternate,
                // that one is used: [card, APM] gives APM and [card] gives card.
                val paymentMethod = currentlySelectedPaymentMethods.find { it.isAlternatePayment } ?: currentlySelectedPaymentMethods.first()
                logPaymentMethodSelection(this, paymentMethod)
                if (checkoutInteractor.cartServiceType() == CartServiceType.CONS_PLAT) {
                    replaceConsplatPaymentMethod(
                        paymentMethodToUse = paymentMethod,
                        onComplete = ::onTaskComplete,
                    )
                } else {
                    replaceConnectPaymentMethod(
                        safeSiteId = siteId,
                        paymentMethodToUse = paymentMethod,
                        onComplete = ::onTaskComplete,
                    )
                }
            } else {
                // Two or more selections with no alternate replace the cart's payments with the
                // whole cache mapping.
                replaceConnectPayments(
                    safeSiteId = siteId,
                    posCache = posCache,
                    onComplete = ::onTaskComplete,
                )
            }
        } else {
            onTaskComplete()
        }
    }

    private fun CartV2.updatePaymentMethodsIfChangedConsPlat(posCache: POSCache, selectedPaymentMethod: PaymentMethod?) {
        val paymentsStillNeedToBeAdded = mutableListOf<PaymentMethod>()
        // The account method is the first consumption-map key flagged isAccount.
        val accountPayment = posCache.consumptionMap.mapping.keys.find {
            it.isAccount
        }
        // Account credit counts as wanted only when the cache assigns it more than zero; an
        // account mapped to 0.00 gives false.
        val accountBalanceRemaining = accountPayment != null &&
            posCache.consumptionMap.amountFor(accountPayment) > BigDecimal.ZERO

        val wasAccountSelected = hasSelectedAccountPayment(this)
        // True when the cart and the cache disagree about the account. If the account is
        // unselected with 5.00 mapped, it must be added; if it is selected with nothing left, it
        // must be removed.
        val accountIsSelectedChanged = wasAccountSelected != accountBalanceRemaining
        if (accountIsSelectedChanged) {
            posCache.consumptionMap.mapping.keys.find { it.isAccount }?.let { paymentsStillNeedToBeAdded.add(it) }
        }
        if (accountIsSelectedChanged || selectedPaymentMethod != null) { //payments have been changed
            val checkoutCartActions = checkoutInteractor
            // With no new selection, only the account can have changed. A missing account is
            // added, and a present one is removed through selectAlternateFromCart. If
            // buildPaymentValues returns null, the method exits before completing.
            if (selectedPaymentMethod == null) {
                if (accountIsSelectedChanged) {
                    if (!wasAccountSelected) {
                        val accountPaymentToAdd =
                            paymentsStillNeedToBeAdded.find { it.isAccount }
                        accountPaymentToAdd?.let { newPayment ->
                            val newPaymentToken = CartPaymentUtils.buildPaymentValues(this, newPayment)
                                ?: return
                            checkoutCartActions.addPaymentMethod(PromoAction.AddPaymentMethod(newPaymentToken))
                            onTaskComplete()
                        }
                    } else selectAlternateFromCart(this)
                }
                return
            }
            // newToken is checked against the association ids of payments already selected in the
            // cart, to detect a re-selection.
            val newToken = CartPaymentUtils.buildPaymentValues(this, selectedPaymentMethod)
            var treatAsNormalPayment = true
            this.selectedPaymentMethods.mapNotNull { payments ->
                findSelectedClientPaymentMethod(this, payments)?.let{ CartPaymentUtils.getPaymentAssociationId(it)}
            }.also{ paymentTokens ->
                // The selected payment is already among the cart's selected payments
                if (newToken != null && paymentTokens.contains(newToken)) {
                    treatAsNormalPayment = false
                    // Re-selecting a method the cart already holds, with no account change, needs
                    // no cart call.
                    if (!accountIsSelectedChanged) return onTaskComplete()

                    // Account was not selected before, so it is added now
                    if (!wasAccountSelected) {
                        paymentsStillNeedToBeAdded.firstOrNull { it.isAccount }?.let { accountPayment ->
                            checkoutCartActions.addPaymentMethod(PromoAction.AddPaymentMethod(CartPaymentUtils.buildPaymentValues(this, accountPayment) ?: return))
                            onTaskComplete()
                        }
                    } else selectAlternateFromCart(this)
                    return
                }
            }
            //not account credit related
            if (treatAsNormalPayment) {
                // An alternate payment goes through applyAPMRules, which may clear gift cards or
                // account credit first, instead of using the list below.
                if (selectedPaymentMethod.isAlternatePayment) {
                    applyAPMRules(this, selectedPaymentMethod)
                    return
                }
                paymentsStillNeedToBeAdded.add(selectedPaymentMethod)
            }
            // Drop the account credit when nothing is left to add and its balance is used up, else apply the list
            if (paymentsStillNeedToBeAdded.isEmpty() && wasAccountSelected && !accountBalanceRemaining) {
                selectAlternateFromCart(this)
            } else {
                // For example, a newly funded account plus a selected card C sends [account, C];
                // with no account change it sends [C].
                checkoutCartActions.setPaymentMethods(PaymentMethodValues.Multiple(paymentsStillNeedToBeAdded))
                onTaskComplete()
            }
        } else {
            onTaskComplete()
        }
    }

    private fun applyCartState(posCache: POSCache) {
        // Reads only the current cart-state value. A missing response, or a response of another
        // type, just completes.
        val cartResponse = checkoutInteractor.cartState().value
        when (val cart = cartResponse?.first) {
            is CartResponseType.CartSuccess -> {
                // The type string is passed as null, so the Connect path relies on
                // selectedPaymentMethod alone.
                cart.cart.updatePaymentMethodsIfChangedConnect(posCache, null, selectedPaymentMethod)
            }
            is CartResponseType.Cart -> {
                cart.cart.updatePaymentMethodsIfChangedConsPlat(posCache, selectedPaymentMethod)
            }
            else -> onTaskComplete()
        }
    }

    private fun asyncCartTask(
        task: () -> Unit,
        isTaskComplete: (CartV2) -> Boolean,
        onTaskComplete: () -> Unit,
    ): Job {
        // Runs the task and then watches cart-state emissions. The first state that converts to a
        // CartV2 and satisfies isTaskComplete triggers the callback.
        return viewModelScope.launch {
            task()
            checkoutInteractor.cartState().asFlow().collect {
                val responseA = it.first
                // Emissions with no response, or that do not convert to a CartV2, are skipped, and
                // collection continues.
                val responseB = CartResponseExtractor.toCartV2(responseA ?: return@collect)
                if (responseB != null && isTaskComplete(responseB)) {
                    onTaskComplete()
                    // Cancelling the launched coroutine ends collection, so later cart states do
                    // not run onTaskComplete again.
                    cancel()
                }
            }
        }
    }

    private fun removeAccountCreditThenSetAPM(cart: CartV2, apm: PaymentMethod) {
        // Finds the id of the cart's Account client payment method. If there is none, the method
        // returns without removing or replacing anything.
        val acpmId = cart.referenceDetails?.clientPaymentMethods
            ?.firstOrNull { it.type == "Account" }?.id ?: return
        // removePaymentMethod receives the selected entry's own id, not the client payment method
        // id. The APM is applied once no account payment remains selected.
        asyncCartTask(
            // The cart's selection of the account is what gets removed.
            task = { cart.selectedPaymentMethods.firstOrNull { it.paymentMethodId == acpmId }?.id?.let { checkoutInteractor.removePaymentMethod(CartAction.RemovePaymentMethod(it)) } },
            isTaskComplete = { cartV2 -> !hasSelectedAccountPayment(cartV2) },
            onTaskComplete = {
                replaceConsplatPaymentMethod(
                    paymentMethodToUse = apm,
                    onComplete = ::onTaskComplete,
                )
            },
        )
    }

    private fun removeGiftCardThenSetAPM(apm: PaymentMethod) {
        // Waits until the cart has no gift card left before applying the APM.
        asyncCartTask(
            task = { checkoutInteractor.removePaymentMethod(CartAction.RemoveGiftCards) },
            isTaskComplete = { cartV2 -> cartV2.giftCards.isEmpty() },
            onTaskComplete = {
                replaceConsplatPaymentMethod(
                    paymentMethodToUse = apm,
                    onComplete = ::onTaskComplete,
                )
            },
        )
    }

    private fun selectAlternateFromCart(cartV2: CartV2) {
        // Removes the cart's selected payment whose client method has type Account, then
        // completes. When no selected payment maps to an Account method, nothing is removed and no
        // completion is posted.
        cartV2.selectedPaymentMethods.find { clientPaymentMethods ->
             findSelectedClientPaymentMethod(cartV2, clientPaymentMethods)?.let{  it.type == "Account" } == true
        }?.id
            ?.let {
                checkoutInteractor.removePaymentMethod(CartAction.RemovePaymentMethod(it))
                onTaskComplete()
            }
    }

    private fun applyAPMRules(cart: CartV2, apm: PaymentMethod) {
        // Non-alternate methods leave the cart untouched.
        if (!apm.isAlternatePayment) {
            return
        }

        when {
            // Gift cards are checked first, so a cart holding both gift cards and account credit
            // has only its gift cards removed before the APM is applied.
            cart.giftCards.isNotEmpty() -> removeGiftCardThenSetAPM(apm)
            hasSelectedAccountPayment(cart) -> removeAccountCreditThenSetAPM(cart, apm)
            else -> replaceConsplatPaymentMethod(
                paymentMethodToUse = apm,
                onComplete = ::onTaskComplete,
            )
        }
    }

    private fun replaceConnectPaymentMethod(
        safeSiteId: Int,
        paymentMethodToUse: PaymentMethod,
        onComplete: () -> Unit,
    ) {
        viewModelScope.launch {
            // userFlow is zipped from two LiveData flows; only its first pair of emissions
            // triggers the replace and onComplete call.
            userFlow.first().let { pair ->
                val appointmentMapping = pair.first?.identityUserId?.value
                // The Connect request carries the method's type id as a string along with its
                // unique identifier.
                checkoutInteractor.replacePaymentMethod(PromoAction.ConnectPaymentMethod(paymentMethodToUse.paymentMethodTypeId.toString(), paymentMethodToUse.uniqueIdentifier))
                onComplete()
            }
        }
    }

    private fun replaceConnectPayments(
        safeSiteId: Int,
        posCache: POSCache,
        onComplete: () -> Unit,
    ) {
        viewModelScope.launch {
            userFlow.first().let { pair ->
                val appointmentMapping = pair.first?.identityUserId?.value
                // Replaces all payments with the cache mapping, tagged with the site id as a
                // string and the cache cart's id, or an empty id when the cache has no cart.
                checkoutInteractor.setPaymentMethods(
                    PaymentMethodValues.Replace(posCache.consumptionMap.mapping, safeSiteId.toString(), posCache.cart?.id.orEmpty()),
                )
                onComplete()
            }
        }
    }

    private fun replaceConsplatPaymentMethod(
        paymentMethodToUse: PaymentMethod,
        onComplete: () -> Unit,
    ) {
        // isTaskComplete always returns true, so onComplete fires on the first cart state that
        // converts to a CartV2. LiveData's asFlow delivers the current value as soon as collection
        // starts. A missing uniqueIdentifier is sent as an empty string.
        asyncCartTask(
            task = { checkoutInteractor.replacePaymentMethod(PromoAction.ConsPlatPaymentMethod(paymentMethodToUse.uniqueIdentifier.orEmpty())) },
            isTaskComplete = { true },
            onTaskComplete = onComplete,
        )
    }

    // Reports completion and lets the next update start
    private fun onTaskComplete() {
        // postValue may be called from any thread. Because the posted value is always true,
        // observers react to each delivery rather than to a change of value.
        completionState.postValue(true)
        updateJob = null
    }

    private fun logPaymentMethodSelection(cart: Cart, paymentMethod: PaymentMethod) {
        // siteId may be null in the logged map.
        AnalyticsManager.logEvent(
            "payment_method_selected",
            mapOf("siteId" to siteId, "cartId" to cart.id, "paymentMethodName" to paymentMethod.name),
        )
    }

}
