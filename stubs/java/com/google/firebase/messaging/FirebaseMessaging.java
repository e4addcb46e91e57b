/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). The real one
 * needs Google Play services, which this host lacks: there getToken() never completes and sign-in
 * waits for a token. This one makes the token once per install and keeps it, with the subscribed
 * topics, in the app's SharedPreferences; its Tasks are real play-services-tasks Tasks.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    /** Preferences file and keys; a message deliverer reads the subscribed topics here. */
    public static final String PREFS_NAME = "firebase_messaging";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TOPICS = "topics";

    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Like the real one, takes no context: the running application is looked up. */
    public static FirebaseMessaging getInstance() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new FirebaseMessaging(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    public Task<String> getToken() {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return setSubscribed(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return setSubscribed(topic, false);
    }

    private Task<Void> setSubscribed(String topic, boolean subscribed) {
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<>()));
        if (subscribed) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        return Tasks.forResult(null);
    }
}
