/*
 * Copy-then-mutate helpers: for example, set copying { add(x) } returns a changed copy while the
 * receiver stays unchanged.
 */
package com.allevan.android.goevent.modules.store

/**
 * Not a deep copy.
 */
infix fun <E> Set<E>.copying(transform: MutableSet<E>.() -> Unit) = toMutableSet().also(transform)
infix fun <E> List<E>.copying(transform: MutableList<E>.() -> Unit) = toMutableList().also(transform)
infix fun <K, V> Map<K, V>.copying(transform: MutableMap<K, V>.() -> Unit) = toMutableMap().also(transform)
