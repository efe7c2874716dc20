/*
 * Wraps a ByteBuffer to write and read unsigned values. Puts keep only the low 8, 16 or 32 bits,
 * and gets widen the signed field into the next larger Java type so results stay non-negative.
 * Each put and get advances the shared position as in ByteBuffer, and byte order stays big-endian
 * until order is called.
 */
package ch.velrerio.expomrf4app.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UnsignedByteBuffer {

    private final ByteBuffer buffer;

    public UnsignedByteBuffer(int allocatedSize){
        buffer = ByteBuffer.allocate(allocatedSize);
    }
    public UnsignedByteBuffer(byte[] bytesToWrap){
        buffer = ByteBuffer.wrap(bytesToWrap);
    }

    public void putUnsignedByte(int data){
        // Only the low byte is kept: 300 is stored as 44.
        buffer.put((byte)(data & 0xFF));
    }

    public void putUnsignedByteArray(byte[] data){
        buffer.put(data);
    }

    public void putUnsignedShort(int data){
        buffer.putShort((short)(data & 0xFFFF));
    }

    public void putUnsignedInt(long data){
        buffer.putInt((int)(data & 0xFFFFFFFFL));
    }

    public short getUnsignedByte() {
        // Masking widens without sign extension, so a stored 0xFF reads as 255, not -1.
        return (short)(buffer.get() & 0xFF);
    }

    /**
     * Reads byte by byte from the current position; a BufferUnderflowException is thrown if fewer
     * than size bytes remain.
     */
    public byte[] getUnsignedByteArray(int size) {
        byte[] data = new byte[size];
        for(int i = 0; i < size; i++){
            data[i] = buffer.get();
        }
        return data;
    }

    public int getUnsignedShort() {
        return buffer.getShort() & 0xFFFF;
    }

    public long getUnsignedInt() {
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public byte[] array(){
        return buffer.array();
    }

    public void order(ByteOrder order){
        buffer.order(order);
    }

    public int position(){
        return buffer.position();
    }
    public void position(int position){
        ((Buffer) buffer).position(position);
    }

    public int capacity(){
        return buffer.capacity();
    }
}
