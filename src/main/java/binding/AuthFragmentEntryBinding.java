package binding;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.quanoria.android.apps.auth.lib.android.R;

/**
 * Binding of auth_fragment_entry, the sign-in entry screen: login and register buttons, the "or"
 * label between two dividers, Google and Facebook sign-in, and the terms check box and text. Nothing is bound through
 * expressions; the fragment wires the views itself.
 */
public final class AuthFragmentEntryBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.loginOpenSolidButton, 1);
        viewsWithIds.put(R.id.registerOpenSolidButton, 2);
        viewsWithIds.put(R.id.authLeftDivider, 3);
        viewsWithIds.put(R.id.authOrText, 4);
        viewsWithIds.put(R.id.authRightDivider, 5);
        viewsWithIds.put(R.id.authTermsCheckBox, 6);
        viewsWithIds.put(R.id.authTermsText, 7);
        viewsWithIds.put(R.id.signInWithGoogleButton, 8);
        viewsWithIds.put(R.id.signInWithFbButton, 9);
    }

    public final ConstraintLayout rootLayout;
    public final MaterialButton loginOpenSolidButton;
    public final MaterialButton registerOpenSolidButton;
    public final View authLeftDivider;
    public final TextView authOrText;
    public final View authRightDivider;
    public final CheckBox authTermsCheckBox;
    public final TextView authTermsText;
    public final MaterialButton signInWithGoogleButton;
    public final MaterialButton signInWithFbButton;
    public long dirtyFlags = -1L;

    public AuthFragmentEntryBinding(View view) {
        this(view, BindingBase.mapBindings(view, 10, viewsWithIds));
    }

    private AuthFragmentEntryBinding(View view, Object[] bindings) {
        super(null, view, 0);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.loginOpenSolidButton = (MaterialButton) bindings[1];
        this.registerOpenSolidButton = (MaterialButton) bindings[2];
        this.authLeftDivider = (View) bindings[3];
        this.authOrText = (TextView) bindings[4];
        this.authRightDivider = (View) bindings[5];
        this.authTermsCheckBox = (CheckBox) bindings[6];
        this.authTermsText = (TextView) bindings[7];
        this.signInWithGoogleButton = (MaterialButton) bindings[8];
        this.signInWithFbButton = (MaterialButton) bindings[9];
        this.rootLayout.setTag(null);
        setRootTag(view);
        synchronized (this) {
            this.dirtyFlags = 1L;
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
