package app.quanovo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.h0_2;

import dispatch.DispatcherProvider;
import app.files.FileStorage;
import injection.FragmentComponentImpl;
import injection.SingletonComponentImpl;
import app.navigation.BaseViewModel;
import app.navigation.BaseViewModelFragment;

import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment;

public abstract class HiltSavedFragment<T extends BaseViewModel> extends BaseViewModelFragment<T>
        implements ca.b_2 {

    /**
     * Volatile so that the double-checked creation in d publishes a fully built manager to other
     * threads.
     */
    public volatile aa.f_2 componentManager;

    /**
     * Guards the one-time creation of componentManager.
     */
    public final Object componentLock = new Object();
    public aa.h_2 componentContext;
    /**
     * Set once, when the context is first wrapped; decides whether t still returns the wrapped
     * context after the superclass has none.
     */
    public boolean useFallbackContext;
    public boolean injected = false;

    @Override
    public final void H(Activity activity) {
        super.H(activity);
        // Fails only when a wrapped context already exists for a different activity; with
        // componentContext still null, the check passes.
        P.f_2.c(
                componentContext == null
                        || aa.f_2.b(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not"
                        + " be retained.");
        // Wrap first, then inject; each step does nothing when it has already run.
        ensureContext();
        injectMembers();
    }

    @Override
    public final void I(Context context) {
        super.I(context);
        ensureContext();
        injectMembers();
    }

    @Override
    public final LayoutInflater O(Bundle bundle) {
        LayoutInflater layoutInflater = super.O(bundle);
        // Views inflated through the returned inflater get a context built from the inflater and
        // this fragment.
        return layoutInflater.cloneInContext(
                new aa.h_2(layoutInflater, this));
    }

    @Override
    public final Object d() {
        // Double-checked locking: the unlocked test skips the lock once the manager exists, and
        // the locked test stops two threads from both creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new aa.f_2(this);
                }
            }
        }
        return componentManager.d();
    }

    @Override
    public final h0_2 f() {
        h0_2 defaultFactory = super.f();
        return android.support.v4.media.session.b_2.p(
                this,
                defaultFactory);
    }

    public final void ensureContext() {
        if (componentContext == null) {
            // The fallback flag comes from the same base context and is worked out only on this
            // first wrap.
            componentContext = new aa.h_2(super.t(), this);
            useFallbackContext = z6.g_2.m(super.t());
        }
    }

    public final void injectMembers() {
        if (!injected) {
            injected = true;
            // The casts require d to return the fragment component and this object to be a
            // SavedFragment; any other subclass throws ClassCastException.
            SavedFragmentInjector injector = (SavedFragmentInjector) d();
            SavedFragment fragment = (SavedFragment) this;
            FragmentComponentImpl component = (FragmentComponentImpl) injector;
            fragment.ioDispatcher = DispatcherProvider.provideIo();
            fragment.photoDialogLauncher = component.photoDialogLauncherProvider.get();
            SingletonComponentImpl singletonComponent = component.singletonComponent;
            // Called before any of the singleton-scoped providers below are read.
            singletonComponent.ensureInitialized();
            fragment.shareIntents = component.shareIntentsProvider.get();
            fragment.geofenceManager = singletonComponent.geofenceManagerProvider.get();
            fragment.appSettings = singletonComponent.appSettingsProvider.get();
            FileStorage fileStorage = singletonComponent.fileStorageProvider.get();
            fragment.mainDispatcher = DispatcherProvider.provideMain();
            fragment.adapter = component.savedAdapterProvider.get();
            fragment.permissionRequests = component.permissionRequests();
            fragment.dialogFactory = component.dialogFactory();
            fragment.routeNavigator = singletonComponent.routeNavigatorProvider.get();
        }
    }

    @Override
    public final Context t() {
        // Without the fallback, a detached fragment reports no context.
        if (super.t() == null && !useFallbackContext) {
            return null;
        }
        // Gives back the wrapped context, creating it if needed, whether or not the superclass
        // still has a context.
        ensureContext();
        return componentContext;
    }
}
