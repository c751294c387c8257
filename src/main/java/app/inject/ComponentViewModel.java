/*
 * Holds a retained component and a saved-state handle for as long as the view model lives. When
 * the view model is cleared, it tells the component's retained lifecycle to run its cleared
 * callbacks.
 */
package app.inject;

import androidx.lifecycle.ViewModel;

import app.core4.TypedWrapper;
import app.injection.RetainedComponent;

import entrypoints.EntryPointLookup;

import retained.RetainedLifecycle;

public final class ComponentViewModel extends ViewModel {
    public final RetainedComponent componentProvider;

    public ComponentViewModel(RetainedComponent componentProvider, TypedWrapper savedStateHandle) {
        this.componentProvider = componentProvider;
        this.savedStateHandle = savedStateHandle;
    }

    public final TypedWrapper savedStateHandle;

    /**
     * Runs once, when the owner is gone for good rather than merely recreated.
     */
    @Override
    public final void onCleared() {
        RetainedComponent component = (RetainedComponent) EntryPointLookup.lookup(LifecycleEntryPoint.class, componentProvider);
        ((RetainedLifecycle) component.lifecycleProvider.get()).dispatchOnCleared();
    }
}
