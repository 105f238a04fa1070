/*
 * Holds the app's own C2D_MESSAGE permission name as a constant.
 */
package se.fendevik.albinklubben;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="se.fendevik.albinklubben.permission.C2D_MESSAGE";
  }
}
