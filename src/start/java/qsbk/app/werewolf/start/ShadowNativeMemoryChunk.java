package qsbk.app.werewolf.start;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the part of Fresco's native library (libimagepipeline.so) that a phone loads from the app's package:
 * the native memory behind NativeMemoryChunk, where the pipeline keeps every fetched image before decoding it. The
 * library's builds are for Android and do not load into this JVM, so here the memory is Java byte arrays at made-up
 * addresses. Needs the class instrumented (instrumentedPackages com.facebook.imagepipeline.memory).
 */
@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {

    private static final TreeMap<Long, byte[]> blocks = new TreeMap<>();
    private static long next = 1L << 32;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        next += size + 8 - size % 8;
        blocks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        blocks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(address);
        System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(address);
        System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> source = block(from), target = block(to);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> block = block(address);
        return block.getValue()[(int) (address - block.getKey())];
    }

    private static synchronized Map.Entry<Long, byte[]> block(long address) {
        return blocks.floorEntry(address);
    }
}
