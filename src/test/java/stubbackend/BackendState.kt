package stubbackend

/** Test-only reach into the stub backend's state: the SMS code it printed, and VIP (never served). */
object BackendState {
    fun vcode(backend: StubBackend, phone: String): Int = synchronized(backend) { backend.vcodes[phone]!! }

    fun makeVip(backend: StubBackend, phone: String) = synchronized(backend) {
        backend.usersByPhone[phone]!!.isVip = 1
    }
}
