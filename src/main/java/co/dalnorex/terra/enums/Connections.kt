package co.dalnorex.terra.enums

/** The sources a Terra user can connect. */
enum class Connections {
    GOOGLE_FIT,
    SAMSUNG,
    FREESTYLE_LIBRE,
}
