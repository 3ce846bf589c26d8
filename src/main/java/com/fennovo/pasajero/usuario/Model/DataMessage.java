package com.fennovo.pasajero.usuario.Model;

import java.util.Map;

/**
 * An FCM data message, sent as JSON {"to": token, "data": {...}}.
 */
public class DataMessage {
    public String to;
    public Map<String, String> data;

    public DataMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
