// Stand-in for ReKotlin's StateType: the marker type of a Store's state.
package org.rekotlin

interface StateType
