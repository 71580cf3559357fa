package ixvivex.com.kimsdk.protocol.util;

public class HeadUtil {

    /**
     * Sums the bytes as signed values, so 0xFF counts as -1.
     */
    public static short checkSum(byte[] head_no_check_byte_array) {
        int sum_value = 0;
        for (byte tmp : head_no_check_byte_array) {
            sum_value += tmp;
        }
        // Keeps the low 8 bits, giving 0 to 255. For example, {0x10, 0x20} gives 48, {0x01, 0xFF}
        // gives 0, and an empty array gives 0.
        return (short) (sum_value &0xff);
    }

}
