package quabelia.city.driver.models;

/**
 * An intro slide: a drawable resource id and its caption.
 */
public class IntroSlider {

    private int image;
    private String title;

    public IntroSlider(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
