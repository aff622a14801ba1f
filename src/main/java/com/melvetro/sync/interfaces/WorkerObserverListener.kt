package com.melvetro.sync.interfaces

import androidx.annotation.Keep

@Keep
interface WorkerObserverListener {
    fun onFinish()
}
