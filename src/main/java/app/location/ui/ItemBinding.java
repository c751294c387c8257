package app.location.ui;

import app.features.model.ActionItem;
import app.util.BindingBase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingUtil;

import com.google.android.material.textview.MaterialTextView;
import com.quanoria.android.apps.billing.lib.android.R;

/**
 * Binding of billing_feature_data_item, one row of the premium features list: the feature's icon,
 * title and description. InfoItemBinding binds the item to them.
 */
public abstract class ItemBinding extends BindingBase {
    public final MaterialTextView subtitleView;
    public final ImageView iconView;
    public final ConstraintLayout rootLayout;
    public final MaterialTextView titleView;
    protected ActionItem mItem;

    protected ItemBinding(View view, MaterialTextView subtitleView, ImageView iconView, ConstraintLayout rootLayout,
            MaterialTextView titleView) {
        super(null, view, 0);
        this.subtitleView = subtitleView;
        this.iconView = iconView;
        this.rootLayout = rootLayout;
        this.titleView = titleView;
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.billing_feature_data_item, parent, attachToParent);
    }

    public ActionItem getItem() {
        return mItem;
    }

    /** Stores the item and schedules the row to be rebound. */
    public abstract void setItem(ActionItem item);
}
