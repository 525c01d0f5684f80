/*
 * Base for per-type codecs that share an 8-byte header: magic, type, length, target, source, seq,
 * version, pad. Subclass serializers write this header, append a body, store the total size at
 * index 2 (left zero here), then trim the buffer to that size.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.MessageCodes;
import com.tellanix.api.msg.snn.SnnMessage;

abstract class BaseMessageSerializer implements MessageCodes
{

    abstract SnnMessage newInstance();

    SnnMessage deserialize( byte[] bytes )
    {
        return deserialize( bytes, bytes.length );
    }

    abstract SnnMessage deserialize( byte[] bytes, int len );

    abstract byte[] serialize( SnnMessage msg );

    /**
     * Reads only target, source and seq and skips the other header bytes. It returns 8, the index
     * where the body starts.
     */
    int deserializeHeader( SnnMessage msg, byte[] bytes, int len )
    {
        int idx = 0;
        SnnMessage.SnnMessageHeader header = msg.getHeader();
        idx++; // magic
        idx++; // type
        idx++; // length
        header.setTarget( bytes[idx++] );
        header.setSource( bytes[idx++] );
        header.setSeq( bytes[idx++] );
        idx++; // version
        idx++; // pad
        return idx;
    }

    int serializeHeader( SnnMessage msg, byte[] bytes )
    {
        int idx = 0;
        SnnMessage.SnnMessageHeader header = msg.getHeader();
        bytes[idx++] = header.getMagic();
        bytes[idx++] = header.getType();
        bytes[idx++] = 0; // length 
        bytes[idx++] = header.getTarget();
        bytes[idx++] = header.getSource();
        bytes[idx++] = header.getSeq();
        bytes[idx++] = header.getVersion();
        idx++; // pad
        return idx;
    }

    /**
     * Copies the first min(bytes.length, len) bytes, so a 256-byte buffer with len 13 becomes a
     * 13-byte array.
     */
    protected static byte[] trim( byte[] bytes, int len )
    {
        int alen = Math.min( bytes.length, len );
        byte[] ret = new byte[alen];
        for ( int i = 0; i < alen; i++ )
        {
            ret[i] = bytes[i];
        }
        return ret;
    }

}
