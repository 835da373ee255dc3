package com.allevan.android.goevent.modules.store

/**
 * Not a deep copy.
 */
fun <E> Set<E>.copying(transform: MutableSet<E>.() -> Unit) = toMutableSet().also(transform)
/**
 * Mutates a copy, so the receiver is never changed; elements themselves are shared.
 */
fun <E> List<E>.copying(transform: MutableList<E>.() -> Unit) = toMutableList().also(transform)
fun <K, V> Map<K, V>.copying(transform: MutableMap<K, V>.() -> Unit) = toMutableMap().also(transform)
