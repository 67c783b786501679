/*
 * Final class with no fields or methods, so it carries no behavior.
 */
package com.garlano.coreprovider.utils;

public final class CoreUtils {
}
