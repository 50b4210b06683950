/*
 * Holds one permission-name string, exposed as Manifest.permission.demo.
 */
package com.elrera.haguang;

public final class Manifest {
  public static final class permission {
    public static final String demo="getui.permission.GetuiService.com.getui.demo";
  }
}
