/*
 * Codes the 170 channel message as the header followed by four single bytes: commandType,
 * channelAddr, chSettings and chExtraSettings, read back in the same order.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMaster170ChMSG;
import com.tellanix.api.msg.snn.SnnMessage;

import java.nio.ByteBuffer;

class SnnMaster170ChMsgSerializer extends BaseMessageSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnMaster170ChMSG();
    }

    @Override
    public SnnMessage deserialize( byte[] bytes, int len )
    {
        SnnMaster170ChMSG msg = (SnnMaster170ChMSG) newInstance();
        int idx = deserializeHeader( msg, bytes, len );
        // Wrapping at index 8 makes reads start at the first body byte. An array shorter than 12
        // bytes raises BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap( bytes, idx, bytes.length - idx );

        msg.setCommandType( bb.get() );
        msg.setChannelAddr( bb.get() );
        msg.setChSettings( bb.get() );
        msg.setChExtraSettings( bb.get() );

        return msg;
    }

    @Override
    public byte[] serialize( SnnMessage snnMsg )
    {
        SnnMaster170ChMSG msg = (SnnMaster170ChMSG) snnMsg;
        ByteBuffer bb = ByteBuffer.allocate( 256 );
        byte[] ret = new byte[256];
        int idx = serializeHeader( msg, ret );
        bb.put( ret, 0, idx );

        bb.put( msg.getCommandType() );
        bb.put( msg.getChannelAddr() );
        bb.put( msg.getChSettings() );
        bb.put( msg.getChExtraSettings() );

        // Size is 8 + 4 = 12, written to the length byte at index 2.
        int size = bb.position();
        bb.rewind();
        ret = bb.array();
        ret[2] = (byte) size;

        return trim( ret, size );
    }

}
