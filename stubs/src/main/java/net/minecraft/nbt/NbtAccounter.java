// Stand-in for Minecraft's NbtAccounter: caps the bytes and the nesting depth a read may take.
package net.minecraft.nbt;

import java.io.IOException;

public final class NbtAccounter {
    private final long quota;
    private final int maxDepth;
    private long usage;
    private int depth;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota, 512);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, 512);
    }

    public void accountBytes(long bytes) throws IOException {
        usage += bytes;
        // Going over the quota throws a checked IOException here, where Minecraft throws its
        // unchecked NbtAccounterException.
        if (usage > quota) {
            throw new IOException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
        }
    }

    int accountArray(int length, int elementBytes) throws IOException {
        if (length < 0) {
            throw new IOException("Negative array length " + length);
        }
        accountBytes((long) length * elementBytes);
        return length;
    }

    void pushDepth() throws IOException {
        if (++depth > maxDepth) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        }
    }

    void popDepth() {
        depth--;
    }
}
