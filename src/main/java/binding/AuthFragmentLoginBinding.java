package binding;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.quanoria.android.apps.auth.lib.android.R;

/**
 * Binding of auth_fragment_login, the login screen: title, e-mail and password fields, the
 * e-mail login and forgot-password buttons, Google and Facebook sign-in. Nothing is bound through expressions; the fragment
 * wires the views itself.
 */
public final class AuthFragmentLoginBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.authLoginTitle, 1);
        viewsWithIds.put(R.id.emailEditText, 2);
        viewsWithIds.put(R.id.passwordEditText, 3);
        viewsWithIds.put(R.id.custom_login_button, 4);
        viewsWithIds.put(R.id.forgotPasswordButton, 5);
        viewsWithIds.put(R.id.google_login_button, 6);
        viewsWithIds.put(R.id.facebook_login_button, 7);
    }

    public final ConstraintLayout rootLayout;
    public final TextView authLoginTitle;
    public final TextInputEditText emailEditText;
    public final TextInputEditText passwordEditText;
    public final MaterialButton customLoginButton;
    public final MaterialButton forgotPasswordButton;
    public final MaterialButton googleLoginButton;
    public final MaterialButton facebookLoginButton;
    public long dirtyFlags = -1L;

    public AuthFragmentLoginBinding(View view) {
        this(view, BindingBase.mapBindings(view, 8, viewsWithIds));
    }

    private AuthFragmentLoginBinding(View view, Object[] bindings) {
        super(null, view, 0);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.authLoginTitle = (TextView) bindings[1];
        this.emailEditText = (TextInputEditText) bindings[2];
        this.passwordEditText = (TextInputEditText) bindings[3];
        this.customLoginButton = (MaterialButton) bindings[4];
        this.forgotPasswordButton = (MaterialButton) bindings[5];
        this.googleLoginButton = (MaterialButton) bindings[6];
        this.facebookLoginButton = (MaterialButton) bindings[7];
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
