package app.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Dispatches execution onto the Android main thread, either via the main [Looper] associated with the main thread,
 * or an [Handler] for a custom [Looper].
 */
sealed class MainDispatcherBase: MainCoroutineDispatcher()
