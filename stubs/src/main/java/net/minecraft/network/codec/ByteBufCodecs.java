/* Stand-in for Minecraft's ByteBufCodecs: the codec builders the mods call. */
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);

    /** A var-int length, then the bytes; more than the limit fails either way. */
    static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        // Oversized arrays fail with IllegalArgumentException in this stub, on both writing and
        // reading. Minecraft's codec throws netty's EncoderException when writing and
        // DecoderException when reading.
        return StreamCodec.of((buffer, bytes) -> {
            if (bytes.length > maxSize) {
                throw new IllegalArgumentException("ByteArray with size " + bytes.length + " is bigger than allowed " + maxSize);
            }
            FriendlyByteBuf.writeVarInt(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }, buffer -> {
            int size = FriendlyByteBuf.readVarInt(buffer);
            if (size > maxSize) {
                throw new IllegalArgumentException("ByteArray with size " + size + " is bigger than allowed " + maxSize);
            }
            byte[] bytes = new byte[size];
            buffer.readBytes(bytes);
            return bytes;
        });
    }

    /** A var-int byte count, then the UTF-8 bytes; a string over the limit fails either way. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, text) -> {
            if (text.length() > maxLength) {
                throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
            }
            FriendlyByteBuf.writeUtf(buffer, text);
        }, buffer -> {
            String text = FriendlyByteBuf.readUtf(buffer);
            if (text.length() > maxLength) {
                throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
            }
            return text;
        });
    }

    /** A var-int count, then each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** As list(), but a count over the limit fails either way. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        // Oversized lists fail with IllegalArgumentException in this stub on both sides. Minecraft
        // throws EncoderException when writing and DecoderException when reading.
        return element -> StreamCodec.of((buffer, values) -> {
            if (values.size() > maxSize) {
                throw new IllegalArgumentException("List with size " + values.size() + " is bigger than allowed " + maxSize);
            }
            FriendlyByteBuf.writeVarInt(buffer, values.size());
            for (V value : values) {
                element.encode(buffer, value);
            }
        }, buffer -> {
            int size = FriendlyByteBuf.readVarInt(buffer);
            if (size > maxSize) {
                throw new IllegalArgumentException("List with size " + size + " is bigger than allowed " + maxSize);
            }
            List<V> values = new ArrayList<>(size);
            for (int index = 0; index < size; index++) {
                values.add(element.decode(buffer));
            }
            return values;
        });
    }
}
