package app.mapping2

import com.weldaza.fma.core.data.remote.model.toAutoPayLabel
import com.weldaza.fma.core.data.remote.model.toNonAutopaysLabel
import com.weldaza.fma.core.domain.CartUpdate
import com.weldaza.fma.core.domain.ServiceSortOrder
import dto.ServiceDto

/**
 * Maps [dto.ServiceDto] to the domain [CartUpdate].
 */
fun ServiceDto.toDomain(): CartUpdate = CartUpdate(
    serviceCSId = serviceId,
    serviceId = levelId,
    programUnitId = programUnitId,
    isEnabled = isEnabled,
    isAutoBillEnabled = isAutoBillEnabled,
    singlePurchaseDwollaId = singlePurchaseDwollaId,
    serviceName = serviceName,
    serviceDescription = serviceDescription,
    serviceInitialTermsAndConditionsMessage = serviceInitialTermsAndConditionsMessage,
    scheduleInitialTermsAndConditionsMessage = scheduleInitialTermsAndConditionsMessage,
    serviceDuration = serviceDuration,
    serviceType = serviceType,
    autoPaySinglePurchaseCaption = autoPaySinglePurchaseCaption,
    nonAutopaySinglePurchaseCaption = nonAutopaySinglePurchaseCaption,
    autorenewDwollaId = autorenewDwollaId,
    nonAutorenewDwollaId = nonAutorenewDwollaId,
    autorenewOnDwollaId = autorenewOnDwollaId,
    serviceRenewalMessage = serviceRenewalMessage,
    isTravelCredit = isTravelCredit,
    visitsPerTC = visitsPerTC,
    restrictedToLevels = restrictedToLevels,
    restrictedToSubscriberTypes = restrictedToSubscriberTypes,
    clientTypeRestriction = clientTypeRestriction,
    unitType = unitType,
    printedCaption = printedCaption,
    isCancelable = isCancelable,
    isResumable = isResumable,
    nonAutoPayProgramIds = nonAutoPayProgramNames.split(",").mapNotNull { it.toIntOrNull() }.filter { it != 0 },
    autorenewManualLabel = autorenewManualLabel.split(",").filter { it.isNotEmpty() },
    isAutoRenewAvailable = isAutoRenewAvailable,
    isOnetimePurchaseAvailable = isOnetimePurchaseAvailable,
    isAutoPayOnetimeAvailable = isAutoPayOnetimeAvailable,
    usePostalCodeOnRecipt = usePostalCodeOnRecipt,
    isBulkSchedulingEnabled = isBulkSchedulingEnabled,
    isCheckinRequired = isCheckinRequired,
    isWaitlistAutoEnroll = isWaitlistAutoEnroll,
    termsTitle = termsTitle,
    termsMessage = termsMessage,
    termsCaption = termsCaption,
    termsDomOverride = termsDomOverride,
    programId = programName,
    programSortOrder = ServiceSortOrder.valueOf(programSortOrder),
    levelCaption = levelCaption,
    isDateRenewalDate = isStartDateRenewalDate,
    programCreditType = programCreditType,
    autoPayTextOverrideLabel = autoPayTextOverrideLabel.toAutoPayLabel(),
    nonAutopaysTextOverrideLabel = nonAutopaysTextOverrideLabel,
    autoRenewalTextOverrideLabel = autoRenewalTextOverrideLabel.toNonAutopaysLabel(),
    nonAutoRenewalTextOverrideLabel = nonAutoRenewalTextOverrideLabel,
    travelCreditActiveClientCaption = travelCreditActiveClientCaption,
    isTaxable = isTaxable,
)
