package base

/** The activity the consent flows run in. */
typealias BaseActivity = androidx.fragment.app.FragmentActivity
