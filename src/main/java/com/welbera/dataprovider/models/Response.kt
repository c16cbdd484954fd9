package com.welbera.dataprovider.models

/**
 * The outcome of an API call. Callers check isSuccess() first, then read getData() on success or
 * getMessage() on failure.
 */
class Response<T> {

    private var success = false
    private var message: String? = null
    private var data: T? = null

    fun isSuccess() = success

    fun setSuccess(success: Boolean) {
        this.success = success
    }

    fun getMessage() = message

    fun setMessage(message: String?) {
        this.message = message
    }

    fun getData() = data

    fun setData(data: T?) {
        this.data = data
    }
}
