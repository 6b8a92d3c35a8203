// Stand-in for Firebase Analytics, an analytics service that can't be had here: getInstance
// returns an instance that records nothing.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
