/*
 * Declares no members, so any class can implement it without adding code.
 */
package com.meldalio.bluecandy.android

interface PendingIntentFactory
