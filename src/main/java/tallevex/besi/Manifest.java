/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package tallevex.besi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tallevex.besi.permission.C2D_MESSAGE";
    }
}
