/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.pritelor.creditcalc;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pritelor.creditcalc.permission.C2D_MESSAGE";
    }
}
