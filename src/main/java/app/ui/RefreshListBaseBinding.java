/*
 * Declares the view references and SavedActions slot for the saved list screen: a title, a
 * swipe-to-refresh list, empty and error views, a retry button, and action and footer containers.
 * Its inflate method builds fragment_saved into RefreshListBaseBindingImpl.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quanovo.SavedActions;
import app.util.BindingBase;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.melralor.gps.coordinates.lite.R;

public abstract class RefreshListBaseBinding extends BindingBase {

    public static final int STABLE;

    /**
     * Held for the implementation to bind; nothing in this class reads it.
     */
    public SavedActions viewModel;
    public final View emptyView;
    public final View errorView;
    public final MaterialTextView titleView;
    public final ConstraintLayout actionContainer;
    public final MaterialButton retryButton;
    public final RecyclerView listView;
    public final ConstraintLayout footerContainer;
    public final SwipeRefreshLayout refreshLayout;

    static {
        STABLE = 0;
    }

    /**
     * Views are stored by position. emptyView and errorView share the View type and the two
     * containers share ConstraintLayout, so swapped arguments still compile.
     */
    public RefreshListBaseBinding(View root,
                                  View emptyView, View errorView,
                                  MaterialTextView titleView, ConstraintLayout actionContainer,
                                  MaterialButton retryButton, RecyclerView listView,
                                  ConstraintLayout footerContainer, SwipeRefreshLayout refreshLayout) {
        // Passes 3, as MapScreenBaseBinding does.
        super(null, root, 3);
        this.emptyView = emptyView;
        this.errorView = errorView;
        this.titleView = titleView;
        this.actionContainer = actionContainer;
        this.retryButton = retryButton;
        this.listView = listView;
        this.footerContainer = footerContainer;
        this.refreshLayout = refreshLayout;
    }

    public static RefreshListBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The result is always a RefreshListBaseBindingImpl built on the inflated fragment_saved
        // view.
        return new RefreshListBaseBindingImpl(inflater.inflate(R.layout.fragment_saved, root, attachToRoot));
    }
}
