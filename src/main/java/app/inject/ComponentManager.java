/*
 * Lazily creates and caches one dependency component per host. The host is either an
 * application-level holder set or a fragment, depending on which constructor ran. Both paths use
 * double-checked locking on the volatile component field, so concurrent callers share one
 * instance. The fragment path needs the fragment attached to an activity that manages components,
 * and builds from that activity's parent components.
 */
package app.inject;

import tiles.TileHolderSet;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import components.ComponentHolder;
import components.GeneratedComponentManager;

import app.injection.ActivityComponent;
import app.injection.AppComponent;
import app.injection.PermissionRequests;

import com.melralor.gps.coordinates.lite.App;

import entrypoints.EntryPointLookup;

import fragment.Fragment;
import fragment.FragmentActivity;
import fragment.FragmentHost;

import modules.ContextModule;

import validation.StateChecks;

public final class ComponentManager implements GeneratedComponentManager {
    /**
     * 0 means the holder-set host and 1 means the fragment host. generatedComponent switches on
     * this value.
     */
    public final int kind;
    public final Object host;
    public volatile ComponentHolder component;
    public final Object lock;

    /**
     * Unwraps until it reaches an Activity or a context that is not a wrapper. An Activity that is
     * itself a wrapper stops the loop.
     */
    public static final Context unwrapBaseContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * Builds the application-level component from the holder's application. The inner null check
     * stops a thread that waited on the lock from building a second one.
     */
    private final Object createActivityComponent() {
        if (component == null) {
            synchronized (lock) {
                if (component == null) {
                    TileHolderSet holder = (TileHolderSet) this.host;
                    ContextModule module = new ContextModule((App) holder.application, 0);
                    component = new AppComponent(module);
                }
            }
        }
        return (AppComponent) component;
    }

    public PermissionRequests createFragmentComponent() {
        Fragment fragment = (Fragment) host;
        FragmentHost fragmentHost = fragment.host;
        // Fails first with a clear message for an unattached fragment. Without this, the getClass
        // call below would run on null.
        if ((fragmentHost == null ? null : fragmentHost.activity) == null) {
            throw new NullPointerException("Hilt Fragments must be attached before creating the component.");
        }
        StateChecks.checkState(
        (fragmentHost == null ? null : fragmentHost.activity) instanceof GeneratedComponentManager,
        "Hilt Fragments must be attached to an @AndroidEntryPoint Activity. Found: %s",
                (fragmentHost == null ? null : fragmentHost.activity).getClass());
        FragmentHost fragmentHost2 = fragment.host;
        FragmentActivity activity = fragmentHost2 != null ? fragmentHost2.activity : null;
        // The attached activity is looked up as an entry point, and its parent components feed the
        // fragment-level component.
        SqlUtils sqlUtils = (SqlUtils) EntryPointLookup.lookup(SqlUtils.class, activity);
        ActivityComponent parent = (ActivityComponent) sqlUtils;
        return new PermissionRequests(parent.appComponent, parent.retainedComponent, parent.activityComponent, fragment);
    }

    @Override
    public final Object generatedComponent() {
        int i = kind;
        switch (i) {
            case 0:
                return createActivityComponent();
            // Every kind other than 0 is treated as a fragment host.
            default:
                if (component == null) {
                    synchronized (lock) {
                        if (component == null) {
                            component = createFragmentComponent();
                        }
                    }
                }
                return component;
        }
    }

    public ComponentManager(TileHolderSet set) {
        kind = 0;
        lock = new Object();
        host = set;
    }

    public ComponentManager(Fragment fragment) {
        kind = 1;
        lock = new Object();
        host = fragment;
    }
}
