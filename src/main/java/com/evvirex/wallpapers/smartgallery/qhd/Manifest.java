/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.evvirex.wallpapers.smartgallery.qhd.permission.C2D_MESSAGE";
  }
}
