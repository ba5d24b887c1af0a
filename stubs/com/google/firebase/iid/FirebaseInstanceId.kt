// Stand-in for FirebaseInstanceId (com.google.firebase.iid): a token made on the device (a random UUID kept for the process's life).
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val token: String = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult>
        get() = Task.succeeded(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
