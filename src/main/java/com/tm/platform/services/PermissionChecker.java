/*
 * Declares an app-op check by op name, uid and package name.
 */
package com.tm.platform.services;

public interface PermissionChecker {
    
    int checkOp(String op, int uid, String packageName);
}
