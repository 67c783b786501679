/*
 * Keeps a single process-wide WirelessService that builds an AppModule from a Context and a thread
 * pool, then caches four repositories taken from it. One of the init methods, or initIfNeeded,
 * must run before get() or any repository getter. get() throws IllegalStateException while no
 * instance exists. Each init call builds a new instance and replaces the current one, while
 * initIfNeeded reuses an existing one. The init methods lock on the class, and the volatile field
 * lets get() and isInitialized() read the instance without locking.
 */
package io.vallelin.wireless;

import android.content.Context;

import io.vallelin.wireless.module.AppModule;
import io.vallelin.wireless.scanning.BleRepository;
import io.vallelin.wireless.scanning.BtDiscoveryRepository;
import io.vallelin.wireless.scanning.BtStatusRepository;
import io.vallelin.wireless.scanning.WifiRepository;
import io.vallelin.wireless.utils.ThreadPoolExecutorUtils;

import java.util.concurrent.ThreadPoolExecutor;

public class WirelessService {

    /**
     * Volatile so a thread calling get() without the lock sees an instance that another thread
     * fully built in init.
     */
    private static volatile WirelessService instance;
    private static final String BLUETOOTH_SERVICE_ILLEGAL_STATE_EXCEPTION =
            "WirelessService is not yet initialized. Please call WirelessService.init()";
    private AppModule appModule;
    private BtDiscoveryRepository btDiscoveryRepository;
    private BleRepository bleRepository;
    private BtStatusRepository btStatusRepository;
    private WifiRepository wifiRepository;

    /**
     * appModule must be set before inject(), because inject reads every repository from it.
     */
    private WirelessService(Context context, ThreadPoolExecutor threadPoolExecutor) {
        appModule = AppModule.get(context, threadPoolExecutor);
        inject();
    }

    public static WirelessService get() {
        throwIllegalStateExceptionIfNullStatic(instance, BLUETOOTH_SERVICE_ILLEGAL_STATE_EXCEPTION);
        return instance;
    }

    /**
     * Uses the default pool from ThreadPoolExecutorUtils, while the other overload takes the
     * caller's pool.
     */
    public static synchronized WirelessService init(Context context) {
        throwIllegalStateExceptionIfNullStatic(context, context.getString(R.string.client_already_initialized));
        instance = new WirelessService(context, ThreadPoolExecutorUtils.provideThreadPoolExecutor());
        return instance;
    }

    public static synchronized WirelessService init(Context context, ThreadPoolExecutor threadPoolExecutor) {
        throwIllegalStateExceptionIfNullStatic(context, context.getString(R.string.client_already_initialized));
        instance = new WirelessService(context, threadPoolExecutor);
        return instance;
    }

    /**
     * The check and the nested init run under the same class lock, which init re-enters, so two
     * threads cannot both build an instance.
     */
    public static synchronized WirelessService initIfNeeded(Context context) {
        if (isInitialized()) {
            return instance;
        }
        return init(context);
    }

    /**
     * The repositories are read once, at construction, and the getters return these cached
     * references.
     */
    private void inject() {
        btDiscoveryRepository = appModule.getBtDiscoveryRepository();
        bleRepository = appModule.getBleRepository();
        btStatusRepository = appModule.getBtStatusRepository();
        wifiRepository = appModule.getWifiRepository();
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Static so get() and init can use it before any instance exists. It throws with the caller's
     * message when the object is null.
     */
    public static void throwIllegalStateExceptionIfNullStatic(Object object, String message) {
        if (object == null) {
            throw new IllegalStateException(message);
        }
    }

    public BleRepository getBleRepository() {
        throwIllegalStateExceptionIfNull(bleRepository, BLUETOOTH_SERVICE_ILLEGAL_STATE_EXCEPTION);
        return bleRepository;
    }

    public BtDiscoveryRepository getBtDiscoveryRepository() {
        throwIllegalStateExceptionIfNull(btDiscoveryRepository, BLUETOOTH_SERVICE_ILLEGAL_STATE_EXCEPTION);
        return btDiscoveryRepository;
    }

    public BtStatusRepository getBtStatusRepository() {
        throwIllegalStateExceptionIfNull(btStatusRepository, BLUETOOTH_SERVICE_ILLEGAL_STATE_EXCEPTION);
        return btStatusRepository;
    }

    public WifiRepository getWifiRepository() {
        throwIllegalStateExceptionIfNull(btStatusRepository, BLUETOOTH_SERVICE_ILLEGAL_STATE_EXCEPTION);
        return wifiRepository;
    }

    /**
     * Instance-side wrapper that the repository getters use to reach the static check.
     */
    public void throwIllegalStateExceptionIfNull(Object object, String message) {
        WirelessService.throwIllegalStateExceptionIfNullStatic(object, message);
    }
}
