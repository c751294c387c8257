/*
 * Declares the view references and MainViewModel slot for the map screen layout, and inflates
 * fragment_map into MapScreenBinding, which does the binding work. A subclass hands every view to
 * the constructor in a fixed order and reads model when it binds.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.handlers.MainViewModel;
import app.util.BindingBase;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.melralor.gps.coordinates.lite.R;

public abstract class MapScreenBaseBinding extends BindingBase {

    public static final int STABLE;

    /**
     * Read by MapScreenBinding.executeBindings for its three flows; a null model makes every bound
     * text null.
     */
    public MainViewModel model;
    public final TextView titleView;
    public final ImageButton actionButton;
    public final TextView satellitesView;
    public final ImageButton backButton;
    public final TextView detailsView;
    public final TextView distanceView;
    /**
     * Its icon follows the model's flag holder.
     */
    public final ImageButton expandButton;
    public final TextView coordinatesView;
    /**
     * Its visibility follows the model's enabled flow.
     */
    public final View dividerView;
    public final TextView addressView;
    public final ImageButton closeButton;
    public final MapView detailMap;
    public final FloatingActionButton detailMapsGo;
    public final MotionLayout mt;
    public final TextView savedDateView;
    public final MaterialTextView detailAddressTitle;
    public final ConstraintLayout detailFooter;
    public final MaterialButton detailAddressEdit;
    public final ConstraintLayout contentLayout;
    public final ImageButton detailFooterSavedEdit;
    public final ImageButton detailFooterSavedEditClose;
    public final ImageButton detailFooterSavedNavigate;
    /**
     * Hidden when the location data has no tags.
     */
    public final TextView tagsView;

    static {
        STABLE = 0;
    }

    /**
     * Arguments are stored by position, and many share the TextView or ImageButton type. Swapping
     * two of them in a subclass call still compiles but binds data to the wrong view.
     */
    public MapScreenBaseBinding(View root,
                    TextView titleView, ImageButton actionButton,
                    TextView satellitesView, ImageButton backButton,
                    TextView detailsView, TextView distanceView,
                    ImageButton expandButton, TextView coordinatesView,
                    View dividerView, TextView addressView,
                    ImageButton closeButton, MapView detailMap,
                    FloatingActionButton detailMapsGo, MotionLayout mt,
                    TextView savedDateView, MaterialTextView detailAddressTitle,
                    ConstraintLayout detailFooter, MaterialButton detailAddressEdit,
                    ConstraintLayout contentLayout, ImageButton detailFooterSavedEdit,
                    ImageButton detailFooterSavedEditClose, ImageButton detailFooterSavedNavigate,
                    TextView tagsView) {
        // 3 matches the local field ids 0 to 2 that MapScreenBinding registers its flows under.
        super(null, root, 3);
        this.titleView = titleView;
        this.actionButton = actionButton;
        this.satellitesView = satellitesView;
        this.backButton = backButton;
        this.detailsView = detailsView;
        this.distanceView = distanceView;
        this.expandButton = expandButton;
        this.coordinatesView = coordinatesView;
        this.dividerView = dividerView;
        this.addressView = addressView;
        this.closeButton = closeButton;
        this.detailMap = detailMap;
        this.detailMapsGo = detailMapsGo;
        this.mt = mt;
        this.savedDateView = savedDateView;
        this.detailAddressTitle = detailAddressTitle;
        this.detailFooter = detailFooter;
        this.detailAddressEdit = detailAddressEdit;
        this.contentLayout = contentLayout;
        this.detailFooterSavedEdit = detailFooterSavedEdit;
        this.detailFooterSavedEditClose = detailFooterSavedEditClose;
        this.detailFooterSavedNavigate = detailFooterSavedNavigate;
        this.tagsView = tagsView;
    }

    public static MapScreenBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The returned binding is always the MapScreenBinding implementation.
        return new MapScreenBinding(inflater.inflate(R.layout.fragment_map, root, attachToRoot));
    }
}
