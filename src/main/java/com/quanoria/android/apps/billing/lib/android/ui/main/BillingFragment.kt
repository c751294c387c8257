/*
 * Subscription screen: onCreateView binds a view model obtained through TaggedDelegate.
 * onPostViewCreated wires five buttons to this fragment, fills the info and terms texts, and on
 * first creation places a child fragment in the container. onMenuItemSelected maps each button id
 * to an analytics report followed by the matching view model call. BillingRepository.instance
 * supplies the policy links, the cached state and the result list.
 */
package com.quanoria.android.apps.billing.lib.android.ui.main

import app.analytics.Analytics
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import billing.ui.BaseViewModel
import billing.ui.SubscriptionViewModel
import app.location.ui.BillingLayoutBinding
import com.quanoria.android.apps.billing.lib.android.R
import app.billing.BillingRepository
import app.session.data.TaggedDelegate
import app.features.FeaturesFragment
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.OrientationMode
import text.LinkFormatter
import app.ui.util.getStringFromFragment

class BillingFragment : BaseViewModelFragment<BaseViewModel>() {
    override val navigation
        get() = Navigation("BillingView",
            orientationMode = OrientationMode.SmallScreenPortrait)

    private val linkFormatter = LinkFormatter()
    /**
     * Read when the fragment is constructed, so it throws IllegalArgumentException if
     * BillingRepository.instance is still null at that point.
     */
    private val settings = requireNotNull(BillingRepository.instance)

    override fun onMenuItemSelected(id: Int) {
        // Ids other than these five are ignored.
        when(id) {
            R.id.purchaseButton -> {
                Analytics.report("PurchaseClick")
                this.viewModel.purchase()
            }
            R.id.monthlyButton -> {
                Analytics.report("MonthlyPlanClick")
                this.viewModel.selectMonthlyPeriod()
            }
            R.id.annualButton -> {
                Analytics.report("AnnualPlanClick")
                this.viewModel.selectAnnualPeriod()
            }
            R.id.restoreButton -> {
                Analytics.report("RestorePurchasesClick")
                this.viewModel.restore()
            }
            R.id.resolvePendingTransactions -> {
                Analytics.report("BillingResolveButtonClick")
                this.viewModel.resolvePendingTransactions()
            }
        }
    }

    override fun cleanup() {
        this._binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        this.binding.monthlyButton.setOnClickListener(this)
        this.binding.annualButton.setOnClickListener(this)
        this.binding.restoreButton.setOnClickListener(this)
        this.binding.resolvePendingTransactions.setOnClickListener(this)
        this.binding.purchaseButton.setOnClickListener(this)

        // Both paragraphs share one text view, separated by a newline.
        this.binding.infoText.text = getStringFromFragment(R.string.billingInfoText1, this) + "\n" +
                getStringFromFragment(R.string.billingInfoText2, this)

        val privacy = this.settings.privacyPolicyUrl
        val terms = this.settings.termsUrl

        this.binding.termsText.text = this.linkFormatter.getLinksFromText(privacy, terms)

        // Without LinkMovementMethod, the links built by LinkFormatter are not followed on tap.
        this.binding.termsText.movementMethod = LinkMovementMethod.getInstance()
        this.binding.termsText.linksClickable = true

        // Runs only on first creation; after recreation the child fragment manager restores the
        // existing child, so the child is added once.
        if(savedInstanceState == null) {
            // Configured fragment if there is one, otherwise the features list
            val (fragmentClass, fragmentArguments) = settings.cachedState?.let { it to bundleOf() }
                ?: (FeaturesFragment::class to bundleOf(
                    "features" to this.settings.resultList
                ))
            // For example, a null cachedState yields FeaturesFragment with a "features" argument
            // holding resultList, while a non-null cachedState yields that class with an empty
            // bundle.
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragmentClass.java, fragmentArguments)
                .commit()
        }
    }

    val binding get() = requireNotNull(_binding)
    override val viewModel get() = requireNotNull(binding.viewModel)

    /**
     * Set in onCreateView and cleared in cleanup, so it is non-null only while the view exists.
     */
    private var _binding: BillingLayoutBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =  BillingLayoutBinding.inflate(inflater,
            container, false)
        // The cast to BaseViewModel throws ClassCastException if the delegate returns another
        // type.
        binding.viewModel = TaggedDelegate(this).getViewModel(SubscriptionViewModel::class) as BaseViewModel
        binding.lifecycleOwner = viewLifecycleOwner
        this._binding = binding
        return binding.root
    }
}
