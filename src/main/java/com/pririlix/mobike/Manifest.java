/*
 * Holds the app's custom permission name as Manifest.permission.mobike.
 */
package com.pririlix.mobike;

public final class Manifest {
  public static final class permission {
    public static final String mobike = "getui.permission.GetuiService.com.pririlix.mobike";
  }
}
