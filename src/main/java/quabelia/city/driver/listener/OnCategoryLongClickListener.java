/*
 * Callback for a long click on a category, receiving that category object.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.Category;

public interface OnCategoryLongClickListener {
    void onClicked(Category category);
}
