/**
 * Reads big-endian values from a byte array and moves one shared position past each read, so calls
 * must follow the data's layout. Reading past the end throws the usual array index exception.
 */
public class ByteReader {
    private byte[] bytes;
    private int position;

    public ByteReader(byte[] source) {
        bytes = source;
        position = 0;
    }
    
    public byte readByte() {
        byte result = bytes[position];
        position++;
        return result;
    }

    public short readShort() {
        // The high byte keeps its sign and the low byte is masked, so bytes FF FE give -2.
        short result = (short)(bytes[position] << 8 | (bytes[position+1] & 0xff));
        position += 2;
        return result;
    }

    public int readInt() {
        int result = ((bytes[position] & 0xff) << 24) |
               ((bytes[position+1] & 0xff) << 16) |
               ((bytes[position+2] & 0xff) << 8) |
               (bytes[position+3] & 0xff);
        
        position += 4;
        return result;
    }

    public long readLong() {
        // Each byte is masked and widened to long before shifting, so no high bits are lost.
        long result = (
            ((long)(bytes[position] & 0xff) << 56) |
            ((long)(bytes[position+1] & 0xff) << 48) |
            ((long)(bytes[position+2] & 0xff) << 40) |
            ((long)(bytes[position+3] & 0xff) << 32) |
            ((long)(bytes[position+4] & 0xff) << 24) |
            ((long)(bytes[position+5] & 0xff) << 16) |
            ((long)(bytes[position+6] & 0xff) << 8) |
            (bytes[position+7] & 0xff)
        );

        position += 8;
        return result;
    }

    public byte[] readRemaining() {

        // Copies from the current position to the end and leaves the reader there; already at the
        // end, it returns an empty array.
        byte[] result = new byte[bytes.length-position];
        for (int i = 0; i < result.length; i++) {
            result[i] = bytes[position];
            position++;
        }

        return result;
    }
}
