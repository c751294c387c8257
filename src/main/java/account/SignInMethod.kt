package account

/** How the user signs in: e-mail and password, Google's credential, or Facebook's web login. */
sealed class SignInMethod {
    data class Password(val email: String, val password: String) : SignInMethod()
    object Credential : SignInMethod()
    object Web : SignInMethod()
}
