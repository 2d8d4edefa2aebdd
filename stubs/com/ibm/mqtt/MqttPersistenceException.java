package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client's persistence exception.
 */
public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}
