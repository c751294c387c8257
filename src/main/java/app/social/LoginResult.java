/*
 * Login attempt outcomes, each paired with its lowercase string value.
 */
package app.social;

public enum LoginResult {
    SUCCESS("success"),
    CANCEL("cancel"),
    ERROR("error");

    public final String value;

    LoginResult(String value) {
        this.value = value;
    }
}
