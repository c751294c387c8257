/*
 * Holds the views of one explorer page and keeps a dirty-flag word that tells whether a rebind is
 * pending. inflate maps the tree into three slots and passes them to the constructor. It then
 * clears the root's tag, sets the root tag and calls invalidateAll. setVm and invalidateAll set
 * flag bits, while executeBindings only clears them and touches no view.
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

import app.preview.EventAccumulator;

import com.github.chrisbanes.photoview.PhotoView;
import com.melralor.gps.coordinates.lite.R;

/**
 * Binding of pe_fragment_preview_sub, one page of the photo explorer. Nothing is bound through
 * expressions; the variable vm holds the page's view model. The constructor takes the views in
 * the order the explorer's DataBinderMapperImpl passes them.
 */
public final class PeFragmentPreviewSubBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.image, 1);
        viewsWithIds.put(R.id.reloadButton, 2);
    }

    public final PhotoView image;
    public final ImageButton reloadButton;
    public final ConstraintLayout boundView;
    private EventAccumulator vm;
    /**
     * Bit 1 marks a new vm and bit 2 a full invalidation. Starting at -1 sets all bits, so the
     * binding counts as pending until its first executeBindings.
     */
    public long dirtyFlags = -1L;

    /**
     * Only stores the views. Clearing the root's tag, setRootTag and the first invalidateAll
     * happen in inflate, not here.
     */
    public PeFragmentPreviewSubBinding(View view, PhotoView image, ImageButton reloadButton, ConstraintLayout boundView) {
        super(null, view, 0);
        this.image = image;
        this.reloadButton = reloadButton;
        this.boundView = boundView;
    }

    public static PeFragmentPreviewSubBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.pe_fragment_preview_sub, parent, attachToParent);
        // Three slots: slot 0 is the root, found by its layout tag, then image and reloadButton by
        // id.
        Object[] bindings = BindingBase.mapBindings(view, 3, viewsWithIds);
        PeFragmentPreviewSubBinding binding = new PeFragmentPreviewSubBinding(view,
                (PhotoView) bindings[1], (ImageButton) bindings[2], (ConstraintLayout) bindings[0]);
        binding.boundView.setTag(null);
        binding.setRootTag(view);
        binding.invalidateAll();
        return binding;
    }

    public EventAccumulator getVm() {
        return vm;
    }

    public void setVm(EventAccumulator vm) {
        // The field is stored before the flag is set, so the requested rebind sees the new value.
        this.vm = vm;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.vm);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.vm) {
            setVm((EventAccumulator) value);
            return true;
        }
        // Ids other than BR.vm are not held by this binding.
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
