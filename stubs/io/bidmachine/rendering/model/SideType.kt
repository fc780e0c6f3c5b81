// Stand-in for the BidMachine rendering SDK's side type: the side of its parent an element is laid out against.
package io.bidmachine.rendering.model

enum class SideType { Left, Right, Top, Bottom }
