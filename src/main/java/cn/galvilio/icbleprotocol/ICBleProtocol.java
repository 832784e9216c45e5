/*
 * Turns raw bytes from scales, rulers and a skip rope's firmware updater into maps of named
 * values, and builds the commands sent back. Incoming bytes first go through addData, which
 * buffers them until one checksummed frame is whole. That frame then goes to decodeData, which
 * picks a decoder by the protocol version fixed at create. encodeData does the reverse: it writes
 * fields from a map, following a per-version spec, into a frame cut into write-sized chunks. The
 * skip rope path reads each firmware file once per path, and decodeData and encodeData both reuse
 * its partitions.
 */
package cn.galvilio.icbleprotocol;

import cn.galvilio.icdevicemanager.common.ICCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Codec of the device protocols.
 * <p>
 * Byte protocols share one frame: AC, type, len, len payload bytes, then the low byte of the sum of
 * type, len and payload. Numbers are big endian. Outgoing frames are cut into 20-byte writes.
 * <p>
 * Weight block W (7 bytes): flags (bit0 stable, bit1 8 electrodes, bit2 zx, bit3 balance, bit4 heart
 * rate, bit5 temperature), unit, precision (low nibble kg, high nibble lb), division (low nibble
 * kg, high nibble lb), weight in g (3 bytes).
 * Centre block C (8 bytes): precision, division, left g (3 bytes), right g (3 bytes).
 * Impedance list: count, then an unsigned 2-byte value in ohm per electrode pair.
 * <p>
 * The Gem ruler sends text lines "value,cm|in,stable(0|1)" ended by CR. The skip rope OTA
 * responses are single bytes (0x81..0x87); its firmware file is a run of partitions, each a
 * 4-byte length and its bytes, sent in groups of 256 bytes as 16-byte packets behind an index.
 */
public class ICBleProtocol {
    /**
     * Every frame starts with this byte; addData drops everything before it, and encodeData writes
     * it first.
     */
    private static final int HEAD = 0xAC;
    /**
     * encodeData splits each frame into writes of at most this many bytes, e.g. a 34-byte frame
     * becomes writes of 20 and 14.
     */
    private static final int MTU = 20;
    /**
     * group_count in decodeOta rounds a partition's length up to whole groups of this size, e.g.
     * 600 bytes make 3.
     */
    private static final int OTA_GROUP = 256;
    /**
     * Sixteen packets of this size fill one group, so encodeOta numbers the packets of a group 0
     * to 15.
     */
    private static final int OTA_PACKET = 16;

    /**
     * Chosen once at create, it decides which decoder decodeData uses and which command specs
     * encodeData knows; RulerGem has no byte specs, and JumpRopeOTA bypasses the frame format both
     * ways.
     */
    public enum ICBleProtocolVer {
        ICBleProtocolVerScaleA4,
        ICBleProtocolVerScaleNew2,
        ICBleProtocolVerBalanceScale,
        ICBleProtocolVerKitchenScale,
        ICBleProtocolVerKitchenScaleGeneral,
        ICBleProtocolVerRuler,
        ICBleProtocolVerRulerGem,
        ICBleProtocolVerRulerGeneral,
        ICBleProtocolVerJumpRopeOTA,
    }

    private final ICBleProtocolVer ver;
    /**
     * Holds the unfinished frame between addData calls; after each call it keeps only bytes from a
     * frame start on, so a partial frame carries into the next call.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Partitions per firmware path, filled on first use and reused by later decodes and encodes; a
     * path whose file failed maps to null and is not read again.
     */
    private final Map<String, List<byte[]>> otaFiles = new HashMap<>();

    private ICBleProtocol(ICBleProtocolVer ver) {
        this.ver = ver;
    }

    /**
     * The only way to get an instance; each instance keeps its own reassembly buffer and firmware
     * cache, so bytes fed to one never reach another.
     */
    public static ICBleProtocol create(ICBleProtocolVer ver) {
        return new ICBleProtocol(ver);
    }

    /**
     * Collects bytes until one frame is whole. Bytes before a frame start are dropped.
     */
    public ICBleProtocolPacketData addData(byte[] data) {
        // New bytes are appended to any leftover from the previous call before the frame start is
        // searched.
        buffer.write(data, 0, data.length);
        byte[] buf = buffer.toByteArray();
        int start = 0;
        while (start < buf.length && (buf[start] & 0xFF) != HEAD) start++;
        // The buffer is emptied and then refilled with only what must carry over, so bytes skipped
        // before the start are lost.
        buffer.reset();
        // With no start byte anywhere, everything buffered is discarded and the status is Error,
        // carrying just this call's bytes.
        if (start == buf.length) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError, data);
        }
        // Once head, type and length are present the frame is length + 4 bytes, e.g. length 7
        // gives 11; with fewer than 3 bytes the length is unknown, and MAX_VALUE forces the
        // Imperfect path.
        int total = buf.length - start < 3 ? Integer.MAX_VALUE : (buf[start + 2] & 0xFF) + 4;
        if (buf.length - start < total) {
            // Keeps the partial frame, from its start byte on, for the next call.
            buffer.write(buf, start, buf.length - start);
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect, null);
        }
        // Bytes after this frame stay buffered; only one frame is returned per call, so a second
        // frame already received waits until addData is called again, even with an empty array.
        buffer.write(buf, start + total, buf.length - start - total);
        byte[] frame = new byte[total];
        System.arraycopy(buf, start, frame, 0, total);
        int sum = 0;
        // Sums type, length and payload as signed bytes; the low 8 bits equal those of the
        // unsigned sum, e.g. type 0xA5, length 1 and payload 0x60 give 0x106, so a checksum byte
        // of 0x06 is Perfect.
        for (int i = 1; i < total - 1; i++) sum += frame[i];
        // A bad checksum still returns the frame, with VerifyError, and the buffer has already
        // moved past it.
        return new ICBleProtocolPacketData((sum & 0xFF) == (frame[total - 1] & 0xFF)
                ? ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect
                : ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError, frame);
    }

    /**
     * Passes no param; type 1 on the skip rope version reads param, so here it fails and gives an
     * empty list.
     */
    public List<Map<String, Object>> decodeData(byte[] data, int type) {
        return decodeData(data, type, null);
    }

    /**
     * type 0 decodes a packet from addData (or the raw bytes of a Gem ruler or an OTA response).
     * type 1 loads the OTA file named by param "filepath": code 0 and its partitions, or code 1.
     */
    public List<Map<String, Object>> decodeData(byte[] data, int type, Map<String, Object> param) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            // The version decides the route: OTA bytes, Gem text, or a framed packet from addData.
            if (ver == ICBleProtocolVer.ICBleProtocolVerJumpRopeOTA) {
                decodeOta(data, type, param, list);
            } else if (ver == ICBleProtocolVer.ICBleProtocolVerRulerGem) {
                // Gem bytes are read as ASCII text, with no frame or checksum.
                decodeGem(new String(data, StandardCharsets.US_ASCII), list);
            } else {
                // The frame's checksum is not checked again here; addData's status is the only
                // check.
                Map<String, Object> m = decodeFrame(data);
                // A null map means a packet type this version does not decode, which leaves the
                // list empty.
                if (m != null) list.add(m);
            }
        } catch (RuntimeException e) {
            // Any runtime failure, such as reading past the end of a short frame or an unparsable
            // Gem number, drops everything decoded so far, including earlier good Gem lines, and
            // returns an empty list.
            list.clear();
        }
        return list;
    }

    /**
     * Reads fields from a frame laid out as head, type, length and payload, with o at the first
     * payload byte (3); returns null for a packet type the version does not decode.
     */
    private Map<String, Object> decodeFrame(byte[] f) {
        int packageType = f[1] & 0xFF;
        int o = 3;
        Map<String, Object> m = new HashMap<>();
        // package_type is in every result, so callers can tell packets apart after decoding.
        m.put("package_type", packageType);
        switch (ver) {
            case ICBleProtocolVerScaleA4:
            case ICBleProtocolVerScaleNew2: {
                // A4 and New2 share layouts but use different type codes, e.g. a weight block
                // arrives as 0xA5 on A4 and 0xD5 on New2.
                boolean a4 = ver == ICBleProtocolVer.ICBleProtocolVerScaleA4;
                if (packageType == (a4 ? 0xA5 : 0xD5)) {
                    weight(f, o, false, m);
                } else if (a4 && (packageType == 0xA0 || packageType == 0xA4 || packageType == 0xC0 || packageType == 0xC4)) {
                    // A4 sends centre data under four type codes, all read as a bare C block.
                    center(f, o, false, m);
                } else if (!a4 && packageType == 0xD0) {
                    // New2's centre packet has a state byte before the C block, so the block
                    // starts one byte later.
                    m.put("state", f[o] & 0xFF);
                    center(f, o + 1, false, m);
                } else if (packageType == (a4 ? 0xA6 : 0xD6)) {
                    m.put("device_type", f[o] & 0xFF);
                    m.put("unit", f[o + 1] & 0xFF);
                    m.put("alg_type", f[o + 2] & 0xFF);
                    // The impedance list follows the device, unit and algorithm bytes.
                    m.put("adcs", adcs(f, o + 3));
                } else if (packageType == (a4 ? 0xA7 : 0xD7)) {
                    m.put("data_type", f[o] & 0xFF);
                    m.put("hr", f[o + 1] & 0xFF);
                    m.put("state", f[o + 2] & 0xFF);
                } else if (packageType == (a4 ? 0xCD : 0xD8)) {
                    // The full record: device, unit, algorithm, 4-byte time, heart rate, then W;
                    // on A4 its weights come out as float rather than double.
                    m.put("device_type", f[o] & 0xFF);
                    m.put("uint", f[o + 1] & 0xFF);
                    m.put("alg_type", f[o + 2] & 0xFF);
                    m.put("time", (int) u(f, o + 3, 4));
                    m.put("hr", f[o + 7] & 0xFF);
                    Map<String, Object> w = new HashMap<>();
                    weight(f, o + 8, a4, w);
                    m.put("weight", w);
                    // Skips the 8 bytes before W and W's own 7, so o is 3 + 15 = 18 here.
                    o += 15;
                    // Bit3 of W's flags says a C block follows; without it the impedance list
                    // comes straight after W.
                    if ((int) w.get("supportPh") == 1) {
                        Map<String, Object> c = new HashMap<>();
                        center(f, o, a4, c);
                        m.put("coord", c);
                        // A C block is 8 bytes, so the impedance list starts 8 bytes further on.
                        o += 8;
                    }
                    m.put("adcs", adcs(f, o));
                } else {
                    return null;
                }
                break;
            }
            case ICBleProtocolVerBalanceScale:
                if (packageType == 0xCC) {
                    m.put("type", f[o] & 0xFF);
                    m.put("state", f[o + 1] & 0xFF);
                } else if (packageType == 0xC1) {
                    // x and y are signed 2-byte values, e.g. 0xFF 0xF6 gives -10.
                    m.put("x", (int) (short) u(f, o, 2));
                    m.put("y", (int) (short) u(f, o + 2, 2));
                } else {
                    // 0xCA/0xAA stable, 0xCE/0xAE live, 0xA9 live with temperature: flags (bit0
                    // temperature), precision, division, weight in g (3 bytes), 0.1 degree (2 bytes)
                    int precision = f[o + 1] & 0xFF;
                    int g = (int) u(f, o + 3, 3);
                    double kg = ICCommon.prettyFloatPrecision(g / 1000.0, precision);
                    double lb = ICCommon.kg2lb(kg, precision);
                    // st is whole stones of 14 lb and weight_st_lb the rest, e.g. 154.3 lb gives
                    // 11 st and about 0.3 lb.
                    int st = (int) (lb / 14);
                    // Only bit0 of the flags byte is reported, but the temperature below is read
                    // either way.
                    m.put("has_temperature", f[o] & 1);
                    m.put("precision", precision);
                    m.put("kg_scale_division", f[o + 2] & 0x0F);
                    m.put("lb_scale_division", (f[o + 2] & 0xF0) >> 4);
                    m.put("weight_g", g);
                    m.put("weight_kg", kg);
                    m.put("weight_lb", lb);
                    m.put("weight_st", st);
                    m.put("weight_st_lb", ICCommon.prettyFloatPrecision(lb - st * 14, precision));
                    // Temperature is signed tenths of a degree, e.g. 0xFF 0x9C is -100 and so
                    // -10.0.
                    m.put("temperature", (short) u(f, o + 6, 2) / 10.0);
                }
                break;
            case ICBleProtocolVerKitchenScale:
                if (packageType == 0xCC) {
                    m.put("unit", f[o] & 0xFF);
                } else {
                    // 0xCA stable, 0xCE live: type, unit, precision, weight in 0.1 g (3 bytes)
                    double g = u(f, o + 3, 3) / 10.0;
                    // Converts tenths of a gram to ounces, e.g. 12345 gives 1234.5 g and about
                    // 43.55 oz, so lb is 2 and the rest is about 11.5 oz.
                    double oz = g / 28.349523;
                    int lb = (int) (oz / 16);
                    m.put("type", f[o] & 0xFF);
                    m.put("unit", f[o + 1] & 0xFF);
                    m.put("precision", f[o + 2] & 0xFF);
                    // weight and weight_ml hold the same value, one gram taken as one millilitre.
                    m.put("weight", g);
                    m.put("weight_lb", lb);
                    m.put("weight_lb_oz", ICCommon.prettyFloatPrecision(oz - lb * 16, 1));
                    m.put("weight_ml", g);
                    m.put("weight_fl_oz", ICCommon.prettyFloatPrecision(g / 29.5735, 2));
                }
                break;
            case ICBleProtocolVerKitchenScaleGeneral:
                if (packageType == 0xA0) {
                    Map<String, Object> fun = new HashMap<>();
                    fun.put("unitType", f[o] & 0xFF);
                    m.put("funInfo", fun);
                } else if (packageType == 0xA1) {
                    m.put("cmd", f[o] & 0xFF);
                    m.put("state", f[o + 1] & 0xFF);
                } else if (packageType == 0xA6) {
                    // state, flag (negative), tare, unit, precision, weight in mg (4 bytes)
                    int precision = f[o + 4] & 0xFF;
                    // The 4-byte weight is in milligrams, e.g. 250000 gives 250 g; milk values
                    // divide grams by 1.03, here about 242.7.
                    int mg = (int) u(f, o + 5, 4);
                    double g = mg / 1000.0;
                    double oz = g / 28.349523;
                    int lb = (int) (oz / 16);
                    double milk = g / 1.03;
                    m.put("state", f[o] & 0xFF);
                    m.put("flag", f[o + 1] & 0xFF);
                    m.put("isTare", f[o + 2] & 0xFF);
                    m.put("unit", f[o + 3] & 0xFF);
                    m.put("weight_mg", mg);
                    m.put("weight_g", ICCommon.prettyFloatPrecision(g, precision));
                    m.put("weight_ml", ICCommon.prettyFloatPrecision(g, precision));
                    m.put("weight_oz", ICCommon.prettyFloatPrecision(oz, 2));
                    m.put("weight_lboz_lb", lb);
                    m.put("weight_lboz_oz", ICCommon.prettyFloatPrecision(oz - lb * 16, 1));
                    m.put("weight_ml_milk", ICCommon.prettyFloatPrecision(milk, precision));
                    m.put("weight_floz_us", ICCommon.prettyFloatPrecision(g / 29.5735, 2));
                    m.put("weight_floz_uk", ICCommon.prettyFloatPrecision(g / 28.4131, 2));
                    m.put("weight_floz_milk_us", ICCommon.prettyFloatPrecision(milk / 29.5735, 2));
                    m.put("weight_floz_milk_uk", ICCommon.prettyFloatPrecision(milk / 28.4131, 2));
                    // Gram, ml and milk-ml results carry the device's precision; lb-oz has 1
                    // decimal and the other ounce units have 2, matching the rounding applied
                    // above.
                    for (String key : new String[]{"g", "ml", "ml_milk"}) m.put("precision_" + key, precision);
                    for (String key : new String[]{"lboz", "oz", "floz_us", "floz_uk", "floz_milk_us", "floz_milk_uk"}) {
                        m.put("precision_" + key, key.equals("lboz") ? 1 : 2);
                    }
                } else if (packageType != 0xA8) {
                    return null;
                }
                break;
            case ICBleProtocolVerRuler:
                // Only type 7 carries a reading on this ruler.
                if (packageType != 7) return null;
                // state, body part, length in 0.1 of the user's unit (2 bytes)
                m.put("state", f[o] & 0xFF);
                m.put("type", f[o + 1] & 0xFF);
                // Tenths of the unit, e.g. 0x01 0xF4 is 500 and so 50.0.
                m.put("distance", u(f, o + 2, 2) / 10.0);
                break;
            case ICBleProtocolVerRulerGeneral:
                // The unit byte leads every packet and is read before the type check; an unknown
                // type discards the map anyway.
                m.put("unit", f[o] & 0xFF);
                if (packageType == 0xA0 || packageType == 0xA1) {
                    // Live and final length packets share one layout: the unit, then a 5-byte
                    // length block.
                    rulerLength(f, o + 1, m);
                } else if (packageType == 0xA2) {
                    List<Map<String, Object>> datas = new ArrayList<>();
                    int count = f[o + 1] & 0xFF;
                    for (int i = 0; i < count; i++) {
                        Map<String, Object> d = new HashMap<>();
                        // Each history record is a 5-byte length block plus a 4-byte time, 9
                        // bytes, after the unit and count bytes; record 1 starts at 3 + 2 + 9 =
                        // 14.
                        int p = o + 2 + i * 9;
                        rulerLength(f, p, d);
                        d.put("time", (int) u(f, p + 5, 4));
                        datas.add(d);
                    }
                    m.put("datas", datas);
                } else {
                    return null;
                }
                break;
            default:
                // Gem and OTA never reach here, since decodeData routes them elsewhere.
                return null;
        }
        return m;
    }

    /**
     * Weight block W at o.
     */
    private static void weight(byte[] f, int o, boolean asFloat, Map<String, Object> m) {
        int flags = f[o] & 0xFF;
        int precisionKg = f[o + 2] & 0x0F;
        int precisionLb = (f[o + 2] & 0xF0) >> 4;
        // Weight in grams from bytes o+4 to o+6, e.g. 0x01 0x11 0x70 is 70000 g, 70 kg.
        int g = (int) u(f, o + 4, 3);
        double kg = ICCommon.prettyFloatPrecision(g / 1000.0, precisionKg);
        // Pounds come from the already rounded kg, using the lb precision from the high nibble.
        double lb = ICCommon.kg2lb(kg, precisionLb);
        int st = (int) (lb / 14);
        // Each flag bit gets its own key, bit0 state through bit5 temperature, in the order of the
        // W layout.
        m.put("state", flags & 1);
        m.put("dianji", (flags >> 1) & 1);
        m.put("supportZx", (flags >> 2) & 1);
        m.put("supportPh", (flags >> 3) & 1);
        m.put("supportHr", (flags >> 4) & 1);
        m.put("has_temperature", (flags >> 5) & 1);
        m.put("unit", f[o + 1] & 0xFF);
        m.put("precision_kg", precisionKg);
        m.put("precision_lb", precisionLb);
        m.put("kg_scale_division", f[o + 3] & 0x0F);
        m.put("lb_scale_division", (f[o + 3] & 0xF0) >> 4);
        m.put("weight_g", g);
        // num turns these into Float only when asFloat is set, which only the A4 full record asks
        // for.
        m.put("weight_kg", num(kg, asFloat));
        m.put("weight_lb", num(lb, asFloat));
        m.put("weight_st", st);
        m.put("weight_st_lb", num(ICCommon.prettyFloatPrecision(lb - st * 14, precisionLb), asFloat));
    }

    /**
     * Centre block C at o.
     */
    private static void center(byte[] f, int o, boolean asFloat, Map<String, Object> m) {
        // C has one precision byte for both sides and both units.
        int precision = f[o] & 0xFF;
        int gl = (int) u(f, o + 2, 3);
        int gr = (int) u(f, o + 5, 3);
        // The left share is an integer percent of the total, e.g. 30000 g and 45000 g give 40 and
        // 60; a zero total gives 0 and 100 instead of dividing by zero.
        int percentL = gl + gr > 0 ? gl * 100 / (gl + gr) : 0;
        m.put("precision", precision);
        m.put("kg_scale_division", f[o + 1] & 0x0F);
        m.put("lb_scale_division", (f[o + 1] & 0xF0) >> 4);
        m.put("weight_percent_l", percentL);
        m.put("weight_percent_r", 100 - percentL);
        String[] sides = {"l", "r"};
        int[] grams = {gl, gr};
        // Each side gets the same keys with an _l or _r suffix, e.g. weight_kg_l.
        for (int i = 0; i < 2; i++) {
            double kg = ICCommon.prettyFloatPrecision(grams[i] / 1000.0, precision);
            double lb = ICCommon.kg2lb(kg, precision);
            int st = (int) (lb / 14);
            m.put("weight_g_" + sides[i], grams[i]);
            m.put("weight_kg_" + sides[i], num(kg, asFloat));
            m.put("weight_lb_" + sides[i], num(lb, asFloat));
            m.put("weight_st_" + sides[i], st);
            m.put("weight_st_lb_" + sides[i], num(lb - st * 14, asFloat));
        }
    }

    /**
     * Reads the count byte and that many unsigned 2-byte values, returned as doubles; a count of 0
     * gives an empty list.
     */
    private static List<Double> adcs(byte[] f, int o) {
        List<Double> list = new ArrayList<>();
        int count = f[o] & 0xFF;
        for (int i = 0; i < count; i++) list.add((double) u(f, o + 1 + i * 2, 2));
        return list;
    }

    /**
     * type, cm decimals, inch decimals, length in 0.01 cm (2 bytes).
     */
    private static void rulerLength(byte[] f, int o, Map<String, Object> m) {
        int pointCm = f[o + 1] & 0xFF;
        int pointIn = f[o + 2] & 0xFF;
        // The length is in hundredths of a cm, e.g. 2540 gives 25.40 cm and, divided by 254, 10
        // in.
        int src = (int) u(f, o + 3, 2);
        m.put("type", f[o] & 0xFF);
        m.put("point_cm", pointCm);
        m.put("point_in", pointIn);
        m.put("length_src", src);
        m.put("length_cm", ICCommon.prettyFloatPrecision(src / 100.0, pointCm));
        m.put("length_in", ICCommon.prettyFloatPrecision(src / 254.0, pointIn));
    }

    /**
     * Each CR-ended piece becomes one map: three comma fields give a reading (type 0), any other
     * non-empty piece gives a type 1 map with nothing else, and empty pieces are skipped.
     */
    private static void decodeGem(String text, List<Map<String, Object>> list) {
        for (String line : text.split("\r")) {
            // trim removes a line feed or spaces around the fields before splitting.
            String[] parts = line.trim().split(",");
            Map<String, Object> m = new HashMap<>();
            if (parts.length == 3) {
                double value = Double.parseDouble(parts[0]);
                boolean inch = parts[1].equalsIgnoreCase("in");
                // An inch reading is stored as cm first, e.g. 12.5 in gives 31.75 cm, and inch is
                // then computed back from cm.
                double cm = inch ? value * 2.54 : value;
                m.put("type", 0);
                // A non-numeric value or state throws, which decodeData turns into an empty list
                // for the whole call.
                m.put("state", Integer.parseInt(parts[2]));
                m.put("cm", ICCommon.prettyFloatPrecision(cm, 1));
                m.put("inch", ICCommon.prettyFloatPrecision(cm / 2.54, 2));
                // mm and mode are fixed at 1 and 0, because the text carries neither.
                m.put("mm", 1);
                m.put("unit", inch ? 1 : 0);
                m.put("mode", 0);
            } else if (line.length() > 0) {
                m.put("type", 1);
            } else {
                continue;
            }
            list.add(m);
        }
    }

    /**
     * Type 1 reports on the file at param filepath; any other type reads byte 0 of data as the
     * device's response code.
     */
    private void decodeOta(byte[] data, int type, Map<String, Object> param, List<Map<String, Object>> list) {
        Map<String, Object> m = new HashMap<>();
        if (type == 1) {
            List<byte[]> parts = otaPartitions((String) param.get("filepath"));
            // An unreadable or empty file gives code 1, and its partitions list is then empty.
            m.put("code", parts == null || parts.isEmpty() ? 1 : 0);
            List<Map<String, Object>> partitions = new ArrayList<>();
            if (parts != null) {
                for (byte[] part : parts) {
                    Map<String, Object> p = new HashMap<>();
                    p.put("length", part.length);
                    // Rounds up to whole 256-byte groups, e.g. 600 bytes give 3 and 512 give 2.
                    p.put("group_count", (part.length + OTA_GROUP - 1) / OTA_GROUP);
                    partitions.add(p);
                }
            }
            m.put("partitions", partitions);
        } else {
            // An empty data array throws here, and decodeData returns an empty list.
            m.put("resp_type", data[0] & 0xFF);
        }
        list.add(m);
    }

    /**
     * Parses each file once per path; a null path gives null and is not cached.
     */
    private List<byte[]> otaPartitions(String path) {
        if (path == null) return null;
        if (!otaFiles.containsKey(path)) {
            List<byte[]> parts = null;
            try {
                byte[] file = Files.readAllBytes(new File(path).toPath());
                parts = new ArrayList<>();
                int o = 0;
                // Walks 4-byte big-endian lengths, each followed by that many bytes; 1 to 3
                // trailing bytes after the last partition are ignored.
                while (o + 4 <= file.length) {
                    int len = (int) u(file, o, 4);
                    // A zero or negative length (values of 2^31 or more turn negative in the int
                    // cast), or one running past the end, rejects the whole file.
                    if (len <= 0 || o + 4 + len > file.length) throw new IOException("bad partition at " + o);
                    byte[] part = new byte[len];
                    System.arraycopy(file, o + 4, part, 0, len);
                    parts.add(part);
                    o += 4 + len;
                }
            } catch (IOException e) {
                // The null is cached too, so a failing path keeps giving null for this instance.
                parts = null;
            }
            otaFiles.put(path, parts);
        }
        return otaFiles.get(path);
    }

    /**
     * Encodes one command. Keys a command lists but the caller leaves out are sent as 0.
     */
    public List<byte[]> encodeData(Map<String, Object> param, int type) {
        List<byte[]> list = new ArrayList<>();
        if (ver == ICBleProtocolVer.ICBleProtocolVerJumpRopeOTA) {
            // The OTA version never uses frames; its commands are raw bytes.
            encodeOta(param, type, list);
            return list;
        }
        String spec = spec(type);
        // A type with no spec for this version yields an empty list and nothing to send.
        if (spec == null) return list;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // Fields are written in spec order, so the spec string fixes the payload's byte layout.
        put(payload, param, spec);
        // A users list, if present, adds a count byte and then one 9-byte record per user after
        // the spec fields.
        if (param.get("users") instanceof List) {
            List<?> users = (List<?>) param.get("users");
            payload.write(users.size());
            for (Object user : users) {
                put(payload, (Map<String, Object>) user, "user_index:1,height:1,weight:2:10,target_weight:2:10,weight_type:1,sex:1,age:1");
            }
        }
        byte[] p = payload.toByteArray();
        // The frame is head, type, length, payload and checksum, so it is 4 bytes longer than the
        // payload.
        byte[] frame = new byte[p.length + 4];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) type;
        frame[2] = (byte) p.length;
        System.arraycopy(p, 0, frame, 3, p.length);
        int sum = 0;
        // The checksum is the low byte of the sum of type, length and payload, the same rule
        // addData checks.
        for (int i = 1; i < frame.length - 1; i++) sum += frame[i];
        frame[frame.length - 1] = (byte) sum;
        // Cuts the frame into writes of 20 bytes in order, e.g. a 34-byte frame gives 20 and 14.
        for (int i = 0; i < frame.length; i += MTU) {
            byte[] chunk = new byte[Math.min(MTU, frame.length - i)];
            System.arraycopy(frame, i, chunk, 0, chunk.length);
            list.add(chunk);
        }
        return list;
    }

    /**
     * The fields of each command, "key:bytes[:scale]" or "key:s" for a length-prefixed string.
     */
    private String spec(int type) {
        // Specs exist per version and command type; a null result means encodeData sends nothing.
        switch (ver) {
            case ICBleProtocolVerScaleA4:
                // A4 knows only command 1: clock fields, unit and one user, with weight scaled by
                // 10.
                return type == 1 ? "device_type:1,time:4,utc_offset:4,unit:1,user_index:1,height:1,weight:2:10,sex:1,age:1" : null;
            case ICBleProtocolVerScaleNew2:
                if (type == 1 || type == 3) {
                    // Weight and target_weight are scaled by 10, e.g. 65.3 kg is sent as 653.
                    return "device_type:1,time:4,utc_offset:4,unit:1,user_index:1,height:1,weight:2:10,target_weight:2:10,weight_type:1,sex:1,age:1";
                }
                if (type == 2 || type == 4) return "device_type:1";
                // 0xDB sends two strings, each a length byte followed by UTF-8 bytes.
                return type == 0xDB ? "device_type:1,ssid:s,password:s" : null;
            case ICBleProtocolVerBalanceScale:
                if (type == 2) return "device_type:1,sex:1,age:1,height:1,user_index:1";
                if (type == 3) return "device_type:1,time:4";
                return type == 4 ? "device_type:1,unit:1" : null;
            case ICBleProtocolVerKitchenScale:
                if (type == 1) return "device_type:1,type:1,value:2";
                if (type == 3) return "device_type:1,unit:1";
                if (type == 5) return "device_type:1,weight:2";
                return type == 2 || type == 4 ? "device_type:1" : null;
            case ICBleProtocolVerKitchenScaleGeneral:
                if (type == 0xD0) return "device_type:1,time:4,utc_offset:4";
                if (type == 0xD1) return "device_type:1,type:1,status:1";
                return type == 0xD2 ? "device_type:1,type:1,param:2" : null;
            case ICBleProtocolVerRuler:
                if (type == 2) return "type:1";
                return type == 3 ? "unit:1" : null;
            case ICBleProtocolVerRulerGeneral:
                return type == 1 ? "unit:1,type:1,time:4,utc_offset:4" : null;
            default:
                return null;
        }
    }

    /**
     * Writes each field of spec from param: numbers are multiplied by the optional scale, rounded
     * and written big-endian in the given byte count; strings get a length prefix.
     */
    private static void put(ByteArrayOutputStream out, Map<String, Object> param, String spec) {
        for (String field : spec.split(",")) {
            String[] f = field.split(":");
            // A missing key reads as null, which becomes 0 for numbers and an empty string, a
            // single 0 length byte, for strings.
            Object value = param.get(f[0]);
            if (f[1].equals("s")) {
                // Any value is turned into text with String.valueOf, so a number given for a
                // string field is sent as its digits.
                byte[] b = String.valueOf(value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
                // The length prefix is one byte, written from the low 8 bits of the length.
                out.write(b.length);
                out.write(b, 0, b.length);
                continue;
            }
            double scale = f.length > 2 ? Integer.parseInt(f[2]) : 1;
            // E.g. weight 65.3 with scale 10 rounds to 653; a non-Number value, such as a String,
            // is sent as 0.
            long n = value instanceof Number ? Math.round(((Number) value).doubleValue() * scale) : 0;
            // Writes the high byte first, keeping the low 8 bits of each shift, e.g. 653 in 2
            // bytes is 0x02 0x8D and -1 in 4 bytes is four 0xFF.
            for (int i = Integer.parseInt(f[1]) - 1; i >= 0; i--) out.write((int) (n >> (8 * i)));
        }
    }

    /**
     * 5 enter OTA, 1 partition count, 2 partition (index, length), 3 one group of a partition as
     * packets (packet index, 16 bytes), 6 reboot.
     */
    private void encodeOta(Map<String, Object> param, int type, List<byte[]> list) {
        // Enter and reboot carry only their type byte and need no file.
        if (type == 5 || type == 6) {
            list.add(new byte[]{(byte) type});
            return;
        }
        List<byte[]> parts = otaPartitions((String) param.get("filepath"));
        // Without readable partitions nothing is sent.
        if (parts == null) return;
        if (type == 1) {
            // The partition count goes in one byte after the type.
            list.add(new byte[]{1, (byte) parts.size()});
            return;
        }
        // Types 2 and 3 need part_index in param; an index past the last partition sends nothing.
        int partIndex = (int) param.get("part_index");
        if (partIndex >= parts.size()) return;
        byte[] part = parts.get(partIndex);
        // Types other than 2 and 3 reach here and send nothing.
        if (type == 2) {
            int len = part.length;
            // The index byte, then the 4-byte length high byte first, e.g. 600 gives 0x00 0x00
            // 0x02 0x58.
            list.add(new byte[]{2, (byte) partIndex, (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        } else if (type == 3) {
            // block_index picks a 256-byte group, e.g. in a 600-byte partition group 2 covers
            // bytes 512 to 599.
            int start = (int) param.get("block_index") * OTA_GROUP;
            // The last group of a partition may be shorter; group 2 above gives five 16-byte
            // packets and one of 8, indexed 0 to 5.
            for (int o = start, i = 0; o < Math.min(start + OTA_GROUP, part.length); o += OTA_PACKET, i++) {
                int len = Math.min(OTA_PACKET, part.length - o);
                // Each packet is its index byte followed by up to 16 data bytes.
                byte[] packet = new byte[len + 1];
                packet[0] = (byte) i;
                System.arraycopy(part, o, packet, 1, len);
                list.add(packet);
            }
        }
    }

    /**
     * Unsigned big-endian read of len bytes, e.g. 0x01 0x02 0x03 is 66051; four bytes fit because
     * the result is a long.
     */
    private static long u(byte[] f, int o, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) v = (v << 8) | (f[o + i] & 0xFF);
        return v;
    }

    /**
     * Boxes either a Float or a Double, so readers of the map must expect either type for these
     * keys.
     */
    private static Object num(double value, boolean asFloat) {
        return asFloat ? (Object) (float) value : (Object) value;
    }
}
