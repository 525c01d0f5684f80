/*
 * Connects the SNP message layer to a serial port through the gnu.io API: connect opens and
 * configures the port, then listen starts a thread that reads messages and dispatches them. A port
 * event listener copies incoming bytes into a SerialBuffer, and the listen thread reads its text
 * from there. Outgoing SnnMessages have their sequence numbers recorded in a ring in send order,
 * and each received SnnMessage is given the next recorded number, so replies are matched to
 * requests by arrival order alone.
 */
package com.tellanix.api.transport.serial;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snn.SnnDataREQ;
import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.table.TableConstants;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.util.Messages;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SnpSerialConnection extends SnpConnection
{
   private static final Log log = LogFactory.getLog(SnpSerialConnection.class);
   
   private String portName = "/dev/ttyS0";
   private int speed = 115200;
   private SerialBuffer sbuffer;
   private InputStream serialStream;
   private SerialPort port;

   /**
    * Write and read positions into sendSeq. Both only grow and are reduced modulo the ring length
    * at each use, so sendIndex minus recvIndex is the number of recorded sequence numbers not yet
    * handed to a reply.
    */
   private int sendIndex = 0;
   private int recvIndex = 0;
   private byte[] sendSeq = new byte[16384]; // every request of the four tables at their largest can be outstanding at once
   
   
   public SnpSerialConnection(String port, int speed) {
      this.portName = port;
      this.speed = speed;
   }
   
   public void connect() throws IOException {
      if (port != null) {
         log.error("already connected");
         return;
      }
      // The buffer is created before the port is opened because the data listener installed by
      // getSerialPort writes into it.
      sbuffer = new SerialBuffer();
      port = getSerialPort(portName);
      log.info("connected to " + this);
      listen();
   }

   public void disconnect() {
      try {
         // Clearing running first lets the listen loop exit; exceptions from closing or notifying
         // are swallowed, so the disconnect is still logged.
         running = false;
         if (port != null) {
            port.close();
            port = null;
         }
         super.onDisconnect(this);
         unregisterMessageListeners();
      } catch (Exception e) {}
      log.info("disconnected from " + this);
   }
   
   public void listen() throws IOException {
      final SnpConnection connection = this;
      if (!running) {
         serialStream = port.getInputStream();
         running = true;
         // The thread reports the connect, then reads and dispatches until running is cleared or a
         // read fails, logging and skipping null messages; afterwards it closes the stream and
         // drops the buffer.
         Thread thread = new Thread(this + "-listen") {
            public void run() {
               SnpSerialConnection.this.onConnect(connection);
               while (running) {
                  try {
                     SimpleMessage msg = readMsg();
                     if (msg != null) {
                        log.debug("got a msg: " + msg);
                        dispatch(msg);
                     } else {
                        log.debug("got a null msg from serial interface");
                     }
                  } catch (IOException e) {
                     log.error("unexpected io exception");
                     running = false;
                     break;
                  }
               }
               try {
                  running = false;
                  serialStream.close();
                  serialStream = null;
                  sbuffer = null;
               } catch (IOException e) {
                  // we don't care what happens here.
                  e.printStackTrace();
               }
            }
         };
         thread.start();
         log.info("listening to " + this);
      } else {
    	  log.error("already listen to " + this);
      }
   }
   
   public synchronized void sendMsg(SimpleMessage msg) throws IOException {
	   // Data requests are returned without being written, so they also take no slot in sendSeq.
	   if (msg instanceof SnnDataREQ) {
		   return;
	   }
	   log.trace("sending msg: " + msg.getClass().getName());
      OutputStream os = port.getOutputStream();
      byte[] buf = SimpleMessageSerializer.serialize(msg);
      log.debug("serialized msg: " + new String(buf));
      os.write(buf);
      os.write('\n');
      os.flush();
      if (msg instanceof SnnMessage) {
         byte c = ((SnnMessage) msg).getHeader().getSeq();
         // Example: with sendIndex at 16383 the seq goes into the last slot and the next one wraps
         // to slot 0.
         sendSeq[sendIndex++ % sendSeq.length] = c;
         if (msg instanceof SnnTableOpREQ) {
        	 SnnTableOpREQ op = (SnnTableOpREQ) msg;
        	 if (op.getOperation() == TableConstants.Operation.GET) {
        		 // operation 0: the seq is recorded twice
                 sendSeq[sendIndex++ % sendSeq.length] = c;
        	 }
         }
      }
   }
   
   private SimpleMessage readMsg() throws IOException {
	   SimpleMessage ret = null;
	   String line = sbuffer.read();
	   log.debug("read line: " + line);
	   ret = SimpleMessageSerializer.deserialize(line.getBytes());
       // The sequence number the received message carried is replaced by the oldest recorded one
       // not yet used; e.g. after sending seq 5 and then a GET with seq 9, the next three
       // SnnMessages read get 5, 9 and 9.
       if (ret instanceof SnnMessage) {
           byte c = sendSeq[recvIndex++ % sendSeq.length];
           ((SnnMessage) ret).getHeader().setSeq(c);
	   }
      return ret;
   }
   
   public String toString() {
      // E.g. /dev/ttyS0@115200[+] while the listen loop runs, [-] otherwise.
      return portName + '@' + speed + (running ? "[+]" : "[-]");
   }
   
   private SerialPort getSerialPort(String name) throws IOException {
      SerialPort ret = null;
      Enumeration portList = CommPortIdentifier.getPortIdentifiers();
      CommPortIdentifier portId = null;
      // A bare name such as ttyS1 is looked up as /dev/ttyS1.
      if (!name.startsWith("/dev/")) {
    	  name = "/dev/" + name;
      }
      // Only serial-type ports are compared, and the first one whose name matches exactly is used.
      while (portList.hasMoreElements()) {
         CommPortIdentifier id = (CommPortIdentifier) portList.nextElement();
         if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
            if (id.getName().equals(name)) {
               log.debug("located serial portName " + name);
               portId = id;
               break;
            }
         }
      }
      
      if (portId == null) {
         throw new IOException(Messages.getString("SnpSerialConnection.8") + name); //$NON-NLS-1$
      }

      try {
         // open waits up to 2000 ms if another owner holds the port; any failure during open or
         // setup is rethrown as an IOException naming the port.
         ret = (SerialPort) portId.open(Messages.getString("SnpSerialConnection.9"), 2000); //$NON-NLS-1$
         ret.addEventListener(new SerialPortEventListener() {
            public void serialEvent(SerialPortEvent e) {
               // Runs on the port's event thread, copying everything available into sbuffer in
               // chunks of up to 128 bytes; serialStream is set by listen, which connect calls
               // right after this method returns.
               if (e.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
                  try {
                     byte[] buf = new byte[128];
                     int len = 0;
                     while (serialStream.available() > 0) {
                        if ((len = serialStream.read(buf)) > 0) {
                           sbuffer.write(buf, 0, len);
                        }
                     }
                  }
                  catch (IOException x) { 
                	  x.printStackTrace();
                  }
               }
            }
         });
         ret.notifyOnDataAvailable(true);
         // 8 data bits, 1 stop bit and no parity at the configured speed, with DTR and RTS held
         // low and no flow control.
         ret.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
         ret.setDTR(false);
         ret.setRTS(false);
         ret.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
         ret.setInputBufferSize(5000);
      } catch (Exception e) {
    	  e.printStackTrace();
         throw new IOException(Messages.getString("SnpSerialConnection.10") + name); //$NON-NLS-1$
      }
      return ret;
   }

   public String getName() {
      return portName;
   }
}
