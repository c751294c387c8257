package app.remote

/**
 * Stand-in for the app's cloud file service, which can't be had: it only names the address a
 * saved place's cloud photo name is appended to. FileStorage downloads from it.
 */
class RemoteSource(val endpoints: Endpoints) {
    class Endpoints(val streamPath: String)
}
