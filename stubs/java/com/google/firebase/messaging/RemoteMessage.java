/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which needs Google
 * Play services (see FirebaseMessaging here). It holds a data map and an optional notification
 * block; a message deliverer builds one with the Builder.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /** Never null; empty when the message has no data payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has no notification block. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String tag;

        private Notification(String title, String body, String tag) {
            this.title = title;
            this.body = body;
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTag() {
            return tag;
        }
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setNotification(String title, String body, String tag) {
            notification = new Notification(title, body, tag);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data), notification);
        }
    }
}
