package host

/** Marks the activity that hosts the app's navigation graph. */
interface MainHost
