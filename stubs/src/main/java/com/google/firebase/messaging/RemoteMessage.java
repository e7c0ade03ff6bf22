/*
 * Stand-in for Google's Firebase push service (com.google.firebase, a plain stand-in, not rebuilt):
 * only the members that the app calls.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One push message: its sender, its data pairs and, when it carries one, its notification. A run
 * builds it and hands it to FirebaseMessagingService.onMessageReceived; the message id is made
 * on the device.
 */
public class RemoteMessage {

    private final String _from;
    private final Map<String, String> _data;
    private final Notification _notification;
    private final String _messageId = UUID.randomUUID().toString();

    /**
     * data null gives an empty map, notification null a data-only message.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        _from = from;
        _data = data != null ? data : new HashMap<String, String>();
        _notification = notification;
    }

    public String getFrom() {
        return _from;
    }

    public String getMessageId() {
        return _messageId;
    }

    public Map<String, String> getData() {
        return _data;
    }

    public Notification getNotification() {
        return _notification;
    }

    /**
     * The title and body shown as a system notification.
     */
    public static class Notification {

        private final String _title;
        private final String _body;

        public Notification(String title, String body) {
            _title = title;
            _body = body;
        }

        public String getTitle() {
            return _title;
        }

        public String getBody() {
            return _body;
        }
    }
}
