/*
 * Exposes this application package's permission names as string constants, grouped in a nested
 * permission class.
 */
package com.belsaro.mdc.android.gui.smc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belsaro.mdc.android.gui.smc.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.belsaro.mdc.android.gui.smc.permission.MAPS_RECEIVE";
    }
}
