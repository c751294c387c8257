// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served, and its
// backend cannot be reached here): the members the app calls, over values held in this process.
// With no backend, a fetch brings nothing new and activates nothing.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString(): String = value
}

class FirebaseRemoteConfig private constructor() {
    private val activated = mutableMapOf<String, String>()

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = activated.mapValues { FirebaseRemoteConfigValue(it.value) }

    fun getValue(key: String): FirebaseRemoteConfigValue = FirebaseRemoteConfigValue(getString(key))

    fun getString(key: String): String = activated[key] ?: ""

    /** True when fetched values changed the active ones: with no backend, none are fetched. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
