/*
 * Retrofit call for the encrypted S3 token that AwsTokenInfo decodes.
 */
package com.calvidor.goe.network.s3;

import retrofit2.Call;
import retrofit2.http.GET;

public interface S3TokenApi {
    @GET("ma/user/getS3SessionToken")
    Call<AwsTokenInfo> fetchSessionToken();
}
