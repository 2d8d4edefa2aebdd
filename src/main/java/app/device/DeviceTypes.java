package app.device;

/**
 * Product types the Wi-Fi setup knows (models 7410 and 9440), and the alarm types a bell can push:
 * 0 ring only, 1 motion only, 2 ring and motion, 3 none.
 */
public class DeviceTypes {
    public static final String[] TYPES = {"7410", "9440"};
    public static final String[] alarmTypes = {"1", "2", "3", "0"};
}
