// Stand-in for ReKotlin's Store: holds the state; dispatch runs the action through the middlewares
// (the first in the list sees it first), then the reducer, then hands the new state to every
// subscriber.
package org.rekotlin

import java.util.concurrent.CopyOnWriteArrayList

class Store<State : StateType>(
        private val reducer: Reducer<State>,
        state: State?,
        middleware: List<Middleware<State>> = emptyList()
) {

    /** The state the last dispatch produced, or the initial one; null before any. */
    @Volatile
    var state: State? = state
        private set

    private val subscribers = CopyOnWriteArrayList<StoreSubscriber<State>>()

    private val lock = Any()

    /** True while the reducer runs; a dispatch from inside the reducer is a programming error. */
    private var reducing = false

    private val dispatchFunction: DispatchFunction =
            middleware.foldRight({ action: Action -> reduce(action) }) { wrap, next ->
                wrap({ action -> dispatch(action) }, { this.state })(next)
            }

    fun dispatch(action: Action) {
        dispatchFunction(action)
    }

    /** Adds a subscriber, which first receives the current state if there is one. */
    fun subscribe(subscriber: StoreSubscriber<State>) {
        if (subscribers.addIfAbsent(subscriber)) {
            state?.let { subscriber.newState(it) }
        }
    }

    fun unsubscribe(subscriber: StoreSubscriber<State>) {
        subscribers.remove(subscriber)
    }

    private fun reduce(action: Action) {
        val newState = synchronized(lock) {
            check(!reducing) { "Store.dispatch was called from inside the reducer, with $action" }
            reducing = true
            try {
                reducer(action, state).also { state = it }
            } finally {
                reducing = false
            }
        }
        for (subscriber in subscribers) {
            subscriber.newState(newState)
        }
    }
}
