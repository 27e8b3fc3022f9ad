// Stand-in for the velbetix ad SDK's GIFDecode, written for this project; no ads are served.
// A compact GIF87a/89a decoder: global and local colour tables, LZW, interlacing, frame delays,
// transparency and the disposal methods, each frame composed into a full-size ARGB Bitmap.
package com.velbetix.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GIFDecode {

    public static class GifFrame {
        public Bitmap image;
        /** Display time in milliseconds. */
        public int delay;

        GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    private final List<GifFrame> frames = new ArrayList<GifFrame>();
    private int current = -1;

    private byte[] data;
    private int pos;

    /**
     * Decodes the whole stream. Returns the number of frames read; a broken or cut stream keeps
     * the frames decoded before the break.
     */
    public int read(InputStream in) {
        frames.clear();
        current = -1;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            data = bytes.toByteArray();
            pos = 0;
            decode();
        } catch (Exception e) {
            // keep the frames read so far
        }
        data = null;
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n).image : null;
    }

    /** The frame after the last one returned, starting again after the last frame. */
    public GifFrame nextFrame() {
        if (frames.isEmpty()) {
            return null;
        }
        current = (current + 1) % frames.size();
        return frames.get(current);
    }

    private void decode() {
        String signature = new String(data, 0, 6);
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            return;
        }
        pos = 6;
        int width = u16();
        int height = u16();
        int flags = u8();
        pos += 2; // background colour index, pixel aspect ratio
        int[] globalTable = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : null;

        int[] canvas = new int[width * height];
        int delay = 0;
        int disposal = 0;
        int transparent = -1;

        while (pos < data.length) {
            int block = u8();
            if (block == 0x3B) { // trailer
                break;
            } else if (block == 0x21) { // extension
                int label = u8();
                if (label == 0xF9) { // graphic control
                    pos++; // block size (4)
                    int packed = u8();
                    delay = u16() * 10;
                    int index = u8();
                    disposal = (packed >> 2) & 7;
                    transparent = (packed & 1) != 0 ? index : -1;
                }
                skipSubBlocks();
            } else if (block == 0x2C) { // image
                int ix = u16();
                int iy = u16();
                int iw = u16();
                int ih = u16();
                int packed = u8();
                int[] table = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : globalTable;
                if (table == null) {
                    table = new int[256];
                }
                boolean interlaced = (packed & 0x40) != 0;
                int minCodeSize = u8();
                byte[] pixels = new byte[iw * ih];
                int count = lzw(minCodeSize, subBlocks(), pixels);

                int[] saved = disposal == 3 ? canvas.clone() : null;
                for (int i = 0; i < count; i++) {
                    int index = pixels[i] & 0xFF;
                    if (index == transparent) {
                        continue;
                    }
                    int x = ix + i % iw;
                    int y = iy + (interlaced ? interlacedRow(i / iw, ih) : i / iw);
                    if (x < width && y < height) {
                        canvas[y * width + x] = table[index];
                    }
                }
                Bitmap image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
                // a frame without a delay is shown for 100 ms, as browsers do
                frames.add(new GifFrame(image, delay > 0 ? delay : 100));

                if (disposal == 2) { // restore to background: clear the frame's area
                    for (int y = iy; y < Math.min(iy + ih, height); y++) {
                        for (int x = ix; x < Math.min(ix + iw, width); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (disposal == 3) { // restore to previous
                    canvas = saved;
                }
                delay = 0;
                disposal = 0;
                transparent = -1;
            } else {
                return;
            }
        }
    }

    /** The image row stored as the n-th row of an interlaced image of the given height. */
    private static int interlacedRow(int n, int height) {
        int[] start = {0, 4, 2, 1};
        int[] step = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            int rows = (height - start[pass] + step[pass] - 1) / step[pass];
            if (n < rows) {
                return start[pass] + n * step[pass];
            }
            n -= rows;
        }
        return n;
    }

    /** Decodes LZW data into colour indices; returns how many were written. */
    private static int lzw(int minCodeSize, byte[] in, byte[] out) {
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int bitCount = 0;
        int inPos = 0;
        int outPos = 0;

        while (outPos < out.length) {
            while (bitCount < codeSize) {
                if (inPos >= in.length) {
                    return outPos;
                }
                bits |= (in[inPos++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                out[outPos++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int inCode = code;
            int sp = 0;
            if (code >= next) { // the code being defined: old's string plus its first index
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[sp++] = (byte) first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = inCode;
            while (sp > 0 && outPos < out.length) {
                out[outPos++] = stack[--sp];
            }
        }
        return outPos;
    }

    private int[] colorTable(int size) {
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return table;
    }

    private byte[] subBlocks() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int size;
        while ((size = u8()) > 0) {
            bytes.write(data, pos, size);
            pos += size;
        }
        return bytes.toByteArray();
    }

    private void skipSubBlocks() {
        int size;
        while ((size = u8()) > 0) {
            pos += size;
        }
    }

    private int u8() {
        return data[pos++] & 0xFF;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }
}
