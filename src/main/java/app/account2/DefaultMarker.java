/*
 * Stateless ApiOption marker: every instance equals every other, and all share one hash built from
 * the class object.
 */
package app.account2;

import api.ApiOption;

import java.util.Arrays;

public final class DefaultMarker implements ApiOption {
    public final boolean equals(Object obj) {
        return obj instanceof DefaultMarker;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{DefaultMarker.class});
    }
}
