/*
 * Saved view state that writes one checked flag as an int, 1 or 0, after whatever the base state
 * writes. The parcel constructor reads it back in the same order.
 */
package app.material.shape;

import savedstate.SavedStateCreator;
import customview.BaseSavedState;

import android.os.Parcel;
import android.os.Parcelable;

public final class CheckedSavedState extends BaseSavedState {
    public static final Parcelable.Creator<CheckedSavedState> CREATOR = new SavedStateCreator(8);
    public boolean checked;

    public CheckedSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            CheckedSavedState.class.getClassLoader();
        }
        // Any stored value other than 1 reads back as false.
        this.checked = parcel.readInt() == 1;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.checked ? 1 : 0);
    }

    public CheckedSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
