/*
 * Gives a fragment its own dependency component and injects FrontFragment's fields from it. On
 * attach, the base context is first wrapped in a FragmentContext and then the fields are filled,
 * at most once per fragment. The component holder is created lazily under a lock. getContext and
 * the layout inflater both hand out the wrapping context, not the base one.
 */
package app.front.coroutines

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.h0_2
import base.BaseFragment
import base.ScreenModel
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import contextfix.ContextFix
import di.FragmentComponentImpl
import dialogs.DialogLauncher
import hiltsupport.FragmentComponentHolder
import hiltsupport.FragmentContext
import injection.ComponentSource
import intents.IntentGenerator
import mapping.FragmentController
import modules.AppModule
import purchases.ProductRepository
import sharing.ShareService
import storage.LocalStorage
import store.SettingsStore
import validation.StateCheck

abstract class HiltFragmentBase<T : ScreenModel> : BaseFragment<T>(), ComponentSource {
    /**
     * Created once by initInjector and reused. The attach check compares its activity with any
     * later one.
     */
    var componentOwner: FragmentContext? = null
    /**
     * When true, getContext returns the wrapper even after the base context has become null.
     */
    var fallbackMarker: Boolean = false
    /**
     * Volatile so that the unlocked read in generatedComponent sees a holder that another thread
     * has fully assigned.
     */
    @Volatile
    var componentRef: FragmentComponentHolder? = null
    val componentLock: Any = Any()
    /**
     * Both onAttach overloads call injectFragment, and this flag keeps the fields from being
     * assigned twice.
     */
    var initialized: Boolean = false

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val owner = componentOwner
        // The first attach always passes because no wrapper exists yet. Attaching again to a
        // different activity fails the check, since the wrapper still points at the first one.
        StateCheck.verify(
            owner == null || FragmentComponentHolder.findActivity(owner) === activity,
            "onAttach called multiple times with different Context! " +
                    "Hilt Fragments should not be retained."
        )
        initInjector()
        injectFragment()
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        initInjector()
        injectFragment()
    }

    final override fun onGetLayoutInflater(bundle: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(bundle)
        // Views inflated by this fragment get the wrapping context, so they resolve the same
        // component as the fragment.
        return layoutInflater.cloneInContext(
            FragmentContext(layoutInflater, this)
        )
    }

    final override fun generatedComponent(): Any {
        // The unlocked check skips the lock once the holder exists. The second check inside the
        // lock stops two threads from each creating a holder.
        if (componentRef == null) {
            synchronized(componentLock) {
                if (componentRef == null) {
                    componentRef = FragmentComponentHolder(this)
                }
            }
        }
        return componentRef!!.generatedComponent()
    }

    final override fun getDefaultViewModelProviderFactory(): h0_2 =
        android.support.v4.media.session.b_2.p(this, super.getDefaultViewModelProviderFactory())

    fun initInjector() {
        // Only the first call builds the wrapper, so later calls keep the context seen at first
        // attach.
        if (componentOwner == null) {
            componentOwner = FragmentContext(super.getContext(), this)
            fallbackMarker = ContextFix.isFixDisabled(super.getContext())
        }
    }

    fun injectFragment() {
        if (!initialized) {
            initialized = true
            // These casts assume the component is a FragmentComponentImpl and the subclass is
            // FrontFragment. Any other subclass throws ClassCastException on its first attach.
            val injector = generatedComponent() as FrontFragmentInjector
            val fragment = this as FrontFragment

            val component = injector as FragmentComponentImpl
            fragment.fragmentController = FragmentController(component.fragment)
            fragment.settingsStore = component.settingsStoreProvider.get() as SettingsStore
            fragment.shareService = component.shareServiceProvider.get() as ShareService
            val singletonComponent = component.singletonComponent
            fragment.intentGenerator = singletonComponent.intentGeneratorProvider.get() as IntentGenerator
            val localStorage = singletonComponent.localStorageProvider.get() as LocalStorage
            fragment.productRepository = component.productRepositoryProvider.get() as ProductRepository
            // Config, advert viewer and review prompt come straight from AppModule, not from the
            // component. The dialog launcher is a new instance for each fragment.
            fragment.configProvider = AppModule.provideConfig()
            fragment.advertViewer = AppModule.provideAdvertViewer()
            fragment.dialogLauncher = DialogLauncher()
            fragment.reviewPrompt = AppModule.provideReviewPrompt()
        }
    }

    final override fun getContext(): Context? {
        // Null comes back only when the base context is null and the fallback flag is off.
        // Otherwise the wrapper is returned, built first if it does not exist yet.
        return if (super.getContext() == null && !fallbackMarker) {
            null
        } else {
            initInjector()
            componentOwner
        }
    }
}
