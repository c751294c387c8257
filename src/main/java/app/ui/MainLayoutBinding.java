/*
 * Abstract binding for the main activity layout. It exposes the root constraint layout, the
 * toolbar, the bottom navigation and a relative layout container. inflate creates
 * MainLayoutBindingImpl from activity_main with no parent, so the returned root is not attached
 * anywhere until the caller places it.
 */
package app.ui;

import app.util.BindingBase;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melralor.gps.coordinates.lite.R;

public abstract class MainLayoutBinding extends BindingBase {
	public static final int DEFAULT_ID;
	public final BottomNavigationView bottomNavigationView;
	public final ConstraintLayout mainLayout;
	public final RelativeLayout adContainer;
	public final MaterialToolbar gpsToolbar;

	static {
		DEFAULT_ID = 0;
	}

    public MainLayoutBinding(View view, RelativeLayout relativeLayout, BottomNavigationView bottomNavigationView, ConstraintLayout constraintLayout, MaterialToolbar materialToolbar) {
        super(null, view, 0);
        this.adContainer = relativeLayout;
        this.bottomNavigationView = bottomNavigationView;
        this.mainLayout = constraintLayout;
        this.gpsToolbar = materialToolbar;
	}

    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        return new MainLayoutBindingImpl(inflater.inflate(R.layout.activity_main, null, false));
    }

}
