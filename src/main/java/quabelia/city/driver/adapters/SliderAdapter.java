package quabelia.city.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.listener.OnSliderDeletedListener;
import quabelia.city.driver.listener.OnSliderEditClickListener;
import quabelia.city.driver.models.Slider;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Displays sliders, one per row, with a title, a remotely loaded image and Edit and Delete
 * buttons. The buttons do nothing on their own; they forward to the two listeners that the hosting
 * screen registers through the setters. Those listeners must be set before the user can tap,
 * because the click lambdas call them without a null check.
 */
public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.MyViewHolder> {

    private ArrayList<Slider> sliders;
    private Context context;
    private OnSliderDeletedListener onSliderDeletedListener;
    private OnSliderEditClickListener onSliderEditClickListener;

    public SliderAdapter(ArrayList<Slider> sliders) {
        this.sliders = sliders;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_slider, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Slider slider = sliders.get(position);
        holder.setData(slider);
        // Each bind installs a fresh lambda that captures this row's slider, so a recycled holder
        // reports the item it is currently showing.
        holder.btnEdit.setOnClickListener(v -> onSliderEditClickListener.onClicked(slider));
        // The position passed on is the one captured at bind time, together with the slider, so
        // the listener can remove that entry.
        holder.btnDlt.setOnClickListener(v -> onSliderDeletedListener.onDeleted(slider, position));
    }

    /**
     * If this is never called, a tap on Edit throws a NullPointerException.
     */
    public void setOnSliderEditClickListener(OnSliderEditClickListener onSliderEditClickListener) {
        this.onSliderEditClickListener = onSliderEditClickListener;
    }

    /**
     * If this is never called, a tap on Delete throws a NullPointerException.
     */
    public void setOnSliderDeletedListener(OnSliderDeletedListener onSliderDeletedListener) {
        this.onSliderDeletedListener = onSliderDeletedListener;
    }

    @Override
    public int getItemCount() {
        return sliders.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle;
        private ImageView imgSlider;
        private TextView btnEdit, btnDlt;

        private MyViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            imgSlider = itemView.findViewById(R.id.imgSlider);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDlt = itemView.findViewById(R.id.btnDlt);
        }

        private void setData(Slider slider) {
            textTitle.setText(slider.getTitle());
            // The inner class reads the adapter's context saved in onCreateViewHolder. The image
            // name is appended directly to IMG_SLIDER_URL with no separator added.
            Picasso.with(context)
                    .load(BaseURL.IMG_SLIDER_URL + slider.getImage())
                    .into(imgSlider);
        }
    }
}
