/*
 * Subclasses supply getTime, which returns the time as a String in their own format.
 */
package app.model;

public abstract class TimeProvider {
    public abstract String getTime();
}
