/*
 * Runs a suspending block on a given dispatcher, defaulting to Default, IO or Main, and suspends
 * the caller until the block finishes, then resumes on its own context.
 */
package co.belrabex.encoder.utils.extensions

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun onDefault(
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    block: suspend CoroutineScope.() -> Unit
) =
    withContext(dispatcher) { block() }

internal suspend fun onIO(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: suspend CoroutineScope.() -> Unit
) =
    withContext(dispatcher) { block() }

/**
 * Dispatchers.Main throws unless a main dispatcher, such as Android's, is available.
 */
internal suspend fun onUI(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
) =
    withContext(dispatcher) { block() }
