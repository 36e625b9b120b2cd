/*
 * Checks message and session type codes before they are used, returning each accepted code
 * unchanged and throwing IllegalArgumentException for any other value.
 */
package com.fenvilin.letalk.protobuf.helper;

public class PbSessionTypes {
    // only accepted message types pass, their value is kept as it is
    public static int getProtoMsgType(int msgType){
        // Fourteen message types are accepted; for example 0x12 returns 0x12, while 0x13 falls to
        // default and reaches the throw, so adding a type means adding a case here.
        switch (msgType){
            case 0x01:
                return 0x01;
            case 0x02:
                return 0x02;
            case 0x03:
                return 0x03;
            case 0x04:
                return 0x04;
            case 0x05:
                return 0x05;
            case 0x06:
                return 0x06;
            case 0x11:
                return 0x11;
            case 0x12:
                return 0x12;
            case 0x18:
                return 0x18;
            case 0x19:
                return 0x19;
            case 0x1b:
                return 0x1b;
            case 0x1c:
                return 0x1c;
            case 0x70:
                return 0x70;
            case 0x86:
                return 0x86;

            default:
                break;

        }

        throw new IllegalArgumentException("msgType is illegal,cause by #getProtoMsgType#" + msgType);
    }

    public static int getProtoSessionType(int sessionType){
        // Only session types 1 and 2 are accepted; 0 or 3 throw, with the rejected value appended
        // to the message.
        switch (sessionType){
            case 1:
                return 1;
            case 2:
                return 2;
        }
        throw new IllegalArgumentException("sessionType is illegal,cause by #getProtoSessionType#" + sessionType);
    }
}
