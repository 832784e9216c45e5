package com.ixtaren.pilgrim

/**
 * A visit whose server details arrived after the stop was first detected.
 */
class PilgrimSdkBackfillNotification(val visit: Visit)
