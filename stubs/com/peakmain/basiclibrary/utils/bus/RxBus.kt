// Stand-in for the basic library's event bus: one shared LiveData per event name.
package com.peakmain.basiclibrary.utils.bus

import androidx.lifecycle.MutableLiveData

class RxBus private constructor() {
    private val bus = HashMap<String, BusLiveData<*>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> register(name: String): BusLiveData<T> = bus.getOrPut(name) { BusLiveData<T>() } as BusLiveData<T>

    class BusLiveData<T> : MutableLiveData<T>() {
        /** Set on the main thread: observers get it at once. */
        var data: T?
            get() = value
            set(value) = setValue(value)

        /** From any thread: observers get it on the main thread. */
        fun postData(value: T) = postValue(value)
    }

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun getInstance() = instance
    }
}
