/*
 * The two PKCE code challenge methods, with no attached data.
 */
package app.social;

public enum PkceMethod {
    S256,
    PLAIN;

    PkceMethod() {
    }
}
