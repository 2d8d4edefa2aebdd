/*
 * Maps attribute names to fixed int ids held in static final fields for other code to read. Every
 * field except coordinatorLayoutStyle is set inline.
 */
package app.res;

public final class AttrIds {
    public static final int alpha = 2130903080;
    /**
     * Assigned in the static block rather than inline, so it is not a compile-time constant.
     * Callers read it once the class initializes instead of inlining it, and it cannot serve as a
     * switch case label.
     */
    public static final int coordinatorLayoutStyle;
    public static final int font = 2130903270;
    public static final int fontProviderAuthority = 2130903272;
    public static final int fontProviderCerts = 2130903273;
    public static final int fontProviderFetchStrategy = 2130903274;
    public static final int fontProviderFetchTimeout = 2130903275;
    public static final int fontProviderPackage = 2130903276;
    public static final int fontProviderQuery = 2130903277;
    public static final int fontStyle = 2130903278;
    public static final int fontVariationSettings = 2130903279;
    public static final int fontWeight = 2130903280;
    public static final int keylines = 2130903326;
    public static final int layout_anchor = 2130903331;
    public static final int layout_anchorGravity = 2130903332;
    public static final int layout_behavior = 2130903333;
    public static final int layout_dodgeInsetEdges = 2130903380;
    public static final int layout_insetEdge = 2130903390;
    public static final int layout_keyline = 2130903391;
    public static final int statusBarBackground = 2130903494;
    public static final int ttcIndex = 2130903593;

    static {
        coordinatorLayoutStyle = 2130903211;
    }
}
