package app.dispatch

import s2.h1_2

/**
 * Dispatches execution onto the Android main thread, either via the main [Looper] associated with the main thread,
 * or an [Handler] for a custom [Looper].
 */
sealed class MainDispatcherBase: h1_2()
