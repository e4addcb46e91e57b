/*
 * Callback for a click identified only by the item's list position.
 */
package quabelia.city.driver.listener;

public interface OnItemClickListener {
    void onClicked(int position);
}
