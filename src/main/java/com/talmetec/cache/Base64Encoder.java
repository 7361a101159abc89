/*
 * Converts bytes to standard Base64 text using '+', '/' and '=' padding. A static block fills
 * encodeTable with the 64 symbols in index order and decodeTable with the reverse mapping. encode
 * reads three bytes at a time and writes four table characters per group, padding the final group.
 */
package com.talmetec.cache;

public class Base64Encoder {

    private static final char[] encodeTable = new char[64];
    /**
     * Indexed by ASCII code 0 to 127, it holds the 6-bit value of each Base64 symbol, or -1 for
     * any other character.
     */
    private static final byte[] decodeTable = new byte[128];

    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; ++c, ++i) encodeTable[i] = c;
        for (char c = 'a'; c <= 'z'; ++c, ++i) encodeTable[i] = c;
        for (char c = '0'; c <= '9'; ++c, ++i) encodeTable[i] = c;
        encodeTable[i++] = '+';
        encodeTable[i]   = '/';

        for (int j = 0; j < decodeTable.length; ++j)
            decodeTable[j] = (byte) -1;
        for (int j = 0; j < 64; ++j)
            decodeTable[encodeTable[j]] = (byte) j;
    }

    public static char[] encode(byte[] input) {
        return encode(input, input.length);
    }

    /**
     * Encodes the first input_len bytes of input. For example, 4 bytes give 6 data chars padded
     * to 8, 5 bytes give 7 padded to 8, and 0 gives an empty array.
     */
    public static char[] encode(byte[] input, int input_len) {
        // 不含 '=' 填充的有效输出长度
        int output_length = (input_len * 4 + 2) / 3;
        char[] output_buffer = new char[((input_len + 2) / 3) * 4];
        int input_index = 0, output_index = 0;

        while (input_index < input_len) {
            int c = (int) input[input_index++] & 0xff;
            int a, b;
            if (input_index < input_len) {
                b = (int) input[input_index++] & 0xff;
            } else {
                b = 0;
            }
            int d;
            if (input_index < input_len) {
                d = input[input_index++] & 0xff;
            } else {
                d = 0;
            }
            a = c >>> 2;
            int second = ((c & 0x03) << 4) | (b >>> 4);
            c = ((b & 0x0f) << 2) | (d >>> 6);
            b = second;
            d = d & 0x3f;

            // The group's 24 bits are split into four 6-bit indices. A 1-byte tail such as 0x4D
            // gives indices 19 and 16, so "TQ" is written, then two '=' because output_length is
            // 2.
            output_buffer[output_index++] = encodeTable[a];
            output_buffer[output_index++] = encodeTable[b];
            // output_index is compared before it is incremented, so only positions at or past
            // output_length become '='.
            output_buffer[output_index] = output_index < output_length ? encodeTable[c] : '=';
            output_index++;
            output_buffer[output_index] = output_index < output_length ? encodeTable[d] : '=';
            output_index++;
        }

        return output_buffer;
    }
}
