package com.github.bravavio.brief

import java.io.IOException

/** The brief API answered with the HTTP [status] instead of 200. */
class BriefResponse(val status: Int) : IOException("HTTP $status")
