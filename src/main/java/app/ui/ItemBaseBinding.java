/*
 * Declares the shared view fields and model slot for a list item that shows one pair of
 * coordinates, and inflates the location_single layout into ItemDetailBinding, which does the
 * binding work.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.location2.SingleCoordinates;
import app.util.BindingBase;

import com.google.android.material.textview.MaterialTextView;
import com.melralor.gps.coordinates.lite.R;

public abstract class ItemBaseBinding extends BindingBase {

    public static final int STABLE;

    public SingleCoordinates model;
    public final MaterialTextView titleView;
    public final MaterialTextView subtitleView;
    public final ConstraintLayout container;

    static {
        STABLE = 0;
    }

    /**
     * The third super argument is 0 here, while the screen bindings that watch three flows pass 3.
     */
    public ItemBaseBinding(View view, MaterialTextView titleView, MaterialTextView subtitleView, ConstraintLayout container) {
        super(null, view, 0);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.container = container;
    }

    public abstract void setModel(SingleCoordinates model);

    public static ItemBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Always returns an ItemDetailBinding, whose constructor maps the views and schedules the
        // first bind.
        return new ItemDetailBinding(inflater.inflate(R.layout.location_single, root, attachToRoot));
    }
}
