/*
 * Holds one shared constant, alwaysTrue, set to Boolean.TRUE; the class itself is abstract.
 */
package com.tordato.countryradios;

public abstract class BooleanFlags {
    public static final Boolean alwaysTrue = Boolean.TRUE;
}
