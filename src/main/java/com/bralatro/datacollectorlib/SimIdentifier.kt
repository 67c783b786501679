/*
 * Names the two SIM slots that collectors can be bound to.
 */
package com.bralatro.datacollectorlib

enum class SimIdentifier {
    PRIMARY, SECONDARY
}
