package compass;

import app.compass.BaseCompassViewModel;
import app.compass.CompassDataView;
import app.location.LatLngString;
import app.location.updates.LocationUpdate;
import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textview.MaterialTextView;
import com.quanoria.android.apps.gps.compass.lib.android.R;
import com.quanoria.android.apps.gps.compass.lib.android.ui.compass.CompassView;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Binding of fragment_compass. The view model's compass data (observed) fills the current and
 * target coordinates and the distance; its last orientation reading and bearing to the target
 * (read on each rebind, which the fragment asks for when they change) turn the dial and give the
 * heading text. Dirty bits: 1 the compass data, 2 the view model, 4 a full rebind. The
 * constructor takes the views in the order the module's DataBinderMapperImpl passes them.
 */
public final class FragmentCompassBinding extends BindingBase {
    /** Slot of each view found by id; slots 1 to 7 are the tagged text views, 0 the root. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.compassGuideline, 8);
        viewsWithIds.put(R.id.compassDial, 9);
        viewsWithIds.put(R.id.currentLatitudeLabel, 10);
        viewsWithIds.put(R.id.currentLongitudeLabel, 11);
        viewsWithIds.put(R.id.targetLatitudeLabel, 12);
        viewsWithIds.put(R.id.targetLongitudeLabel, 13);
    }

    /** Current latitude and longitude. */
    public final MaterialTextView boundView1;
    public final MaterialTextView boundView2;
    /** Target latitude and longitude. */
    public final MaterialTextView boundView3;
    public final MaterialTextView boundView4;
    /** Distance title and distance. */
    public final MaterialTextView boundView5;
    public final MaterialTextView boundView6;
    /** Heading in degrees. */
    public final MaterialTextView boundView7;
    public final ConstraintLayout boundView8;
    public final CompassView compassView;
    public final MaterialTextView currentLatitudeLabel;
    public final MaterialTextView targetLatitudeLabel;
    public BaseCompassViewModel viewModel;
    public long dirtyFlags = -1L;

    public FragmentCompassBinding(View view, MaterialTextView targetLatitudeLabel, CompassView compassView,
            MaterialTextView boundView1, MaterialTextView boundView2, MaterialTextView boundView4,
            MaterialTextView boundView3, MaterialTextView currentLatitudeLabel, ConstraintLayout boundView8,
            MaterialTextView boundView6, MaterialTextView boundView7, MaterialTextView boundView5) {
        super(null, view, 1);
        this.targetLatitudeLabel = targetLatitudeLabel;
        this.compassView = compassView;
        this.boundView1 = boundView1;
        this.boundView2 = boundView2;
        this.boundView3 = boundView3;
        this.boundView4 = boundView4;
        this.boundView5 = boundView5;
        this.boundView6 = boundView6;
        this.boundView7 = boundView7;
        this.currentLatitudeLabel = currentLatitudeLabel;
        this.boundView8 = boundView8;
    }

    public static FragmentCompassBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_compass, parent, attachToParent);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Local id 0 is the compass data flow; only a whole-value change (field id 0) marks it.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        BaseCompassViewModel viewModel = this.viewModel;

        if ((flags & 7L) != 0) {
            StateFlow<CompassDataView> compassDataFlow = viewModel != null ? viewModel.getCompassData() : null;
            ViewDataBindingKtx.updateStateFlowRegistration(this, 0, compassDataFlow);
            CompassDataView data = compassDataFlow != null ? compassDataFlow.getValue() : null;
            LatLngString current = data != null ? data.getCurrentLatLng() : null;
            LatLngString destination = data != null ? data.getDestinationLatLng() : null;
            TextViewBindingAdapter.setText(boundView1, current != null ? current.getLatitude() : null);
            TextViewBindingAdapter.setText(boundView2, current != null ? current.getLongitude() : null);
            TextViewBindingAdapter.setText(boundView3, destination != null ? destination.getLatitude() : null);
            TextViewBindingAdapter.setText(boundView4, destination != null ? destination.getLongitude() : null);
            TextViewBindingAdapter.setText(boundView5, data != null ? data.getDistanceTitle() : null);
            TextViewBindingAdapter.setText(boundView6, data != null ? data.getDistance() : null);
        }

        if ((flags & 6L) != 0) {
            LocationUpdate update = viewModel != null ? viewModel.getLastLocationUpdate().getValue() : null;
            Integer bearing = viewModel != null ? viewModel.getCurrentLocationFlow().getValue() : null;
            int heading = update != null ? Math.round(update.getHeading()) : 0;
            compassView.setCurrentOrientation(heading);
            compassView.setDestinationOrientation(bearing);
            TextViewBindingAdapter.setText(boundView7, update != null ? String.valueOf(heading) : null);
        }
    }
}
