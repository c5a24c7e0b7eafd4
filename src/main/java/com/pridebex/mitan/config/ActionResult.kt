package com.pridebex.mitan.config

/**
 * Every backend answer: {"code":0,"message":"...","data":...}, filled by Gson.
 */
class ActionResult<T> {
    var code: Int? = null
    var message: String? = null
    var data: T? = null
}
