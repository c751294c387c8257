package security

/** The store's public key that purchase signatures are checked against; an empty key verifies nothing. */
class DataVerifier(val publicKey: String)
