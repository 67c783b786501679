package com.ixvoza.netperform.data;

import com.tm.db.Checks;
import com.ixvoza.netperform.NetPerformException;

/**
 * This class is to inform the SDK about the non core SDK product.
 */

public class NetPerformComponent {
  private static String version = "";
  private static int versionCode = -1;

  /**
   * Retrieves the version name of the product that uses the SDK.
   *
   * @return version name
   */
  public static String getVersion() {
    return version;
  }

  /**
   * Retrieves the version code of the product that uses the SDK.
   *
   * @return version code
   */
  public static int getVersionCode() {
    return versionCode;
  }

  /**
   * Checks whether update function has been called or not.
   *
   * @return true, if component info has been updated otherwise false
   */
  public static boolean hasInfo() {
    // "" and -1 are the unset defaults. Info counts as present when either differs, e.g. ("", 5)
    // counts but ("", -1) does not.
    return !version.isEmpty() || versionCode != -1;
  }

  /**
   * Updates the version name and code of the product that uses the SDK.
   *
   * @param version     The version name of the product that uses the SDK
   * @param versionCode The version code of the product that uses the SDK
   * @throws NetPerformException when invalid parameters are given.
   */
  public static void updateComponentInfo(String version, int versionCode) throws NetPerformException {
    NetPerformComponent.version = Checks.requireNonNull(version, "version");
    // Any int is accepted, including -1, which hasInfo treats as unset.
    NetPerformComponent.versionCode = versionCode;
  }
}
