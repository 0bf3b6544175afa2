/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.ixvoro.statusforwhatsapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixvoro.statusforwhatsapp.permission.C2D_MESSAGE";
    }
}
