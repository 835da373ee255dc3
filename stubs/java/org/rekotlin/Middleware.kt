// Stand-in for ReKotlin's function types: a dispatch function, a reducer, and a middleware, which
// receives the store's dispatch and state getter and wraps the next dispatch function in the chain.
package org.rekotlin

typealias DispatchFunction = (Action) -> Unit

typealias Reducer<State> = (action: Action, state: State?) -> State

typealias Middleware<State> = (DispatchFunction, () -> State?) -> (DispatchFunction) -> DispatchFunction
