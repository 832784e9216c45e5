/*
 * Thin wrapper over ByteArrayOutputStream that collects bytes one at a time or in arrays and hands
 * them back as one array.
 */
package cn.galvilio.icdevicemanager.common;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte buffer.
 */
public class ICStreamBuffer {
    private final ByteArrayOutputStream stream;

    private ICStreamBuffer(int size) {
        stream = new ByteArrayOutputStream(size);
    }

    public static ICStreamBuffer createWithSize(int size) {
        return new ICStreamBuffer(size);
    }

    public void WriteByte(byte value) {
        stream.write(value);
    }

    public void WriteData(byte[] data) {
        stream.write(data, 0, data.length);
    }

    /**
     * toByteArray returns a copy, so writing more bytes later does not change an array that was
     * already returned.
     */
    public byte[] GetBuffer() {
        return stream.toByteArray();
    }

    public void Clear() {
        // reset empties the buffer but keeps the grown capacity, so the buffer can be reused.
        stream.reset();
    }
}
