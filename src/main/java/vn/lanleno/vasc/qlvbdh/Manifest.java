/*
 * Holds the package-scoped permission name for cloud-to-device messages.
 */
package vn.lanleno.vasc.qlvbdh;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "vn.lanleno.vasc.qlvbdh.permission.C2D_MESSAGE";
    }
}
