/*
 * Gives each permission its own bit value and turns a binary scope string into the set of
 * permissions whose bits are on.
 */
package co.dalnorex.terra.enums

enum class Permissions(val byte: Long) {
  ACTIVITY(1),
  BODY(2),
  DAILY(4),
  SLEEP(8),
  SAMPLES(16),
  NUTRITION(32),
  MENSTRUATION(64),
  ACTIVITY_WRITE(128),
  BODY_WRITE(256),
  DAILY_WRITE(512),
  SLEEP_WRITE(1024),
  NUTRITION_WRITE(2048),
  MENSTRUATION_WRITE(4096);

  companion object {
    const val TAG = "Permissions"

    // scopes is a bitmask written as a binary string
    fun fromScopes(scopes: String): Set<Permissions> {
      val set = mutableSetOf<Permissions>()
      // The string is parsed in base 2, so "1001" gives 9, which selects ACTIVITY (1) and SLEEP
      // (8); an empty or non-binary string throws NumberFormatException.
      val scopesByte = Integer.parseInt(scopes, 2)
      for (v in values()) {
        // Each value is a single distinct bit, so a nonzero AND means that bit is set; set bits
        // above 4096 match no value and are dropped.
        if ((v.byte and scopesByte.toLong()) > 0) set += v
      }
      return set
    }
  }
}
