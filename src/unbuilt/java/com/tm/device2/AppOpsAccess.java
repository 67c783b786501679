/*
 * Answers AppOps permission checks through the system AppOpsManager, which is looked up lazily and
 * only from KitKat on. checkOpNoThrow reports a denial as a mode instead of throwing. Without a
 * manager, the result is MODE_DEFAULT.
 */
package com.tm.device2;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import com.tm.platform.services.PermissionChecker;

public final class AppOpsAccess implements PermissionChecker
{
    private AppOpsManager appOpsManager = null;
    private Context context = null;

    AppOpsAccess(Context context)
    {
        this.context = context;
    }

    @Override
    public int checkOp(String op, int uid, String packageName)
    {
        // The lookup is retried on each call until it yields a manager.
        if ((appOpsManager == null) && (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.KITKAT))
        {
            appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }

        if (appOpsManager != null)
        {
            return appOpsManager.checkOpNoThrow(op, uid, packageName);
        }
        else
        {
            return AppOpsManager.MODE_DEFAULT;
        }
    }

}
