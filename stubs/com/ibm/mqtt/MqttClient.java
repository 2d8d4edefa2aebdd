package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for the IBM MQTT client, handing on to Eclipse Paho. The IBM address form
 * tcp://host@port becomes Paho's tcp://host:port.
 */
public class MqttClient implements IMqttClient {
    private final String serverUri;
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    private MqttSimpleCallback callback;

    private MqttClient(String serverUri) {
        this.serverUri = serverUri;
    }

    /**
     * The persistence argument is ignored and Paho's MemoryPersistence is used instead, whereas
     * the IBM client uses the store it is given.
     */
    public static IMqttClient createMqttClient(String connSpec, MqttPersistence persistence) {
        return new MqttClient(connSpec.replace('@', ':'));
    }

    @Override
    public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    try {
                        if (callback != null) callback.connectionLost();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    if (callback != null) {
                        callback.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(cleanStart);
            options.setKeepAliveInterval(keepAlive);
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        if (!isConnected()) {
            throw new MqttNotConnectedException(null);
        }
        try {
            client.publish(topic, payload, qos, retained);
            // This is always 0, whereas the IBM client returns the message id.
            return 0;
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        try {
            client.subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void disconnect() throws MqttPersistenceException {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
            if (client != null) {
                client.close();
            }
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttPersistenceException(e);
        }
    }
}
