/*
 * Serializable event payload pairing an action key with an optional object.
 */
package com.pridebex.mitan.utils.bus

import java.io.Serializable

data class EventBusModel(val eventBusAction: String, val eventBusObject: Any?):Serializable
