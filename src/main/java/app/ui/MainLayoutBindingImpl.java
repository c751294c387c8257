/*
 * Concrete main-layout binding. mapBindings fills six slots, and the constructor casts four of
 * them into fields and type-checks the app bar and the fragment container. The layout has no
 * expressions, so executeBindings only clears the dirty mask. The 1 bit set in the constructor
 * keeps hasPendingBindings true until that first pass.
 */
package app.ui;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class MainLayoutBindingImpl extends MainLayoutBinding {
    /**
     * Maps five layout view ids to slots 1 to 5; slot 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags = -1L;

	static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(2131361909, 1);
        sparseIntArray.put(2131362741, 2);
        sparseIntArray.put(2131362221, 3);
        sparseIntArray.put(2131361872, 4);
        sparseIntArray.put(2131361934, 5);
	}

	/**
     * @param view The root view of the layout hierarchy.
     */
    public MainLayoutBindingImpl(View view) {
        // 6 is the size of the array, one more than the highest slot, 5.
        this(view, BindingBase.mapBindings(view, 6, sViewsWithIds));
	}

    private MainLayoutBindingImpl(View view, Object[] bindings) {
        // Slot 4 is adContainer, 5 is bottomNavigationView, 0 is mainLayout and 2 is gpsToolbar.
        super(view, (RelativeLayout) bindings[4], (BottomNavigationView) bindings[5], (ConstraintLayout) bindings[0], (MaterialToolbar) bindings[2]);
        // Views without a field are still type-checked.
        AppBarLayout appBarLayout = (AppBarLayout) bindings[1];
        FragmentContainerView fragmentContainer = (FragmentContainerView) bindings[3];
        this.mainLayout.setTag(null);
        setRootTag(view);
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

	@Override
	public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
	}

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        return false;
    }
}
