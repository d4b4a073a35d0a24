/**
 * Integer sine of an angle in degrees, where 256 stands for 1. sin folds any angle onto the
 * 91-entry table built in the static block, which covers a quarter turn. It then sets the sign
 * from the quadrant and from the sign of the input.
 */
public final class Trig {
    // sine of 0..90 degrees, scaled by 256
    private static final short[] sineTable;

    /**
     * Accepts any int. degrees % 360 keeps the sign of the input, so its absolute value, 0..359,
     * picks the quadrant, and the input sign is applied afterward. For example, sin(30) is 127,
     * sin(150) reads table[30] for 127, sin(200) gives -table[20] = -87, and sin(-30) gives -127.
     */
    public static final int sin(int degrees) {
        short sign = degrees < 0 ? (short) -1 : 1;
        short angle;
        if ((angle = (short) Math.abs(degrees % 360)) <= 90) {
            angle = sineTable[angle];
            return angle * sign;
        } else if (angle <= 180) {
            // The second quadrant mirrors the first around 90 degrees.
            angle = sineTable[180 - angle];
            return angle * sign;
        } else if (angle <= 270) {
            // The third quadrant repeats the first, shifted by 180 degrees and negated.
            angle = sineTable[angle - 180];
            return -(angle * sign);
        } else {
            // The fourth quadrant mirrors the first around 360 degrees and is negated. For
            // sin(-200), the absolute remainder is 200, which gives -87, and the negative input
            // turns it into 87.
            angle = sineTable[360 - angle];
            return -(angle * sign);
        }
    }

    static {
        // 91 entries, so index 90 exists and holds the full 256.
        short[] table = new short[91];

        table[0] = 0;

        table[1] = 4;

        table[2] = 8;

        table[3] = 13;

        table[4] = 17;

        table[5] = 22;

        table[6] = 26;

        table[7] = 31;

        table[8] = 35;

        table[9] = 40;

        table[10] = 44;

        table[11] = 48;

        table[12] = 53;

        table[13] = 57;

        table[14] = 61;

        table[15] = 66;

        table[16] = 70;

        table[17] = 74;

        table[18] = 79;

        table[19] = 83;

        table[20] = 87;

        table[21] = 91;

        table[22] = 95;

        table[23] = 100;

        table[24] = 104;

        table[25] = 108;

        table[26] = 112;

        table[27] = 116;

        table[28] = 120;

        table[29] = 124;

        table[30] = 127;

        table[31] = 131;

        table[32] = 135;

        table[33] = 139;

        table[34] = 143;

        table[35] = 146;

        table[36] = 150;

        table[37] = 154;

        table[38] = 157;

        table[39] = 161;

        table[40] = 164;

        table[41] = 167;

        table[42] = 171;

        table[43] = 174;

        table[44] = 177;

        table[45] = 181;

        table[46] = 184;

        table[47] = 187;

        table[48] = 190;

        table[49] = 193;

        table[50] = 196;

        table[51] = 198;

        table[52] = 201;

        table[53] = 204;

        table[54] = 207;

        table[55] = 209;

        table[56] = 212;

        table[57] = 214;

        table[58] = 217;

        table[59] = 219;

        table[60] = 221;

        table[61] = 223;

        table[62] = 226;

        table[63] = 228;

        table[64] = 230;

        table[65] = 232;

        table[66] = 233;

        table[67] = 235;

        table[68] = 237;

        table[69] = 238;

        table[70] = 240;

        table[71] = 242;

        table[72] = 243;

        table[73] = 244;

        table[74] = 246;

        table[75] = 247;

        table[76] = 248;

        table[77] = 249;

        table[78] = 250;

        table[79] = 251;

        table[80] = 252;

        table[81] = 252;

        table[82] = 253;

        table[83] = 254;

        table[84] = 254;

        table[85] = 255;

        table[86] = 255;

        table[87] = 255;

        table[88] = 255;

        table[89] = 255;

        table[90] = 256;
        sineTable = table;
    }
}
