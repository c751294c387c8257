/*
 * Social platforms whose toString returns the lowercase label, so string concatenation yields it.
 */
package app.social;

public enum SocialPlatform {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram");

    public final String label;

    SocialPlatform(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
