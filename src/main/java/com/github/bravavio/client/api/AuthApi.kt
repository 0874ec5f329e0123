package com.github.bravavio.client.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {
    @GET("version")
    fun version(): Call<Map<String, String>>

    /** Takes "username", "password" and the client's "name"; answers with the client "token". */
    @POST("auth/login")
    fun login(@Body credentials: Map<String, String>): Call<Map<String, String>>

    @POST("auth/logout")
    fun logout(): Call<Unit>
}
