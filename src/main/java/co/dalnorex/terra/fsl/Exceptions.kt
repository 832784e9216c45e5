package co.dalnorex.terra.fsl

/** The device has no NFC. */
class NFCNotAvailable : Exception("NFC is not available on this device")

/** NFC is switched off. */
class NFCDisabled : Exception("NFC is disabled")
