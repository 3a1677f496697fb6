package com.mc.wifi.onedot.net

import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.app.YDTMyApplication
import com.mc.wifi.onedot.util.MmkvUtil
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * type names the server; 1 is the config server, the only one the app asks. Its base URL is the
 * string config_base_url (this machine, the stub config server's port) unless the app's store
 * holds another under the same key.
 */
class RetrofitClient(val type: Int) {
    fun getService(): YDTApiService {
        val baseUrl = MmkvUtil.getString("config_base_url")
            ?: YDTMyApplication.context.getString(R.string.config_base_url)
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(YDTApiService::class.java)
    }
}
