/*
 * Stateless static helpers used across the device code: MAC address comparison and formatting,
 * byte-order swaps, hex and debug-string rendering, recursive conversion of org.json trees into
 * plain Maps and Lists, decimal rounding, kilogram-to-pound conversion, random identifiers, and
 * mapping an algorithm code to an ICBFAType. json2map and json2list call each other to descend
 * nested JSON, and convertArrayToString and convertDictToString do the same for nested
 * collections. kg2lb rounds its result through prettyFloatPrecision.
 */
package cn.galvilio.icdevicemanager.common;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICCommon {
    static public boolean isEqualMac(String mac1, String mac2) {
        mac1 = mac1.replaceAll(":", "").toUpperCase();
        mac2 = mac2.replaceAll(":", "").toUpperCase();

        // Both inputs must have exactly 12 hex characters after colons are removed, otherwise they
        // never match.
        if (mac1.length() != 12 || mac2.length() != 12) {
            return false;
        }

        if (mac1.equalsIgnoreCase(mac2)) {
            return true;
        }

        // Also accepts one address written in reversed byte order: "AA:BB:CC:DD:EE:FF" matches
        // "FFEEDDCCBBAA" because pair i of the first equals pair 5-i of the second.
        for (int i = 0; i < 6; i++) {
            String _mac1 = mac1.substring(2 * i, 2 * i + 2);
            String _mac2 = mac2.substring((5 - i) * 2, (5 - i) * 2 + 2);
            if (!_mac1.equalsIgnoreCase(_mac2)) {
                return false;
            }
        }

        return true;

    }

    static public int ConvertShortEndian(int value) {
        // Swaps the two low bytes and drops the upper 16 bits, e.g. 0xAB1234 becomes 0x3412.
        int value_lane2 = value & 0xffff;
        int value_left = (value_lane2 & 0xff) << 8;
        int value_right = (value_lane2 & 0xff00) >> 8;
        int value_result = value_left | value_right;

        return value_result;

    }

    static public int ConvertIntEndian(int value) {
        int value_left = (value  & 0xffff0000) >> 16;
        int value_right = (value  & 0xffff);
        // Shift binds tighter than OR, so only the swapped low half moves up; 0x12345678 gives
        // 0x3412 | 0x78560000 = 0x78563412, a full byte reversal. The sign-extended left half is
        // masked again inside ConvertShortEndian.
        int result = ConvertShortEndian(value_left) | ConvertShortEndian(value_right) << 16;
        return result;
    }

    /**
     * Builds a debug string, not JSON: strings are unquoted, and nested lists and maps are
     * rendered recursively, so [1,[2,3]] yields "[1,[2,3]]" and null yields "[]".
     */
    static public String convertArrayToString(List arr) {
        if (arr == null) {
            return "[]";
        }
        StringBuffer buffer = new StringBuffer(32);
        buffer.append("[");
        Integer index = 0;
        Integer count = arr.size();
        Iterator<Object> it = arr.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            String value = null;
            if (obj instanceof Map) {
                value = convertDictToString((Map) obj);
            } else if (obj instanceof List) {
                value = convertArrayToString((List) obj);
            } else {
                value = String.valueOf(obj);
            }
            buffer.append(value);
            if (index != count - 1) {
                buffer.append(",");
            }
            index += 1;

        }
        buffer.append("]");
        return buffer.toString();
    }

    static public String convertDictToString(Map dict) {
        if (dict == null) {
            return "{}";
        }
        StringBuffer buffer = new StringBuffer(32);
        buffer.append("{");
        Integer index = 0;
        Integer conut = dict.size();

        // Keys are treated as Strings and printed as key:value in the map's iteration order, e.g.
        // {a=1} yields "{a:1}".
        Set<String> keySet = (Set<String>) dict.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object obj = dict.get(key);

            String value = null;
            if (obj instanceof Map) {
                value = convertDictToString((Map) obj);
            } else if (obj instanceof List) {
                value = convertArrayToString((List) obj);
            } else {
                value = String.valueOf(obj);
            }

            buffer.append(key + ":" + value);
            if (index != conut - 1) {
                buffer.append(",");
            }
            index += 1;
        }

        buffer.append("}");
        return buffer.toString();
    }

    static public String prettyMacAddr(String mac) {
        String mac_str = mac.replaceAll(":", "").toUpperCase();

        StringBuffer buffer = new StringBuffer(16);
        // An odd trailing character is dropped; for input shorter than two characters the buffer
        // stays empty and deleteCharAt below throws.
        int count = mac_str.length() / 2;
        for (int i = 0; i < count; i++) {
            buffer.append(mac_str.substring(i * 2, (i + 1) * 2));
            buffer.append(":");

        }

        buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    static public String generateUUID() {
        String result = UUID.randomUUID().toString();
        // Gives 32 uppercase hex characters with no dashes.
        result = result.replace("-", "").toUpperCase();
        return result;
    }


    static public String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking stops sign extension, so byte -1 prints as "FF" instead of a negative value.
            int value = bytes[i] & 0x00ff;
            buffer.append(String.format("%02X", value));
            // A space follows every fourth byte, including after the last one when the length is a
            // multiple of 4: five bytes 01..05 give "01020304 05".
            if ((i + 1) % 4 == 0) {
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

    static public Map<String, Object> json2map(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json != null) {
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object value = null;
                try {
                    Object vj = json.get(key);
                    if (vj instanceof JSONObject) {
                        value = json2map((JSONObject) (vj));
                    } else if (vj instanceof JSONArray) {
                        value = json2list((JSONArray) (vj));

                    } else {
                        value = vj;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Entries whose value could not be read are skipped; JSON null arrives as the
                // non-null JSONObject.NULL and is kept.
                if (value != null) {
                    map.put(key, value);
                }
            }
        }

        return map;

    }

    static public List<Object> json2list(JSONArray jsonArr) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArr.length(); i++) {
            Object value = null;
            try {
                Object obj = jsonArr.get(i);
                if (obj instanceof JSONObject) {
                    value = json2map((JSONObject) obj);
                } else if (obj instanceof JSONArray) {
                    value = json2list((JSONArray) obj);
                } else {
                    value = obj;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    static public Integer GetBit(Integer value, Integer index) {
        // Shift binds tighter than AND, so this tests bit index of value: GetBit(5, 2) is 1 and
        // GetBit(5, 1) is 0.
        if ((value & 1 << index) <= 0) {
            return 0;
        }
        return 1;
    }

    static public double ceil(double num) {
        // Truncates toward zero at one decimal place rather than rounding up: 1.27 gives 1.2 and
        // -1.27 gives -1.2.
        return (double) ((int) (num * 10)) / 10;
    }

    static public double prettyFloatPrecision(double value, int precision) {
        double number = (int) Math.pow(10, precision);
        double new_value = (value * number);

        int new_value_int = (int) (new_value);

        // fractional part relative to the int-truncated value
        double nums_f = new_value - new_value_int;

        // Rounds up once the scaled remainder reaches 0.49, slightly below one half: 1.235 at
        // precision 2 scales to 123.5 and returns 1.24, while 1.234 returns 1.23. For negative
        // values the remainder is never positive, so they are only truncated.
        if (nums_f >= 0.49f) {
            new_value_int += 1;
        }

        return (double) new_value_int / (number * 1.0f);
    }


    static public String randomString(int count) {
        String base_str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        // Draws each character independently from the 62 letters and digits; a count of zero or
        // less gives an empty string.
        for (int i = 0; i < count; i++) {
            int number = random.nextInt(base_str.length());
            buffer.append(base_str.charAt(number));
        }
        return buffer.toString();
    }

    static public double kg2lb(double kg, int precision) {
        // The factor is computed in float arithmetic; 60 kg at precision 1 gives about 132.276,
        // scaled to 1322.76 and rounded to 132.3.
        double lb = kg *  (10000.0f * 2.2046f / 10000.0f);
        return prettyFloatPrecision(lb, precision);
    }

    static public ICBFAType getDefaultBFAType() {
        return ICBFAType.ICBFATypeWLA02;
    }

    static public ICBFAType getBFAType(int algType) {
        switch (algType) {
            case 0x02:
                return ICBFAType.ICBFATypeWLA02;
            case 0x09:
                return ICBFAType.ICBFATypeWLA09;
            case 0x0b:
                return ICBFAType.ICBFATypeWLA11;
            // Any code other than the three listed falls back to the default type.
            default:
                return getDefaultBFAType();
        }
    }
}
