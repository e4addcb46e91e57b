package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * A catalogue product or service, with the keys of all_products (product_description is the key
 * addProduct sends). Passed between screens as Gson JSON.
 */
public class Product {

    @SerializedName("product_id")
    private String id;
    @SerializedName("product_name")
    private String title;
    @SerializedName("category_id")
    private String catId;
    private String stock;
    private String mrp;
    @SerializedName("price")
    private String rate;
    @SerializedName("unit_value")
    private String unitValue;
    private String unit;
    @SerializedName("increament")
    private String increment;
    private String rewards;
    @SerializedName("product_image")
    private String image;
    @SerializedName("bar_code")
    private String barCode;
    @SerializedName("product_description")
    private String desc;
    private String status;
    private boolean added;
    @SerializedName("purstock")
    private String totalPurchase;
    @SerializedName("sellstock")
    private String totalSales;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public String getTotalPurchase() {
        return totalPurchase;
    }

    public void setTotalPurchase(String totalPurchase) {
        this.totalPurchase = totalPurchase;
    }

    public String getTotalSales() {
        return totalSales;
    }

    public void setTotalSales(String totalSales) {
        this.totalSales = totalSales;
    }
}
