/*
 * Lets the user pick a .ldrec firmware image and sends it to sensors or repeaters. open first
 * validates the file with checkDotFirmwareVersion, which also pushes the image's hardware, config
 * and software versions to the main form. It then starts a command on the access point and chooses
 * a route: an HTTP transfer when the access point reports version 0x21 or later and the system
 * menu is enabled, otherwise a user choice between HTTP-direct and a record-by-record broadcast
 * run by DownloadController. The main form's shared progress panel receives that controller.
 */
package com.tellanix.gui.view.dotfirmware;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.commandline.APCommandRunner;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.gui.view.system.InformationPanel;
import com.tellanix.util.CgiWgetDownload;
import com.tellanix.util.FileFilterMaker;
import com.tellanix.util.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DotFirmwareDialog extends FileChooserDialogForm {

    private static final Log log = LogFactory.getLog(DotFirmwareDialog.class);
    private static final
    String HELP_MSG = Messages.getString("DotFirmwareDialog.0") + Messages.getString("DotFirmwareDialog.1");

    Thread runner;
    private BasicController controller;
    /**
     * Taken from the main form once, when the dialog is built, so every download from this dialog
     * reports to the same panel.
     */
    final DotFirmwareProgressDialog pdform =
        Application.getGuiApplication().getMainForm().getDotFirmwareProgressDialog();
    
    boolean running = false;
    
    private static FileFilter HEX_FILTER = FileFilterMaker.getFileFilter(".ldrec", Messages.getString("DotFirmwareDialog.3"));

    /*
     ** Constructors
     */

    public DotFirmwareDialog(JFrame owner, String dir) {
        super(owner, dir, HELP_MSG, HEX_FILTER);
        initialize();
    }


    public void initialize() {
        setTitle(Messages.getString("DotFirmwareDialog.4"));
        super.initialize();
    }

    /**
     * Both callbacks are empty, so a broadcast's success or failure shows only through
     * DownloadController's own alerts and the progress panel.
     */
    class DownloadControllerOwner implements BasicController.Owner {
        public DownloadControllerOwner() { }
        public void onSuccess(BasicController controller) { }
        public void onFailure(BasicController controller) { }
    }

    // Decodes two hex-encoded bytes as a little-endian 16-bit value
    public int byteSwap(String hex) {
        byte[] bytes = hex.getBytes();
        byte[] binary = HexUtil.toBin(bytes);
        // For "3412" the decoded bytes are 0x34 and 0x12, and the result is 0x1234: the second
        // byte is the high one.
        int byteswapped =  ((binary[1] & 0xff) << 8)
            + (binary[0]  & 0xff);
        return byteswapped;
    }

    public boolean checkDotFirmwareVersion(File source) throws Exception {
	// Check dot firmware version
	boolean ret = true;
	InputStream is = new FileInputStream(source);
	InputStreamReader isr = new InputStreamReader(is);
	BufferedReader br = new BufferedReader(isr);
	String line = new String();
	int lineNum = 0;
	int magicIndex = -1;
	String address = new String();
	String ldrec = new String();
	// Lines are appended to ldrec with no separators, so each record there still begins with its
	// lowercase l, and the next l marks where that record ends.
	while ( (line = br.readLine()) != null) {
	  ldrec = ldrec + line; // save whole string
	  line = line.toUpperCase();
	  if (lineNum == 0) {  // first line
	    if (line.indexOf("AF10DADA") <= -1) {
	      br.close();
	      ret = false;
	      return ret;
	    }
	    // The four hex characters just before the magic value hold the program header address,
	    // stored low byte first.
	    magicIndex = line.indexOf("AF10DADA");
	    address = line.substring(magicIndex -4, magicIndex);
	  } // first line

	  lineNum++;
	} // next line
	br.close();
	// get address of programHeader
	int programHeaderAddr = byteSwap(address);
	// calculate address of line where hwVersion is
	int hwVersionOffset = 0x30; // 48 bytes
	int lineLength = 32;
	// Moves to the 32-byte record that holds offset 0x30 of the header; a header address of 0x1000
	// gives 0x1020.
	int lineAddr = programHeaderAddr + (hwVersionOffset / lineLength) * lineLength;
	// Swaps the bytes back into the order used in the record text, so 0x1020 becomes 0x2010 and
	// the search is for "l2010".
	lineAddr = ((lineAddr & 0xff) << 8) + ((lineAddr & 0xff00) >> 8);
	String target = String.format("%04X", lineAddr);
	int startIndex = ldrec.indexOf("l"+target);
	int endIndex = ldrec.indexOf("l",startIndex+1);
	String targetLine = ldrec.substring(startIndex,endIndex);
	// Skips the l and the four address characters, then 16 data bytes at two hex characters each,
	// giving index 37 where the hardware version starts; config id and software version follow in
	// 4-character steps.
	int lineOffset = 1+4 + (hwVersionOffset - lineLength)*2;
	MainForm mainForm = Application.getGuiApplication().getMainForm();
	// get HwVersion
	String hwVersionString = targetLine.substring(lineOffset,lineOffset+4);
	int hwVersion = byteSwap(hwVersionString);
	mainForm.setBroadcastHwVersion(hwVersion);
	// get ConfigId
	String configIdString = targetLine.substring(lineOffset+4,lineOffset+8);
	int configId = byteSwap(configIdString);
	mainForm.setBroadcastConfigId(configId);
	// get SwVersion
	String swVersionString = targetLine.substring(lineOffset+8,lineOffset+12);
	int swVersion = byteSwap(swVersionString);
	mainForm.setBroadcastSwVersion(swVersion);

	return(ret);
    }

    public void open(File source) throws Exception {
        if(!source.exists()) {
	    AlertDialog.showAlertDialog(Messages.getString("DotFirmwareDialog.20") + source);
	    
        }

	if (!checkDotFirmwareVersion(source)) {
	  AlertDialog.showAlertDialog(Messages.getString("DotFirmwareDialog.21") + source);
	  // Shows the chooser again and throws, so the caller sees the rejected file as a failure.
	  setVisible(true);
	  throw new Exception();
	}

        setVisible(false);

	// The access point command runs on its own thread and is not waited for before the transfer
	// route is chosen.
	APCommandRunner cmdRunner = new APCommandRunner();
	cmdRunner.setCommand(Messages.getString("DotFirmwareDialog.5"));
	cmdRunner.setTP(null);
	Thread th = new Thread(cmdRunner);
	th.setName(Messages.getString("DotFirmwareDialog.6"));
	th.start();

	Application app = Application.getGuiApplication();
	InformationPanel infoPanel = (InformationPanel) app.getMainForm().getSystemForm().getInfoPanel();
	int apVersion = infoPanel.getApVersion();
	if ((apVersion >= 0x21) && app.getMainForm().systemMenuIsEnabled()) {
	  // Transfer type 2 is used without asking the user; HTTP-direct below passes type 0 together
	  // with the local address the user enters.
	  upgradeSensorViaHttp(source, 2, null);
	} else {
	  Object[] selections = { "Direct Broadcast", "HTTP-direct" };
	  Object val = JOptionPane.showInputDialog(null, Messages.getString("DotFirmwareDialog.9"), Messages.getString("DotFirmwareDialog.10"),
					   JOptionPane.INFORMATION_MESSAGE, null, selections, selections[0]);
	  if (val == null) return; // canceled
	  String protocol = val.toString();
	  if (protocol.equals("HTTP-direct")) {
	    String localIPAddr = JOptionPane.showInputDialog(Messages.getString("DotFirmwareDialog.12"));
	    if (localIPAddr == null) return; // canceled
	    upgradeSensorViaHttp(source, 0, localIPAddr);
	    setVisible(false);
	    return;
	  } else if (protocol.equals("HTTP-ssh-tunnel")) {
	    upgradeSensorViaHttp(source, 1, null);
	    setVisible(false);
	    return;
	  }

	  // Only the broadcast route asks for confirmation and needs a live connection; without one,
	  // GuiException is thrown.
	  int answer = AlertDialog.yesOrNoDialog(Messages.getString("DotFirmwareDialog.14")); 
	  if (answer != JOptionPane.YES_OPTION) { return; }

	  if (!app.isConnected()) {
	    throw new GuiException(Messages.getString("DotFirmwareDialog.15")); 
	  }
	  SnpConnection conn = app.getSnpConnection();
    
	  setVisible(false);
	  try {
	    // Dispatch a download command
	    controller = new DownloadController(source, new DownloadControllerOwner(), conn);
	    
	    // Registering the controller lets the progress panel's stop button clear its running flag
	    // and interrupt its thread.
	    pdform.setController(controller);
	    controller.setOnlyQueueRspMsg(true);
	    controller.execute();
	  } catch (Exception e) {
	    log.error("Sensor or repeater Upgrade Failed: " + e.getMessage());
	  }
        }
    }

    private void upgradeSensorViaHttp(File source, int transferType, String localIPAddr) {

      CgiWgetDownload cwd = new CgiWgetDownload(source, transferType, localIPAddr,
						Messages.getString("DotFirmwareDialog.16"), "/cgi-bin/apdownload.cgi", false, 
						Messages.getString("DotFirmwareDialog.18"),
						Messages.getString("DotFirmwareDialog.19"));
      cwd.start();
    }

}
