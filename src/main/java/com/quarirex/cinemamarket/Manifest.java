/*
 * Holds the app's C2D message permission name as a compile-time constant.
 */
package com.quarirex.cinemamarket;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.quarirex.cinemamarket.permission.C2D_MESSAGE";
  }
}
