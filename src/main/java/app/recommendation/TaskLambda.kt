/*
 * Bundles several unrelated zero-argument actions into one Function0. The constructor stores a
 * kind code and two untyped slots, payload and target; invoke switches on kind, casts the slots to
 * the types that branch expects and runs it. Callers must pair each kind with matching slot types,
 * because a mismatch only surfaces as a ClassCastException when invoke runs. Depending on kind,
 * the result is Unit, a message string, SharedPreferences or a File.
 */
package app.recommendation

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavBackStackEntry
import app.activitytask.ActivityTaskHolder
import app.adfill.AdFillState
import app.ads.AdsUtils
import app.analytics.Analytics
import app.ui.blocked.UserBlockedFragment
import app.ui.recommendations.RecommendationFragment
import app.ui.util.MiscHelpers
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import com.google.android.gms.internal.play_billing.B_2
import java.io.File
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

// Several small actions share this class; `kind` selects which one runs.
class TaskLambda : Function0<Any?> {
    val kind: Int
    val payload: Any?
    val target: Any?

    constructor(payload: Any?, kind: Int, target: Any?) {
        this.kind = kind
        this.payload = payload
        this.target = target
    }

    constructor(activity: FragmentActivity, error: Throwable) : this(error, 8, activity)

    constructor(state: w1.l_2, entry: NavBackStackEntry, flag: Boolean) : this(state, 7, entry)

    constructor(context: Context) : this(context, 3, "photo_explorer_lib")

    constructor(fragment: Fragment, entry: NavBackStackEntry, state: w1.l_2) : this(state, 9, fragment)

    override operator fun invoke(): Any? {
        when (this.kind) {
            // Kind 0 expects a list of app info as payload and a FragmentActivity as target, and
            // opens the recommendation fragment in a full-screen activity.
            0 -> {
                B_2.n(Analytics.logger, "ShowRecommendationView")
                val appsInfo = this.payload as List<*>
                val bundle: Bundle = AdsUtils.buildFragmentBundle(
                    RecommendationFragment::class,
                    bundleOf("appsInfo" to appsInfo)
                )
                val activity = this.target as FragmentActivity
                val intent: Intent = Intent(
                    activity,
                    FullscreenActivity::class.java
                )
                intent.putExtras(bundle)
                // The same flag RecommendationCoroutine sets.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                activity.startActivity(intent)
                return Unit
            }
            // Kind 1 only builds and returns the text from the IntRef count and the target's b()
            // result; it does not throw.
            1 -> return "Only found " + (this.payload as Ref.IntRef).element +
                " digits in a row, but need to parse " + (this.target as Sa.j_2).b()
            2 -> {
                // The blocked screen opens only when the fill state reports no fill and
                // suppression is off; otherwise nothing happens, and Unit is still returned.
                if ((this.payload as AdFillState).isNoFill() && !AdFillState.isSuppressed()) {
                    B_2.n(Analytics.logger, "NoFillUserBlocked")
                    val activity = this.target as FragmentActivity
                    val intent: Intent = Intent(
                        activity,
                        FullscreenActivity::class.java
                    )
                    intent.putExtras(AdsUtils.buildFragmentBundle(UserBlockedFragment::class, bundleOf()))
                    activity.startActivity(intent)
                }
                return Unit
            }
            3 -> {
                val sharedPreferences: SharedPreferences =
                    (this.payload as Context).getSharedPreferences(this.target as String, Context.MODE_PRIVATE)
                return sharedPreferences
            }
            4 -> {
                val applicationContext = this.payload as Context
                val name: String = (this.target as e1.b_2).a
                // For example, a name of settings gives
                // filesDir/datastore/settings.preferences_pb.
                val fileName = name + ".preferences_pb"
                return File(applicationContext.applicationContext.filesDir, "datastore/" + fileName)
            }
            5 -> {
                (this.payload as ActivityTaskHolder).task.run(this.target as FragmentActivity)
                return Unit
            }
            6 -> {
                val tracker = (this.payload as j2.d_2).a
                val listener = this.target as j2.b_2
                // The removal and the emptiness check run under one lock, so d() is called only
                // when this removal empties the set; removing an absent listener does nothing.
                synchronized(tracker.c) {
                    if (tracker.d.remove(listener) && tracker.d.isEmpty()) {
                        tracker.d()
                    }
                }
                return Unit
            }
            7 -> {
                (this.payload as w1.l_2).e(this.target as NavBackStackEntry)
                return Unit
            }
            8 -> {
                MiscHelpers.launchErrorHandler(
                    this.target as FragmentActivity,
                    this.payload as Throwable
                )
                return Unit
            }
            else -> {
                val state = this.payload as w1.l_2
                // Every other kind, including the 9 that the fragment constructor sets, calls b on
                // each entry in the current value; level 2 is Log.VERBOSE.
                for (entry in state.f.X.value as Iterable<NavBackStackEntry>) {
                    if (Log.isLoggable("FragmentManager", 2)) {
                        Log.v(
                            "FragmentNavigator",
                            "Marking transition complete for entry " + entry + " due to fragment " +
                                (this.target as Fragment) + " viewmodel being cleared"
                        )
                    }
                    state.b(entry)
                }
                return Unit
            }
        }
    }
}
