package quabelia.city.driver.listener;

import quabelia.city.driver.models.Slider;

/**
 * Callback for an edit click on a slider, receiving that slider object.
 */
public interface OnSliderEditClickListener {
    void onClicked(Slider slider);
}
