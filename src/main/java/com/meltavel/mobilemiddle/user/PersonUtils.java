/*
 * Decodes fields packed into an int status word: single flags by mask, the platform from bits 7
 * and 8, the mode from bits 9 and 10 and the person type from bits 11 to 13.
 */
package com.meltavel.mobilemiddle.user;

public class PersonUtils {


    public static boolean getStatus(int status, int mask) {
        return (status & mask) > 0;
    }


    public static int getPlatformType(int status) {
        // Values 1 and 2 map to 11 and 21; 0 and 3 give 0.
        int type = status >> 7 & 3;
        if (type == 1)
            return 11;
        else if (type == 2)
            return 21;
        else
            return 0;
    }

    public static int getMode(int status) {
        int type = status >> 9 & 3;
        if (type == 0)
            return 0;
        else if (type == 1)
            return 1;
        else if (type == 2)
            return 2;
        else
            return 0;
    }

    public static int getPersonType(int status) {
        // 0 maps to 101 and 7 maps to 2; 1 to 6 are returned as they are.
        int type = status >> 11 & 7;
        if (type >= 1 && type <= 6)
            return type;
        else if (type == 0)
            return 101;
        else
            return 2;
    }
}
