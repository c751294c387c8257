/*
 * Holds the filter form's views and copies the view model's current FilterUiState into them on
 * each binding pass. inflate maps the tree into 26 slots, hands fourteen of them to the
 * constructor, then marks the binding dirty and requests a rebind. executeBindings clears the
 * flags and writes the phrase, the altitude and distance ranges, the dates and the two checkboxes.
 * Setting viewModel or changing its state does not by itself queue a pass.
 */
package filter;

import app.filter.FilterUiState;
import app.filter2.BaseFilterViewModel;
import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.melralor.gps.coordinates.lite.R;

/**
 * Binding of gps_filter_fragment_filter, the filter screen's form, with the view names
 * FilterFragment uses. Nothing is bound through expressions; the fragment reads and sets the
 * views itself. The constructor takes the views in the order the filter DataBinderMapperImpl
 * passes them.
 */
public final class GpsFilterFragmentFilterBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.filterScroll, 1);
        viewsWithIds.put(R.id.filterForm, 2);
        viewsWithIds.put(R.id.filterSearchLabel, 3);
        viewsWithIds.put(R.id.filterSearchLayout, 4);
        viewsWithIds.put(R.id.filterSearchText, 5);
        viewsWithIds.put(R.id.filterAltitudeLabel, 6);
        viewsWithIds.put(R.id.filterAltitudeFromLayout, 7);
        viewsWithIds.put(R.id.filterAltitudeFromText, 8);
        viewsWithIds.put(R.id.filterAltitudeDash, 9);
        viewsWithIds.put(R.id.filterAltitudeToLayout, 10);
        viewsWithIds.put(R.id.filterAltitudeToText, 11);
        viewsWithIds.put(R.id.filterDistanceLabel, 12);
        viewsWithIds.put(R.id.filterDistanceFromLayout, 13);
        viewsWithIds.put(R.id.filterDistanceFromText, 14);
        viewsWithIds.put(R.id.filterDistanceDash, 15);
        viewsWithIds.put(R.id.filterDistanceToLayout, 16);
        viewsWithIds.put(R.id.filterDistanceToText, 17);
        viewsWithIds.put(R.id.filterDateLabel, 18);
        viewsWithIds.put(R.id.filterFromSelectButton, 19);
        viewsWithIds.put(R.id.filterDateDash, 20);
        viewsWithIds.put(R.id.filterToSelectButton, 21);
        viewsWithIds.put(R.id.filterClearButton, 22);
        viewsWithIds.put(R.id.filterPhotoCheck, 23);
        viewsWithIds.put(R.id.filterNotificationCheck, 24);
        viewsWithIds.put(R.id.filterApplyButton, 25);
    }

    /** The filter screen's view model; its form state fills the fields. */
    public BaseFilterViewModel viewModel;
    public final TextInputEditText etAltFrom;
    public final MaterialTextView tvFrom;
    /** The altitude-to field (slot 11), under the name FilterFragment reads. */
    public final TextInputEditText etDate;
    public final MaterialButton btnFrom;
    public final MaterialButton btnClear;
    public final MaterialButton btnTo;
    public final TextInputEditText etDistFrom;
    public final MaterialTextView tvTo;
    public final TextInputEditText etDistTo;
    public final MaterialCheckBox cbNotif;
    public final MaterialCheckBox cbPhoto;
    public final ConstraintLayout boundView;
    public final TextInputEditText etSearch;
    public final MaterialButton btnSave;
    /**
     * Bit 2 marks a full pass. Starting at -1 sets every bit, so a pass counts as pending until
     * inflate resets the flags to 2.
     */
    public long dirtyFlags = -1L;

    public GpsFilterFragmentFilterBinding(View view, TextInputEditText etAltFrom, MaterialTextView tvFrom,
            TextInputEditText etDate, MaterialButton btnFrom, MaterialButton btnClear, MaterialButton btnTo,
            TextInputEditText etDistFrom, MaterialTextView tvTo, TextInputEditText etDistTo, MaterialCheckBox cbNotif,
            MaterialCheckBox cbPhoto, ConstraintLayout boundView, TextInputEditText etSearch, MaterialButton btnSave) {
        super(null, view, 0);
        this.etAltFrom = etAltFrom;
        this.tvFrom = tvFrom;
        this.etDate = etDate;
        this.btnFrom = btnFrom;
        this.btnClear = btnClear;
        this.btnTo = btnTo;
        this.etDistFrom = etDistFrom;
        this.tvTo = tvTo;
        this.etDistTo = etDistTo;
        this.cbNotif = cbNotif;
        this.cbPhoto = cbPhoto;
        this.boundView = boundView;
        this.etSearch = etSearch;
        this.btnSave = btnSave;
    }

    public static GpsFilterFragmentFilterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.gps_filter_fragment_filter, parent, attachToParent);
        // 26 slots: slot 0 for the root, found by its layout tag, and slots 1 to 25 for the ids
        // above. Several slots, such as the layouts and dashes, get no field.
        Object[] bindings = BindingBase.mapBindings(view, 26, viewsWithIds);
        // The arguments follow the constructor's parameter order, not slot order. For example,
        // etAltFrom takes slot 8 (filterAltitudeFromText), etSearch takes slot 5
        // (filterSearchText) and btnSave takes slot 25 (filterApplyButton).
        GpsFilterFragmentFilterBinding binding = new GpsFilterFragmentFilterBinding(view,
                (TextInputEditText) bindings[8], (MaterialTextView) bindings[6], (TextInputEditText) bindings[11],
                (MaterialButton) bindings[19], (MaterialButton) bindings[22], (MaterialButton) bindings[21],
                (TextInputEditText) bindings[14], (MaterialTextView) bindings[12], (TextInputEditText) bindings[17],
                (MaterialCheckBox) bindings[24], (MaterialCheckBox) bindings[23], (ConstraintLayout) bindings[0],
                (TextInputEditText) bindings[5], (MaterialButton) bindings[25]);
        // The root's layout tag let mapBindings find slot 0; clearing it and calling setRootTag
        // ties the binding to the view. The flags are then set to 2 directly, the same as
        // invalidateAll would do.
        binding.boundView.setTag(null);
        binding.setRootTag(view);
        synchronized (binding) {
            binding.dirtyFlags = 2L;
        }
        binding.requestRebind();
        return binding;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // The flags are cleared before the early return, so a pass with no model or no state
            // still leaves nothing pending.
            dirtyFlags = 0L;
        }
        // The state is read when the pass runs. A null view model or a null state value leaves
        // every field as it was.
        FilterUiState state = viewModel == null ? null : viewModel.getFilterState().getValue();
        if (state == null) {
            return;
        }
        // setText and setChecked overwrite what the user entered and run any text or check
        // listeners the change triggers. A pass that runs while the user types discards the typed
        // text.
        etSearch.setText(state.getPhrase());
        etAltFrom.setText(state.getAltitudeMin());
        etDate.setText(state.getAltitudeMax());
        etDistFrom.setText(state.getDistanceMin());
        etDistTo.setText(state.getDistanceMax());
        // The dates go onto the from and to buttons as their labels, not into text fields.
        btnFrom.setText(state.getDateFrom());
        btnTo.setText(state.getDateTo());
        cbPhoto.setChecked(state.getWithPhoto());
        cbNotif.setChecked(state.getWithNotification());
    }

    /** Marks the fields for a new pass from the view model's form state. */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True after inflate or invalidateAll, until the next executeBindings.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No observable field is registered, so a change to the view model's state never reaches
        // this binding through here.
        return false;
    }
}
