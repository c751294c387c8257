/*
 * Binds billing_feature_layout's root ConstraintLayout and its RecyclerView to final fields, with
 * no data bound to either. The public constructor maps the views into an array of two slots, and
 * the private one casts them, clears the root's tag, marks the binding dirty and asks for a
 * rebind. inflate goes through DataBindingUtil with this layout. After that, executeBindings only
 * clears the flags.
 */
package app.location.ui;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.features.BaseViewModel;

import com.quanoria.android.apps.billing.lib.android.R;

/**
 * Binding of billing_feature_layout, the premium features list, with its view model. Nothing is
 * bound through expressions; the fragment sets up the list itself.
 */
public final class BillingFeatureLayoutBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slot 1 must match the index the private constructor casts to RecyclerView, so changing
        // one means changing the other.
        viewsWithIds.put(R.id.recyclerView, 1);
    }

    public final ConstraintLayout rootLayout;
    public final RecyclerView recyclerView;
    public BaseViewModel viewModel;
    public long dirtyFlags = -1L;

    public BillingFeatureLayoutBinding(View view) {
        // 2 is the slot count (the root plus the recycler view), which gives the array indexes 0
        // and 1 that the private constructor reads.
        this(view, BindingBase.mapBindings(view, 2, viewsWithIds));
    }

    private BillingFeatureLayoutBinding(View view, Object[] bindings) {
        super(null, view, 0);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.recyclerView = (RecyclerView) bindings[1];
        // The root's layout tag has already served to find it, so it is cleared here.
        this.rootLayout.setTag(null);
        setRootTag(view);
        synchronized (this) {
            // Bit 0 stands for the first pass, so hasPendingBindings returns true until
            // executeBindings runs once.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    public static BillingFeatureLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.billing_feature_layout, parent, attachToParent);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No expression is bound, so a pass only resets the flags to zero.
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
