package com.ixvoza.netperform.data;

import com.tm.config.CoreMediator;
import com.tm.flags.FeatureFlags;
import com.tm.db.SharedMessage;
import com.tm.telemetry.apilog.ApiLogger;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;

import java.util.regex.Pattern;

/**
 * The DataCollector class gives access to the measurement process customizing options.
 */
public class DataCollector {

  private static boolean isValidKey(String key) {
    try {
      // Only lower-case letters, digits and dots match, e.g. "net.speed2" passes and "Net_speed"
      // fails. Empty would match, but empty keys are rejected before this call.
      Pattern validCharacters = Pattern.compile("[a-z0-9.]*");
      return validCharacters.matcher(key).matches();
    } catch (Exception e) {
      throw new NetPerformException("invalid character: " + e.getMessage());
    }
  }

  /**
   * Adds a key value pair to the next message.
   *
   * @param key The key must only contain characters from the following ASCII subset: [a-z] [0-9] [.]
   * @param message The associated message with the key parameter
   * @return boolean, true if the key value pair will be added to the next message otherwise false
   * @throws NetPerformException is thrown when a wrong key or message parameter was set
   */
  public static boolean addCustomDataToNextMessage(String key, String message) throws NetPerformException {
    long t1 = ApiLogger.now();
    // Returns false rather than throwing when collection is off. The feature flag is consulted
    // only once capabilities are non-null, so before that the key and message checks still run.
    if (!NetPerformContext.isDataCollectionActive() || (CoreMediator.getCapabilities() != null && !FeatureFlags.isExtData())) {
      ApiLogger.logTaggedCall("DataCollector", "addCustomDataToNextMessage","collection disabled", t1, ApiLogger.now());
      return false;
    }

    if (key == null || key.length() <= 0) {
      ApiLogger.logTaggedCall("DataCollector", "addCustomDataToNextMessage", "empty key", t1, ApiLogger.now());
      throw new NetPerformException("key must not be null and length has to be > 0");
    } else if (!isValidKey(key)) {
      ApiLogger.logTaggedCall("DataCollector", "addCustomDataToNextMessage", "invalid key = " + key, t1, ApiLogger.now());
      throw new NetPerformException("Invalid character in key. The key must only contain characters from the following ASCII subset: [a-z] [0-9] [.]");

    }

    if (message == null || message.length() <= 0) {
      ApiLogger.logTaggedCall("DataCollector", "addCustomDataToNextMessage", "empty message", t1, ApiLogger.now());
      throw new NetPerformException("message must not be null and length has to be > 0");
    }

    try {
      SharedMessage sharedMessage = new SharedMessage();
      // The key is stored with the "ext." prefix, e.g. "a.b" is stored as "ext.a.b".
      sharedMessage.key = "ext." + key;
      // A message of only spaces passes the length check and is stored as an empty value.
      sharedMessage.value = message.trim();

      sharedMessage.store();
    } catch (Exception e) {
      CoreMediator.reportException(e);
      throw new NetPerformException(e.getMessage());
    } finally {
      // Runs on both success and failure, and logs the untrimmed length.
      ApiLogger.logTaggedCall("DataCollector", "addCustomDataToNextMessage", "length=" + message.length(), t1, ApiLogger.now());
    }

    return true;
  }

  /**
   * checks whether feature "Extended Measurement Data" is enabled
   *
   * @return true, if the feature is enabled
   */
  public static boolean isCustomDataCollectionEnabled() {
    return FeatureFlags.isExtData();
  }
}
