package com.meldalio.monitoring.log

/**
 * A simple log facility.
 *
 * Before use, make sure you configure it using [init].
 * Logging calls are ignored silently while the engine is not initialized.
 */
@Suppress("DEPRECATION")
object Log {

    interface Engine {
        /**
         * @return true if the engine was already initialized.
         */
        val isInitialized: Boolean

        /**
         * Log a non-fatal crash.
         */
        fun logNonFatalCrash(
            tag: String,
            error: Throwable,
        )

        fun d(tag: String, message: String, throwable: Throwable? = null)

        fun i(tag: String, message: String, throwable: Throwable? = null)

        fun setValue(key: String, value: String)
    }

    /**
     * Declaration order is the severity order used by isLoggable; reordering changes what gets
     * filtered.
     */
    enum class Verbosity {
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }

    private lateinit var engine: Engine
    private lateinit var verbosity: Verbosity

    /**
     * Initialize the log facility with an engine to log to.
     *
     * This method should be called once you have the engine available.
     * You may assign a different engine later on.
     *
     * @param engine the engine to use for logging
     * @param verbosity the verbosity to use for generated log messages
     */
    fun init(engine: Engine, verbosity: Verbosity) {
        this.engine = engine
        this.verbosity = verbosity
    }

    private fun isLoggable(verbosity: Verbosity): Boolean {
        // Compares by ordinal: a level passes when it is at or above the configured one, so DEBUG
        // messages are dropped under INFO.
        return verbosity >= this.verbosity
    }

    /**
     * Generate a debug log.
     *
     * @param message The message you would like logged.
     */
    fun d(message: String) {
        // The verbosity check comes before the tag lookup, so the stack trace is only captured for
        // messages that are logged.
        if (::engine.isInitialized && engine.isInitialized && isLoggable(Verbosity.DEBUG)) {
            engine.d(getCallerStrack(), message)
        }
    }

    /**
     * Generate an info log.
     *
     * @param message The message you would like logged.
     */
    fun i(message: String) {
        if (::engine.isInitialized && engine.isInitialized && isLoggable(Verbosity.INFO)) {
            engine.i(getCallerStrack(), message)
        }
    }

    /**
     * Generate an info log (same as [i]).
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun i(tag: String, message: String) {
        if (::engine.isInitialized && engine.isInitialized && isLoggable(Verbosity.INFO)) {
            engine.i(tag, message)
        }
    }

    /**
     * Crash reports and values ignore verbosity and are sent whenever the engine is initialized.
     */
    fun logNonFatalCrash(error: Throwable) {
        if (::engine.isInitialized && engine.isInitialized) {
            engine.logNonFatalCrash(getCallerStrack(), error)
        }
    }

    /**
     * Log a non-fatal crash with the specified exception message.
     *
     * @param error The non-fatal crash to log.
     * @param message The message to log with the error previously given.
     */
    fun logNonFatalCrash(
        error: Throwable,
        message: String,
    ) {
        if (::engine.isInitialized && engine.isInitialized) {
            // Wraps the error as the cause, keeping both the message and the original stack trace.
            engine.logNonFatalCrash(getCallerStrack(), Exception(message, error))
        }
    }

    /**
     * Set a crash log value.
     */
    fun setValue(
        key: String,
        value: String,
    ) {
        if (::engine.isInitialized && engine.isInitialized) {
            engine.setValue(key, value)
        }
    }

    // Inlined so that stack trace element 1 is the caller of the public log method.
    @Suppress("NOTHING_TO_INLINE")
    private inline fun getCallerStrack(): String {
        val st = Throwable().stackTrace
        try {
            // Keeps the simple outer class name: a.b.Foo$bar$1 becomes Foo.
            return st[1].className.split("$").first().split(".").last()
        } catch (ex: IndexOutOfBoundsException) {
            throw IllegalStateException("Stacktrace didn't have enough elements: are you using proguard?")
        }
    }
}
