package com.github.bravavio.api

import retrofit2.Call

object Api {
    /** Runs [call] and returns its body; a non-2xx answer throws [ApiException]. */
    fun <T> execute(call: Call<T>): T {
        val response = call.execute()
        if (!response.isSuccessful) throw ApiException(response.code())
        @Suppress("UNCHECKED_CAST")
        return response.body() as T
    }
}
