/*
 * Overrides only newInstance to produce an SnnGoRSP; all encoding is inherited from
 * SnnStatusRspSerializer.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnGoRSP;
import com.tellanix.api.msg.snn.SnnMessage;

class SnnGoRspSerializer extends SnnStatusRspSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnGoRSP();
    }

}
