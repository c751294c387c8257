/*
 * Shows the features list. onCreateView inflates the binding and attaches a fragment-scoped
 * FeaturesViewModel to it. onViewCreated then wires the RecyclerView to the adapter and submits
 * each list the features flow emits. cleanup drops the binding, so view access must come after
 * onCreateView and before cleanup.
 */
package app.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.location.ui.BillingFeatureLayoutBinding
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation

class FeaturesFragment : BaseViewModelFragment<BaseViewModel>() {
    private var binding: BillingFeatureLayoutBinding? = null
    private val adapter = FeaturesAdapter(0)
    /**
     * Throws unless called while the binding exists, since it reads the view model through the
     * binding.
     */
    override val viewModel get() = requireNotNull(requireNotNull(binding).viewModel)
    override val navigation = Navigation("Features")

    override fun cleanup() {
        binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b = BillingFeatureLayoutBinding.inflate(inflater, container, false)
        b.viewModel = ViewModelProvider(this)[FeaturesViewModel::class.java]
        // Ties binding observation to the view's lifecycle rather than the fragment's, so it stops
        // when the view is destroyed.
        b.lifecycleOwner = viewLifecycleOwner
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireNotNull(binding).recyclerView.apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(context)
            // The adapter is a fragment field, so a recreated view reuses the same instance.
            adapter = this@FeaturesFragment.adapter
        }
        collectFlow(viewModel.features) { adapter.submitList(it) }
    }
}
