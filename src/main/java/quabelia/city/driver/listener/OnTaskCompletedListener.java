package quabelia.city.driver.listener;

/**
 * Callback that delivers a finished task's result as a string response.
 */
public interface OnTaskCompletedListener {
    void onCompleted(String response);
}
