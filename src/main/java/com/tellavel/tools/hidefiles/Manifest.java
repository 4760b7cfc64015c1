/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.tellavel.tools.hidefiles;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tellavel.tools.hidefiles.permission.C2D_MESSAGE";
    }
}
