/*
 * Bridges standard input and output to a message connection from the command line. The constructor
 * reads key=value arguments; run opens an IP connection when a host was given and a serial one
 * otherwise, registers this object as listener, connects, then turns each non-blank input line
 * into a message and sends it. Messages that arrive are serialized and printed one per line by
 * onMessage.
 */
package com.tellanix.startup;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.transport.SimpleMessageListener;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.transport.ip.SnpIpConnection;
import com.tellanix.api.transport.serial.SimpleMessageSerializer;
import com.tellanix.api.transport.serial.SnpSerialConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class uart extends SimpleMessageListener
{
    private static final Log log = LogFactory.getLog(uart.class);

    /**
     * Left null to select the serial link; any host= argument switches to IP.
     */
    private String host = null;

    /**
     * Used only for the IP connection; speed is used only for the serial one.
     */
    private int port = 10000;

    private String tty = null;

    private int speed = 115200;

    public static void main(String[] args)
    {
        try
        {
            // Any exception from parsing or from the connection ends the process with exit status
            // 1.
            new uart(args).run();
        }
        catch (Exception e)
        {
            log.error(e);
            System.exit(1);
        }
    }

    public uart(String[] args)
    {
        // Unknown arguments are ignored and a repeated key keeps its last value; a non-numeric
        // port= or speed= makes parseInt throw, which main turns into exit status 1.
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            log.debug("arg = " + arg);
            if (arg.startsWith("host="))
            {
                host = arg.substring(5);
                log.debug("host set to " + host);
            }
            else if (arg.startsWith("tty="))
            {
                tty = arg.substring(4);
                log.debug("tty set to " + tty);
            }
            else if (arg.startsWith("port="))
            {
                port = Integer.parseInt(arg.substring(5));
                log.debug("port set to " + port);
            }
            else if (arg.startsWith("speed="))
            {
                speed = Integer.parseInt(arg.substring(6));
                log.debug("speed set to " + speed);
            }
        }
    }

    public void run() throws Exception
    {
        SnpConnection conn = null;

        // A host takes precedence, so tty and speed are ignored whenever host= is given.
        if (host != null)
            conn = new SnpIpConnection(host, port);
        else
            conn = new SnpSerialConnection(tty, speed);

        // The listener is attached before connect, so onMessage is already in place when the link
        // comes up.
        conn.registerMessageListener(this);
        conn.connect();

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(System.in));

        String line = null;
        // Reading stops at end of input, which also ends run.
        while ((line = reader.readLine()) != null)
        {
            // Skipping blank lines also guarantees bytes[0] exists for the error line in the catch
            // below.
            if (line.trim().length() == 0)
                continue;

            // Encodes with the platform default charset.
            byte[] bytes = line.getBytes();
            try
            {
                SimpleMessage msg =
                        SimpleMessageSerializer.deserialize(
                                bytes,
                                bytes.length);
                // A line that deserializes to null is dropped silently.
                if (msg != null)
                    conn.sendMsg(msg);
            }
            catch (Exception e)
            {
                // Prints "^", the first byte as a decimal number, then "00"; a bad line starting
                // with 'A' prints "^6500".
                System.out.println("^" + bytes[0] + "00");
            }
        }
    }

    public void onMessage(SimpleMessage msg)
    {
        log.debug("received a msg: " + msg.getClass().getName());

        // Decoded with the platform default charset, mirroring how input lines are encoded.
        byte[] bytes = SimpleMessageSerializer.serialize(msg);
        System.out.println(new String(bytes));
    }

}
