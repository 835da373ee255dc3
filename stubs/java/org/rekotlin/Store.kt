// Stand-in for ReKotlin's Store: holds the state; dispatch runs the action through the middlewares
// (the first in the list sees it first), then the reducer.
package org.rekotlin

class Store<State : StateType>(
        private val reducer: Reducer<State>,
        state: State?,
        middleware: List<Middleware<State>> = emptyList()
) {

    /** The state the last dispatch produced, or the initial one; null before any. */
    @Volatile
    var state: State? = state
        private set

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

    private fun reduce(action: Action) {
        synchronized(lock) {
            check(!reducing) { "Store.dispatch was called from inside the reducer, with $action" }
            reducing = true
            try {
                // Unlike ReKotlin's Store, this stub keeps no subscribers, so the new state is
                // only stored and nobody is notified of it.
                state = reducer(action, state)
            } finally {
                reducing = false
            }
        }
    }
}
