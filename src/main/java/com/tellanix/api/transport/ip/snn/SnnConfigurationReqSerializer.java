/*
 * Codes the configure request as the 8-byte header followed by a big-endian body: an 8-byte mask,
 * a 2-byte tsPerFrame, single-byte settings, and the globals array, whose length comes from the
 * message object.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnConfigureReq;
import com.tellanix.api.msg.snn.SnnMessage;

import java.nio.ByteBuffer;

public class SnnConfigurationReqSerializer extends BaseMessageSerializer
{

    @Override
    SnnMessage deserialize( byte[] bytes, int len )
    {
        SnnConfigureReq req = (SnnConfigureReq) newInstance();
        int idx = deserializeHeader( req, bytes, len );
        // The buffer keeps array indexes, so reads start at index 8, right after the header. If
        // too few bytes remain, BufferUnderflowException is thrown.
        ByteBuffer bb = ByteBuffer.wrap( bytes, idx, bytes.length - idx );

        req.setMask( bb.getLong() );
        req.setTsPerFrame( bb.getShort() );
        req.setFramePerSuper( bb.get() );
        req.setExpectAcks( bb.get() );
        req.setUnmanaged( bb.get() );
        req.setSubsync( bb.get() );
        req.setAutoAck( bb.get() );
        req.setMaster( bb.get() );
        req.setRfChannel( bb.get() );
        // Filled in place, so the array the message already holds decides how many bytes are read.
        byte[] globals = req.getGlobals();
        for ( int i = 0; i < globals.length; i++ )
        {
            globals[i] = bb.get();
        }

        return req;
    }

    @Override
    SnnMessage newInstance()
    {
        return new SnnConfigureReq();
    }

    @Override
    byte[] serialize( SnnMessage msg )
    {
        SnnConfigureReq req = (SnnConfigureReq) msg;
        ByteBuffer bb = ByteBuffer.allocate( 256 );
        byte[] ret = new byte[256];
        int idx = serializeHeader( req, ret );
        // Copying the header into the ByteBuffer makes the body writes start at position 8.
        bb.put( ret, 0, idx );

        bb.putLong( req.getMask() );
        bb.putShort( req.getTsPerFrame() );
        bb.put( req.getFramePerSuper() );
        bb.put( req.getFramePerSuper() ); // written twice
        bb.put( req.getExpectAcks() );
        bb.put( req.getUnmanaged() );
        bb.put( req.getSubsync() );
        bb.put( req.getAutoAck() );
        bb.put( req.getMaster() );
        bb.put( req.getRfChannel() );
        byte[] globals = req.getGlobals();
        for ( int i = 0; i < globals.length; i++ )
        {
            bb.put( globals[i] );
        }
        // Size is 26 plus the globals length, e.g. 42 for 16 globals. It goes into the length byte
        // and sets the trimmed array length.
        int size = bb.position();
        bb.rewind();
        ret = bb.array();
        ret[2] = (byte) size;
        return trim( ret, size );
    }

}
