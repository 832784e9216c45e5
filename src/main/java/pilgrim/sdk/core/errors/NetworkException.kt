package pilgrim.sdk.core.errors

/**
 * The SDK's server could not be reached or did not answer with a usable response.
 */
class NetworkException(message: String?, cause: Throwable? = null) : Exception(message, cause)
