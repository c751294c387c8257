/*
 * Concrete binding for the location-details layout. mapBindings collects 36 views into an array
 * indexed by slot, and the constructor assigns the ten coordinate text views and the root from
 * that array. A dirty bitmask guarded by the instance lock records pending work: the constructor
 * sets the 2 bit for the first pass and bindData sets the 1 bit. executeBindings takes and clears
 * the mask together, then writes ten strings from the bound AllCoordinates into the views when
 * either bit was set.
 */
package app.ui;

import app.location2.AllCoordinates;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textview.MaterialTextView;

public final class DetailBindingImpl extends DetailBinding {
    /**
     * Maps layout view ids to array slots 11 to 35. Slots 0 to 10 hold the root and the ten
     * coordinate views that the constructor assigns.
     */
    public static final SparseIntArray sViewsWithIds;

    /**
     * The constructor replaces this initial -1 with 2 before it requests the first rebind.
     */
    public long mDirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(2131362246, 11);
        sparseIntArray.put(2131362344, 12);
        sparseIntArray.put(2131362289, 13);
        sparseIntArray.put(2131362319, 14);
        sparseIntArray.put(2131362348, 15);
        sparseIntArray.put(2131362047, 16);
        sparseIntArray.put(2131362349, 17);
        sparseIntArray.put(2131362046, 18);
        sparseIntArray.put(2131362350, 19);
        sparseIntArray.put(2131362067, 20);
        sparseIntArray.put(2131362351, 21);
        sparseIntArray.put(2131362066, 22);
        sparseIntArray.put(2131362352, 23);
        sparseIntArray.put(2131362121, 24);
        sparseIntArray.put(2131362353, 25);
        sparseIntArray.put(2131362120, 26);
        sparseIntArray.put(2131362354, 27);
        sparseIntArray.put(2131362776, 28);
        sparseIntArray.put(2131362355, 29);
        sparseIntArray.put(2131362773, 30);
        sparseIntArray.put(2131362345, 31);
        sparseIntArray.put(2131362392, 32);
        sparseIntArray.put(2131362346, 33);
        sparseIntArray.put(2131362389, 34);
        sparseIntArray.put(2131362347, 35);
    }

    /**
     * @param view The root view of the layout hierarchy.
     */
    public DetailBindingImpl(View view) {
        // 36 is the size of the bindings array, one more than the highest slot, 35.
        this(view, BindingBase.mapBindings(view, 36, sViewsWithIds));
    }

    private DetailBindingImpl(View view, Object[] bindings) {
        // The slot numbers do not follow the parameter order; for example, slot 6 is
        // longitudeDDText while slot 2 is latitudeDDMText, so each index must match the layout's
        // numbering.
        super(view, (MaterialTextView) bindings[1], (MaterialTextView) bindings[6], (MaterialTextView) bindings[2], (MaterialTextView) bindings[7], (MaterialTextView) bindings[3], (MaterialTextView) bindings[8], (MaterialTextView) bindings[5], (MaterialTextView) bindings[10], (ConstraintLayout) bindings[0], (MaterialTextView) bindings[4], (MaterialTextView) bindings[9]);
        // Views without a field are still type-checked.
        MaterialTextView textView18 = (MaterialTextView) bindings[18];
        View divider16 = (View) bindings[16];
        MaterialTextView textView22 = (MaterialTextView) bindings[22];
        View divider20 = (View) bindings[20];
        MaterialTextView textView26 = (MaterialTextView) bindings[26];
        View divider24 = (View) bindings[24];
        Guideline guideline11 = (Guideline) bindings[11];
        MaterialTextView textView13 = (MaterialTextView) bindings[13];
        MaterialTextView textView14 = (MaterialTextView) bindings[14];
        Space space12 = (Space) bindings[12];
        Space space31 = (Space) bindings[31];
        Space space33 = (Space) bindings[33];
        Space space35 = (Space) bindings[35];
        Space space15 = (Space) bindings[15];
        Space space17 = (Space) bindings[17];
        Space space19 = (Space) bindings[19];
        Space space21 = (Space) bindings[21];
        Space space23 = (Space) bindings[23];
        Space space25 = (Space) bindings[25];
        Space space27 = (Space) bindings[27];
        Space space29 = (Space) bindings[29];
        MaterialTextView textView34 = (MaterialTextView) bindings[34];
        View divider32 = (View) bindings[32];
        MaterialTextView textView30 = (MaterialTextView) bindings[30];
        View divider28 = (View) bindings[28];
        // Each bound view's tag is reset to null once a field holds the view.
        this.latitudeDDText.setTag(null);
        this.longitudeDDText.setTag(null);
        this.latitudeDDMText.setTag(null);
        this.longitudeDDMText.setTag(null);
        this.latitudeDMSText.setTag(null);
        this.longitudeDMSText.setTag(null);
        this.latitudeMGRSText.setTag(null);
        this.longitudeMGRSText.setTag(null);
        this.root.setTag(null);
        this.latitudeUTMText.setTag(null);
        this.longitudeUTMText.setTag(null);
        setRootTag(view);
        // The 2 bit marks the initial bind. The first executeBindings therefore writes all ten
        // views even if bindData was never called, and leaves them null until coordinates arrive.
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        String latitudeDDM;
        String longitudeDDM;
        String latitudeDMS;
        String longitudeDMS;
        String latitudeMGRS;
        String longitudeMGRS;
        String longitudeUTM;
        String longitudeDD;
        String latitudeUTM;
        String latitudeDD;
        long j;
        // The mask is read and cleared under the lock, so a bindData call during this pass sets a
        // fresh bit for a later pass instead of being lost.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        AllCoordinates allCoordinates = this.allCoordinates;
        // Mask 3 covers both the bindData bit and the initial bit. For example, after bindData the
        // mask is 1, 1 & 3 = 1, and the ten getters run. With null coordinates every string stays
        // null.
        if ((j & 3) == 0 || allCoordinates == null) {
            latitudeDDM = null;
            longitudeDDM = null;
            latitudeDMS = null;
            longitudeDMS = null;
            latitudeMGRS = null;
            longitudeMGRS = null;
            longitudeUTM = null;
            longitudeDD = null;
            latitudeUTM = null;
            latitudeDD = null;
        } else {
            longitudeMGRS = allCoordinates.getLongitudeMGRS();
            latitudeMGRS = allCoordinates.getLatitudeMGRS();
            latitudeDDM = allCoordinates.getLatitudeDDM();
            latitudeDD = allCoordinates.getLatitudeDD();
            longitudeDDM = allCoordinates.getLongitudeDDM();
            longitudeUTM = allCoordinates.getLongitudeUTM();
            longitudeDMS = allCoordinates.getLongitudeDMS();
            longitudeDD = allCoordinates.getLongitudeDD();
            latitudeUTM = allCoordinates.getLatitudeUTM();
            latitudeDMS = allCoordinates.getLatitudeDMS();
        }
        if ((j & 3) != 0) {
            TextViewBindingAdapter.setText(this.latitudeDDText, latitudeDD);
            TextViewBindingAdapter.setText(this.longitudeDDText, longitudeDD);
            TextViewBindingAdapter.setText(this.latitudeDDMText, latitudeDDM);
            TextViewBindingAdapter.setText(this.longitudeDDMText, longitudeDDM);
            TextViewBindingAdapter.setText(this.latitudeDMSText, latitudeDMS);
            TextViewBindingAdapter.setText(this.longitudeDMSText, longitudeDMS);
            TextViewBindingAdapter.setText(this.latitudeMGRSText, latitudeMGRS);
            TextViewBindingAdapter.setText(this.longitudeMGRSText, longitudeMGRS);
            TextViewBindingAdapter.setText(this.latitudeUTMText, latitudeUTM);
            TextViewBindingAdapter.setText(this.longitudeUTMText, longitudeUTM);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // No observable fields are registered, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    public final void bindData(AllCoordinates allCoordinates) {
        // The field is set before the bit. The new values reach the views only on the next
        // executeBindings.
        this.allCoordinates = allCoordinates;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }
}
