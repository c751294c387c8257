/*
 * Binds billing_feature_header_item's root and its two text views to a StatusItem. The constructor
 * fills three slots, clears their tags and sets the first-pass bit. setStatus stores the item,
 * sets bit 0 and asks for a rebind. executeBindings takes and clears the flags under the lock,
 * then writes the title and subtitle whenever either bit is set.
 */
package app.location.ui;

import app.features.model.StatusItem;
import app.util.BindingBase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.adapters.TextViewBindingAdapter;

import androidx.databinding.DataBindingUtil;

import com.google.android.material.textview.MaterialTextView;
import com.quanoria.android.apps.billing.lib.android.R;

/**
 * Binding of billing_feature_header_item, the header of the premium features list: the status
 * item's title over its subtitle.
 */
public final class HeaderBinding extends BindingBase {
    public final ConstraintLayout rootLayout;
    public final MaterialTextView titleView;
    public final MaterialTextView subtitleView;
    private StatusItem mStatus;
    /** Bit 0 is the status, bit 1 the first pass. */
    private long mDirtyFlags = -1L;

    public HeaderBinding(View view) {
        // With no id map, all three slots are filled without looking up ids, and the private
        // constructor then clears each view's tag.
        this(view, BindingBase.mapBindings(view, 3, null));
    }

    private HeaderBinding(View view, Object[] bindings) {
        super(null, view, 0);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.titleView = (MaterialTextView) bindings[1];
        this.subtitleView = (MaterialTextView) bindings[2];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(view);
        synchronized (this) {
            // Only the first-pass bit is set. Because executeBindings tests the mask 3, the texts
            // are still written once before any status is set, as null.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    public static HeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.billing_feature_header_item, parent, attachToParent);
    }

    public StatusItem getStatus() {
        return mStatus;
    }

    public void setStatus(StatusItem status) {
        this.mStatus = status;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // The flags are copied and zeroed in one locked step, so a setStatus that arrives
            // during the pass sets bit 0 again for the next pass.
            this.mDirtyFlags = 0L;
        }
        // Without a status both texts are set to null.
        if ((dirtyFlags & 3L) != 0L) {
            StatusItem status = this.mStatus;
            TextViewBindingAdapter.setText(this.titleView, status != null ? status.getTitle() : null);
            TextViewBindingAdapter.setText(this.subtitleView, status != null ? status.getSubtitle() : null);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
