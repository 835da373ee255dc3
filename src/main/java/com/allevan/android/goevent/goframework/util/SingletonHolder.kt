/*
 * Lazily builds one shared T from the first caller's argument, using double-checked locking.
 */
package com.allevan.android.goevent.goframework.util

/**
 * Use kotlin singleton pattern with parameter object
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    /**
     * After the first creation, arg is ignored.
     */
    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Clearing creator frees whatever it captured.
                creator = null
                created
            }
        }
    }
}
