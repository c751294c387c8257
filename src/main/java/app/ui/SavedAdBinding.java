/*
 * Wraps the saved_ad layout, whose root view is itself the ad container, so the binding holds a
 * single view field and has nothing to bind.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util.BindingBase;

import com.melralor.gps.coordinates.lite.R;

/**
 * The ad row of the saved list (saved_ad): a container the inline banner is added to.
 */
public final class SavedAdBinding extends BindingBase {

    public final RelativeLayout adContainer;

    public SavedAdBinding(View root) {
        super(null, root, 0);
        // The root doubles as the container; if the layout's root were not a RelativeLayout, this
        // cast would throw ClassCastException.
        this.adContainer = (RelativeLayout) root;
        setRootTag(root);
    }

    public static SavedAdBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new SavedAdBinding(inflater.inflate(R.layout.saved_ad, root, attachToRoot));
    }

    @Override
    public final void executeBindings() {
    }

    @Override
    public final boolean hasPendingBindings() {
        // No expressions are bound, so no bind is ever pending and executeBindings stays empty.
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
