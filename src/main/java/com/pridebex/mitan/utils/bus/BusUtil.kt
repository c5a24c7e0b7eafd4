/*
 * Wraps the default EventBus; register and unregister check the current registration first.
 */
package com.pridebex.mitan.utils.bus

import org.greenrobot.eventbus.EventBus

object BusUtil {

    /**
     * Registering twice is ignored.
     */
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    /**
     * Unregistering something that is not registered does nothing.
     */
    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    /**
     * Delivers event to the registered subscribers whose methods take its type.
     */
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
