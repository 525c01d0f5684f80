/*
 * Codes the data message as: header, a 4-byte timestamp in whole seconds, a 2-byte time, lqi and
 * rssi bytes, a one-byte offset giving where the payload starts, then the payload up to len.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnDataMSG;
import com.tellanix.api.msg.snn.SnnMessage;

import java.nio.ByteBuffer;
import java.util.Date;

class SnnDataMsgSerializer extends BaseMessageSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnDataMSG();
    }

    @Override
    SnnMessage deserialize( byte[] bytes, int len )
    {
        SnnDataMSG msg = (SnnDataMSG) newInstance();
        int idx = deserializeHeader( msg, bytes, len );
        ByteBuffer bb = ByteBuffer.wrap( bytes, idx, len - idx );

        long t = bb.getInt();
        // Seconds are scaled to milliseconds for Date.
        msg.setTimestamp( new Date( t * 1000 ) );
        msg.setTime( bb.getShort() );
        msg.setLqi( bb.get() );
        msg.setRssi( bb.get() );
        byte offset = bb.get();
        // The offset must lie between 17 (the position just after the offset byte) and len, or
        // null is returned. E.g. len 20 with offset 17 gives a 3-byte payload.
        if ( offset < bb.position() || offset > bb.limit() )
        {
            return null;
        }
        bb.position( offset );
        byte[] buf = new byte[bb.limit() - offset];
        bb.get( buf );
        msg.setData( buf );

        return msg;
    }

    @Override
    byte[] serialize( SnnMessage snnMsg )
    {
        SnnDataMSG msg = (SnnDataMSG) snnMsg;
        ByteBuffer bb = ByteBuffer.allocate( 256 );
        byte[] ret = new byte[256];
        int idx = serializeHeader( msg, ret );
        bb.put( ret, 0, idx );

        long time = 0;
        if ( msg.getTimestamp() != null )
        {
            time = msg.getTimestamp().getTime();
        }

        // Milliseconds are truncated to seconds; a null timestamp is sent as 0.
        time = time / 1000;

        bb.putInt( (int) time );
        bb.putShort( msg.getTime() );
        bb.put( msg.getLqi() );
        bb.put( msg.getRssi() );
        // Writes 17, the index where the payload begins, which deserialize checks and seeks to.
        bb.put( (byte) ( bb.position() + 1 ) );
        bb.put( msg.getData() );
        int size = bb.position();
        bb.rewind();
        ret = bb.array();
        ret[2] = (byte) size;

        return trim( ret, size );
    }
}
