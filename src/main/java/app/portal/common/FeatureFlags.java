/*
 * Holds one process-wide, mutable static switch that starts as true.
 */
package app.portal.common;

public class FeatureFlags {
  public static boolean enabled = true;
}
