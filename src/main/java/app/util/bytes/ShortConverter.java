/*
 * Packs a short array into bytes, two per value, in the platform's native byte order.
 */
package app.util.bytes;

import java.nio.ByteOrder;

public class ShortConverter {

    public static ShortConverter instance;

    public byte[] toBytes(short[] shorts) {
        // The output is twice as long; short i fills bytes 2i and 2i+1.
        byte[] bytes = new byte[shorts.length * 2];

        for(int i = 0; i < shorts.length; i++) {
            byte[] temp = shortToBytes(shorts[i]);
            System.arraycopy(temp, 0, bytes, i*2, temp.length);
        }

        return bytes;
    }

    // Splits a short into two bytes using the platform's native byte order
    private byte[] shortToBytes(short ashort) {
        boolean BIG_ENDIAN = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN);
        byte[] bytes = new byte[2];
        // Example: 0x1234 on a little-endian platform gives bytes[0]=0x34 and bytes[1]=0x12, while
        // big-endian fills from index 1 down, giving 0x12 then 0x34.
        for (int i = (BIG_ENDIAN ? bytes.length - 1 : 0); (BIG_ENDIAN ? i >= 0 : i < bytes.length); i += (BIG_ENDIAN ? -1 : 1)) {
            bytes[i] = (byte) (ashort & 0xFF);
            ashort >>= 8;
        }
        return bytes;
    }

}
