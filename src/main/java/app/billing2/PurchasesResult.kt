/*
 * Pairs a billing result with a list of purchases that is never null.
 */
package app.billing2

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Any?>)
