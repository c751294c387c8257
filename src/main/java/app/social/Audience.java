/*
 * Audience levels paired with string values; NONE carries null rather than a string.
 */
package app.social;

public enum Audience {
    NONE((String) null),
    ONLY_ME("only_me"),
    FRIENDS("friends"),
    EVERYONE("everyone");

    public final String value;

    Audience(String value) {
        this.value = value;
    }
}
