/*
 * Fills a coordinate list item: setModel stores a SingleCoordinates and marks bit 1, and
 * executeBindings writes its latitude and longitude into the title and subtitle views. The
 * constructor sets bit 2 so the first pass runs even before any model is given, and with no model
 * both views receive null.
 */
package app.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.location2.SingleCoordinates;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.util.BindingBase;

import com.google.android.material.textview.MaterialTextView;

public final class ItemDetailBinding extends ItemBaseBinding  {

    public static final SparseIntArray viewIdMap;
    /**
     * Bit 1 means a new model was set and bit 2 marks the first pass. The constructor replaces the
     * initial -1 with 2.
     */
    public long dirtyFlags = -1L;

    public ItemDetailBinding(View root) {
        // Eight slots: the constructor reads slots 0 to 2, and slots 3 to 7 are the indexes listed
        // in viewIdMap.
        this(root, BindingBase.mapBindings(root, 8, viewIdMap));
    }

    private ItemDetailBinding(View root, Object[] bindings) {
        super(root, (MaterialTextView) bindings[1], (MaterialTextView) bindings[2], (ConstraintLayout) bindings[0]);
        titleView.setTag(null);
        subtitleView.setTag(null);
        container.setTag(null);
        setRootTag(root);
        synchronized(this) {
            this.dirtyFlags = 2L;
        }

        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing under the lock keeps a setModel call made during this pass from
            // being wiped out; its bit survives for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        SingleCoordinates model = this.model;
        // Mask 3 covers both bits. Example: after setModel, flags is 1, 1 & 3 is 1, and both texts
        // are rewritten from the model.
        long modelFlags = dirtyFlags & 3L;
        String latitude = null;
        String longitude = null;

        if ((modelFlags != 0L) && (model != null)) {
            latitude = model.getLatitude();
            longitude = model.getLongitude();
        }

        if (modelFlags != 0L) {
            TextViewBindingAdapter.setText(titleView, latitude);
            TextViewBindingAdapter.setText(subtitleView, longitude);
        }

    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No flows or observables are registered, so no field change is ever reported.
        return false;
    }

    @Override
    public final void setModel(SingleCoordinates Model) {
        // The model is stored before its bit is set, so the pass that follows reads the new value.
        model = Model;
        synchronized(this) {
            this.dirtyFlags |= 1L;
        }
        // Property id 1 is announced before the rebind is requested.
        notifyPropertyChanged(1);
        requestRebind();
    }

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(2131362654, 3);
        viewIdMap.put(2131362289, 4);
        viewIdMap.put(2131362655, 5);
        viewIdMap.put(2131362319, 6);
        viewIdMap.put(2131362656, 7);
    }
}
