/*
 * Codes the dot set-id command request as: header, big-endian 2-byte dotId, command and
 * commandExtra, and a one-byte reference. Deserialize reads the same fields in the same order.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnDotSetIdCommandREQ;
import com.tellanix.api.msg.snn.SnnMessage;

import java.nio.ByteBuffer;

public class SnnDotSetIdCommandSerializer extends BaseMessageSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnDotSetIdCommandREQ();
    }

    @Override
    public SnnMessage deserialize( byte[] bytes, int len )
    {
        SnnDotSetIdCommandREQ req = (SnnDotSetIdCommandREQ) newInstance();
        int idx = deserializeHeader( req, bytes, len );
        // Reads continue at array index 8, right after the header.
        ByteBuffer bb = ByteBuffer.wrap( bytes, idx, bytes.length - idx );

        req.setDotId( bb.getShort() );
        req.setCommand( bb.getShort() );
        req.setCommandExtra( bb.getShort() );
        req.setReference( bb.get() );

        return req;
    }

    @Override
    public byte[] serialize( SnnMessage msg )
    {
        SnnDotSetIdCommandREQ req = (SnnDotSetIdCommandREQ) msg;
        ByteBuffer bb = ByteBuffer.allocate( 256 );
        byte[] ret = new byte[256];
        int idx = serializeHeader( msg, ret );
        bb.put( ret, 0, idx );

        bb.putShort( req.getDotId() );
        bb.putShort( req.getCommand() );
        bb.putShort( req.getCommandExtra() );
        bb.put( req.getReference() );

        // Includes one extra zero byte after the reference. 8 + 2 + 2 + 2 + 1 + 1 gives 16, used
        // for both the length byte and the trimmed array.
        int size = bb.position() + 1;
        bb.rewind();
        ret = bb.array();
        ret[2] = (byte) size;

        return trim( ret, size );
    }
}
