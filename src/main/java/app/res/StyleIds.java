/*
 * Maps style names to fixed int ids held in static final fields.
 */
package app.res;

public final class StyleIds {
    public static final int TextAppearance_Compat_Notification = 2131689762;
    public static final int TextAppearance_Compat_Notification_Info = 2131689763;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131689764;
    public static final int TextAppearance_Compat_Notification_Time = 2131689765;
    public static final int TextAppearance_Compat_Notification_Title = 2131689766;
    public static final int Widget_Compat_NotificationActionContainer = 2131689936;
    public static final int Widget_Compat_NotificationActionText = 2131689937;
    /**
     * Set in the static block, so unlike the others it is read when the class initializes rather
     * than inlined, and it cannot label a switch case.
     */
    public static final int Widget_Support_CoordinatorLayout;

    static {
        Widget_Support_CoordinatorLayout = 2131689984;
    }
}
