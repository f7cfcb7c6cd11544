/*
 * Builds numeric strings with SecureRandom. genRandNum joins the decimal digits of random longs
 * and cuts them to the wanted length. Both genDTRandNum variants put a DateUtil.getCurrentTime
 * timestamp in front. The no-argument variant then adds three random digits and the last four
 * characters of the current thread's hash code.
 */
package com.valbedor.util;

import com.valbedor.util.date.DateUtil;
import com.valbedor.util.log.TraceLog;

import java.security.SecureRandom;

/**
 * GenRandNum.java：此类用来获取随机数
 *
 */
public class GenRandNum {
    /**
     * 获取指定长度的随机数.
     *
     * @param length 随机数长度
     * @return String 指定长度的随机数
     *
     */
    public static String genRandNum(int length) {
        SecureRandom secureRandom = new SecureRandom();
        // 每调用一次,产生一组随机数,
        long randomLong = Math.abs(secureRandom.nextLong());

        String randNum = String.valueOf(randomLong).trim();

        // One long gives at most 19 digits, so longer lengths need more rounds. For length 25, one
        // more long is appended and the result is cut to 25 characters. Length 0 gives an empty
        // string.
        while (randNum.length() < length) {
            randomLong = Math.abs(secureRandom.nextLong());
            randNum = randNum + String.valueOf(randomLong).trim();
        }

        randNum = randNum.substring(0, length);

        return randNum;
    }

    /**
     * 获取日期+指定长度的随机数.
     *
     * @param bits 随机数的位数
     * @return String 日期+指定长度的随机数
     * @throws Exception 获取当前时间失败
     *
     */
    public static String genDTRandNum(int bits)throws Exception
    {
        String curDT = DateUtil.getCurrentTime("DTM","AD");
        return curDT + genRandNum(bits);
    }

    /**
     * 获取日期+3位随机数+线程哈希码后4位组成的随机数.
     *
     * @return String 日期+3位随机数+线程哈希码后4位
     *
     */
    public static String genDTRandNum()
    {
        StringBuffer sb = new StringBuffer();
        String curDT="";
        try{
           // If the time lookup throws, the error is logged and the result starts directly with
           // the random digits.
           curDT = DateUtil.getCurrentTime("DTM","AD2");
        }catch(Exception e){
            TraceLog.error(e.toString());
        }
        sb.append(curDT);
        sb.append(GenRandNum.genRandNum(3));
        //取线程哈希码的后4位
        int tHashCode = Thread.currentThread().hashCode();
        String HCS = Integer.toString(tHashCode);
        sb.append(HCS.substring(HCS.length()-4));

        return sb.toString();
    }

}
