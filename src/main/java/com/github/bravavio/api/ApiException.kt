package com.github.bravavio.api

/** The server answered with the non-2xx status [code]. */
class ApiException(val code: Int) : Exception("HTTP $code")
