// Stand-in for the app's media hosts (streams, downloads, covers): makes silent MP3 streams
// (MPEG-1 Layer III, 44.1 kHz, mono, CBR) of a given duration and solid-colour PNG placeholders,
// both on request. Serves them with Content-Length, Accept-Ranges and Range (206/416).
package com.lorratix.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    private Media() {}

    /** kbps -> MPEG-1 Layer III bitrate index. Unknown qualities stream at 128 kbps. */
    static int bitrate(String quality) {
        switch (quality) {
            case "320": return 320;
            case "64": return 64;
            default: return 128;
        }
    }

    private static int bitrateIndex(int kbps) {
        return kbps == 320 ? 14 : kbps == 64 ? 5 : 9;
    }

    /** Byte offset of frame i: frames alternate between n and n+1 bytes (padding) to keep the exact rate. */
    private static long frameStart(long i, int kbps) {
        return i * 144000L * kbps / 44100L;
    }

    private static long frames(int seconds) {
        return (Math.max(1, seconds) * 44100L + 1151) / 1152;
    }

    static long mp3Length(int seconds, int kbps) {
        return frameStart(frames(seconds), kbps);
    }

    /** Sends a silent MP3 of the given duration, honouring a Range header. */
    static void sendMp3(HttpExchange ex, int seconds, int kbps) throws IOException {
        long total = mp3Length(seconds, kbps);
        long[] r = range(ex, total);
        if (r == null) return;
        OutputStream out = ex.getResponseBody();
        byte[] buf = new byte[1044 + 1];
        long pos = r[0], end = r[1];
        long i = pos * 44100L / (144000L * kbps);
        while (frameStart(i + 1, kbps) <= pos) i++;
        while (frameStart(i, kbps) > pos) i--;
        while (pos <= end) {
            long fs = frameStart(i, kbps);
            int size = (int) (frameStart(i + 1, kbps) - fs);
            java.util.Arrays.fill(buf, 0, size, (byte) 0);
            buf[0] = (byte) 0xFF;
            buf[1] = (byte) 0xFB;                                   // MPEG-1, Layer III, no CRC
            boolean pad = size > 144000 * kbps / 44100;
            buf[2] = (byte) ((bitrateIndex(kbps) << 4) | (pad ? 2 : 0)); // 44.1 kHz
            buf[3] = (byte) 0xC0;                                   // mono; zero side info = silence
            int from = (int) (pos - fs);
            int len = (int) Math.min(size - from, end - pos + 1);
            out.write(buf, from, len);
            pos += len;
            i++;
        }
        out.close();
    }

    /** Sends bytes with range support. */
    static void sendBytes(HttpExchange ex, byte[] data) throws IOException {
        long[] r = range(ex, data.length);
        if (r == null) return;
        OutputStream out = ex.getResponseBody();
        out.write(data, (int) r[0], (int) (r[1] - r[0] + 1));
        out.close();
    }

    /**
     * Writes the status line and headers for a body of total bytes (Content-Type must already be
     * set). Returns the inclusive [start, end] to send, or null when nothing more is to be written
     * (HEAD, empty body, 416).
     */
    private static long[] range(HttpExchange ex, long total) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        long start = 0, end = total - 1;
        int status = 200;
        String h = ex.getRequestHeaders().getFirst("Range");
        if (h != null && h.trim().startsWith("bytes=") && !h.contains(",")) {
            String spec = h.trim().substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash < 0) throw new NumberFormatException();
                String a = spec.substring(0, dash).trim(), b = spec.substring(dash + 1).trim();
                if (a.isEmpty()) {                       // suffix: the last N bytes
                    start = Math.max(0, total - Long.parseLong(b));
                } else {
                    start = Long.parseLong(a);
                    if (!b.isEmpty()) end = Math.min(end, Long.parseLong(b));
                }
                if (start >= total || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                    ex.sendResponseHeaders(416, -1);
                    ex.close();
                    return null;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
            } catch (NumberFormatException ignored) {
                start = 0;
                end = total - 1;                         // malformed Range: whole body
            }
        }
        long len = end - start + 1;
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head || len <= 0) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(Math.max(len, 0)));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return null;
        }
        ex.sendResponseHeaders(status, len);
        return new long[]{start, end};
    }

    /** A 64x64 PNG of one colour, taken from the hash of the key. */
    static byte[] png(String key) {
        int rgb = (key.hashCode() * 0x9E3779B1) | 0x404040;
        int w = 64;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++) {
            int o = y * (1 + 3 * w);                     // filter byte 0, then RGB triples
            for (int x = 0; x < w; x++) {
                raw[o + 1 + 3 * x] = (byte) (rgb >> 16);
                raw[o + 2 + 3 * x] = (byte) (rgb >> 8);
                raw[o + 3 + 3 * x] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        while (!d.finished()) z.write(b, 0, d.deflate(b));
        d.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
