/*
 * Codes the reboot request, which has no body. Deserializing fills only the header fields through
 * the base reader, and serializing emits just the 8-byte header.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnRebootREQ;

class SnnRebootReqSerializer extends BaseMessageSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnRebootREQ();
    }

    @Override
    SnnMessage deserialize( byte[] bytes, int len )
    {
        SnnRebootREQ req = (SnnRebootREQ) newInstance();
        // The returned body index is ignored because no fields follow the header.
        deserializeHeader( req, bytes, len );
        return req;
    }

    @Override
    byte[] serialize( SnnMessage msg )
    {
        byte[] ret = new byte[256];
        int idx = serializeHeader( msg, ret );
        // The length slot gets 8, the header size.
        ret[2] = (byte) idx;
        return trim( ret, idx );
    }

}
