package quabelia.city.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import quabelia.city.driver.R;
import quabelia.city.driver.models.IntroSlider;

import java.util.ArrayList;

/**
 * The intro pages: one image and its caption each.
 */
public class IntroSliderAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<IntroSlider> introSliders;

    public IntroSliderAdapter(Context context, ArrayList<IntroSlider> introSliders) {
        this.context = context;
        this.introSliders = introSliders;
    }

    @Override
    public int getCount() {
        return introSliders.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_slider_intro, container, false);
        IntroSlider introSlider = introSliders.get(position);
        ((ImageView) view.findViewById(R.id.imgSlider)).setImageResource(introSlider.getImage());
        ((TextView) view.findViewById(R.id.textTitle)).setText(introSlider.getTitle());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
