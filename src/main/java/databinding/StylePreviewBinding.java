/*
 * Gives the camera and style-picker screen typed references to the views of the style_preview
 * layout, and tracks whether a rebind is pending. inflate inflates the layout and has
 * BindingBase.mapBindings fill a 13-slot array from the id-to-slot table. The private constructor
 * casts each slot into a field, clears the root's tag and marks everything dirty. setViewModel and
 * invalidateAll write dirtyFlags and ask for a rebind; executeBindings clears the flags without
 * touching any view, and hasPendingBindings reports whether they are non-zero.
 */
package databinding;

import app.camera.CameraViewModel;
import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.melralor.gps.coordinates.lite.R;

/**
 * Binding of style_preview, the text-on-photo camera and style picker. Nothing is bound through
 * expressions; the fragment wires the views itself. Six views carry the ids the style preview
 * tutorial points at: the flip button is stylePreviewRotationButton, the style name
 * syncStatusTextDisplay, the style pager locationTaggingText, the edit button
 * stylePreviewEditImageButton, the new-style button stylePreviewOverflowMenu and the take-photo
 * icon stylePreviewSyncButton.
 */
public final class StylePreviewBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Several fields are named after their role rather than their id, and only the slot number
        // links them: slot 8, stylePreviewRotationButton, becomes changeCameraModeButton.
        viewsWithIds.put(R.id.closeButton, 1);
        viewsWithIds.put(R.id.syncStatusTextDisplay, 2);
        viewsWithIds.put(R.id.previewBackground, 3);
        viewsWithIds.put(R.id.cameraPreview, 4);
        viewsWithIds.put(R.id.cameraPreviewContainer, 5);
        viewsWithIds.put(R.id.locationTaggingText, 6);
        viewsWithIds.put(R.id.galleryButton, 7);
        viewsWithIds.put(R.id.stylePreviewRotationButton, 8);
        viewsWithIds.put(R.id.stylePreviewSyncButton, 9);
        viewsWithIds.put(R.id.stylePreviewEditImageButton, 10);
        viewsWithIds.put(R.id.stylePreviewOverflowMenu, 11);
        // 12 is the top slot, so inflate asks mapBindings for 13 entries.
        viewsWithIds.put(R.id.timerButton, 12);
    }

    public final LinearLayout rootLayout;
    public final TextView closeButton;
    public final TextView styleNameText;
    public final FrameLayout previewBackground;
    public final FrameLayout cameraPreview;
    public final RelativeLayout cameraPreviewContainer;
    public final ViewPager2 stylePager;
    public final TextView galleryButton;
    public final TextView changeCameraModeButton;
    /**
     * The one ImageView; the view at slot 9 must be an ImageView in the layout, or the cast in the
     * constructor fails.
     */
    public final ImageView changeCameraModeIcon;
    public final TextView cameraFrame;
    public final TextView flashButton;
    public final TextView timerButton;
    private CameraViewModel viewModel;
    /**
     * setViewModel ORs in 1 and invalidateAll writes 2; zero means nothing is pending. The initial
     * -1 never survives, because the constructor calls invalidateAll.
     */
    public long dirtyFlags = -1L;

    private StylePreviewBinding(View view, Object[] bindings) {
        super(null, view, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.closeButton = (TextView) bindings[1];
        this.styleNameText = (TextView) bindings[2];
        this.previewBackground = (FrameLayout) bindings[3];
        this.cameraPreview = (FrameLayout) bindings[4];
        this.cameraPreviewContainer = (RelativeLayout) bindings[5];
        this.stylePager = (ViewPager2) bindings[6];
        this.galleryButton = (TextView) bindings[7];
        this.changeCameraModeButton = (TextView) bindings[8];
        this.changeCameraModeIcon = (ImageView) bindings[9];
        this.cameraFrame = (TextView) bindings[10];
        this.flashButton = (TextView) bindings[11];
        this.timerButton = (TextView) bindings[12];
        // Cleared only after mapBindings has used the tag to find slot 0.
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Leaves dirtyFlags at 2, so a new binding reports pending bindings until executeBindings
        // runs.
        invalidateAll();
    }

    public static StylePreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.style_preview, parent, attachToParent);
        return new StylePreviewBinding(view, BindingBase.mapBindings(view, 13, viewsWithIds));
    }

    public CameraViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Right after construction the flags are 2; this call makes them 2 | 1 = 3, and the next
     * executeBindings brings them back to 0.
     */
    public void setViewModel(CameraViewModel viewModel) {
        this.viewModel = viewModel;
        // The lock guards dirtyFlags, which invalidateAll, executeBindings and hasPendingBindings
        // also touch under this same monitor.
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, so a pending 1 from setViewModel becomes 2; the value
            // stays non-zero, so the binding still counts as pending.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Applies nothing to the views and only clears the flags, so hasPendingBindings is
            // false until the next setViewModel or invalidateAll.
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
        // No field is observed, so no change ever asks for a rebind.
        return false;
    }
}
