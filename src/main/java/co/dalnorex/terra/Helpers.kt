package co.dalnorex.terra

import java.net.NetworkInterface
import java.util.stream.Collectors
import java.util.stream.Stream

/** Maps every element into a new list. */
fun <R, T> Stream<T>.appendWithInitialList(transform: (T) -> R): List<R> =
    map { transform(it) }.collect(Collectors.toList())

/** Maps every element into a new set. */
fun <R, T> Stream<T>.appendWithInitialSet(transform: (T) -> R): Set<R> =
    map { transform(it) }.collect(Collectors.toSet())

@JvmName("appendWithInitialSetOf")
fun <R, T> appendWithInitialSet(stream: Stream<T>, transform: (T) -> R): Set<R> =
    stream.appendWithInitialSet(transform)

/** The mean of the selected values, or null for an empty list. */
fun <T> List<T>.average(selector: (T) -> Float): Double? =
    if (isEmpty()) null else sumOf { selector(it).toDouble() } / size

/** True when some network interface other than loopback is up. */
fun checkInternetConnection(): Boolean =
    NetworkInterface.getNetworkInterfaces()?.toList()?.any { it.isUp && !it.isLoopback } ?: false
