package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client's "not connected" exception.
 */
public class MqttNotConnectedException extends MqttException {
    public MqttNotConnectedException(Throwable cause) {
        super(cause);
    }
}
