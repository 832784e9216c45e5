/*
 * Layout resource id constant for the NFC reader screen that FSLSensor shows.
 */
package co.dalnorex.terra;

public final class R$layout {
    public static final int nfc_reader = 2131558817;
}
