/*
 * Gives the style editor screen typed references to the views of the style_editor layout. inflate
 * inflates the layout and has BindingBase.mapBindings fill a 19-slot array from the id-to-slot
 * table, and the constructor then casts each slot into its field. The view model is only stored
 * and read back. executeBindings, hasPendingBindings and onFieldChange have no state to work on,
 * so this binding never reports anything pending.
 */
package databinding;

import app.util.BindingBase;
import app.styleeditor.BaseViewModel;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.slider.Slider;
import com.melralor.gps.coordinates.lite.R;
import com.quanoria.android.apps.text.photo.lib.android.ui.drawable.DrawableViewImpl;

/**
 * Binding of style_editor, the style editor. Nothing is bound through expressions; the variable
 * viewModel holds the editor's view model. StyleEditorFragment wires the views itself.
 */
public final class StyleEditorBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Each slot number here must match the index the constructor casts for that view; a
        // mismatch gives the wrong view or a ClassCastException.
        viewsWithIds.put(R.id.cameraPreviewContainer, 1);
        viewsWithIds.put(R.id.drawableView, 2);
        viewsWithIds.put(R.id.toolContainer, 3);
        viewsWithIds.put(R.id.bold, 4);
        viewsWithIds.put(R.id.checkSlider, 5);
        viewsWithIds.put(R.id.closeTextAddition, 6);
        viewsWithIds.put(R.id.closeSlider, 7);
        viewsWithIds.put(R.id.transform, 8);
        viewsWithIds.put(R.id.back, 9);
        viewsWithIds.put(R.id.italic, 10);
        viewsWithIds.put(R.id.color, 11);
        viewsWithIds.put(R.id.add, 12);
        viewsWithIds.put(R.id.font, 13);
        viewsWithIds.put(R.id.addText, 14);
        viewsWithIds.put(R.id.delete, 15);
        viewsWithIds.put(R.id.toolSliderContainer, 16);
        viewsWithIds.put(R.id.toolSlider, 17);
        // 18 is the top slot, so the array that mapBindings fills needs 19 entries, the count
        // inflate passes.
        viewsWithIds.put(R.id.doneSliderButton, 18);
    }

    /**
     * Slot 0 is found by its tag rather than an id, so it is the one field with no entry in
     * viewsWithIds.
     */
    public final FrameLayout rootContainer;
    public final RelativeLayout cameraPreviewContainer;
    public final DrawableViewImpl drawableView;
    public final LinearLayout toolContainer;
    public final Button bold;
    public final Button checkSlider;
    public final Button closeTextAddition;
    public final Button closeSlider;
    public final Button transform;
    public final Button back;
    public final Button italic;
    public final Button color;
    public final Button add;
    public final Button font;
    public final Button addText;
    public final Button delete;
    public final FrameLayout toolSliderContainer;
    public final Slider toolSlider;
    public final Button doneSliderButton;
    /**
     * Only stored and returned; nothing in this class reads it to update a view.
     */
    private BaseViewModel viewModel;

    /**
     * Each cast assumes the layout gives that slot a view of exactly this class; changing a view's
     * class in the layout needs the field's type changed too.
     */
    public StyleEditorBinding(View view, Object[] bindings) {
        super(null, view, 0);
        rootContainer = (FrameLayout) bindings[0];
        cameraPreviewContainer = (RelativeLayout) bindings[1];
        drawableView = (DrawableViewImpl) bindings[2];
        toolContainer = (LinearLayout) bindings[3];
        bold = (Button) bindings[4];
        checkSlider = (Button) bindings[5];
        closeTextAddition = (Button) bindings[6];
        closeSlider = (Button) bindings[7];
        transform = (Button) bindings[8];
        back = (Button) bindings[9];
        italic = (Button) bindings[10];
        color = (Button) bindings[11];
        add = (Button) bindings[12];
        font = (Button) bindings[13];
        addText = (Button) bindings[14];
        delete = (Button) bindings[15];
        toolSliderContainer = (FrameLayout) bindings[16];
        toolSlider = (Slider) bindings[17];
        doneSliderButton = (Button) bindings[18];
    }

    public static StyleEditorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.style_editor, parent, attachToParent);
        StyleEditorBinding binding = new StyleEditorBinding(view, BindingBase.mapBindings(view, 19, viewsWithIds));
        // Cleared only after mapBindings has used the tag to find slot 0.
        binding.rootContainer.setTag(null);
        binding.setRootTag(view);
        return binding;
    }

    public BaseViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Unlike StylePreviewBinding.setViewModel, this neither marks anything dirty nor requests a
     * rebind, since executeBindings has nothing to apply.
     */
    public void setViewModel(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, as there are no dirty flags to check, unlike StylePreviewBinding.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No field is observed, so there is never a change to report.
        return false;
    }
}
