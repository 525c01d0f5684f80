/*
 * Holds the numeric protocol codes for table operations: reply statuses, operation kinds, and the
 * table and column ids of five device tables. Each nested TABLE_ID matches the position of that
 * table's descriptor set in TableDescriptor. Each COL_ value matches the columnIndex of the
 * descriptor at the same position, so these constants and the descriptor arrays have to be changed
 * together.
 */
package com.tellanix.api.table;

public interface TableConstants {
	/**
	 * Implicitly final, like every interface field; it sets the byte size of the schema table's
	 * column-lengths descriptor.
	 */
	public static int MAX_DATA_SIZE = 32;
	public interface ReturnCode {
		byte STATUS_OK = 0x01;
		byte STATUS_FAILED = 0x00;
		byte STATUS_FIELD_ERROR = 0x02;
		byte STATUS_OVERFLOW = 0x03;
	}
	public interface Operation {
		byte GET = 0x00;
		byte SET = 0x01;
		byte REVERT = 0x02;
		byte APPLY = 0x03;
	}
	/**
	 * TableFetcher queries this table with the row id set to the id of the table being fetched, so
	 * each row here describes another table.
	 */
	public interface SchemaTable {
		/**
		 * Shares the value 0x00 with COL_LENGTH, but the two fill different fields of a request:
		 * table id versus column id.
		 */
		byte TABLE_ID = 0x00;
		byte COL_LENGTH = 0x00;
		byte COL_ID = 0x01;
		byte COL_NCOLUMNS = 0x02;
		byte COL_NROWS = 0x03;
		byte COL_CSUM = 0x04;
		byte COL_CSUM_LEN = 0x05;
		byte COL_LENS_FLAGS = 0x06;
		byte COL_MAXROWS = 0x07;
	}
	public interface SystemTable {
		byte TABLE_ID = 0x01;  
		byte COL_RFCHANNEL = 0x00;
		byte COL_MASTER_MODE = 0x01;
		byte COL_SNP_FLAGS = 0x02;
		byte COL_PARAMETERS = 0x03;
		byte COL_APPLICATIONS = 0x04;
		byte COL_ID = 0x05;
		byte COL_HW_VERSION = 0x06;
		byte COL_SW_VERSION = 0x07;
		byte COL_TEST_FLAGS = 0x08;
		byte COL_EXTRA_LATENCY = 0x09;
		byte COL_RADIO_PA_LEVEL = 0x0a;
		byte COL_RADIO_TX_PEAK = 0x0b;
		byte COL_RADIO_RX_GAIN = 0x0c;
		byte COL_RADIO_ID  = 0x0d;
		byte COL_CC_FIXED_LATENCY = 0x0e;
		byte COL_CARD_GLOBAL_FLAGS = 0x0f;
		byte COL_COLOR_CODE = 0x10;
	}
	public interface DotTable {
		byte TABLE_ID = 0x02;
		byte COL_IS_VALID = 0x00;
		byte COL_DOT_ID_16 = 0x01;
		byte COL_DOT_ID_64 = 0x02;
		byte COL_DOT_TIME_SLOT = 0x03;
		byte COL_DOT_ADDRESS_170 = 0x04;
		byte COL_DOT_LANE = 0x05;
		byte COL_DOT_POSITION = 0x06;
		byte COL_DOT_CC_EXTENSION = 0x07;
		byte COL_DOT_DESCRIPTION = 0x08;
		byte COL_DOT_ADDRESS2_170 = 0x09;
		byte COL_DOT_ADDRESS3_170 = 0x0a;
		byte COL_DOT_ADDRESS4_170 = 0x0b;
		byte COL_DOT_CC_DELAY = 0x0c;
		byte COL_DOT_HPOSITION = 0x0d;
	}
	public interface DotPairTable {
		byte TABLE_ID = 0x03;  
		byte COL_IS_VALID = 0x00;
		byte COL_LEADING_DOT_ID_16 = 0x01;
		byte COL_TRAILING_DOT_ID_16 = 0x02;
		byte COL_SEPARATION = 0x03;
		byte COL_COUNT_LANE = 0x04;
		byte COL_LENGTH_CORRECTION = 0x05;
	}
	public interface CardTable {
		byte TABLE_ID = 0x04;
		byte COL_CARD_OPTIONS = 0x00;
		byte COL_CARD_ADDR = 0x01;
		byte COL_CF_COUNT = 0x02;
		byte COL_CH1_SETTINGS = 0x03;
		byte COL_CH2_SETTINGS = 0x04;
		byte COL_CH3_SETTINGS = 0x05;
		byte COL_CH4_SETTINGS = 0x06;
		byte COL_MAJOR_VERSION = 0x07;
		byte COL_MINOR_VERSION = 0x08;
		byte COL_CH1_EXTRA_SETTINGS = 0x09;
		byte COL_CH2_EXTRA_SETTINGS = 0x0a;
		byte COL_CH3_EXTRA_SETTINGS = 0x0b;
		byte COL_CH4_EXTRA_SETTINGS = 0x0c;
	}
}
