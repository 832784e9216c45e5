package co.dalnorex.terra

/** The Terra hub refused the request, e.g. for an inactive dev-id. */
class TerraInvalidRequest(message: String) : Exception(message)

/** A feature needs a connection that has not been authenticated. */
class NotAuthenticated(message: String) : Exception(message)

/** Subscriptions need an update handler to deliver to. */
class NoUpdateHandlerDetected(message: String) : Exception(message)

/** The Terra class was used before its initialisation finished. */
class TerraClassNotInitiated(message: String) : Exception(message)
