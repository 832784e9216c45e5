/*
 * Pairs text sizes with font families; only the public sizes are reachable from outside.
 */
package unnamed

class CustomTypography {
    private val body14 = TextSize(14f, mediumFont)
    val body16 = TextSize(16f, mediumFont)
    val headline20 = TextSize(20f, mediumFont)
    private val headline26 = TextSize(26f, semiboldFont)
    val headline36 = TextSize(36f, boldFont)
}
