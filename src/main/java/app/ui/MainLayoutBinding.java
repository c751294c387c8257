package app.ui;

import app.util.BindingBase;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View holder for the main layout. Its four view fields are set once in the constructor.
 */
public abstract class MainLayoutBinding extends BindingBase {
	public static final int DEFAULT_ID;
	public final BottomNavigationView bottomNavigation;
	public final ConstraintLayout constraintLayout;
	public final RelativeLayout relativeLayout;
	public final MaterialToolbar toolbar;

	static {
		// DEFAULT_ID is always 0.
		DEFAULT_ID = 0;
	}

    public MainLayoutBinding(View view, RelativeLayout relativeLayout, BottomNavigationView bottomNavigationView, ConstraintLayout constraintLayout, MaterialToolbar materialToolbar) {
        super(null, view, 0);
        this.relativeLayout = relativeLayout;
        this.bottomNavigation = bottomNavigationView;
        this.constraintLayout = constraintLayout;
        this.toolbar = materialToolbar;
	}

}
