/*
 * Declares one multipart POST per server action. Retrofit turns each map entry into a part named
 * by its key, using the RequestBody's own media type, and each method returns a Call that the
 * caller must enqueue or execute.
 */
package quabelia.city.driver.retrofit;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Multipart uploads (form fields plus an optional image part). Paths are relative to
 * BaseURL.URL_BASE; callers read the raw body and parse it themselves.
 */
public interface PostDataService {

    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's own path, which must
     * end with a slash.
     */
    @Multipart
    @POST("androidapp/index.php/api/add_category")
    Call<ResponseBody> createCategory(@PartMap Map<String, RequestBody> formData);

    @Multipart
    @POST("androidapp/index.php/api/edit_category")
    Call<ResponseBody> editCategory(@PartMap Map<String, RequestBody> formData);

    @Multipart
    @POST("androidapp/index.php/api/add_product")
    Call<ResponseBody> addProduct(@PartMap Map<String, RequestBody> formData);

    @Multipart
    @POST("androidapp/index.php/api/edit_products")
    Call<ResponseBody> editProduct(@PartMap Map<String, RequestBody> formData);

    /**
     * editProduct2 posts to a different endpoint from editProduct, so the two methods are not
     * interchangeable.
     */
    @Multipart
    @POST("androidapp/index.php/api/edit_product_details")
    Call<ResponseBody> editProduct2(@PartMap Map<String, RequestBody> formData);

    @Multipart
    @POST("androidapp/index.php/api/add_slider_fromstoreapp")
    Call<ResponseBody> addSlider(@PartMap Map<String, RequestBody> formData);

    @Multipart
    @POST("androidapp/index.php/api/edit_slider_fromstoreapp")
    Call<ResponseBody> editSlider(@PartMap Map<String, RequestBody> formData);

    /**
     * These two resolve under androidapp/store/ rather than androidapp/, so they reach a different
     * server path from the calls above.
     */
    @Multipart
    @POST("androidapp/store/index.php/api/update_store_kyc")
    Call<ResponseBody> updateStoreKyc(@PartMap Map<String, RequestBody> formData);

    @Multipart
    @POST("androidapp/store/index.php/api/update_userdata")
    Call<ResponseBody> updateProfile(@PartMap Map<String, RequestBody> formData);
}
