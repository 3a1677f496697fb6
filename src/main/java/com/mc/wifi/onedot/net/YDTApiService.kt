package com.mc.wifi.onedot.net

import com.mc.wifi.onedot.bean.YDTConfigResponse
import com.mc.wifi.onedot.bean.YDTUpdateRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface YDTApiService {
    /** Looks up request.configKey on the config server. */
    @POST("config/get")
    suspend fun getUpdate(@Body request: YDTUpdateRequest): YDTConfigResponse
}
