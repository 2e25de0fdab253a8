/* Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf view with the game's var-int, string and array encodings. */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * This view keeps its own reader and writer indices, so using it does not move the source's;
     * Minecraft's FriendlyByteBuf delegates to the source and moves them.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & -128) != 0) {
            buffer.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    public static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalArgumentException("VarInt too big");
            }
            byte next = buffer.readByte();
            value |= (next & 127) << shift;
            if ((next & 128) == 0) {
                return value;
            }
        }
    }

    public static void writeVarLong(ByteBuf buffer, long value) {
        while ((value & -128L) != 0L) {
            buffer.writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buffer) {
        long value = 0L;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new IllegalArgumentException("VarLong too big");
            }
            byte next = buffer.readByte();
            value |= (long) (next & 127) << shift;
            if ((next & 128) == 0) {
                return value;
            }
        }
    }

    public static void writeUtf(ByteBuf buffer, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buffer) {
        byte[] bytes = new byte[readVarInt(buffer)];
        buffer.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & -128L) != 0) {
            writeByte((int) (value & 127) | 128);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new IllegalArgumentException("VarLong too big");
            }
            byte next = readByte();
            value |= (long) (next & 127) << shift;
            if ((next & 128) == 0) {
                return value;
            }
        }
    }

    /** Strings longer than maxLength characters are refused both ways. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too long (" + text.length() + " > " + maxLength + ")");
        }
        return writeUtf(text);
    }

    public String readUtf(int maxLength) {
        String text = readUtf();
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too long (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /**
     * No length limit applies; Minecraft's writeUtf and readUtf without a limit use 32767
     * characters.
     */
    public FriendlyByteBuf writeUtf(String text) {
        writeUtf(this, text);
        return this;
    }

    public String readUtf() {
        return readUtf(this);
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long value : values) {
            writeLong(value);
        }
        return this;
    }

    public long[] readLongArray() {
        // The length is not checked first; Minecraft refuses one above readableBytes/8 before
        // allocating.
        long[] values = new long[readVarInt()];
        for (int index = 0; index < values.length; index++) {
            values[index] = readLong();
        }
        return values;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }
}
