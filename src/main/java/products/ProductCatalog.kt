package products

import security.DataVerifier

/** The products the app sells and the key their purchases are verified with. */
class ProductCatalog(val productIds: Set<String>, val dataVerifier: DataVerifier)
