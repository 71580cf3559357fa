/*
 * Converts between primitives and byte arrays for the custom protocol, mostly big-endian with
 * separate little-endian long helpers. It also covers UTF-8 string coding, hex dumps, millisecond
 * timestamp formatting and char-to-short arrays. byteToInt, byteToLong and byteToLongLittle
 * right-align shorter input and pad the missing high bytes with zeros.
 */
package ixvivex.com.kimsdk.utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TypeConversion
{
    /**
     * byte[]取低位值的与运算，与0xff与运行目的是为了防止为负数的时候，运算后为负数
     */
    public static byte[] shortToByte(short i) {
        byte[] targets = new byte[2];
        for (int j = 0; j < targets.length; j++) {
            // j 0 gets offset 8, so the high byte comes first: 0x1234 gives {0x12, 0x34}.
            int offset = (targets.length - 1 - j) * 8;
            targets[j] = (byte) ((i >>> offset) & 0xff);
        }
        return targets;
    }

    public static short byteToShort(byte[] b) {
        if (b.length != 2) {
            throw new RuntimeException("数据类型转换异常");
        } else {
            // The 0xff00 mask drops the sign extension of b[0] << 8: {0xff, 0xfe} gives 0xfffe,
            // which the cast turns into -2.
            return (short) (((b[1] & 0xff)) | ((0xff00) & (b[0] << 8)));
        }
    }


    /**
     * int到byte[] 由高位到低位
     *
     */
    public static byte[] intToByte(int i) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (0xff & (i >>> 24));
        bytes[1] = (byte) (0xff & (i >>> 16));
        bytes[2] = (byte) (0xff & (i >>> 8));
        bytes[3] = (byte) (0xff & (i));
        return bytes;
    }

    /**
     * byte[]转int
     */
    public  static int byteToInt(byte[] res) {
        byte[] bytes = new byte[4];

        // k walks res from its end, so the low bytes line up and only the last four are read:
        // {0x01, 0x02} gives 258.
        int j = bytes.length-1;
        int k = res.length-1;
        for (int i = j; i >= 0; i--)
        {
            if (k >= 0) {
                bytes[i] = res[k];
            }
            else{
                bytes[i] = 0;//空缺高位 ，父类前面值0
            }
            k --;
        }
        // The masks stop sign extension, so a padded {0xff} reads as 255, not -1.
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /**
     *  自定义协议使用  大端（高位在前面低位在后面）
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[8];
        // Filling from the end puts the low byte last; each byte is masked, so the sign bits the
        // arithmetic shift brings in do not matter: -1 gives eight 0xff.
        for (int i = b.length-1; i >= 0; i--) {
            b[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }
        return b;
    }

    public static long byteToLong(byte[] b) {
        byte[] bytes = new byte[8];
        int j = bytes.length-1;
        int k = b.length-1;
        for (int i = j; i >= 0; i--)
        {
            if (k >= 0) {
                bytes[i] = b[k];
            }
            else{
                bytes[i] = 0;//空缺高位 ，父类前面值0
            }
            k --;
        }
        return ((long) (bytes[0] & 0xff) << 56) | ((long) (bytes[1] & 0xff) << 48)
                | ((long) (bytes[2] & 0xff) << 40) | ((long) (bytes[3] & 0xff) << 32)
                | ((long) (bytes[4] & 0xff) << 24) | ((long) (bytes[5] & 0xff) << 16)
                | ((long) (bytes[6] & 0xff) << 8) | (bytes[7] & 0xff);
    }


    /**
     *  自定义协议使用  小端（低位在前面高位在后面）
     */
    public static byte[] longToByteLittle(long number) {
        long temp = number;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            // b[0] takes the lowest byte, so 1 gives {0x01, 0, ..., 0}.
            b[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }
        return b;
    }


    public static long byteToLongLittle(byte[] b) {
        byte[] bytes = new byte[8];
        int j = bytes.length-1;
        // Input is right-aligned as in byteToLong but bytes[0] is read as the lowest byte, so an
        // 8-byte array inverts longToByteLittle while a shorter one fills the high end: {0x01}
        // gives 1L << 56.
        int k = b.length-1;
        for (int i = j; i >= 0; i--)
        {
            if (k >= 0) {
                bytes[i] = b[k];
            }
            else{
                bytes[i] = 0;
            }
            k --;
        }
        return ((long) (bytes[7] & 0xff) << 56) | ((long) (bytes[6] & 0xff) << 48)
                | ((long) (bytes[5] & 0xff) << 40) | ((long) (bytes[4] & 0xff) << 32)
                | ((long) (bytes[3] & 0xff) << 24) | ((long) (bytes[2] & 0xff) << 16)
                | ((long) (bytes[1] & 0xff) << 8) | (bytes[0] & 0xff);
    }

    public static double getDouble(byte[] bb) {
        long l;
        l = bb[0] & 0xFF;
        // bb[0] is the lowest byte; each shifted byte is sign-extended, but the mask keeps only
        // bits up to that byte's slot, so each step adds one byte. At least eight bytes are
        // needed.
        l |= ((long) bb[1] << 8) & 0xFFFF;
        l |= ((long) bb[2] << 16) & 0xFFFFFF;
        l |= ((long) bb[3] << 24) & 0xFFFFFFFFL;
        l |= ((long) bb[4] << 32) & 0xFFFFFFFFFFL;
        l |= ((long) bb[5] << 40) & 0xFFFFFFFFFFFFL;
        l |= ((long) bb[6] << 48) & 0xFFFFFFFFFFFFFFL;
        l |= ((long) bb[7] << 56) & 0xFFFFFFFFFFFFFFFFL;
        return Double.longBitsToDouble(l);
    }

    public static byte[] floatToByte(float value) {
        return intToByte(Float.floatToIntBits(value));
    }

    public static float getFloat(byte[] b) {
        int accum = 0;
        for (int shiftBy = 0; shiftBy < 4; shiftBy++) {
            // Multiplication binds tighter than <<, so byte k shifts by 8k and b[0] is the lowest
            // byte; b needs at least four entries.
            accum |= (b[shiftBy] & 0xff) << shiftBy * 8;
        }
        return Float.intBitsToFloat(accum);
    }

    public static byte[] charToByte(char ch) {
        int temp = (int) ch;
        byte[] b = new byte[2];
        // High byte first: 'A' (0x41) gives {0x00, 0x41}.
        for (int i = b.length - 1; i > -1; i--) {
            b[i] = new Integer(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    public static char byteToChar(byte[] b) {
        int s = 0;
        if (b[0] >= 0)
            s += b[0];
        else
            s += 256 + b[0];
        // Each byte is made unsigned by adding 256 when negative, and the first is scaled as the
        // high byte: {0xff, 0x00} gives 65280.
        s *= 256;
        if (b[1] >= 0)
            s += b[1];
        else
            s += 256 + b[1];
        char ch = (char) s;
        return ch;
    }



    public static byte[] stringToByte(String s) throws UnsupportedEncodingException {

        byte[] bytes = s.getBytes("utf-8");
        return bytes;
    }


    public static String bytesToString(byte[] b)
    {
        String s = null;
        try
        {
            s = new String(b, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return s;
    }


    public static String bytesToHexString(byte[] src){
        // Null or empty input gives null rather than an empty string.
        if (src != null && src.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return null;
    }


    public static String bytesToHexString(short[] s){
        if (s != null && s.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < s.length; i++) {
                // Only the low 8 bits of each short are kept, so 0x1234 prints as "34".
                int v = (int)s[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return null;
    }


    /**
     * 时间戳转换成日期格式字符串
     * @param timeStamp 精确到豪秒的字符串s
     */
    public static String stampToDate(String timeStamp){
        String res ;
        // Input that is not exactly 13 characters long comes back unchanged, as does a
        // 13-character non-number through the catch.
        if(!isLong(timeStamp)){
            return timeStamp;
        }
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long lt = Long.parseLong(timeStamp);
            Date date = new Date(lt);
            res = simpleDateFormat.format(date);
        }catch(NumberFormatException e){
            res = timeStamp;
        }
        return res;
    }


    /**判断长度是否为13位（毫秒时间戳）
     */
    public static boolean isLong(String str) {
        // Checks only the length; parseLong checks the digits later, and null throws.
        return str.length() == 13;
    }


    public static short[] string2ShortArr(String s){
        char[] chars= s.toCharArray();
        short[] temp = new short[chars.length];
        for(int i = 0 ; i < chars.length ; i ++){
            temp[i] = char2Short(chars[i]) ;
        }
        LogUtils.fileLogdln("string2ShortArr"," s:" + s.length() + "   temp:" + temp.length + "  s: " + s );
        return temp;
    }
	
	public static short[] byeteArr2ShortArr(byte[] byteArr){
        short[] temp = new short[byteArr.length];
        for(int i = 0 ; i < byteArr.length ; i ++){
            // Widening keeps the sign, so byte 0xff becomes -1.
            temp[i] = byteArr[i];
        }
        LogUtils.fileLogdln("string2ShortArr"," s:" + byteArr.length + "   temp:" + temp.length);
        return temp;
    }

    //字符按默认编码取字节后转成无符号short
    private static short char2Short(char c){
        char[] chars = new char[1];
        chars[0]=c;
        String temp=new String(chars);
        byte[] b=temp.getBytes();
        if(b.length==1){
            return (short)(b[0]>=0?b[0]:(256+b[0]));
        }else{
            // With two or more bytes from the default charset, the first two combine high byte
            // first and the rest, such as the third byte of a three-byte UTF-8 character, are
            // dropped; totals above 32767 wrap negative.
            return (short)((b[0]>=0?b[0]:(256+b[0]))*(256)+(b[1]>=0?b[1]:(256+b[1])));
        }

    }
}
