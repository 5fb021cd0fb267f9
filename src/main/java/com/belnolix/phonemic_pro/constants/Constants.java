/*
 * Four hertz values kept as public static ints that are not final.
 */
package com.belnolix.phonemic_pro.constants;

public class Constants {

    public static int HZ_8000 = 8000;
    public static int HZ_22050 = 22050;
    public static int HZ_32000 = 32000;
    public static int HZ_44100 = 44100;
}
