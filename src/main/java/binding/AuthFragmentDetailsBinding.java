package binding;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.quanoria.android.apps.auth.lib.android.R;

/**
 * Binding of auth_fragment_details, the signed-in account's screen: its logout and delete-account buttons.
 * Nothing is bound through expressions; the fragment wires the views itself.
 */
public final class AuthFragmentDetailsBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.bLogout, 1);
        viewsWithIds.put(R.id.bDeleteAccount, 2);
    }

    public final ConstraintLayout rootLayout;
    public final MaterialButton bLogout;
    public final MaterialButton bDeleteAccount;
    public long dirtyFlags = -1L;

    public AuthFragmentDetailsBinding(View view) {
        this(view, BindingBase.mapBindings(view, 3, viewsWithIds));
    }

    private AuthFragmentDetailsBinding(View view, Object[] bindings) {
        super(null, view, 0);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.bLogout = (MaterialButton) bindings[1];
        this.bDeleteAccount = (MaterialButton) bindings[2];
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
