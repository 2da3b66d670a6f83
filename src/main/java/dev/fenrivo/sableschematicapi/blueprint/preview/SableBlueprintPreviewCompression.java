/*
 * Turns an int pixel array into big-endian ARGB bytes and deflates them with zlib, and reverses
 * that step back to pixels. Compression drains a Deflater into a growable buffer in 8 KiB chunks.
 * Decompression inflates into a buffer sized exactly to four bytes per expected pixel and rejects
 * any stream that does not fill it exactly and end cleanly. Both paths free the native Deflater or
 * Inflater in a finally block.
 */
package dev.fenrivo.sableschematicapi.blueprint.preview;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

final class SableBlueprintPreviewCompression {
    private SableBlueprintPreviewCompression() {}

    static byte[] compress(int[] pixels) {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
        try {
            byte[] input = toArgbBytes(pixels);
            deflater.setInput(input);
            deflater.finish();

            // The initial capacity is capped at 64 KiB; the stream grows past that if the output
            // is larger.
            ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(input.length, 65536));
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                int written = deflater.deflate(buffer);
                // Once finish() has been called, deflate should make progress until finished, so a
                // zero return would otherwise loop forever.
                if (written <= 0) {
                    throw new IllegalStateException("Unable to compress Sable blueprint preview.");
                }
                output.write(buffer, 0, written);
            }
            return output.toByteArray();
        } finally {
            deflater.end();
        }
    }

    static int[] decompress(byte[] data, int expectedPixels) {
        byte[] output = new byte[expectedBytes(expectedPixels)];
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            int offset = 0;
            while (offset < output.length && !inflater.finished()) {
                int written = inflater.inflate(output, offset, output.length - offset);
                if (written > 0) {
                    offset += written;
                } else if (inflater.needsInput() || inflater.needsDictionary()) {
                    break;
                } else {
                    throw new IllegalArgumentException("Unable to decompress Sable blueprint preview.");
                }
            }

            // With 2 expected pixels the buffer holds 8 bytes; a stream that inflates to 12 bytes
            // fills the buffer without finishing and is rejected, as is any data left after the
            // stream ends.
            if (offset != output.length || !inflater.finished() || inflater.getRemaining() != 0) {
                throw new IllegalArgumentException("Invalid compressed Sable blueprint preview length.");
            }
            return fromArgbBytes(output, expectedPixels);
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("Invalid compressed Sable blueprint preview.", e);
        } finally {
            inflater.end();
        }
    }

    static int maxCompressedBytes(int expectedPixels) {
        int uncompressedBytes = expectedBytes(expectedPixels);
        // The bound is the raw size plus 1% plus 64 bytes; 10000 pixels give 40000 + 400 + 64 =
        // 40464, and overflow throws ArithmeticException.
        return Math.addExact(uncompressedBytes, Math.addExact(uncompressedBytes / 100, 64));
    }

    private static int expectedBytes(int expectedPixels) {
        return Math.multiplyExact(expectedPixels, Integer.BYTES);
    }

    private static byte[] toArgbBytes(int[] pixels) {
        byte[] bytes = new byte[expectedBytes(pixels.length)];
        // The alpha byte is written first, so 0x80FF0000 becomes 0x80, 0xFF, 0x00, 0x00.
        for (int pixelIndex = 0, byteIndex = 0; pixelIndex < pixels.length; pixelIndex++, byteIndex += Integer.BYTES) {
            int pixel = pixels[pixelIndex];
            bytes[byteIndex] = (byte) (pixel >>> 24);
            bytes[byteIndex + 1] = (byte) (pixel >>> 16);
            bytes[byteIndex + 2] = (byte) (pixel >>> 8);
            bytes[byteIndex + 3] = (byte) pixel;
        }
        return bytes;
    }

    private static int[] fromArgbBytes(byte[] bytes, int expectedPixels) {
        int[] pixels = new int[expectedPixels];
        for (int pixelIndex = 0, byteIndex = 0; pixelIndex < pixels.length; pixelIndex++, byteIndex += Integer.BYTES) {
            // Masking with 0xFF stops a byte such as 0x80 from sign-extending to 0xFFFFFF80 before
            // the shift and OR.
            pixels[pixelIndex] = ((bytes[byteIndex] & 0xFF) << 24)
                    | ((bytes[byteIndex + 1] & 0xFF) << 16)
                    | ((bytes[byteIndex + 2] & 0xFF) << 8)
                    | (bytes[byteIndex + 3] & 0xFF);
        }
        return pixels;
    }
}
