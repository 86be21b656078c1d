/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.rentazo.movilidad;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.rentazo.movilidad.permission.C2D_MESSAGE";
    }
}
