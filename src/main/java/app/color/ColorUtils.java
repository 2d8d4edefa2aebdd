/*
 * Packed ARGB color arithmetic. It blends two colors linearly, composites a top color over a
 * bottom one in a screen style, and replaces a color's alpha. Each method splits the channels
 * apart with Color, works on each channel as a 0–255 value, and packs the result again with
 * Color.argb or bit masks.
 */
package app.color;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public final class ColorUtils {
  private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();

  private ColorUtils() {}

  /**
   * The int cast truncates each channel. For example, alpha 0 and 255 at fraction 0.5 give 127.5,
   * which becomes 127.
   */
  @ColorInt
  public static int interpolate(
      @ColorInt int startColor, @ColorInt int endColor, float fraction) {
    final float inverseFraction = 1f - fraction;
    return Color.argb(
        (int) ((Color.alpha(startColor) * inverseFraction) + (Color.alpha(endColor) * fraction)),
        (int) ((Color.red(startColor) * inverseFraction) + (Color.red(endColor) * fraction)),
        (int) ((Color.green(startColor) * inverseFraction) + (Color.green(endColor) * fraction)),
        (int) ((Color.blue(startColor) * inverseFraction) + (Color.blue(endColor) * fraction)));
  }

  /**
   * Screen blend of one channel. Inputs 128 and 128 give 255 - (127*127)/255 = 255 - 63 = 192.
   */
  private static int screenChannel(int topChannel, int bottomChannel) {
    return 255 - (((255 - topChannel) * (255 - bottomChannel)) / 255);
  }

  @ColorInt
  public static int screen(@ColorInt int bottomColor, @ColorInt int topColor) {
    // Each compositeChannel call gets a color with its own alpha.
    final int topAlpha = Color.alpha(topColor);
    final int bottomAlpha = Color.alpha(bottomColor);
    final int a = screenChannel(bottomAlpha, topAlpha);

    final int r =
        compositeChannel(Color.red(bottomColor), bottomAlpha, Color.red(topColor), topAlpha, a);
    final int g =
        compositeChannel(
            Color.green(bottomColor), bottomAlpha, Color.green(topColor), topAlpha, a);
    final int b =
        compositeChannel(Color.blue(bottomColor), bottomAlpha, Color.blue(topColor), topAlpha, a);

    return Color.argb(a, r, g, b);
  }

  /**
   * A result alpha of 0 returns 0 before the division by a*255 can divide by zero. With an opaque
   * bottom (ba 255), the top term is multiplied by 0 and the result is bc.
   */
  private static int compositeChannel(int bc, int ba, int tc, int ta, int a) {
    if (a == 0) {
      return 0;
    }

    bc *= 255;

    return ((bc * ba) + (tc * ta * (255 - ba))) / (a * 255);
  }

  /**
   * Keeps the RGB bits and replaces the top byte. For example, 0xFF102030 with alpha 0x80 gives
   * 0x80102030.
   */
  @ColorInt
  public static int withAlpha(@ColorInt int color, int alpha) {
    if (alpha < 0 || alpha > 255) {
      throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
    return (color & 0x00ffffff) | (alpha << 24);
  }
}
