package com.pridebex.mitan.config

object Constant {

    /**
     * Prefix of the share tokens the backend gives out; a clipboard text starting with it is one.
     */
    const val TOKEN_XEB = "XEB:"
}
