package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client's message callback.
 */
public interface MqttSimpleCallback {
    void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception;

    void connectionLost() throws Exception;
}
