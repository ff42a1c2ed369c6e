package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The placeholder image the backend stand-in answers for an image path named in its data: a small
 * PNG in one colour taken from the path, with a white frame, so different images look different.
 */
final class Png {
    static final int WIDTH = 64;
    static final int HEIGHT = 48;

    private Png() {
    }

    static byte[] placeholder(String path) {
        int h = path.hashCode();
        int r = 64 + ((h >>> 16) & 0x7f);
        int g = 64 + ((h >>> 8) & 0x7f);
        int b = 64 + (h & 0x7f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < HEIGHT; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < WIDTH; x++) {
                    boolean frame = x < 2 || y < 2 || x >= WIDTH - 2 || y >= HEIGHT - 2;
                    z.write(frame ? 255 : r);
                    z.write(frame ? 255 : g);
                    z.write(frame ? 255 : b);
                }
            }
            z.close();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(WIDTH);
            ih.writeInt(HEIGHT);
            ih.writeByte(8); // bit depth
            ih.writeByte(2); // colour type: RGB
            ih.writeByte(0); // compression
            ih.writeByte(0); // filter
            ih.writeByte(0); // interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
