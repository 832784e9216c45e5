/*
 * Turns a raw integer weight reading into a decimal string. It divides by 10 or 100 and rounds to
 * one or two places according to the division type, with separate rules for the plain and LB
 * variants. Both methods set '.' as the decimal separator, so the text does not follow the device
 * locale's separator.
 */
package com.drarebex.ssble.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 精度转换
 */
public class DivisionUtil {

    /***
     *
     * @param divisionType 精度
     * @param mWeightGram 体重值
     * @return 换算后的体重值
     */
    public static String getWeightByDivision(int divisionType, float mWeightGram) {
        // Type 0 gives one decimal of reading/10, e.g. 6523 gives "652.3"; types 1 and 2 give two
        // decimals of reading/100, e.g. 6523 gives "65.23". DecimalFormat rounds half-even by
        // default.
        float weight = mWeightGram;
        String weightStr;
        DecimalFormat df2 = new DecimalFormat("0.00");
        DecimalFormat df1 = new DecimalFormat("0.0");
        // Both df1 and df2 get '.' as their separator.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df2.setDecimalFormatSymbols(symbols);
        df1.setDecimalFormatSymbols(symbols);
        switch (divisionType) {
            case 0:
                weightStr = df1.format(weight / 10.0f);
                break;
            case 1:
                weightStr = df2.format(weight / 100.0f);
                break;
            case 2:
                weightStr = df2.format(weight / 100.0f);
                break;
            case 3: {
                weight /= 10.0f;
                df1.format(weight);
            }
            // fall through
            default:
                weightStr = df1.format(weight / 10.0f);
                break;
        }

        return weightStr;
    }


    /***
     *
     * @param divisionType 精度
     * @param mWeightGram 体重值
     * @return 换算后的体重值
     */
    public static String getWeightByDivisionLB(int divisionType, float mWeightGram) {
        float weight = mWeightGram;
        String weightStr;
        DecimalFormat df2 = new DecimalFormat("0.00");
        DecimalFormat df1 = new DecimalFormat("0.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        // Only the formatter the chosen type uses gets the '.' symbols: df2 for type 2, df1 for
        // any other type.
        if (divisionType == 2) {
            df2.setDecimalFormatSymbols(symbols);
        } else {
            df1.setDecimalFormatSymbols(symbols);
        }
        // Types 0 and 1 give one decimal of reading/10, e.g. 1234 gives "123.4"; type 2 gives two
        // decimals of reading/100, e.g. 1234 gives "12.34".
        switch (divisionType) {
            case 0:
                weightStr = df1.format(weight / 10.0f);
                break;
            case 1:
                weightStr = df1.format(weight / 10.0f);
                break;
            case 2:
                weightStr = df2.format(weight / 100.0f);
                break;
            case 3: {
                weight /= 10.0f;
                df1.format(weight);
            }
            // fall through
            default:
                weightStr = String.valueOf(weight / 10.0f);
                break;
        }

        return weightStr;
    }
}
