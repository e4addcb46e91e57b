package quabelia.city.driver.acts.bg_tasks;

import android.os.AsyncTask;
import android.util.Log;

import quabelia.city.driver.listener.OnTaskCompletedListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Posts one push message (the JSON that RideApiHelper builds, the device token under "to") to the
 * push service's legacy send endpoint in the background, and hands the service's answer to
 * onTaskCompletedListener on the main thread; "" when the send failed. The system property
 * "app.push.url", when set, replaces the endpoint (runs and tests point it at the stub backend).
 */
public class SendNotification extends AsyncTask<String, Void, String> {

    private static final String TAG = SendNotification.class.getSimpleName();
    public static final String URL_PUSH_SEND = System.getProperty("app.push.url", "https://fcm.googleapis.com/fcm/send");

    public OnTaskCompletedListener onTaskCompletedListener;

    @Override
    protected String doInBackground(String... json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URL_PUSH_SEND).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json[0].getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "doInBackground: HTTP " + connection.getResponseCode());
                return "";
            }
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: " + e.getMessage());
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (onTaskCompletedListener != null) {
            onTaskCompletedListener.onCompleted(response);
        }
    }
}
