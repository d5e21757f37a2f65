/**
 * Converts between bytes and the standard Base64 alphabet with = padding. The two static
 * initialisers build the 64-character encode table and a 128-entry reverse table, and both
 * directions depend on them. Encoding packs every 3 input bytes into 4 six-bit indexes. Decoding
 * strips padding, checks length and characters, and unpacks 4 characters into up to 3 bytes.
 */
public class Base64 {
    private static char[] encodeTable = new char[64];
    static {
        int i = 0;
        
        for (char c = 'A'; c <= 'Z'; c++) {
            encodeTable[i++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            encodeTable[i++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            encodeTable[i++] = c;
        }
        encodeTable[i++] = '+';
        encodeTable[i++] = '/';
    }
    
    private static byte[] decodeTable;
    static {
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            // Every other entry stays -1, and decodeChars rejects those characters.
            decodeTable[encodeTable[i]] = (byte)i;
        }
    }
    
    public static char[] encode(byte[] in) {
        return encodeBytes(in, in.length);
    }
    public static char[] encodeBytes (byte[] in, int iLen) {
        // For 4 input bytes the data length is (16+2)/3 = 6 and the padded length is (6/3)*4 = 8,
        // so the last two characters become =.
        int oDataLen = (iLen*4+2)/3;       // output length without padding
        int oLen = ((iLen+2)/3)*4;         // output length including padding
        int ip = 0;
        int op = 0;
        int i0;
        int i1;
        int i2;
        int o0;
        int o1;
        int o2;
        int o3;
        char[] out = new char[oLen];

        while (ip < iLen) {
            i0 = in[ip++] & 0xff;
            // Missing trailing bytes read as 0, and their output slots get = below.
            i1 = ip < iLen ? in[ip++] & 0xff : 0;
            i2 = ip < iLen ? in[ip++] & 0xff : 0;
            o0 = i0 >>> 2;
            o1 = ((i0 &   3) << 4) | (i1 >>> 4);
            o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            o3 = i2 & 0x3f;
            out[op++] = encodeTable[o0];
            out[op++] = encodeTable[o1];
            out[op] = op < oDataLen ? encodeTable[o2] : '=';
            op++;
            out[op] = op < oDataLen ? encodeTable[o3] : '=';
            op++;
        }
        return out;
    }

    public static String decodeToString(String s) {
        return new String(decode(s));
    }

    public static byte[] decode(String s) {
        return decodeChars(s.toCharArray());
    }

    public static byte[] decodeChars(char[] s) {
        int iDataLen = s.length;
        if (iDataLen % 4 != 0)
            throw new IllegalArgumentException(
                "Length of Base64 encoded input string is not a multiple of 4.");
        // Trailing = are removed before sizing: 8 characters ending in == leave 6 data characters,
        // and 6*3/4 gives 4 bytes.
        while (iDataLen>0 && s[iDataLen-1]=='=')
            iDataLen--;
        int len = iDataLen*3/4;
        byte[] out = new byte[len];
        int ip = 0;
        int iLen = iDataLen;
        int op = 0;
        while (ip < iLen) {
            char i0 = s[ip++];
            char i1 = s[ip++];
            // A final group of 2 or 3 characters is filled out with A, which decodes to 0.
            char i2 = ip < iLen ? s[ip++] : 'A';
            char i3 = ip < iLen ? s[ip++] : 'A';
            // Characters above 127 are rejected first because they would index past the 128-entry
            // table.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException (
                    "Illegal character in Base64 encoded data.");
            byte b0 = decodeTable[i0];
            byte b1 = decodeTable[i1];
            byte b2 = decodeTable[i2];
            byte b3 = decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException (
                    "Illegal character in Base64 encoded data.");
            int o0 = ( b0 <<2) | (b1>>>4);
            int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
            int o2 = ((b2 & 3)<<6) | b3;
            out[op++] = (byte)o0;
            // Only len bytes are written, so the zero bits from padding never reach the output.
            if (op<len) out[op++] = (byte)o1;
            if (op<len) out[op++] = (byte)o2;
        }
        return out;
    }
    // Suppress default constructor for noninstantiability
    private Base64() {
    } 
}
