// Stand-in for com.google.firebase:firebase-crashlytics-ktx (not served): the Firebase.crashlytics accessor of
// the served firebase-crashlytics library.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
