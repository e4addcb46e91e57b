package quabelia.city.driver.retrofit;

import quabelia.city.driver.models.PostResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Replaces the store's assigned services with the JSON array [{store_id, cat_id}, ...].
 */
public interface PostMyServiceDataService {

    @FormUrlEncoded
    @POST("androidapp/index.php/api/update_myservices")
    Call<PostResponse> updateMyService(@Field("store_id") String storeId, @Field("services") String services);
}
