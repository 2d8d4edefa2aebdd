package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client's persistence; sessions are kept in memory.
 */
public interface MqttPersistence {
}
