/*
 * Holds the views of the photo explorer screen and keeps a dirty-flag word that tells whether a
 * rebind is pending. The constructor maps the inflated tree into five slots and casts each one to
 * its field. setViewModel and invalidateAll set flag bits and request a rebind, while
 * executeBindings only clears the flags, so no view is ever written from the view model.
 */
package explorer;

import app.util.BindingBase;
import com.quanoria.android.apps.photo.explorer.lib.android.BR;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.preview.PreviewViewModel;

import com.google.android.material.appbar.MaterialToolbar;
import com.melralor.gps.coordinates.lite.R;

/**
 * Binding of pe_fragment_preview, the photo explorer screen. The explorer's DataBinderMapperImpl
 * passes only the root view, so the constructor finds the views itself. Nothing is bound through
 * expressions; the variable viewModel holds the screen's view model.
 */
public final class PeFragmentPreviewBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.toolbar, 1);
        viewsWithIds.put(R.id.backButton, 2);
        viewsWithIds.put(R.id.viewPager, 3);
        viewsWithIds.put(R.id.divider, 4);
    }

    public final ConstraintLayout boundView;
    public final MaterialToolbar toolbar;
    public final ImageButton backButton;
    public final ViewPager2 viewPager;
    public final View divider;
    private PreviewViewModel viewModel;
    /**
     * Bit 1 marks a new view model and bit 2 a full invalidation. Starting at -1 sets every bit,
     * so hasPendingBindings is true until the first executeBindings.
     */
    public long dirtyFlags = -1L;

    public PeFragmentPreviewBinding(View view) {
        // Five slots: slot 0 for the root, plus the four ids in viewsWithIds.
        this(view, BindingBase.mapBindings(view, 5, viewsWithIds));
    }

    private PeFragmentPreviewBinding(View view, Object[] bindings) {
        super(null, view, 0);
        this.boundView = (ConstraintLayout) bindings[0];
        this.toolbar = (MaterialToolbar) bindings[1];
        this.backButton = (ImageButton) bindings[2];
        this.viewPager = (ViewPager2) bindings[3];
        this.divider = (View) bindings[4];
        // The root's layout tag let mapBindings find slot 0. Clearing it and setting the root tag
        // ties this binding to the view, and invalidateAll then queues the first pass.
        boundView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public static PeFragmentPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new PeFragmentPreviewBinding(inflater.inflate(R.layout.pe_fragment_preview, parent, attachToParent));
    }

    public PreviewViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(PreviewViewModel viewModel) {
        this.viewModel = viewModel;
        // The field is set before the flag, so the requested rebind sees the new model.
        // notifyPropertyChanged then tells any observers of BR.viewModel.
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.viewModel) {
            setViewModel((PreviewViewModel) value);
            return true;
        }
        // Any other variable id is not known to this binding, and false tells the caller the value
        // was not taken.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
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
        return false;
    }
}
