/*
 * Part of the stand-in server (see StandInServer): small PNG pictures made on the fly, a solid
 * placeholder for every image path and the captcha picture with its digits.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {
    private Png() {
    }

    /** 3x5 pixel digits 0-9, row by row. */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A 64x64 picture in one colour chosen by the path, so different images look different. */
    static byte[] solid(String path) {
        int h = path.hashCode();
        int rgb = 0x404040 | (h & 0xBFBFBF);
        int[] px = new int[64 * 64];
        java.util.Arrays.fill(px, rgb);
        return encode(64, 64, px);
    }

    /** The digits in dark blue on a light background, scaled up with a little jitter per digit. */
    static byte[] captcha(String text) {
        int scale = 6;
        int w = 12 + text.length() * 4 * scale;
        int hgt = 5 * scale + 12;
        int[] px = new int[w * hgt];
        java.util.Arrays.fill(px, 0xF0F0E0);
        for (int i = 0; i < text.length(); i++) {
            String glyph = DIGITS[text.charAt(i) - '0'];
            int x0 = 6 + i * 4 * scale;
            int y0 = 6 + (i % 2 == 0 ? -2 : 2);
            for (int r = 0; r < 5; r++) {
                for (int col = 0; col < 3; col++) {
                    if (glyph.charAt(r * 3 + col) != '1') continue;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) px[(y0 + r * scale + dy) * w + x0 + col * scale + dx] = 0x203080;
                    }
                }
            }
        }
        return encode(w, hgt, px);
    }

    static byte[] encode(int w, int h, int[] rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                int c = rgb[y * w + x];
                raw[k++] = (byte) (c >> 16);
                raw[k++] = (byte) (c >> 8);
                raw[k++] = (byte) c;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8; // bit depth
        ihdr[9] = 2; // RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
