/*
 * Abstract binding for an account item card. It holds an email text, a detail text, a progress
 * bar, an action button and the root layout, plus a viewModel slot. inflate creates
 * ItemCardBindingImpl from the item_card layout.
 */
package app.ui;

import app.account.AccountViewModel;
import app.util.BindingBase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.material.button.MaterialButton;
import com.melralor.gps.coordinates.lite.R;

public abstract class ItemCardBinding extends BindingBase {
    public static final int DEFAULT_ID;
    public final MaterialButton actionButton;
    public final TextView detailText;
    public final TextView emailText;
    public final ConstraintLayout root;
    public final ContentLoadingProgressBar progressBar;
    public AccountViewModel viewModel;

    static {
        DEFAULT_ID = 0;
    }

    /**
     * The parameter order differs from the field order: email, progress bar, detail, root, then
     * button.
     */
    public ItemCardBinding(View view, TextView textView, ContentLoadingProgressBar contentLoadingProgressBar, TextView textView2, ConstraintLayout constraintLayout, MaterialButton materialButton) {
        super(null, view, 1);
        this.emailText = textView;
        this.progressBar = contentLoadingProgressBar;
        this.detailText = textView2;
        this.root = constraintLayout;
        this.actionButton = materialButton;
    }

    public static ItemCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new ItemCardBindingImpl(inflater.inflate(R.layout.item_card, root, attachToRoot));
    }
}
