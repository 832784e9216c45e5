/*
 * Identifies which legal list row a LegalData entry represents.
 */
package com.evvolor.app.legal.model

enum class LegalRowId {
    PP, TERMS, CONSENT, HEALTH_DATA
}
