package com.pridebex.mitan.utils

/**
 * Declares an empty singleton object with no members or behavior.
 */
object WxUtils
