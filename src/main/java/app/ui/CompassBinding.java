/*
 * Abstract view binding for a compass screen. It holds final references to eleven views of an
 * inflated layout, among them a compass view, a pager with tabs, several text views, a menu button
 * and a floating button, plus a mutable viewModel slot. A subclass supplies the views through the
 * constructor, which passes null, the root view and 3 to BindingBase.
 */
package app.ui;

import app.front.coroutines.ScreenViewModel;
import app.util.BindingBase;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.quanoria.android.apps.gps.compass.lib.android.CompactCompassView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

public abstract class CompassBinding extends BindingBase {
    public static final int DEFAULT_ID;
    public final CompactCompassView compassView;
    public final View divider;
    public final FloatingActionButton fab;
    public final ImageButton menuButton;
    public final ViewPager2 pager;
    public final ConstraintLayout root;
    public final MaterialTextView statusText;
    public final TabLayout tabLayout;
    public final MaterialTextView titleText;
    public final MaterialTextView subtitleText;
    public ScreenViewModel viewModel;
    public final MaterialTextView valueText;

    static {
        DEFAULT_ID = 0;
    }

    /**
     * The parameter order differs from the field order, so callers must pass title, subtitle,
     * compass, divider, value, menu button, status, pager, root layout, tab layout and floating
     * button, in that order.
     */
    public CompassBinding(View view, MaterialTextView materialTextView, MaterialTextView materialTextView2, CompactCompassView compactCompassView, View view2, MaterialTextView materialTextView3, ImageButton imageButton, MaterialTextView materialTextView4, ViewPager2 viewPager2, ConstraintLayout constraintLayout, TabLayout tabLayout, FloatingActionButton floatingActionButton) {
        super(null, view, 3);
        this.titleText = materialTextView;
        this.subtitleText = materialTextView2;
        this.compassView = compactCompassView;
        this.divider = view2;
        this.valueText = materialTextView3;
        this.menuButton = imageButton;
        this.statusText = materialTextView4;
        this.pager = viewPager2;
        this.root = constraintLayout;
        this.tabLayout = tabLayout;
        this.fab = floatingActionButton;
    }
}
