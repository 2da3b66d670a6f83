package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/** Hashing and reading of compressed blueprint bytes, shared by the client and the server. */
public final class BlueprintPayloads {

    private BlueprintPayloads() {
    }

    public static byte[] sha256(final byte[] bytes) {
        try {
            // SHA-256 is required on every Java platform, so the catch below is not expected to
            // run.
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (final NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 is not available.", exception);
        }
    }

    /** 64 lowercase hex characters for a SHA-256 digest, the form stores and payloads compare. */
    public static String hashString(final byte[] hash) {
        return HexFormat.of().formatHex(hash);
    }

    /**
     * Reads gzip NBT bytes as a blueprint exactly as stored; any rotation a film keeps beside the
     * blueprint is left for the caller to apply.
     */
    public static SableBlueprint readCompressed(final byte[] compressed) throws IOException {
        // The loader's runtime exceptions on malformed data become one checked IOException for the
        // caller.
        try {
            return SableBlueprint.loadWithDiagnostics(
                    NbtIo.readCompressed(new ByteArrayInputStream(compressed), NbtAccounter.unlimitedHeap())).blueprint();
        } catch (final RuntimeException exception) {
            throw new IOException("Not a valid Sable blueprint.", exception);
        }
    }
}
