/*
 * Displays scanned product requests, one per row, in the list_item_scanned_product layout. All of
 * each request's fields are packed into a single multi-line title view instead of separate views.
 */
package quabelia.city.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.adapters.category.CategoryAdapter;
import quabelia.city.driver.models.ScannedProduct;
import quabelia.city.driver.utils.TimeUtils;

import java.util.ArrayList;

public class ScannedProductAdapter extends RecyclerView.Adapter<ScannedProductAdapter.MyViewHolder> {

    private ArrayList<ScannedProduct> scannedProducts;
    private Context context;
    private String TAG = CategoryAdapter.class.getSimpleName();

    public ScannedProductAdapter(ArrayList<ScannedProduct> scannedProducts) {
        this.scannedProducts = scannedProducts;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_scanned_product, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ScannedProduct scannedProduct = scannedProducts.get(position);
        holder.setData(scannedProduct);
    }

    @Override
    public int getItemCount() {
        return scannedProducts.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle;

        private MyViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
        }

        /**
         * Builds text such as "12 - 4006381333931\nStatus: Pending\nDate: " followed by the first
         * date part and then the second part in parentheses. If the date formatter returns null,
         * the title is not set at all, so a recycled row keeps its old text.
         */
        private void setData(ScannedProduct scannedProduct) {
            String[] date = TimeUtils.getFormattedDateTime(scannedProduct.getRequestDate());
            if (date != null) {
                textTitle.setText(scannedProduct.getRequestId() + " - " + scannedProduct.getBarCode() + "\nStatus: " + scannedProduct.getRequestStatus() + "\nDate: " + date[0] + " (" + date[1] + ")");
            }
        }
    }
}
