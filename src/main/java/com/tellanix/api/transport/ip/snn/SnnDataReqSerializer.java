/*
 * Codes the data request as: header, one big-endian short per entry of the message's apps array, a
 * 4-byte timestamp in seconds, a 2-byte slot, and on output a trailing zero short.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnDataREQ;
import com.tellanix.api.msg.snn.SnnMessage;

import java.nio.ByteBuffer;
import java.util.Date;

class SnnDataReqSerializer extends BaseMessageSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnDataREQ();
    }

    @Override
    SnnMessage deserialize( byte[] bytes, int len )
    {
        SnnDataREQ req = (SnnDataREQ) newInstance();
        int idx = deserializeHeader( req, bytes, len );
        ByteBuffer bb = ByteBuffer.wrap( bytes, idx, bytes.length - idx );

        // Filled in place, so the existing array length sets how many shorts are read.
        short[] apps = req.getApps();
        for ( int i = 0; i < apps.length; i++ )
        {
            apps[i] = bb.getShort();

        }

        long t = bb.getInt();
        req.setTimestamp( new Date( t * 1000 ) );
        req.setSlot( bb.getShort() );

        return req;
    }

    @Override
    byte[] serialize( SnnMessage msg )
    {
        SnnDataREQ req = (SnnDataREQ) msg;
        ByteBuffer bb = ByteBuffer.allocate( 256 );
        byte[] ret = new byte[256];
        int idx = serializeHeader( msg, ret );
        bb.put( ret, 0, idx );

        short[] apps = req.getApps();
        for ( int i = 0; i < apps.length; i++ )
        {
            short app = apps[i];
            bb.putShort( app );
        }

        long time = 0;
        if ( req.getTimestamp() != null )
        {
            time = req.getTimestamp().getTime();
        }

        // Truncates milliseconds to seconds; a null timestamp goes out as 0.
        time = time / 1000;

        bb.putInt( (int) time );
        bb.putShort( req.getSlot() );
        // Two zero bytes end the body; deserialize stops after the slot and does not read them.
        bb.putShort( (short) 0 );

        // Size is 16 plus twice the apps count, e.g. 24 for four apps.
        int size = bb.position();
        bb.rewind();
        ret = bb.array();
        ret[2] = (byte) size;

        return trim( ret, size );
    }

}
