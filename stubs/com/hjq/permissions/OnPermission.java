/*
 * Stand-in for the XXPermissions library's OnPermission (com.hjq.permissions). It is a stand-in,
 * not the library: the callback XXPermissions.request reports to.
 */
package com.hjq.permissions;

import java.util.List;

/**
 * Receives the outcome of a permission request.
 */
public interface OnPermission {

    /**
     * Called when at least one asked permission is granted; all is true when every one is.
     */
    void hasPermission(List<String> granted, boolean all);

    /**
     * Called when any asked permission is denied; never is true when the system will not ask
     * again for one of them.
     */
    void noPermission(List<String> denied, boolean never);
}
