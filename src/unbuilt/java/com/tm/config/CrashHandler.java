/*
 * Records an uncaught exception as one braced text record, then hands the exception on.
 * uncaughtException Base64-encodes the exception class name and message. It prints the stack trace
 * to memory and passes it through ByteCodec.gzip before Base64. It then appends SDK, app, config
 * and clock fields from CoreMediator, CoreConfig and SystemInfo inside an exuc{...} record. The
 * record is wrapped by FileStorage.encodeEntry under the Exception_UC tag and written to
 * ro_metadata.dat, after which the handler given to the constructor runs.
 */
package com.tm.config;

import android.util.Base64;

import com.tm.db.ByteCodec;
import com.tm.db.DateUtil;
import com.tm.db.FileStorage;
import com.tm.device.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A custom exception handler which saves crash information to file and then calls the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The previous default exception handler for the running thread or application
     */
    private Thread.UncaughtExceptionHandler defaultHandler;


    /**
     * Keeps the handler to chain to; it may be null, in which case nothing runs after the record
     * is written.
     */
    public CrashHandler(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable ex) {
        // A null throwable returns at once, before any file write and without calling the previous
        // handler.
        if (ex == null)
            return;
        try {
            String expName = null;
            if (ex.getClass() != null) {
                expName = ex.getClass().getName();
            }
            String expNameStr = "";
            if (expName != null && expName.length() > 0) {
                // NO_WRAP keeps the Base64 text on one line, and the Base64 alphabet has no
                // braces, so the value cannot close its name{...} field early; the message and
                // trace are encoded the same way.
                expNameStr = Base64.encodeToString(expName.getBytes(), Base64.NO_WRAP);
            }
            String msg = ex.getMessage();
            String msgStr = "";
            if (msg != null && msg.length() > 0) {
                msgStr = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
            }
            // The PrintStream is created with autoflush on, so the printed trace has reached baos
            // before its size is read below.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos, true);
            ex.printStackTrace(ps);
            byte[] trace = null;
            // An empty trace leaves trace null, which the check below turns into an empty trace{}
            // field rather than a missing one.
            if (baos.size() > 0) {
                trace = ByteCodec.gzip(baos.toByteArray());
            }
            String traceStr = "";
            if (trace != null) {
                traceStr = Base64.encodeToString(trace, Base64.NO_WRAP);
            }

            StringBuilder strBuilder = new StringBuilder();
            // Every field follows the key{value} layout inside the outer exuc{...}, whose closing
            // brace is appended only after the trace field.
            strBuilder.append("exuc{");
            // protocol version
            strBuilder.append("ver{1}");
            // SDK name
            strBuilder.append("na{").append(CoreMediator.getSdkVersion()).append("}");
            // SDK flavor
            strBuilder.append("np{").append(CoreMediator.getSdkBuild()).append("}");
            // SDK build versionName
            strBuilder.append("mfv{").append(CoreMediator.getAppVersion()).append("}");
            // SDK build versionCode
            strBuilder.append("mfvc{").append(CoreMediator.getAppVersionCode()).append("}");
            // APP version and versionCode
            CoreConfig config = CoreMediator.getConfig();
            // With no config, the v, vc, vn, libv, libvc and cfgid fields are left out entirely
            // rather than written empty; cfgid is read with a default of 0 when core.config.id is
            // unset.
            if (config != null) {
                // App version
                strBuilder.append("v{").append(config.getAppVersion()).append("}");
                strBuilder.append("vc{").append(CoreMediator.getAppVersionCodeValue()).append("}");
                // App name
                String aName = config.getAppName();
                // vn is written only for a non-empty app name, so the field may be absent even
                // when config exists.
                if (aName != null && aName.length() > 0) {
                    strBuilder.append("vn{").append(aName).append("}");
                }
                // SDK versionName
                strBuilder.append("libv{").append(CoreConfig.getVersionName()).append("}");
                // SDK versionCode
                strBuilder.append("libvc{").append(CoreConfig.getBuildVersionCode()).append("}");
                // config ID
                strBuilder.append("cfgid{").append(config.getLong("core.config.id", 0L)).append("}");
            }
            // create date, uptime and wall-time
            strBuilder.append("dt{").append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter())).append("}");
            // Both counters are integer-divided by 1000, so for example 93750400 becomes 93750; ut
            // uses the quaternary counter and wt the tertiary one.
            strBuilder.append("ut{").append(SystemInfo.getQuaternaryCounter() / 1000L).append("}");
            strBuilder.append("wt{").append(SystemInfo.getTertiaryCounter() / 1000L).append("}");
            // active seconds
            strBuilder.append("caut{").append(CoreMediator.getActiveSeconds()).append("}");
            // name of the exception
            strBuilder.append("name{").append(expNameStr).append("}");
            // message
            strBuilder.append("msg{").append(msgStr).append("}");
            // stack trace
            strBuilder.append("trace{").append(traceStr).append("}");

            // end tag
            strBuilder.append("}");

            byte[] data = strBuilder.toString().getBytes();
            byte[] meta = FileStorage.encodeEntry("Exception_UC".getBytes(), data);
            FileStorage.writeAppFile(meta, "ro_metadata.dat");
        } catch (Exception e) {
            // we don't want another exception here ....
        }

        // This runs outside the try block, so the previous handler is still called when building
        // or writing the record threw. Catching Exception above keeps a failure in the record code
        // from replacing the original crash.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
    }

}
