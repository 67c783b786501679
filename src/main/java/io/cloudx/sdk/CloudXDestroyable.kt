package io.cloudx.sdk

/** Something of the SDK the publisher tears down when done with it. */
interface CloudXDestroyable {
    fun destroy()
}
