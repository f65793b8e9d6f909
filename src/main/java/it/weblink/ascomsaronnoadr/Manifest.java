/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package it.weblink.ascomsaronnoadr;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "it.weblink.ascomsaronnoadr.permission.C2D_MESSAGE";
  }
}
