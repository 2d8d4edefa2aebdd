package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client's exception.
 */
public class MqttException extends Exception {
    public MqttException(Throwable cause) {
        super(cause);
    }
}
