/*
 * Shows recommended apps from the appsInfo argument as a vertical list with dividers. Taps on a
 * row's link go to ActionDispatcher kind 0, which logs the link and opens it with this fragment.
 */
package app.ui.recommendations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.features.FeaturesAdapter
import app.navigation.BaseNavFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.recommendation.AppInfo
import com.melralor.gps.coordinates.lite.R

class RecommendationFragment : BaseNavFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.recommendation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = FeaturesAdapter(1)
        with(view.findViewById<RecyclerView>(R.id.recommendations)!!) {
            setHasFixedSize(false)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // A missing or non-list appsInfo argument throws IllegalArgumentException, while the
        // element type is not checked by the cast.
        val objectAppsInfo = requireArguments().get("appsInfo")
        @Suppress("UNCHECKED_CAST")
            (adapter.submitList(
                objectAppsInfo as? List<AppInfo>
                    ?: throw IllegalArgumentException("Bundle.getValue(appsInfo) returned null")
            ))
        // The dispatcher keeps this fragment as its target so it can start the view intent from
        // it.
        adapter.onLinkAction = ActionDispatcher(0, this)
    }

    /**
     * Identifies this screen to navigation as RecommendationView.
     */
    override val navigation: NavigationKey
        get() = Navigation("RecommendationView")
}
