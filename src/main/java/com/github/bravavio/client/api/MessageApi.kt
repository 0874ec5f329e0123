package com.github.bravavio.client.api

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Path

interface MessageApi {
    @DELETE("message/{id}")
    fun deleteMessage(@Path("id") id: Long): Call<Unit>
}
