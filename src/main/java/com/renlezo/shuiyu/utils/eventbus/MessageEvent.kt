/*
 * Holds an integer type and a message text for one event. Both are readable within the module but
 * can only be changed through the setters.
 */
package com.renlezo.shuiyu.utils.eventbus

class MessageEvent(type: Int, message: String) {
    internal var type: Int? = type
        private set
    internal var message: String? = message
        private set

    fun setMessage(message: String) {
        this.message = message
    }

    fun setType(type: Int) {
        this.type = type
    }
}
