/*
 * Holds four shared int tables, each in ascending order; the arrays are public and mutable, so
 * writing any element changes it for every reader.
 */
package app.portal;

public final class AttrIds {
  public static final int[] themeAttrs = new int[] {
    16842901, 16842904, 16843033, 16843087, 16843121, 2130968706,
    2130968707, 2130968708, 2130969047, 2130969053
  };

  public static final int[] buttonAttrs = new int[] {
    2130969645, 2130969646
  };

  public static final int[] iconAttrs = new int[] {
    2130969243
  };

  public static final int[] pagerAttrs = new int[] {
    2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657,
    2130969658, 2130969659, 2130969660, 2130969661
  };
}
