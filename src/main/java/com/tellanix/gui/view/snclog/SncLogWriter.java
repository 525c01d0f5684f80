/*
 * Appends a text log of received network data messages to a file. open starts logging to a path,
 * appending to any existing content and first closing a file that is already open. write turns
 * each data message into one line while logging is on, and close stops logging. getStatus returns
 * 1 while a file is open for writing and 0 otherwise.
 */
package com.tellanix.gui.view.snclog;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snn.SnnDataMSG;
import com.tellanix.api.msg.snn.SnnVarMessage;
import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.SnpSyncMSG;
import com.tellanix.api.msg.snp.serializer.SnpMessageSerializer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class SncLogWriter {

    BufferedWriter snplogfile;

    private String path = "/tmp/sncproxy_log"; //$NON-NLS-1$

    int isWriting = 0; // 0 - stop, 1 - writing.

    public SncLogWriter() {
    }

    public void write(SimpleMessage msg) throws IOException {

        // When logging is off, or the message is not an SnnDataMSG, nothing is written.
        if (isWriting == 1) {
            String str = "";//$NON-NLS-1$
            if (msg instanceof SnnDataMSG) {
                SnnDataMSG snn_data_msg = (SnnDataMSG) msg;
                byte[] data = snn_data_msg.getData();
                SnpMessage snp = SnpMessageSerializer.deserialize(data);
                int len = snp.getHeader().getLength();
                short payload = snp.getPayloadType();
                // Payload type 1 is a sync message. Unless its flags equal 1, it is logged as "*",
                // the reference in hex, the message timestamp in seconds and the current
                // wall-clock time in seconds.
                if (payload == 1) {
                    SnpSyncMSG sync = (SnpSyncMSG) snp;
                    if (sync.getFlags() != 1) {
                        str = String.format("*%1$02X %2$d %3$d\n", //$NON-NLS-1$
                                sync.getReference(), snn_data_msg.getTimestamp()
                                        .getTime() / 1000, new Date().getTime() / 1000);
                    }
                } else if (payload != 110 && payload != 210) {
                    SnnVarMessage var_msg = snn_data_msg;
                    data = var_msg.getData();

                    // time:rssi lqi:payload bytes
                    str = String.format("%1$04X:%2$02X%3$02X:", //$NON-NLS-1$
                            snn_data_msg.getTime(), snn_data_msg.getRssi(),
                            snn_data_msg.getLqi());
                    // Writes the first len - 1 data bytes. For time 0x0012, rssi 0x3C, lqi 0x7F,
                    // len 3 and data 01 AB, the line is "0012:3C7F:01AB".
                    for (int i = 0; i < len - 1; i++) {
                        String tmp_str = String.format("%1$02X", data[i] & 0xff); //$NON-NLS-1$
                        str += tmp_str;
                    }
                    str += "\n";//$NON-NLS-1$
                }
                // For payload types 110 and 210, and for sync messages whose flags are 1, str is
                // still empty here, so nothing visible is added.
                snplogfile.write(str);
                // Flushing after each line keeps the file up to date while it stays open.
                snplogfile.flush();
            }
        }
    }

    public int getStatus() {
        return isWriting;
    }

    public void open(String path) {
        this.path = path;
        if (isWriting == 1) {
            close();
        }

        try {
            // The file is opened in append mode. If opening fails, the stack trace is printed and
            // isWriting is not set to 1 here.
            snplogfile = new BufferedWriter(new FileWriter(path, true));
            isWriting = 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            snplogfile.close();
            isWriting = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
