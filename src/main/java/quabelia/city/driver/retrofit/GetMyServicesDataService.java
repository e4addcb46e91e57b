package quabelia.city.driver.retrofit;

import quabelia.city.driver.models.myservice.MyServiceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The service categories of a parent (0 = top level) for a service type, each marked with
 * whether the store has assigned it.
 */
public interface GetMyServicesDataService {

    @GET("androidapp/index.php/api/get_myservices")
    Call<MyServiceResponse> getMyServices(@Query("parent") int parent, @Query("service_type") String serviceType, @Query("store_id") String storeId);
}
