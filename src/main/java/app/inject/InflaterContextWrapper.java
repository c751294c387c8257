/*
 * Wraps a fragment's context so that layout inflation goes through an inflater cloned into this
 * wrapper, while other system services come from the base context. Both constructors register a
 * lifecycle observer on the fragment.
 */
package app.inject;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import fragment.Fragment;

import observers.CleanupObserver;

public final class InflaterContextWrapper extends ContextWrapper {
    public LayoutInflater cloneInflater;
    public LayoutInflater baseInflater;

    public InflaterContextWrapper(LayoutInflater inflater, Fragment fragment) {
        super(inflater.getContext());
        CleanupObserver observer = new CleanupObserver(2, this);
        baseInflater = inflater;
        fragment.getClass();
        fragment.lifecycle.addObserver(observer);
    }

    public InflaterContextWrapper(Context context, Fragment fragment) {
        super(context);
        CleanupObserver observer = new CleanupObserver(2, this);
        baseInflater = null;
        fragment.getClass();
        fragment.lifecycle.addObserver(observer);
    }

    /**
     * Only "layout_inflater" is redirected. Every other service name is answered by the base
     * context.
     */
    @Override
    public final Object getSystemService(String str) {
        if (!"layout_inflater".equals(str)) {
            return getBaseContext().getSystemService(str);
        } else {
            // The clone is made once and reused. When the wrapper was built from a plain context,
            // the base inflater is fetched lazily on the first request.
            if (cloneInflater == null) {
                if (baseInflater == null) {
                    baseInflater = (LayoutInflater) getBaseContext().getSystemService("layout_inflater");
                }
                cloneInflater = baseInflater.cloneInContext(this);
            }
            return cloneInflater;
        }
    }
}
