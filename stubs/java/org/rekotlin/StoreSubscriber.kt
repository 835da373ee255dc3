// Stand-in for ReKotlin's StoreSubscriber: receives every state a Store produces.
package org.rekotlin

interface StoreSubscriber<State> {
    fun newState(state: State)
}
