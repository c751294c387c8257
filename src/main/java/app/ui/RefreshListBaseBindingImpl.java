package app.ui;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.melralor.gps.coordinates.lite.R;

/**
 * Binding of fragment_saved, the saved list screen. SavedFragment sets the list, refresh and title
 * views itself, so nothing is bound through expressions and the base's three observable slots stay
 * unused.
 */
public final class RefreshListBaseBindingImpl extends RefreshListBaseBinding {
    /**
     * Maps view ids to slots in the bindings array. Slot 0 is the root and is not listed here.
     */
    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.actionContainer, 1);
        sparseIntArray.put(R.id.titleView, 2);
        sparseIntArray.put(R.id.refreshLayout, 3);
        sparseIntArray.put(R.id.listView, 4);
        sparseIntArray.put(R.id.emptyView, 5);
        sparseIntArray.put(R.id.errorView, 6);
        sparseIntArray.put(R.id.retryButton, 7);
        sparseIntArray.put(R.id.footerContainer, 8);
    }

    /**
     * @param view The root view of the layout hierarchy.
     */
    public RefreshListBaseBindingImpl(View view) {
        this(view, BindingBase.mapBindings(view, 9, sViewsWithIds));
    }

    private RefreshListBaseBindingImpl(View view, Object[] bindings) {
        super(view, (View) bindings[5], (View) bindings[6], (MaterialTextView) bindings[2],
                (ConstraintLayout) bindings[1], (MaterialButton) bindings[7], (RecyclerView) bindings[4],
                (ConstraintLayout) bindings[8], (SwipeRefreshLayout) bindings[3]);
        // The root has no field; it is still type-checked.
        ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        synchronized (this) {
            // Flag 1 makes the first pass pending. executeBindings only clears the flags, because
            // nothing is bound.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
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
        // No observable is registered, so field changes are ignored.
        return false;
    }
}
