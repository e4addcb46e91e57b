package quabelia.city.driver.listener;

import quabelia.city.driver.models.Slider;

/**
 * Callback after a slider is deleted, receiving the slider and its list position.
 */
public interface OnSliderDeletedListener {
    void onDeleted(Slider slider, int position);
}
