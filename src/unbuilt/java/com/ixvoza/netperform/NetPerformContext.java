package com.ixvoza.netperform;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tm.config.AppInfo;
import com.tm.config.ConfigLoader;
import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;
import com.tm.config.CrashHandler;
import com.tm.config.EventEngine;
import com.tm.config.StateController;
import com.tm.config.StateListenerAdapter;
import com.tm.config.StateMachine;
import com.tm.config.UsageCounter;
import com.tm.config.UserIdListener;
import com.tm.config.VersionChangeDetector;
import com.tm.db.Checks;
import com.tm.db.NetPerformBootstrap;
import com.tm.db.OptInManager;
import com.tm.db.SharePointStore;
import com.tm.db.TrafficDatabase;
import com.tm.telemetry.apilog.ApiLogger;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.flags.LocationHelper;
import com.tm.flags.PersonalizationManager;
import com.tm.flags.PersonalizationState;
import com.tm.flags.UserOnlyState;
import com.tm.message.MessageListener;
import com.tm.message.MessageResult;
import com.tm.trace.packages.PackageInfos;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.PackageProxy;
import com.tm.scheduler.Schedulers2;
import com.tm.prefs.AppPrefs;
import com.tm.dualsim.DualSimInfo;
import com.ixvoza.netperform.runtime.NetPerformJobService;
import com.ixvoza.netperform.runtime.NetPerformService;

import java.util.List;

/**
 * The NetPerformContext Class is the initial component you must instantiate in your application, giving it the
 * context and the Environment in order to initiate the SDK.
 */
public class NetPerformContext {

    // *****************************************************************************************************************
    // *** INNER CLASSES
    // *****************************************************************************************************************

    public static class Permissions {

        /**
         * Return a list of required permission names (Manifest.permission.*) which are not granted yet.
         *
         * @return An array of permissions which are needed by the NetPerform SDK (maybe 0 length array).
         */
        public static String[] getRequiredPermissionsNotGranted() {
            // On any failure this returns null rather than an empty array. The call and its
            // duration are logged on every path.
            final long startTime = ApiLogger.now();
            try {

                final List<String> permissionsMissing = CoreMediator
                        .getLocationHelper()
                        .getMissingPermissions();
                return permissionsMissing.toArray(new String[permissionsMissing.size()]);
            } catch (Exception e) {
                CoreMediator.reportException(e);
                return null;
            } finally {
                ApiLogger.logCallWithDuration(
                        "NetPerform.Permissions",
                        "getRequiredPermissionsNotGranted",
                        startTime,
                        ApiLogger.now());
            }
        }

        /**
         * Tests the state of required permissions.
         *
         * @return true if all required permissions are granted; or false otherwise
         */
        public static boolean hasRequiredPermissionsGranted() {
            final long startTime = ApiLogger.now();
            try {
                final LocationHelper locationHelper = CoreMediator.getLocationHelper();
                return locationHelper.hasRequiredPermissions();
            } catch (Exception e) {
                CoreMediator.reportException(e);
                return false;
            } finally {
                ApiLogger.logCallWithDuration(
                        "NetPerform.Permissions",
                        "hasRequiredPermissionsGranted",
                        startTime,
                        ApiLogger.now());
            }
        }

        /**
         * Notifies if the USAGE_ACCESS permission is required.
         *
         * @return 'true' if the app requires the USAGE_ACCESS permission, 'false' if the
         * permission is not required for the app.
         */
        public static boolean isUsageAccessPermissionRequired() {
            // Unlike the other Permissions methods there is no catch here, so an exception from
            // the helper reaches the caller. It is still logged.
            final long startTime = ApiLogger.now();
            try {
                final int sdkVersion = PlatformRegistry.getSdkVersion();
                // Below SDK 23 usage access is never required.
                if (sdkVersion < 23)
                    return false;

                final boolean permitted = CoreMediator.getLocationHelper().hasFullUsageStatsAccess();
                // From SDK 24 it is required whenever it is not granted. On SDK 23 the helper must
                // also report it as required.
                if (sdkVersion >= 24 && !permitted)
                    return true;

                return !permitted && CoreMediator
                        .getLocationHelper()
                        .hasNoForeignTraffic(true);
            } finally {
                ApiLogger.logCallWithDuration(
                        "NetPerform.Permissions",
                        "isUsageAccessPermissionRequired",
                        startTime,
                        ApiLogger.now());
            }
        }

        /**
         * Return the state of the USAGE_ACCESS permission.
         *
         * @return a state of special type permission for the USAGE_ACCESS permission.
         */
        public static UsageAccessState getUsageAccessState() {
            // This call is not logged itself. Manifest declarations are checked before the grant,
            // so a missing declaration is reported even when the grant is also missing.
            if (!isUsageAccessPermissionRequired())
                return UsageAccessState.GRANTED;

            final LocationHelper locationHelper = CoreMediator.getLocationHelper();
            if (!locationHelper.hasUsageStatsPermission() || !locationHelper.hasNetworkUsagePermissionFlag())
                return UsageAccessState.MISSING_MANIFEST_DECLARATION;

            if (!locationHelper.hasFullUsageStatsAccess())
                return UsageAccessState.PERMISSION_NOT_GRANTED;

            return UsageAccessState.GRANTED;
        }

        /**
         * Logs manifest permission issues.
         */
        @Deprecated
        public static void logManifestPermissionsForDevelop() {
            final long startTime = ApiLogger.now();
            try {
                final LocationHelper locationHelper = CoreMediator.getLocationHelper();
                locationHelper.logManifestCheck();
            } catch (Exception e) {
                CoreMediator.reportException(e);
            } finally {
                ApiLogger.logCallWithDuration(
                        "NetPerform.Permissions",
                        "logManifestPermissionsForDevelop",
                        startTime,
                        ApiLogger.now());
            }
        }

        /**
         * The status of the special case of the permission USAGE_ACCESS.
         */
        public enum UsageAccessState {
            /**
             * Granted permission in app manifest and by the end user
             */
            GRANTED,
            /**
             * Missing manifest declaration.
             */
            MISSING_MANIFEST_DECLARATION,
            /**
             * The permission has not been granted
             */
            PERMISSION_NOT_GRANTED,
        }
    }

    /**
     * Environment labeling for the ease of initialization-time verification of various settings
     */
    public enum NetPerformEnvironment {
        /**
         * Denotes the pre-production environment.
         */
        PRE_PRODUCTION,
        /**
         * Denotes the production environment.
         */
        PRODUCTION,
    }

    /**
     * The reason why a local data upload (to NetPerform servers) failed.
     */
    public enum TransmissionFailedReason {
        /**
         * The request has failed because there is no valid data coverage at the time of the request.
         */
        NO_DATA_COVERAGE,
        /**
         * The request has failed because of server API failure.
         */
        SERVER_ERROR,
    }

    /**
     * Callback interface receiving the outcome of a data upload.
     */
    public interface MessageTransmissionListener {
        /**
         * Callback to receive information about successful data transmission.
         */
        void onTransmissionSuccess();

        /**
         * Callback to receive information about skipped data transmission.
         */
        void onTransmissionSkipped(long nextTransmissionMs);

        /**
         * Callback to receive information about unsuccessful data transmission.
         */
        void onTransmissionFailed(TransmissionFailedReason reason, String message);
    }

    /**
     * Trigger the callback onUserIDChanged or onResetFailed after
     * {@link NetPerformContext#resetUserID(ResetUserIDListener)} is called.
     */
    @Deprecated
    public interface ResetUserIDListener extends UserIdListener {
        /**
         * The method is triggered when a new UserID has been successfully replaced.
         *
         * @param userID a the new UserID
         */
        @Override
        void onUserIDChanged(String userID);

        /**
         * Triggered when no user ID can be reset.
         */
        void onResetFailed();
    }


    /**
     * Used by resetUserId. Errors arrive through onError rather than a separate failure callback.
     */
    public interface UserIdChangeListener extends UserIdListener {

        /**
         * resetUserId tests these conditions in the order DISABLED_REMOTELY, PERSONALIZED,
         * INACTIVE, and reports only the first one that applies.
         */
        enum Error {
            DISABLED_REMOTELY,
            PERSONALIZED,
            INACTIVE,
        }

        @Override
        void onUserIDChanged(String userId);

        void onError(NetPerformContext.UserIdChangeListener.Error error);
    }

    // *****************************************************************************************************************
    // *** FIELDS ***
    // *****************************************************************************************************************

    public static final String TAG = "NetPerform";

    /**
     * Initializes the NetPerform service.<br>
     * The initialisation of NetPerform core library with given application <code>context</code> and the NetPerform
     * application configuration file specified by the argument <code>configFile</code>.
     *
     * @param context    the application context.
     * @param configFile a NetPerform configuration file stored under the <code>assets</code> directory in the
     *                   application package.
     * @see android.content.Context#getAssets()
     */
    public NetPerformContext(Context context, String configFile) throws Exception {
        // Both constructors log their duration in finally, so a failed null check or config load
        // is logged too.
        long startTime = ApiLogger.now();
        try {
            Checks.requireNonNull(context, "context");
            Checks.requireNonNull(configFile, "configFile");

            CoreMediator.getInstance(context, ConfigLoader.loadConfigAsset(context, configFile));
        } finally {
            ApiLogger.logCallWithDuration("NetPerformContext", "NetPerformContext", startTime, ApiLogger.now());
        }
    }

    /**
     * Initializes the NetPerform SDK for specified <code>environment</code> with given application <code>context</code>
     * .<br>
     * This method throws an exception if:<br>
     * <ul>
     * <li>any of the parameter is <code>null</code>
     * <li>no configuration could be loaded for the given <code>environment</code>
     * </ul>
     *
     * @param context     the application context.
     * @param environment one value from the enumeration {@link NetPerformEnvironment}.
     * @throws NetPerformException if no configuration is found for <code>environment</code>
     * @see ConfigLoader#loadConfig(Context, NetPerformEnvironment)
     */
    public NetPerformContext(Context context, NetPerformEnvironment environment)
            throws Exception {
        long startTime = ApiLogger.now();
        try {
            Checks.requireNonNull(context, "context");
            Checks.requireNonNull(environment, "environment");

            CoreConfig config;
            // Only the two listed environments load a config. The default branches leave config
            // null and give the generic message.
            switch (environment) {
                case PRE_PRODUCTION:
                case PRODUCTION:
                    config = ConfigLoader.loadConfig(context, environment);
                    break;
                default:
                    config = null;
            }
            // A null config aborts construction with an environment-specific message.
            // CoreMediator.getInstance is not reached in that case.
            if (config == null) {
                switch (environment) {
                    case PRE_PRODUCTION:
                        throw new NetPerformException(
                                "Invalid NetPerform initialization for PRE_PRODUCTION environment, please verify that your app's package name and debug build settings are in line with the pre-prod initialization policies.");
                    case PRODUCTION:
                        throw new NetPerformException(
                                "Invalid NetPerform initialization for PRODUCTION environment, please set your app's PlayStore package name in your build environment.");
                    default:
                        throw new NetPerformException(
                                "Invalid NetPerform initialization, please choose a proper environment.");
                }
            }
            CoreMediator.getInstance(context, config);
        } finally {
            ApiLogger.logCallWithDuration("NetPerformContext", "NetPerformContext", startTime, ApiLogger.now());
        }
    }

    /**
     * Logs only whether a number is present, never the value. Null and empty both count as absent.
     */
    private static String describeMsisdn(String sessionId) {
        return sessionId != null && sessionId.length() > 0 ?
                "with MSISDN" :
                "no MSISDN";
    }

    /**
     * Checks required service entries for the library in the manifest file. This method is called from
     * {@link #init()}.
     * <p>
     * The method will return <code>false</code> if:
     * <p>
     * <ul> <li> the service NetPerformService is missing.
     * <li> the JobService is missing on API level 21+<br>
     * <li> the package information cannot be read
     * </ul>
     *
     * @return <code>true</code> if all services are declared in the manifest file
     */
    private static boolean hasRequiredServices() {
        // This needs CoreMediator.instance to be set. init checks for that before calling here.
        final CoreMediator instance = CoreMediator.instance;
        final String packageName = instance.appContext.getPackageName();
        final PackageProxy packageProxy = PlatformRegistry.packages();
        final PackageInfos.PackageEntry packageEntry;
        try {
            // Any failure reading the package entry counts as missing services.
            packageEntry = packageProxy.getPackageEntry(packageName, PackageManager.GET_SERVICES);
        } catch (Exception e) {
            return false;
        }

        boolean valid = hasService(packageEntry, NetPerformService.class);
        // NetPerformJobService is required only from Lollipop (API 21) on. Before that,
        // NetPerformService alone is enough.
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            valid = valid && hasService(packageEntry, NetPerformJobService.class);
        }
        return valid;
    }

    /**
     * Matching is on the fully qualified class name. An empty services array gives false.
     */
    private static boolean hasService(
            PackageInfos.PackageEntry packageEntry,
            Class<? extends Service> cls) {
        final String serviceName = cls.getName();
        boolean isServiceDeclared = false;

        if (packageEntry.services.length > 0) {
            for (PackageInfos.ServiceEntry info : packageEntry.services) {
                if (info.serviceName.equals(serviceName)) {
                    isServiceDeclared = true;
                }
            }
        }
        return isServiceDeclared;
    }

    /**
     * Called directly when collection is active, or from the onStarted callback once start
     * succeeds.
     */
    private static void startPersonalizedInternal(
            NetPerformStateListener netPerformStateListener,
            String sessionId
    ) {
        ApiLogger.logTaggedCall(
                "NetPerformContext",
                "startPersonalized",
                describeMsisdn(sessionId),
                ApiLogger.now());

        try {
            // Both the required permissions and personalization permission are needed. Otherwise
            // the listener gets MISSING_PERMISSIONS and nothing else happens.
            final boolean permitted = CoreMediator.getLocationHelper().hasRequiredPermissions() &&
                    CoreMediator.getLocationHelper().hasCallLogAccess();
            if (!permitted) {
                netPerformStateListener.onError(NetPerformStateListener.Error.MISSING_PERMISSIONS);
                return;
            }

            final CoreMediator instance = CoreMediator.instance;
            // With no CoreMediator instance this returns without any listener callback. Exceptions
            // are reported but are not passed to the listener either.
            if (instance != null) {
                final PersonalizationManager personalizationManager = instance.policyManager;
                // If the user is already personalized, that counts as success and no new state is
                // added.
                if (isPersonalized()) {
                    netPerformStateListener.onPersonalizedStarted();
                    return;
                }

                // A new user-only state with all three features on and the toggle ON. A null
                // session id is stored as an empty string.
                final PersonalizationState userState = new UserOnlyState();
                userState.sessionId = sessionId == null ? "" : sessionId;
                userState.feature1Enabled = true;
                userState.feature2Enabled = true;
                userState.feature3Enabled = true;
                userState.state = PersonalizationState.ToggleState.ON;
                personalizationManager.addState(userState, netPerformStateListener);
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    /**
     * Returns the application context.
     *
     * @return an application context
     */
    public static Context getApplicationContext() {
        // A missing instance fails inside the try, so callers get null instead of an exception.
        try {
            return CoreMediator.instance.appContext;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return null;
        }
    }

    /**
     * Returns the UserID used by the NetPerform Core Library to store and associate all data sent by the device.
     *
     * @return the UserID, or <code>null</code> if the library is disabled remotely
     */
    public static String getUserID() {
        // Remote deactivation is checked before the start time is taken, so those calls are not
        // logged.
        if (isDisabledRemotely())
            return null;

        final long startTime = ApiLogger.now();
        try {
            return AppPrefs.getRandomId2();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return null;
        } finally {
            ApiLogger.logCallWithDuration("NetPerformContext", "getUserID", startTime, ApiLogger.now());
        }
    }

    /**
     * Check if the data collection is active.
     *
     * @return 'true' when the internal data collection is in progress status
     */
    public static boolean isDataCollectionActive() {
        try {
            final StateMachine machine = StateController.instance.machine;
            // Only the ACTIVE state counts. If the state machine is not available yet, this and
            // the two checks below report the exception and return false.
            return machine.state == StateMachine.State.ACTIVE;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Check if the NetPerform Core Library has been remotely deactivated.
     *
     * @return 'true' if the SDK is disabled on the server side.
     */
    public static boolean isDisabledRemotely() {
        try {
            final StateMachine machine = StateController.instance.machine;
            // Remote deactivation is represented by the HEARTBEAT state.
            return machine.state == StateMachine.State.HEARTBEAT;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Check if initial opt-in has been given (initiated by a call to
     * {@link NetPerformContext#start(NetPerformStateListener)}).
     *
     * @return 'true' if the initial opt-in is already collected
     */
    public static boolean isOptedIn() {
        try {
            final StateMachine machine = StateController.instance.machine;
            // HEARTBEAT counts as opted in, so a remotely disabled SDK still reports true here.
            // start and stop rely on this.
            return machine.state == StateMachine.State.ACTIVE
                    || machine.state == StateMachine.State.WAITING_FOR_PERMISSIONS
                    || machine.state == StateMachine.State.HEARTBEAT;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Check if the personalization condition is currently active.
     *
     * @return 'true' when personalization is active
     */
    public static boolean isPersonalized() {
        if (isDisabledRemotely())
            return false;

        final long startTime = ApiLogger.now();
        try {
            // The answer comes from CoreMediator.isUserOptedOut(). A remotely disabled SDK always
            // reads false above.
            return CoreMediator.isUserOptedOut();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        } finally {
            ApiLogger.logCallWithDuration("NetPerformContext", "isPersonalized", startTime, ApiLogger.now());
        }
    }

    /**
     * Returns an indication if the NetPerform application configuration used for initialization of the library is
     * for production use.
     *
     * @return <code>true</code> if production configuration is used; <code>false</code> otherwise.
     */
    public static boolean isUsingProductionConfig() {
        // Returns false when no config is loaded or the key is absent.
        final CoreConfig config = CoreMediator.getConfig();
        if (config == null)
            return false;
        else
            return config.getBoolean("core.config.isproduction", false);
    }

    /**
     * Allows the logging of caught {@link Exception}s.
     *
     * @param exc - caught {@link Exception}
     */
    public static void onException(Exception exc) {
        // Null is ignored rather than reported.
        if (exc != null) {
            CoreMediator.reportException(exc);
        }
    }

    /**
     * (Starts) resets the NetPerform UserID to a new value. The operation is executed asynchronously. To receive the
     * results (the new user id or errors) provide an implementation of {@link ResetUserIDListener} instance.
     *
     * @param listener instance to receive the information about the new UserID value or about an error.
     * @return 'true' when the reset id processing has been initiated, 'false' otherwise. After a successful start the
     * listener will get a call to {@link ResetUserIDListener#onUserIDChanged(String)}.
     * @throws NetPerformException if value for the 'listener' instance is null.
     */
    @Deprecated
    public static boolean resetUserID(NetPerformContext.ResetUserIDListener listener) throws IllegalArgumentException {
        // Remote deactivation returns false before the listener is checked, so a null listener
        // throws only when the SDK is not disabled.
        if (isDisabledRemotely())
            return false;

        final long startTime = ApiLogger.now();
        if (listener == null) {
            ApiLogger.logTaggedCall(
                    "NetPerformContext",
                    "resetUserID_deprecated",
                    "listener is null",
                    startTime);
            throw new NetPerformException("The listener listener must not be null!");
        }

        ApiLogger.logCall("NetPerformContext", "resetUserID_deprecated", startTime);

        try {
            // Runs only with active collection and no personalization. Otherwise it returns false
            // and the listener gets no callback.
            if (isDataCollectionActive() && !isPersonalized()) {
                final CoreMediator instance = CoreMediator.instance;
                if (instance != null) {
                    // A true result means only that the request was registered. The new id arrives
                    // later through the listener.
                    instance.registerUserIdCallback(listener);
                    return true;
                } else {
                    if (listener != null) {
                        // onResetFailed is sent only when the CoreMediator instance is missing.
                        listener.onResetFailed();
                    }

                    return false;
                }
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }

        return false;
    }

    /**
     * (Starts) resets the NetPerform UserID to a new value. The operation is executed asynchronously. To receive the
     * results (the new user id or errors) provide an implementation of {@link UserIdChangeListener} instance.
     *
     * @param userIdChangeListener instance to receive the information about the new UserID value or about an error.
     * @throws NetPerformException if value for the 'listener' instance is null.
     */
    public static void resetUserId(UserIdChangeListener userIdChangeListener) throws NetPerformException {

        // A null listener passes this check and throws below, even while remotely disabled.
        if (isDisabledRemotely() && userIdChangeListener != null) {
            userIdChangeListener.onError(UserIdChangeListener.Error.DISABLED_REMOTELY);
            return;
        }

        final long startTime = ApiLogger.now();
        if (userIdChangeListener == null) {
            ApiLogger.logTaggedCall(
                    "NetPerformContext",
                    "resetUserID",
                    "listener is null",
                    startTime);
            throw new NetPerformException("The listener listener must not be null!");
        }

        ApiLogger.logCall("NetPerformContext", "resetUserID", startTime);

        try {
            // Personalization is checked before activity, so a personalized but inactive state
            // reports PERSONALIZED.
            if (isPersonalized()) {
                userIdChangeListener.onError(UserIdChangeListener.Error.PERSONALIZED);
                return;
            }
            if (!isDataCollectionActive()) {
                userIdChangeListener.onError(UserIdChangeListener.Error.INACTIVE);
                return;
            }
            final CoreMediator instance = CoreMediator.instance;
            if (instance != null) {
                // Success is reported later through the registered callback, not from this method.
                instance.registerUserIdCallback(userIdChangeListener);
            } else {
                userIdChangeListener.onError(UserIdChangeListener.Error.INACTIVE);
            }

        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    /**
     * Starts collecting of data. The listener provided by the listener argument receives the result.
     * <p>
     * On a successful start the listener will be called with the {@link NetPerformStateListener#onStarted()} method.
     *
     * @param listener instance implementing {@link NetPerformStateListener} to receive the information about the
     *                 status of SDK start. If <code>null</code> provided the information about started data collection
     *                 will not be be received.
     */
    public static void start(NetPerformStateListener listener) {
        final String methodName = "start";
        ApiLogger.logCall("NetPerformContext", methodName, ApiLogger.now());
        // If already opted in, onStarted fires at once and nothing else runs. With a null listener
        // the start sequence runs again even when already opted in.
        if (isOptedIn() && listener != null) {
            listener.onStarted();
            return;
        }

        final CoreMediator coreMediator = CoreMediator.instance;
        // tryLock does not wait. A call that finds the lock held returns silently, and its
        // listener is never registered or called.
        if (coreMediator.lock.tryLock()) {
            try {
                if (listener != null)
                    StateController.addListener(
                            new StateListenerAdapter(
                                    coreMediator.handler,
                                    listener));

                OptInManager.setDefaultOptOut();

                coreMediator.startService();
                return;
            } finally {
                coreMediator.lock.unlock();
            }
        }
    }

    /**
     * Starts the personalization process of newly collected data for subscribing user.
     *
     * @param listener  instance of {@link NetPerformStateListener} to provide error code in case of unsuccessful
     *                  personalization; must not be <code>null</code>.
     * @param sessionId a user's current session ID. Using <code>null</code> value is allowed.
     * @throws NetPerformException if the value for listener is <code>null</code>.
     */
    public static void startPersonalized(
            final NetPerformStateListener listener,
            final String sessionId
    ) throws NetPerformException {
        if (listener == null) {
            ApiLogger.logTaggedCall(
                    "NetPerformContext",
                    "startPersonalized",
                    "listener is null",
                    ApiLogger.now());
            throw new NetPerformException("The NetPerformStateListener must not be null!");
        }

        if (isDisabledRemotely()) {
            listener.onError(NetPerformStateListener.Error.DEACTIVATED_REMOTELY);
            return;
        }
        if (!isDataCollectionActive()) {
            // Only onStarted and onError are forwarded. Personalization begins only after start
            // succeeds, and a start error goes to the caller's listener.
            start(new NetPerformStateListener() {
                @Override
                public void onStarted() {
                    startPersonalizedInternal(listener, sessionId);
                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onPersonalizedStarted() {

                }

                @Override
                public void onPersonalizedStopped() {

                }

                @Override
                public void onPersonalizationUpdated() {

                }

                @Override
                public void onError(NetPerformStateListener.Error error) {
                    listener.onError(error);
                }
            });
        } else {
            startPersonalizedInternal(listener, sessionId);
        }
    }

    /**
     * Stops the collecting of data and the sending it to the server. The request results in an asynchronous call to
     * {@link NetPerformStateListener#onStopped()} (or errors) on the provided {@link NetPerformStateListener}
     * instance.
     *
     * @param listener designates the object which implements the {@link NetPerformStateListener} interface to
     *                 receive information about outcome or failure of the operation; if <code>null</code>
     *                 provided will not receive information about operation outcome or failure
     */
    public static void stop(NetPerformStateListener listener) {
        final String methodName = "stop";
        ApiLogger.logCall("NetPerformContext", methodName, ApiLogger.now());
        // If not opted in, onStopped fires at once. A remotely disabled SDK still counts as opted
        // in, so it goes through the full stop.
        if (!isOptedIn() && listener != null) {
            listener.onStopped();
            return;
        }

        final CoreMediator coreMediator = CoreMediator.instance;

        // Same tryLock rule as start: a contended call is dropped without any callback.
        if (coreMediator.lock.tryLock()) {
            try {
                if (listener != null)
                    StateController.addListener(
                            new StateListenerAdapter(
                                    coreMediator.handler,
                                    listener));

                // The stored opt-in is reset before the DEACTIVATE event is sent.
                if (OptInManager.isOptedIn())
                    AppPrefs.setOptInOut(0);
                coreMediator.handler.updateState(StateMachine.Event.DEACTIVATE);

                // Only in extended core with a service class set. The service is told
                // EXTRA_TMS_STATE false. Android throws IllegalStateException when a background
                // service start is not allowed, and that is ignored here.
                if (FeatureFlags.isExtendedCore() && coreMediator.serviceClass != null) {
                    try {
                        final Intent intent = new Intent(coreMediator.appContext, coreMediator.serviceClass);
                        intent.putExtra("EXTRA_TMS_STATE", false);
                        coreMediator.appContext.startService(intent);
                    } catch (IllegalStateException e) {
                        // ignored
                    } catch (Exception e) {
                        CoreMediator.reportException(e);
                    }
                }
            } finally {
                coreMediator.lock.unlock();
            }
        }
    }

    /**
     * Stops personalization.
     *
     * @param listener instance to receive the information about the success or failure of the stop operation; must
     *                 not be <code>null</code>.
     */
    public static void stopPersonalized(
            NetPerformStateListener listener
    ) throws NetPerformException {
        // Delegates with keepUserID set to false.
        stopPersonalized(listener, false);
    }

    /**
     * Stops personalization.
     *
     * @param netPerformStateListener instance to receive the information about the success or failure of the stop
     *                                operation; must not be <code>null</code>.
     * @param keepUserID              flag passed on with the stop request
     */
    public static void stopPersonalized(
            final NetPerformStateListener netPerformStateListener,
            final boolean keepUserID) throws NetPerformException {

        final long startTime = ApiLogger.now();

        if (netPerformStateListener == null) {
            ApiLogger.logTaggedCall(
                    "NetPerformContext",
                    "stopPersonalized",
                    "listener is null",
                    startTime);
            throw new NetPerformException("The NetPerformStateListener must not be null!");
        }

        ApiLogger.logTaggedCallWithDuration(
                "NetPerformContext",
                "stopPersonalized",
                keepUserID ? "new ID" : "keep ID",
                startTime,
                ApiLogger.now());

        // The listener null check and the logging come before remote deactivation, so those cases
        // are still logged.
        if (isDisabledRemotely()) {
            netPerformStateListener.onError(NetPerformStateListener.Error.DEACTIVATED_REMOTELY);
            return;
        }

        // If the user is not personalized, that counts as success and onPersonalizedStopped fires
        // at once.
        if (!isPersonalized()) {
            netPerformStateListener.onPersonalizedStopped();
            return;
        }

        try {
            final CoreMediator coreMediator = CoreMediator.instance;
            // With no instance this returns with no callback.
            if (coreMediator == null)
                return;

            final PersonalizationManager policyManager = coreMediator.policyManager;
            // The outcome is reported to the listener by the personalization manager.
            policyManager.setState(
                    PersonalizationState.StateType.USER_ONLY,
                    PersonalizationState.ToggleState.OFF_MANUAL,
                    keepUserID,
                    netPerformStateListener);
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }
    }

    /**
     * Updates the phone number of the user-only PersonalizationState.
     *
     * @param listener    instance of {@link NetPerformStateListener} for receiving success or failure info of this
     *                    operation.
     * @param phoneNumber the new phone number.
     */
    public static void updatePhoneNumber(final NetPerformStateListener listener, String phoneNumber) {
        // With a null listener, remote deactivation is not caught here. The isPersonalized check
        // below still stops it, since that check is false when disabled.
        if (isDisabledRemotely() && listener != null) {
            listener.onError(NetPerformStateListener.Error.DEACTIVATED_REMOTELY);
            return;
        }

        ApiLogger.logTaggedCall("NetPerformContext", "updatePhoneNumber", describeMsisdn(phoneNumber), ApiLogger.now());

        try {
            // Applies only to personalized users. Otherwise it returns with no callback, including
            // to a non-null listener.
            if (!isPersonalized())
                return;

            final CoreMediator instance = CoreMediator.instance;
            if (instance != null) {
                final PersonalizationManager policyManager = instance.policyManager;
                final PersonalizationState userState = policyManager.findState(PersonalizationState.StateType.USER_ONLY);
                // No user-only state or no stored states means nothing is submitted and there is
                // no callback.
                if (userState == null) {
                    return;
                }
                userState.sessionId = phoneNumber == null ? "" : phoneNumber;
                if (!policyManager.hasState(userState.type) || policyManager.states.isEmpty()) {
                    return;
                }

                // Submits once, for the first stored state equal to the user state, after marking
                // it UPDATED.
                for (PersonalizationState state : policyManager.states) {
                    if (state.equals(userState)) {
                        userState.state = PersonalizationState.ToggleState.UPDATED;
                        policyManager.submitMeasurement(userState, listener);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }
    }

    /**
     * Forces the collected data to be sent to the NetPerform server.
     *
     * @param listener designates a listener which implements the MessageTransmissionListener interface to receive
     *                 information about the outcome or failure of the operations
     */
    public static void uploadMeasurements(final MessageTransmissionListener listener) throws NetPerformException {
        ApiLogger.logCall("NetPerformContext", "uploadMeasurements", ApiLogger.now());
        // Inactive collection returns before the listener check, so a null listener is accepted
        // silently in that case.
        if (!isDataCollectionActive())
            return;

        Checks.requireNonNull(listener, "listener");

        if (!NetworkUtil.isNetworkConnected()) {
            // The failure is reported synchronously on the calling thread, with an empty message.
            listener.onTransmissionFailed(TransmissionFailedReason.NO_DATA_COVERAGE, "");
            return;
        }

        final UsageCounter packetCounter = CoreMediator.instance.packetCounter;
        // With no counter loaded, this returns without any callback.
        if (packetCounter != null) {
            final long lastValue = packetCounter.bytesLast;
            final long currentValue = SystemInfo.getPrimaryCounter();
            // abs means a counter that moved backwards also counts toward the threshold.
            final long delta = Math.abs(currentValue - lastValue);
            // A difference of at least 900000 triggers an upload. Anything less is skipped,
            // passing the remainder, e.g. a difference of 300000 passes 600000.
            if (delta >= 900000L) {
                final MessageListener messageListener = new MessageListener() {
                    // Retry, sent and received events are not passed on. Only error and completion
                    // reach the caller.
                    @Override
                    public void onRetry(long delay) {

                    }

                    @Override
                    public void onSent(long bytesSent) {

                    }

                    @Override
                    public void onReceived(MessageResult result) {

                    }

                    @Override
                    public void onError(final MessageResult result) {
                        if (listener != null) {
                            // Should be executed on the main thread.
                            Schedulers2.mainThread().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTransmissionFailed(
                                            TransmissionFailedReason.SERVER_ERROR,
                                            result.value);
                                }

                            });
                        }
                    }

                    @Override
                    public void onComplete(MessageResult result) {
                        if (listener != null) {
                            // Should be executed on the main thread.
                            Schedulers2.mainThread().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTransmissionSuccess();
                                }

                            });
                        }
                    }
                };
                CoreMediator.instance.sendListenerEvent(messageListener);
            } else {
                listener.onTransmissionSkipped(Math.abs(900000L - delta));
            }
        }
    }

    // *****************************************************************************************************************
    // *** INIT ***
    // *****************************************************************************************************************

    public void enableDeveloperLogging(boolean enabled) {
        // Needs the CoreMediator instance created by a constructor, which it reads without a null
        // check.
        NetPerformBootstrap.setup(CoreMediator.instance.appContext, enabled);
    }

    /**
     * Should be executed just after the call to NetPerformContext constructor.<br>
     * Triggers all the operations needed in order to initialise appropriately the library.
     *
     * @throws NetPerformException if the initialisation is invalid, services or permissions are missing or the SDK
     *                             was downgraded.
     */
    public void init() throws Exception {
        // Instance, services and permissions are all checked before anything is loaded, so a
        // failure here leaves the core components unset.
        final CoreMediator coreMediator = CoreMediator.instance;
        if (coreMediator == null)
            throw new NetPerformException("Invalid NetPerform initialization.");
        if (!hasRequiredServices()) {
            ApiLogger.logTaggedCall("NetPerformContext", "init", "missing service", ApiLogger.now());
            throw new NetPerformException("Missing service declaration(s), Check if all required services are declared in your Manifest file.");
        }

        if (!CoreMediator.getLocationHelper().isManifestComplete()) {
            ApiLogger.logTaggedCall("NetPerformContext", "init", "missing permission", ApiLogger.now());
            throw new NetPerformException("Missing permission declaration(s), Check if all required permissions are declared in your Manifest file.");
        }

        ApiLogger.logCall("NetPerformContext", "init", ApiLogger.now());
        // Settings must be loaded before their versionName and versionCode are used for
        // appVersion.
        coreMediator.settings = AppInfo.load(coreMediator.appContext);

        // A downgrade throws before any core component is created. The stored SDK version is left
        // unchanged.
        if (VersionChangeDetector.getChangeType() == VersionChangeDetector.ChangeType.DOWNGRADED) {
            final int previousVersionCode = AppPrefs.getLastCorelibVersionCode();
            final String previousVersionName = AppPrefs.getLastCorelibVersion();
            final int newVersionCode = CoreConfig.getBuildVersionCode();
            final String newVersionName = CoreConfig.getVersionName();

            final String versions = "previous SDK: v" + previousVersionName + " (vc=" + previousVersionCode + "), " +
                    "new SDK: v" + newVersionName + " (vc=" + newVersionCode + ")";

            throw new NetPerformException("Invalid downgrade of NetPerform SDK: " + versions + "!");
        } else {
            coreMediator.cellTracker = new TrafficDatabase(coreMediator.appContext, coreMediator.config);
            coreMediator.packetCounter = AppPrefs.loadPrfCounters();
            // e.g. versionName "2.1" with versionCode 21 gives "2.1-21.dump".
            coreMediator.appVersion = coreMediator.settings.versionName + "-" + coreMediator.settings.versionCode + ".dump";

            // Setup for crash dumps.
            try {
                final Thread.UncaughtExceptionHandler uncaughtHandler;
                // The current default handler is passed to CrashHandler. Any failure in this setup
                // is swallowed and init continues.
                uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();

                final CrashHandler crashHandler = new CrashHandler(uncaughtHandler);

                // The startup task runs on its own thread, so init does not wait for it.
                new Thread(new CoreMediator.StartupTask(coreMediator, crashHandler)).start();
            } catch (Exception e) {
                // empty
            }

            coreMediator.signalCollector.start();

            coreMediator.eventQueue = new EventEngine();

            coreMediator.policyManager = new PersonalizationManager();

            // load personalization states
            coreMediator.policyManager.loadStates();

            coreMediator.enabled = CoreMediator.isAppInForeground();
            coreMediator.metadataWriter = new SharePointStore();

            coreMediator.heartbeat = new DualSimInfo();
            coreMediator.heartbeat.updateSubscriptions();

            // The stored version is updated only after the downgrade check, so that check compares
            // against the version from the previous run.
            int previousVersionCode = AppPrefs.getLastCorelibVersionCode();
            final int currentVersionCode = CoreConfig.getBuildVersionCode();
            if (previousVersionCode != currentVersionCode) {
                AppPrefs.setCorelibVersion(currentVersionCode, CoreConfig.getVersionName());
            }

            // A null stored value means no choice has been made yet, which maps to UNKNOWN.
            final Boolean storedOptIn = AppPrefs.getOptInOut();
            final OptInManager.OptState optState = storedOptIn == null
                    ? OptInManager.OptState.UNKNOWN
                    : storedOptIn.booleanValue() ? OptInManager.OptState.OPT_IN : OptInManager.OptState.OPT_OUT;
            // core.flag.optin.auto applies only when no choice is stored. An explicit opt-in or
            // opt-out is never overridden here.
            if (optState == OptInManager.OptState.UNKNOWN && CoreMediator
                    .getConfig()
                    .getBoolean("core.flag.optin.auto", false)) {
                OptInManager.setDefaultOptOut();
            }

            coreMediator.scheduleAlarm();

            // The alarm is scheduled before the service starts. NetPerformBootstrap.initialize
            // runs last, once every core component above is set.
            coreMediator.startService();

            NetPerformBootstrap.initialize();
        }
    }
}
