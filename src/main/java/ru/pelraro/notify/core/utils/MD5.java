/*
 * Computes MD5 digests in one pass over a byte array and returns 16 raw bytes, or passes them to
 * Utils.bytesToHexString. digest keeps a four-word chaining state and a 64-bit bit count split
 * over two ints. It feeds every complete 64-byte block to transformBlock, then appends the 0x80
 * padding and the 8-byte length so the final block is compressed too. transformBlock runs all 64
 * steps unrolled, using the four round functions and the rotation constants declared at the end of
 * the class. No state is kept between calls, since every working array is local to digest.
 */
package ru.pelraro.notify.core.utils;

import java.io.UnsupportedEncodingException;

/**
 * Has no fields besides constants; every method is static and works only on arrays passed in or
 * created during the call.
 */
public abstract class MD5 {

    /**
     * Compresses one block into state in place. It reads 64 bytes of buffer starting at index 0,
     * overwrites the scratch array x (which needs at least 16 slots), and adds the results back
     * into the four state words.
     */
    private static void transformBlock(byte[] buffer, int[] x, int[] state) {
        // Packs bytes little-endian, so bytes 01 02 03 04 become x[index] = 0x04030201. The top
        // byte needs no mask because shifting it by 24 pushes its sign-extension bits out of the
        // int.
        for (int index = 0, i = 0; index < 16; index++, i += 4) {
            x[index] = (buffer[i] & 0xff) | ((buffer[i + 1] & 0xff) << 8) | ((buffer[i + 2] & 0xff) << 16)
                    | ((buffer[i + 3]) << 24);
        }
        // The starting b, c and d words are kept because the last step adds them back to the new
        // values; state[0] is instead updated with += at the end.
        int snapshot1 = state[1];
        int snapshot2 = state[2];
        int snapshot3 = state[3];
        // Round 1 covers steps 1 to 16. Each step computes new = prev + rotl(old + F(prev, prev2,
        // prev3) + x[k] + constant, shift), with x taken in order 0..15 and shifts cycling
        // S11..S14. Each tempN replaces the word produced four steps earlier, so temp, temp1,
        // temp2 and temp3 are the new a, d, c and b.
        int temp = state[0] + round1fun(snapshot1, snapshot2, snapshot3) + x[0] + 0xd76aa478;
        temp = Integer.rotateLeft(temp, S11);
        temp += snapshot1;
        int temp1 = snapshot3 + round1fun(temp, snapshot1, snapshot2) + x[1] + 0xe8c7b756;
        temp1 = Integer.rotateLeft(temp1, S12);
        temp1 += temp;
        int temp2 = snapshot2 + round1fun(temp1, temp, snapshot1) + x[2] + 0x242070db;
        temp2 = Integer.rotateLeft(temp2, S13);
        temp2 += temp1;
        int temp3 = snapshot1 + round1fun(temp2, temp1, temp) + x[3] + 0xc1bdceee;
        temp3 = Integer.rotateLeft(temp3, S14);
        temp3 += temp2;
        int temp4 = temp + round1fun(temp3, temp2, temp1) + x[4] + 0xf57c0faf;
        temp4 = Integer.rotateLeft(temp4, S11);
        temp4 += temp3;
        int temp5 = temp1 + round1fun(temp4, temp3, temp2) + x[5] + 0x4787c62a;
        temp5 = Integer.rotateLeft(temp5, S12);
        temp5 += temp4;
        int temp6 = temp2 + round1fun(temp5, temp4, temp3) + x[6] + 0xa8304613;
        temp6 = Integer.rotateLeft(temp6, S13);
        temp6 += temp5;
        int temp7 = temp3 + round1fun(temp6, temp5, temp4) + x[7] + 0xfd469501;
        temp7 = Integer.rotateLeft(temp7, S14);
        temp7 += temp6;
        int temp8 = temp4 + round1fun(temp7, temp6, temp5) + x[8] + 0x698098d8;
        temp8 = Integer.rotateLeft(temp8, S11);
        temp8 += temp7;
        int temp9 = temp5 + round1fun(temp8, temp7, temp6) + x[9] + 0x8b44f7af;
        temp9 = Integer.rotateLeft(temp9, S12);
        temp9 += temp8;
        int temp10 = temp6 + round1fun(temp9, temp8, temp7) + x[10] + 0xffff5bb1;
        temp10 = Integer.rotateLeft(temp10, S13);
        temp10 += temp9;
        int temp11 = temp7 + round1fun(temp10, temp9, temp8) + x[11] + 0x895cd7be;
        temp11 = Integer.rotateLeft(temp11, S14);
        temp11 += temp10;
        int temp12 = temp8 + round1fun(temp11, temp10, temp9) + x[12] + 0x6b901122;
        temp12 = Integer.rotateLeft(temp12, S11);
        temp12 += temp11;
        int temp13 = temp9 + round1fun(temp12, temp11, temp10) + x[13] + 0xfd987193;
        temp13 = Integer.rotateLeft(temp13, S12);
        temp13 += temp12;
        int temp14 = temp10 + round1fun(temp13, temp12, temp11) + x[14] + 0xa679438e;
        temp14 = Integer.rotateLeft(temp14, S13);
        temp14 += temp13;
        int temp15 = temp11 + round1fun(temp14, temp13, temp12) + x[15] + 0x49b40821;
        temp15 = Integer.rotateLeft(temp15, S14);
        temp15 += temp14;
        // Round 2 uses round2fun and picks message words as (1 + 5*step) mod 16, giving 1, 6, 11,
        // 0, 5, 10 and so on, with shifts cycling S21..S24.
        int temp16 = temp12 + round2fun(temp15, temp14, temp13) + x[1] + 0xf61e2562;
        temp16 = Integer.rotateLeft(temp16, S21);
        temp16 += temp15;
        int temp17 = temp13 + round2fun(temp16, temp15, temp14) + x[6] + 0xc040b340;
        temp17 = Integer.rotateLeft(temp17, S22);
        temp17 += temp16;
        int temp18 = temp14 + round2fun(temp17, temp16, temp15) + x[11] + 0x265e5a51;
        temp18 = Integer.rotateLeft(temp18, S23);
        temp18 += temp17;
        int temp19 = temp15 + round2fun(temp18, temp17, temp16) + x[0] + 0xe9b6c7aa;
        temp19 = Integer.rotateLeft(temp19, S24);
        temp19 += temp18;
        int temp20 = temp16 + round2fun(temp19, temp18, temp17) + x[5] + 0xd62f105d;
        temp20 = Integer.rotateLeft(temp20, S21);
        temp20 += temp19;
        int temp21 = temp17 + round2fun(temp20, temp19, temp18) + x[10] + 0x2441453;
        temp21 = Integer.rotateLeft(temp21, S22);
        temp21 += temp20;
        int temp22 = temp18 + round2fun(temp21, temp20, temp19) + x[15] + 0xd8a1e681;
        temp22 = Integer.rotateLeft(temp22, S23);
        temp22 += temp21;
        int temp23 = temp19 + round2fun(temp22, temp21, temp20) + x[4] + 0xe7d3fbc8;
        temp23 = Integer.rotateLeft(temp23, S24);
        temp23 += temp22;
        int temp24 = temp20 + round2fun(temp23, temp22, temp21) + x[9] + 0x21e1cde6;
        temp24 = Integer.rotateLeft(temp24, S21);
        temp24 += temp23;
        int temp25 = temp21 + round2fun(temp24, temp23, temp22) + x[14] + 0xc33707d6;
        temp25 = Integer.rotateLeft(temp25, S22);
        temp25 += temp24;
        int temp26 = temp22 + round2fun(temp25, temp24, temp23) + x[3] + 0xf4d50d87;
        temp26 = Integer.rotateLeft(temp26, S23);
        temp26 += temp25;
        int temp27 = temp23 + round2fun(temp26, temp25, temp24) + x[8] + 0x455a14ed;
        temp27 = Integer.rotateLeft(temp27, S24);
        temp27 += temp26;
        int temp28 = temp24 + round2fun(temp27, temp26, temp25) + x[13] + 0xa9e3e905;
        temp28 = Integer.rotateLeft(temp28, S21);
        temp28 += temp27;
        int temp29 = temp25 + round2fun(temp28, temp27, temp26) + x[2] + 0xfcefa3f8;
        temp29 = Integer.rotateLeft(temp29, S22);
        temp29 += temp28;
        int temp30 = temp26 + round2fun(temp29, temp28, temp27) + x[7] + 0x676f02d9;
        temp30 = Integer.rotateLeft(temp30, S23);
        temp30 += temp29;
        int temp31 = temp27 + round2fun(temp30, temp29, temp28) + x[12] + 0x8d2a4c8a;
        temp31 = Integer.rotateLeft(temp31, S24);
        temp31 += temp30;
        // Round 3 uses the parity function and picks words as (5 + 3*step) mod 16, giving 5, 8,
        // 11, 14, 1, 4 and so on, with shifts S31..S34.
        int temp32 = temp28 + round3fun(temp31, temp30, temp29) + x[5] + 0xfffa3942;
        temp32 = Integer.rotateLeft(temp32, S31);
        temp32 += temp31;
        int temp33 = temp29 + round3fun(temp32, temp31, temp30) + x[8] + 0x8771f681;
        temp33 = Integer.rotateLeft(temp33, S32);
        temp33 += temp32;
        int temp34 = temp30 + round3fun(temp33, temp32, temp31) + x[11] + 0x6d9d6122;
        temp34 = Integer.rotateLeft(temp34, S33);
        temp34 += temp33;
        int temp35 = temp31 + round3fun(temp34, temp33, temp32) + x[14] + 0xfde5380c;
        temp35 = Integer.rotateLeft(temp35, S34);
        temp35 += temp34;
        int temp36 = temp32 + round3fun(temp35, temp34, temp33) + x[1] + 0xa4beea44;
        temp36 = Integer.rotateLeft(temp36, S31);
        temp36 += temp35;
        int temp37 = temp33 + round3fun(temp36, temp35, temp34) + x[4] + 0x4bdecfa9;
        temp37 = Integer.rotateLeft(temp37, S32);
        temp37 += temp36;
        int temp38 = temp34 + round3fun(temp37, temp36, temp35) + x[7] + 0xf6bb4b60;
        temp38 = Integer.rotateLeft(temp38, S33);
        temp38 += temp37;
        int temp39 = temp35 + round3fun(temp38, temp37, temp36) + x[10] + 0xbebfbc70;
        temp39 = Integer.rotateLeft(temp39, S34);
        temp39 += temp38;
        int temp40 = temp36 + round3fun(temp39, temp38, temp37) + x[13] + 0x289b7ec6;
        temp40 = Integer.rotateLeft(temp40, S31);
        temp40 += temp39;
        int temp41 = temp37 + round3fun(temp40, temp39, temp38) + x[0] + 0xeaa127fa;
        temp41 = Integer.rotateLeft(temp41, S32);
        temp41 += temp40;
        int temp42 = temp38 + round3fun(temp41, temp40, temp39) + x[3] + 0xd4ef3085;
        temp42 = Integer.rotateLeft(temp42, S33);
        temp42 += temp41;
        int temp43 = temp39 + round3fun(temp42, temp41, temp40) + x[6] + 0x4881d05;
        temp43 = Integer.rotateLeft(temp43, S34);
        temp43 += temp42;
        int temp44 = temp40 + round3fun(temp43, temp42, temp41) + x[9] + 0xd9d4d039;
        temp44 = Integer.rotateLeft(temp44, S31);
        temp44 += temp43;
        int temp45 = temp41 + round3fun(temp44, temp43, temp42) + x[12] + 0xe6db99e5;
        temp45 = Integer.rotateLeft(temp45, S32);
        temp45 += temp44;
        int temp46 = temp42 + round3fun(temp45, temp44, temp43) + x[15] + 0x1fa27cf8;
        temp46 = Integer.rotateLeft(temp46, S33);
        temp46 += temp45;
        int temp47 = temp43 + round3fun(temp46, temp45, temp44) + x[2] + 0xc4ac5665;
        temp47 = Integer.rotateLeft(temp47, S34);
        temp47 += temp46;
        // Unlike the earlier rounds, round4fun receives (b, d, c) rather than (b, c, d), so
        // round4fun(temp47, temp45, temp46) evaluates temp46 ^ (temp47 | ~temp45). Message words
        // follow (7*step) mod 16: 0, 7, 14, 5, 12 and so on.
        int temp48 = temp44 + round4fun(temp47, temp45, temp46) + x[0] + 0xf4292244;
        temp48 = Integer.rotateLeft(temp48, S41);
        temp48 += temp47;
        int temp49 = temp45 + round4fun(temp48, temp46, temp47) + x[7] + 0x432aff97;
        temp49 = Integer.rotateLeft(temp49, S42);
        temp49 += temp48;
        int temp50 = temp46 + round4fun(temp49, temp47, temp48) + x[14] + 0xab9423a7;
        temp50 = Integer.rotateLeft(temp50, S43);
        temp50 += temp49;
        int temp51 = temp47 + round4fun(temp50, temp48, temp49) + x[5] + 0xfc93a039;
        temp51 = Integer.rotateLeft(temp51, S44);
        temp51 += temp50;
        int temp52 = temp48 + round4fun(temp51, temp49, temp50) + x[12] + 0x655b59c3;
        temp52 = Integer.rotateLeft(temp52, S41);
        temp52 += temp51;
        int temp53 = temp49 + round4fun(temp52, temp50, temp51) + x[3] + 0x8f0ccc92;
        temp53 = Integer.rotateLeft(temp53, S42);
        temp53 += temp52;
        int temp54 = temp50 + round4fun(temp53, temp51, temp52) + x[10] + 0xffeff47d;
        temp54 = Integer.rotateLeft(temp54, S43);
        temp54 += temp53;
        int temp55 = temp51 + round4fun(temp54, temp52, temp53) + x[1] + 0x85845dd1;
        temp55 = Integer.rotateLeft(temp55, S44);
        temp55 += temp54;
        int temp56 = temp52 + round4fun(temp55, temp53, temp54) + x[8] + 0x6fa87e4f;
        temp56 = Integer.rotateLeft(temp56, S41);
        temp56 += temp55;
        int temp57 = temp53 + round4fun(temp56, temp54, temp55) + x[15] + 0xfe2ce6e0;
        temp57 = Integer.rotateLeft(temp57, S42);
        temp57 += temp56;
        int temp58 = temp54 + round4fun(temp57, temp55, temp56) + x[6] + 0xa3014314;
        temp58 = Integer.rotateLeft(temp58, S43);
        temp58 += temp57;
        int temp59 = temp55 + round4fun(temp58, temp56, temp57) + x[13] + 0x4e0811a1;
        temp59 = Integer.rotateLeft(temp59, S44);
        temp59 += temp58;
        int temp60 = temp56 + round4fun(temp59, temp57, temp58) + x[4] + 0xf7537e82;
        temp60 = Integer.rotateLeft(temp60, S41);
        temp60 += temp59;
        int temp61 = temp57 + round4fun(temp60, temp58, temp59) + x[11] + 0xbd3af235;
        temp61 = Integer.rotateLeft(temp61, S42);
        temp61 += temp60;
        int temp62 = temp58 + round4fun(temp61, temp59, temp60) + x[2] + 0x2ad7d2bb;
        temp62 = Integer.rotateLeft(temp62, S43);
        temp62 += temp61;
        int temp63 = temp59 + round4fun(temp62, temp60, temp61) + x[9] + 0xeb86d391;
        temp63 = Integer.rotateLeft(temp63, S44);
        temp63 += temp62;
        // The last four step results are the new a, d, c and b (temp60, temp61, temp62, temp63),
        // so each is added to its matching input word; every addition wraps modulo 2^32 through
        // int overflow.
        state[0] += temp60;
        state[1] = snapshot1 + temp63;
        state[2] = snapshot2 + temp62;
        state[3] = snapshot3 + temp61;
    }

    /**
     * Takes bits of y where x has a 1 and bits of z where x has a 0. For example, x=1100, y=1010
     * and z=0110 give 1000 | 0010 = 1010.
     */
    private static int round1fun(int x, int y, int z) {
        return (x & y) | (~x & z);
    }

    /**
     * The same selection with z as the selector: bits of x where z is 1, and bits of y where z is
     * 0.
     */
    private static int round2fun(int x, int y, int z) {
        return (x & z) | (y & ~z);
    }

    /**
     * Bitwise parity of the three words.
     */
    private static int round3fun(int x, int y, int z) {
        return x ^ y ^ z;
    }

    /**
     * Returns z ^ (x | ~y); callers pass the words as (b, d, c), so the result equals c ^ (b |
     * ~d).
     */
    private static int round4fun(int x, int y, int z) {
        return (~y | x) ^ z;
    }

    /**
     * Вычисляет md5 дайджест заданной части байтового массива
     *
     * @param input  байтовый массив, по которому разрешается дайджест
     * @param length длина части массива, по которой разрешается
     * @return md5 дайджест заданной части байтового массива
     */
    public static byte[] digest(byte[] input, int length) {
        // Scratch space for the 16 message words, reused by every transformBlock call within this
        // digest.
        int[] x = new int[16];
        // These are the standard MD5 initial chaining values, updated in place by transformBlock.
        // They become the output bytes once every block has been compressed.
        final int[] state = new int[]{
                0x67452301,
                0xefcdab89,
                0x98badcfe,
                0x10325476,
        };
        // Message length in bits as a 64-bit counter, with count[0] holding the low 32 bits and
        // count[1] the high 32 bits. Each later stage also derives its write offset in buffer from
        // it.
        final int[] count = new int[2];
        // Holds the current partial block; bytes wait here until 64 are present or the padding and
        // length complete the block.
        byte[] buffer = new byte[64];
        int i;
        // Byte offset within the current block, computed as (bits / 8) mod 64. It is 0 here
        // because count starts at zero; the same formula is reused before the padding and length
        // stages.
        int index = (int) (count[0] >>> 3) & 0x3f;
        count[0] += (length << 3);
        // Carries one into count[1] when the sum is found to have wrapped, which shows up as the
        // sum being smaller than the addend.
        if (count[0] < (length << 3)) {
            count[1]++;
        }
        // length >>> 29 supplies the high bits dropped when length << 3 is formed, so count[1]
        // receives the upper part of the bit count.
        count[1] += (length >>> 29);
        int partLen = 64 - index;
        // With at least partLen bytes available, the current block is completed and compressed,
        // then each further full 64-byte run is compressed from a fresh array, and index drops to
        // 0. Otherwise i = 0 and every byte is only buffered.
        if (length >= partLen) {
            System.arraycopy(input, 0, buffer, index, partLen);
            transformBlock(buffer, x, state);
            // i + 63 < length checks that bytes i..i+63 all exist. For example, length 150
            // compresses bytes 0..63 and then 64..127, and stops at i = 128, leaving 22 bytes.
            for (i = partLen; i + 63 < length; i += 64) {
                byte[] tempBuffer = new byte[64];
                System.arraycopy(input, i, tempBuffer, 0, 64);
                transformBlock(tempBuffer, x, state);
            }
            index = 0;

        } else {
            i = 0;
        }
        // Buffers the input tail that did not fill a whole block, starting at offset index.
        System.arraycopy(input, i, buffer, index, length - i);
        byte[] bits = new byte[16];
        // Writes the 64-bit bit count little-endian into bits[0..7], low word first. It is taken
        // before padding advances count, so it records the message length alone.
        for (int j = 0, i1 = 0; j < 8; i1++, j += 4) {
            bits[j] = (byte) (count[i1] & 0xff);
            bits[j + 1] = (byte) (count[i1] >>> 8 & 0xff);
            bits[j + 2] = (byte) (count[i1] >>> 16 & 0xff);
            bits[j + 3] = (byte) (count[i1] >>> 24 & 0xff);
        }
        // One 0x80 byte followed by zeros; at most 64 of these bytes are ever copied.
        byte[] padding = new byte[]{
                (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
        };
        int index1 = (int) (count[0] >>> 3) & 0x3f;
        // Pads until the block offset reaches 56, leaving 8 bytes for the length. A 3-byte message
        // (offset 3) gets 53 bytes, and offset 60 gets 120 - 60 = 60 bytes, which finishes one
        // block and fills the next up to 56. Offset 56 yields 64, so padLen is always 1 to 64 and
        // the 0x80 byte is always written.
        int padLen = (index1 < 56) ? (56 - index1) : (120 - index1);
        {
            // The padding goes through the same append steps as the input, so count advances by
            // padLen * 8 bits and the block offset ends at 56.
            index = (int) (count[0] >>> 3) & 0x3f;
            count[0] += (padLen << 3);
            if (count[0] < (padLen << 3)) {
                count[1]++;
            }
            count[1] += (padLen >>> 29);
            partLen = 64 - index;
            // With offset 60, partLen is 4: padding bytes 0..3 complete the block, and padding
            // bytes 4..59 land at buffer[0..55]. The inner loop never runs, because padLen is at
            // most 64 while i starts at 1 or more.
            if (padLen >= partLen) {
                System.arraycopy(padding, 0, buffer, index, partLen);
                transformBlock(buffer, x, state);
                for (i = partLen; i + 63 < padLen; i += 64) {
                    byte[] tempBuffer = new byte[64];
                    System.arraycopy(padding, i, tempBuffer, 0, 64);
                    transformBlock(tempBuffer, x, state);
                }
                index = 0;
            } else {
                i = 0;
            }
            // Copies the rest of the padding; when no block was completed, this is all padLen
            // bytes starting at padding[0].
            System.arraycopy(padding, i, buffer, index, padLen - i);
        }
        // After padding the offset is always 56, so partLen is 8 and the 8 length bytes exactly
        // complete the last block, which the branch below compresses.
        index = (int) (count[0] >>> 3) & 0x3f;
        count[0] += (8 << 3);
        if (count[0] < (8 << 3)) {
            count[1]++;
        }
        count[1] += (8 >>> 29);
        partLen = 64 - index;
        if (8 >= partLen) {
            System.arraycopy(bits, 0, buffer, index, partLen);
            transformBlock(buffer, x, state);
            for (i = partLen; i + 63 < 8; i += 64) {
                byte[] tempBuffer = new byte[64];
                System.arraycopy(bits, i, tempBuffer, 0, 64);
                transformBlock(tempBuffer, x, state);
            }
            index = 0;
        } else {
            i = 0;
        }
        // i equals 8 after the branch above, so this copy moves zero bytes.
        System.arraycopy(bits, i, buffer, index, 8 - i);
        byte[] digest = new byte[16];
        // Writes each state word little-endian, state[0] first, to form the 16-byte digest.
        for (int j = 0, i1 = 0; i1 < 4; i1++, j += 4) {
            digest[j] = (byte) (state[i1] & 0xff);
            digest[j + 1] = (byte) (state[i1] >>> 8 & 0xff);
            digest[j + 2] = (byte) (state[i1] >>> 16 & 0xff);
            digest[j + 3] = (byte) (state[i1] >>> 24 & 0xff);
        }
        return digest;
    }

    /**
     * Возвращает  md5 дайджест сообщения статически полученного из строки
     * в виде hex-строки
     *
     * @param s исходная строка
     */
    public static String digestHex(String s) throws UnsupportedEncodingException {
        // Hashes the UTF-8 encoding of s; getBytes with a charset name declares
        // UnsupportedEncodingException, which this method passes on to its caller.
        byte[] bytes = s.getBytes("UTF-8");
        return Utils.bytesToHexString(digest(bytes, bytes.length));
    }

    /**
     * Возвращает  md5 дайджест сообщения статически полученного из байтового массива
     * в виде hex-строки
     *
     * @param bytes байтовый массив, по которому разрешается дайджест
     * @return md5 дайджест в hex-формате для заданного байтового массива
     */
    public static String digestHex(byte[] bytes) {
        // Hashes the whole array; a null array fails with NullPointerException at bytes.length.
        return Utils.bytesToHexString(digest(bytes, bytes.length));
    }

    /**
     * Возвращает  md5 дайджест сообщения статически полученного из байтового массива
     * в виде hex-строки
     *
     * @param bytes      байтовый массив, по которому разрешается дайджест
     * @param byteLength длина блока массива, по которому разрешается дайджест
     * @return md5 дайджест в hex-формате для заданной части байтового массива
     */
    public static String digestHex(byte[] bytes, int byteLength) {
        // Hashes the first byteLength bytes. A byteLength larger than the array makes
        // System.arraycopy inside digest throw IndexOutOfBoundsException.
        return Utils.bytesToHexString(digest(bytes, byteLength));
    }

    /**
     * Per-step left-rotation amounts: SRk is used by the k-th step of each group of four in round
     * R. For example, steps 1, 5, 9 and 13 of round 1 rotate by S11 = 7.
     */
    private static final int S11 = 7;
    private static final int S12 = 12;
    private static final int S13 = 17;
    private static final int S14 = 22;
    private static final int S21 = 5;
    private static final int S22 = 9;
    private static final int S23 = 14;
    private static final int S24 = 20;
    private static final int S31 = 4;
    private static final int S32 = 11;
    private static final int S33 = 16;
    private static final int S34 = 23;
    private static final int S41 = 6;
    private static final int S42 = 10;
    private static final int S43 = 15;
    private static final int S44 = 21;
}
