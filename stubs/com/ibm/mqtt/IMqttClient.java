package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client (wmqtt) interface; MqttClient hands every call on to Eclipse
 * Paho.
 */
public interface IMqttClient {
    void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback callback);

    boolean isConnected();

    int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

    void subscribe(String[] topics, int[] qos) throws MqttException;

    void disconnect() throws MqttPersistenceException;
}
