/*
 * Message code integers inherited by every SnpMessage; STOPBAR_START and STOPBAR_END bound the
 * range 0x70 to 0x7F.
 */
package com.tellanix.api.msg.snp;

public interface MessageCodes {
    int SYNC = 0x01;
    int MODE_A = 0x64;
    int MODE_B = 0x65;
    int MODE_C = 0x66;
    int MODE_D = 0x67;
    int MODE_E = 0x68;
    int MODE_F = 0x69;
    int MODE_G = 0x6a;
    int STOPBAR_START = 0x70;
    int STOPBAR_END = 0x7f;
    int MAGSENSOR_ACK = 0x6e;
    int REPEATER_PERIODIC = 0xc8;
    int DOWNLOAD = 0xd2;
}
