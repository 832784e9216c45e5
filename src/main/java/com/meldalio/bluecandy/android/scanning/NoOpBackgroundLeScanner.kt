package com.meldalio.bluecandy.android.scanning

// no op
internal class NoOpBackgroundLeScanner
