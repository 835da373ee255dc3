// Stand-in for ReKotlin's Action: the marker type of everything dispatched to a Store.
package org.rekotlin

interface Action
