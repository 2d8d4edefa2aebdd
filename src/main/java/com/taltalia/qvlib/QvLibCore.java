package com.taltalia.qvlib;

/**
 * Entry point of the base library: keeps the application id the app was built with.
 */
public class QvLibCore {
    private static final QvLibCore INSTANCE = new QvLibCore();
    private String applicationId;

    public static QvLibCore getInstance() {
        return INSTANCE;
    }

    public void init(String applicationId) {
        this.applicationId = applicationId;
    }
}
