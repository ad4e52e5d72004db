package com.dorvirex.doorpanel;

/**
 * Each array is written unchanged to the display socket by sendSICPCommand, which waits for a
 * 6-byte acknowledgement.
 */
public class SICPCommands {
    // Bytes 5-7: RED, GREEN, BLUE; last byte: XOR checksum of the preceding bytes

    // Red: FF, 00, 00
    public static final byte[] RED = {
            0x09, 0x01, 0x00, (byte) 0xF3, 0x01,
            (byte) 0xFF, 0x00, 0x00, 0x05
    };

    // Green: 00, FF, 00
    public static final byte[] GREEN = {
            0x09, 0x01, 0x00, (byte) 0xF3, 0x01,
            0x00, (byte) 0xFF, 0x00, 0x05
    };

    // Orange: FF, A5, 00
    public static final byte[] ORANGE = {
            0x09, 0x01, 0x00, (byte) 0xF3, 0x01,
            (byte) 0xFF, (byte) 0xA5, 0x00, (byte) 0xA0
    };
    public static final byte[] OFF = {
            0x09, 0x01, 0x00, (byte)0xF3,
            0x00,                     // Off
            (byte)0xFF, (byte)0xFF, (byte)0xFF,
            0x04
    };

}
