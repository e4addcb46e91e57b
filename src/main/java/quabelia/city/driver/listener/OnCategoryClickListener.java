/*
 * Callback for a click on a category, receiving that category object.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.Category;

public interface OnCategoryClickListener {
    void onClicked(Category category);
}
