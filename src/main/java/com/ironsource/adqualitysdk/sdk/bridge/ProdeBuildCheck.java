/*
 * Reports whether this class's runtime name differs from one fixed name.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class ProdeBuildCheck {
    public static boolean isNotProdeBuild() {
        return !ProdeBuildCheck.class.getName().equals("com.ironsource.adqualitysdk.sdk.i.Prode");
    }
}
