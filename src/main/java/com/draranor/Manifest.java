/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.draranor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.skandinaviske.elevkalender.permission.C2D_MESSAGE";
  }
}
