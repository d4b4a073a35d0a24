public final class ByteReader {
    public static byte readByte(byte[] data, int offset) {
        return data[offset]; //Reads a byte at index
    }

    public static int readIntLe(byte[] data, int offset) { //Reads a little-endian int
        // Masking each shifted byte drops sign extension; for example, bytes 01 00 00 80 give
        // 0x80000001.
        int byte0 = data[offset] & 0xFF;
        int byte1 = data[offset + 1] << 8 & 0xFF00;
        int byte2 = data[offset + 2] << 16 & 0xFF0000;
        int byte3 = data[offset + 3] << 24 & 0xFF000000;
        return byte0 | byte1 | byte2 | byte3;
    }
}
