package app.config;

/**
 * Build switches. Client isolation makes every device session check the device's customer code
 * ("G0001") first.
 */
public class AppFlags {
    public static final boolean DEFAULT_DEBUG_MODE = false;
    public static boolean clientIsolation = true;
    public static boolean highQualityFlag = false;
}
