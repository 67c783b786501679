/*
 * Declares an empty final class with nothing to read or call.
 */
package com.tordato.adjust;

public final class R$layout {
}
