/*
 * Pairs a billing result with a product details list that may be null.
 */
package app.billing2

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<Any?>?)
