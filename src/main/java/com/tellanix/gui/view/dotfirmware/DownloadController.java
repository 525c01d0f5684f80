/*
 * Broadcasts a firmware file one record at a time over an SNP connection. request keeps calling
 * download while the running flag is set, so a finished file starts another pass; only a FAILED
 * pass calls the owner's onFailure and stops. download checks each l-prefixed hex record and wraps
 * its address and data in an SnpDownloadMSG inside an SnnSendREQ. It then sends the request and
 * waits for the reply, resending the same record until the reply is zero.
 */
package com.tellanix.gui.view.dotfirmware;

import com.tellanix.api.msg.snn.SnnSendREQ;
import com.tellanix.api.msg.snp.SnpDownloadMSG;
import com.tellanix.api.msg.snp.serializer.SnpMessageSerializer;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.util.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadController extends BasicController {
    private static final Log log = LogFactory.getLog(DownloadController.class);

    private File file;
    private int successfulIterations;
    private int numFailures;

    public DownloadController(File file, Owner owner, SnpConnection conn) {
        super(owner, conn);
        this.file = file;
    }

    public enum Status {
        RETRY,
        FAILED,
        OK,
        INTERRUPTED
    }

    private int numLines = 0;
    public int getNumLines() {
    	return this.numLines;
    }

    private Status download() throws IOException {
        FileInputStream is = null;
        try {
            int lineNo = 0;
            is = new FileInputStream(file);
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(is));
            String line = null;
            boolean retry = false;
            while (running) {
                if (!retry) {
                    line = reader.readLine();
                } else {
                    retry = false;
                }

                if (line == null) {
                    log.debug("download line exhausted.");
                    break;
                }

		if (line.length() == 0 || line.charAt(0) != 'l') {
		  AlertDialog.showAlertDialog(Messages.getString("DownloadController.0"));
		  break;
		}

		byte[] src = line.getBytes();
		// Five characters are the l plus four hex digits, which make up the two address bytes.
		if (src.length < 5) {
		  AlertDialog.showAlertDialog(Messages.getString("DownloadController.1"));
		  break;
		}

		// skip the leading 'l'
		byte[] code = HexUtil.toBin(src,1,src.length-1);

		byte csum = (byte)0x0;
		for (int i=0; i < code.length; i++) {
		  csum += (byte)code[i];
		}
		// A record's bytes, checksum included, must sum to zero modulo 256; for 10 00 AB 45 the
		// sum is 0x100, whose low byte is 0.
		if (csum != 0) {
		  AlertDialog.showAlertDialog(Messages.getString("DownloadController.2"));
		  break;
		}
 
                SnnSendREQ req =
                    new SnnSendREQ();
                req.setSlot((short)2);
                req.setPacketsPerSecond((byte)8);
                SnpDownloadMSG dnloadMsg =
                    new SnpDownloadMSG();

		ByteBuffer bb = ByteBuffer.wrap(code);
		bb.rewind();
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// The first two bytes are the address, low byte first, so 10 00 gives 0x0010; the
		// remaining bytes, minus the final checksum byte, are the payload, here just AB.
		dnloadMsg.setAddress(bb.getShort());
		byte[] buf = new byte[bb.remaining()-1]; // One byte checksum
		bb.get(buf);

                dnloadMsg.setData(buf);
                req.setData(SnpMessageSerializer.serialize(dnloadMsg));

                send(req);

                int retVal = waitForReply(req);

                // A nonzero reply counts as a failure, and the same line is sent again without
                // reading further; there is no retry limit.
                if (retVal != 0) {
                    ++numFailures;
                    // retry this message
                    retry = true;
                    continue;
                }

                ++lineNo;

                // Keeps records at least 100 ms apart; an interrupt during this pause ends the
                // pass as INTERRUPTED.
                Thread.sleep(100);
            }

            // A null line means the whole file was sent; a break on a bad record leaves line set
            // and skips this block.
            if (line == null) {
                ++successfulIterations;
                numLines = lineNo;
                owner.onSuccess(this);
                return Status.OK;
            }
        } catch (InterruptedException e) {
            AlertDialog.showAlertDialog(Messages.getString("DownloadController.3"));
            return Status.INTERRUPTED;
        } catch (SocketException e) {
            // stop for now
            log.debug("socket exception", e);
            AlertDialog.showAlertDialog(Messages.getString("DownloadController.4"));
            return Status.FAILED;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        return running ? Status.FAILED : Status.OK; // an invalid line ended the pass: do not start over
    }

    public boolean request() throws IOException {
        while(running) {
            // INTERRUPTED and OK both loop again while running is still true, and each new pass
            // starts from the file's first record.
            Status status = download();
            if (status == Status.FAILED) {
                owner.onFailure(this);
                return false;
            }
            log.debug("status " + status);
        }

        return true;
    }

    public int getSuccessfulIterations() {
        return successfulIterations;
    }

    public int getNumFailures() {
        return numFailures;
    }

}
