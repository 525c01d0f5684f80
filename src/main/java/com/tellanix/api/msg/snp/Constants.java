/*
 * Groups numeric protocol constants: payload type codes that name a message body, and bit
 * definitions for the high and low frame control bytes of the header. Each high-byte constant is a
 * two-bit field value shifted to its offset, so one mask and compare tells whether the header
 * names a short or long destination or source address. The low-byte constants are single-bit
 * options plus a frame type held in the bottom three bits.
 */
package com.tellanix.api.msg.snp;

public interface Constants {
	
	/**
	 * Declared as short so codes above 0x7F, such as 0xC8, keep their positive value.
	 */
	interface PayloadType {
    	short	SYNC =				0x01; // 1
    	short	DISCOVER =			0x02; // 2

    	short	ACK	 =				0x6E; // 110
    	short	MODE_A =			0x64; // 100
    	short	MODE_B =			0x65; // 101
    	short	MODE_C =			0x66; // 102
    	short	MODE_D =			0x67; // 103
    	short	MODE_E =			0x68; // 104
    	short	MODE_F =			0x69; // 105
    	short	MODE_G =			0x6A; // 106
    	short	MODE_H =			0x6B; // 107

    	short	SB0	=			0x70; // 112
    	short	SB1	=			0x71; // 113
    	short	SB2	=			0x72; // 114
    	short	SB3	=			0x73; // 115
    	short	SB4	=			0x74; // 116
    	short	SB5	=			0x75; // 117
    	short	SB6	=			0x76; // 118
    	short	SB7	=			0x77; // 119
    	short	SB8	=			0x78; // 120
    	short	SB9	=			0x79; // 121
    	short	SB10	=		0x7A; // 122
    	short	SB11	=		0x7B; // 123
    	short	SB12	=		0x7C; // 124
    	short	SB13	=		0x7D; // 125
    	short	SB14	=		0x7E; // 126
    	short	SB15	=		0x7F; // 127

    	short	MODE_MICRORADAR_RANGE = 0x94; //148

    	short	PERIODIC =			0xC8; // 200
    	short	DOWNLOAD =			0xD2; // 210
    	short	DOWNLOAD_PERIODIC =	0xD3; // 211

	}
	
	interface Fcf {

    	/**
    	 * Destination field sits in bits 2 and 3: short is 2 << 2 = 0x8, and (fcfh &
    	 * FCFH_DEST_MASK) == FCFH_DEST_SHORT tests for it.
    	 */
    	int	FCFH_Destination_Offset	 =      2;
    	int	FCFH_Destination_Mask	 =      0x3;
    	int	FCFH_Destination_Is_Short=      0x2;
    	int	FCFH_Destination_Is_Long =		0x3;
    	// FCFH_DEST_xxx bits are in the same position as their FCFH_Destination_Is_xxx values
    	int	FCFH_DEST_MASK	 =				(FCFH_Destination_Mask << FCFH_Destination_Offset); // 0xC
    	int	FCFH_DEST_SHORT	 =				(FCFH_Destination_Is_Short << FCFH_Destination_Offset); // 0x8
    	int	FCFH_DEST_LONG	 =				(FCFH_Destination_Is_Long << FCFH_Destination_Offset); // 0xC

    	/**
    	 * Source field sits in bits 6 and 7: short is 2 << 6 = 0x80, the value SnpMessageSA writes
    	 * into the high byte.
    	 */
    	int	FCFH_Source_Offset =  			6;
    	int	FCFH_Source_Mask =   			0x3;
    	int	FCFH_Source_Is_Short=    		0x2;
    	int	FCFH_Source_Is_Long =    		0x3;
    	// FCFH_SRC_xxx bits are in the same position as their FCFH_Source_Is_xxx values
    	int	FCFH_SRC_MASK	 =				(FCFH_Source_Mask << FCFH_Source_Offset); // 0xC0
    	int	FCFH_SRC_SHORT	 =   			(FCFH_Source_Is_Short << FCFH_Source_Offset); // 0x80
    	int	FCFH_SRC_LONG =        			(FCFH_Source_Is_Long << FCFH_Source_Offset); // 0xC0

    	int	FCFL_RSSI_AT_END =     			0x80;
    	int	FCFL_INTRAPAN =					0x40;
    	int	FCFL_SECURITY_ENABLED = 		0x08;
    	/**
    	 * The frame type is fcfl & 0x07, which is compared with the beacon (0) or data (1) value.
    	 */
    	int	FCFL_FRAMETYPEMASK =			0x07;
    	int	FCFL_FRAMETYPE_BEACON = 		0x0;
    	int	FCFL_FRAMETYPE_DATA = 			0x1;
	}
	
}
