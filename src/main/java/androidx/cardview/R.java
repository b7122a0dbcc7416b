package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f020048;

    public static final int cardCornerRadius = 0x7f020049;

    public static final int cardElevation = 0x7f02004a;

    public static final int cardMaxElevation = 0x7f02004b;

    public static final int cardPreventCornerOverlap = 0x7f02004c;

    public static final int cardUseCompatPadding = 0x7f02004d;

    public static final int contentPadding = 0x7f02006a;

    public static final int contentPaddingBottom = 0x7f02006b;

    public static final int contentPaddingLeft = 0x7f02006c;

    public static final int contentPaddingRight = 0x7f02006d;

    public static final int contentPaddingTop = 0x7f02006e;

    /**
     * Default style for CardView.
     */
    public static final int cardViewStyle = 0x7f02004e;

    private attr() {}
  }
  public static final class color {
    public static final int cardview_dark_background = 0x7f04002b;

    public static final int cardview_light_background = 0x7f04002c;

    public static final int cardview_shadow_end_color = 0x7f04002d;

    public static final int cardview_shadow_start_color = 0x7f04002e;

    private color() {}
  }
  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f050053;

    public static final int cardview_default_elevation = 0x7f050054;

    public static final int cardview_default_radius = 0x7f050055;

    private dimen() {}
  }
  public static final class style {
    public static final int Base_CardView = 0x7f0d000a;

    public static final int CardView = 0x7f0d00a3;

    public static final int CardView_Dark = 0x7f0d00a4;

    public static final int CardView_Light = 0x7f0d00a5;

    private style() {}
  }
  public static final class styleable {
    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;

    /**
     * Attributes that can be used with a CardView.
     * @see #CardView_android_minHeight
     * @see #CardView_android_minWidth
     * @see #CardView_cardBackgroundColor
     * @see #CardView_cardCornerRadius
     * @see #CardView_cardElevation
     * @see #CardView_cardMaxElevation
     * @see #CardView_cardPreventCornerOverlap
     * @see #CardView_cardUseCompatPadding
     * @see #CardView_contentPadding
     * @see #CardView_contentPaddingBottom
     * @see #CardView_contentPaddingLeft
     * @see #CardView_contentPaddingRight
     * @see #CardView_contentPaddingTop
     */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f020048, 0x7f020049,
      0x7f02004a, 0x7f02004b, 0x7f02004c, 0x7f02004d,
      0x7f02006a, 0x7f02006b, 0x7f02006c, 0x7f02006d,
      0x7f02006e
    };

    private styleable() {}
  }
}
