/*
 * Declares an empty interface for classic scanning with no members.
 */
package com.meldalio.bluecandy.api.scanning

interface ClassicScanner
