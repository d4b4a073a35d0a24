public final class ByteReader {
    public static byte readByte(byte[] data, int offset) {
        return data[offset]; //Reads a byte at index
    }

    public static int readIntLe(byte[] data, int offset) { //Reads a little-endian int
        // Masking each shifted byte drops sign extension; for example, bytes 01 00 00 80 give
        // 0x80000001.
        int bit1 = data[offset + 0] << 0 & 0xFF;
        int bit2 = data[offset + 1] << 8 & 0xFF00;
        int bit3 = data[offset + 2] << 16 & 0xFF0000;
        int bit4 = data[offset + 3] << 24 & 0xFF000000;
        return bit1 | bit2 | bit3 | bit4;
    }
}
