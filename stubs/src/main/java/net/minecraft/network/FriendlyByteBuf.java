// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (host; not the real game): a growable byte array with a read index.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " past writerIndex " + writerIndex);
        return bytes[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int result = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new RuntimeException("VarInt too big");
    }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int result = 0;
        for (int i = 0; i < 4; i++) result = (result << 8) | (readByte() & 0xFF);
        return result;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }

    public FriendlyByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeUtf(String string) { return writeUtf(string, 32767); }

    public FriendlyByteBuf writeUtf(String string, int maxLength) {
        // Throws IllegalArgumentException here, where the real buffer throws Netty's
        // EncoderException.
        if (string.length() > maxLength) throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        byte[] utf = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        for (byte b : utf) writeByte(b);
        return this;
    }

    public String readUtf() { return readUtf(32767); }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        // These checks throw IllegalArgumentException here, where the real buffer throws Netty's
        // DecoderException.
        if (length > maxLength * 3 || length < 0 || length > readableBytes()) {
            throw new IllegalArgumentException("The received encoded string buffer length is not valid: " + length);
        }
        String string = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (string.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        return string;
    }
}
