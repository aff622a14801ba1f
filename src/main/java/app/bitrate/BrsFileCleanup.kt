package app.bitrate

import io.reactivex.rxjava3.functions.Action
import java.io.File

/**
 * Deletes the outbound sampling file once its upload has ended or its allocation failed.
 */
class BrsFileCleanup(private val file: reflect.holders.ObjectRef<File?>) : Action {
    override fun run() {
        file.value?.delete()
    }
}
