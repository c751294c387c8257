/*
 * Holds one guide item's views. inflate inflates the layout, maps the root and the four views with
 * ids into a five-slot array, passes them to the constructor and requests one rebind.
 * executeBindings only clears the dirty flags, so hasPendingBindings is true from construction
 * until that first rebind runs.
 */
package connection;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.melralor.gps.coordinates.lite.R;

/**
 * Binding of gps_connection_guide_item, one check of the GPS connection guide. Nothing is bound
 * through expressions; the holder sets the views itself. The constructor takes the views in the
 * order the guide's DataBinderMapperImpl passes them.
 */
public final class GpsConnectionGuideItemBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // These slot numbers are the indices inflate reads from the mapped array; changing one
        // means changing the matching cast there.
        viewsWithIds.put(R.id.solved_indicator, 1);
        viewsWithIds.put(R.id.solved_indicator_loader, 2);
        viewsWithIds.put(R.id.description, 3);
        viewsWithIds.put(R.id.fix_button, 4);
    }

    public final TextView description;
    public final Button fixButton;
    public final ConstraintLayout boundView;
    public final ImageView solvedIndicator;
    public final ContentLoadingProgressBar solvedIndicatorLoader;
    /**
     * All bits stay set until inflate replaces them with 1.
     */
    public long dirtyFlags = -1L;

    public GpsConnectionGuideItemBinding(View view, TextView description, Button fixButton, ConstraintLayout boundView,
            ImageView solvedIndicator, ContentLoadingProgressBar solvedIndicatorLoader) {
        // Passes no observed fields, unlike the compass binding, which passes 1 for its compass
        // data flow.
        super(null, view, 0);
        this.description = description;
        this.fixButton = fixButton;
        this.boundView = boundView;
        this.solvedIndicator = solvedIndicator;
        this.solvedIndicatorLoader = solvedIndicatorLoader;
    }

    public static GpsConnectionGuideItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.gps_connection_guide_item, parent, attachToParent);
        Object[] bindings = BindingBase.mapBindings(view, 5, viewsWithIds);
        GpsConnectionGuideItemBinding binding = new GpsConnectionGuideItemBinding(view,
                (TextView) bindings[3], (Button) bindings[4], (ConstraintLayout) bindings[0],
                (ImageView) bindings[1], (ContentLoadingProgressBar) bindings[2]);
        // Clears the root's layout tag once mapping has used it to fill slot 0.
        binding.boundView.setTag(null);
        binding.setRootTag(view);
        synchronized (binding) {
            // Marks the binding dirty so that the requested rebind runs executeBindings once.
            binding.dirtyFlags = 1L;
        }
        binding.requestRebind();
        return binding;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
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
        // Nothing is observed, so no field change ever marks this binding dirty.
        return false;
    }
}
