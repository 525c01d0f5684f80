/*
 * Codes the 170 card message as the header followed by three single bytes: commandType, deviceAddr
 * and parameter, read back in the same order.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMaster170CardMSG;
import com.tellanix.api.msg.snn.SnnMessage;

import java.nio.ByteBuffer;

class SnnMaster170CardMsgSerializer extends BaseMessageSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnMaster170CardMSG();
    }

    @Override
    public SnnMessage deserialize( byte[] bytes, int len )
    {
        SnnMaster170CardMSG msg = (SnnMaster170CardMSG) newInstance();
        int idx = deserializeHeader( msg, bytes, len );
        // Wrapping at index 8 makes reads start at the first body byte. An array shorter than 11
        // bytes raises BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap( bytes, idx, bytes.length - idx );

        msg.setCommandType( bb.get() );
        msg.setDeviceAddr( bb.get() );
        msg.setParameter( bb.get() );

        return msg;
    }

    @Override
    public byte[] serialize( SnnMessage snnMsg )
    {
        SnnMaster170CardMSG msg = (SnnMaster170CardMSG) snnMsg;
        ByteBuffer bb = ByteBuffer.allocate( 256 );
        byte[] ret = new byte[256];
        int idx = serializeHeader( msg, ret );
        bb.put( ret, 0, idx );

        bb.put( msg.getCommandType() );
        bb.put( msg.getDeviceAddr() );
        bb.put( msg.getParameter() );
        
        // Size is 8 + 3 = 11, written to the length byte at index 2.
        int size = bb.position();
        bb.rewind();
        ret = bb.array();
        ret[2] = (byte) size;

        return trim( ret, size );
    }

}
