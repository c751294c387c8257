package binding;

import app.util.BindingBase;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.quanoria.android.apps.auth.lib.android.R;
import register.RegisterViewModel2;

/**
 * Binding of auth_fragment_register, the e-mail registration screen: e-mail and password fields, the
 * terms check box (found by id) and the send button. The auth DataBinderMapperImpl maps the views and passes them in constructor
 * order. Nothing is bound through expressions.
 */
public final class AuthFragmentRegisterBinding extends BindingBase {
    /** Slot of each view by id; slot 0 is the root, found by its layout tag. */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.topView, 1);
        viewsWithIds.put(R.id.scrollView, 2);
        viewsWithIds.put(R.id.formLayout, 3);
        viewsWithIds.put(R.id.emailInputLayout, 4);
        viewsWithIds.put(R.id.emailEditText, 5);
        viewsWithIds.put(R.id.passwordInputLayout, 6);
        viewsWithIds.put(R.id.passwordEditText, 7);
        viewsWithIds.put(R.id.sendButton, 8);
    }

    public final TextInputEditText emailEditText;
    public final View topView;
    public final TextInputEditText passwordEditText;
    public final ConstraintLayout rootLayout;
    public final MaterialButton sendButton;
    public final CheckedTextView terms;
    public RegisterViewModel2 viewModel;
    public long dirtyFlags = -1L;

    public AuthFragmentRegisterBinding(View view, TextInputEditText emailEditText, View topView,
            TextInputEditText passwordEditText, ConstraintLayout rootLayout, MaterialButton sendButton) {
        super(null, view, 0);
        this.emailEditText = emailEditText;
        this.topView = topView;
        this.passwordEditText = passwordEditText;
        this.rootLayout = rootLayout;
        this.sendButton = sendButton;
        this.terms = view.findViewById(R.id.terms);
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
