/*
 * Declares the app's custom push message permission name as a constant.
 */
package com.ralvazo.ofjx.rel;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "JPUSH_APP_NAME_MARK.permission.JPUSH_MESSAGE";
  }
}
