/*
 * Overrides only newInstance to produce an SnnAliveRSP; all encoding is inherited from
 * SnnStatusRspSerializer.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnAliveRSP;
import com.tellanix.api.msg.snn.SnnMessage;

class SnnAliveRspSerializer extends SnnStatusRspSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnAliveRSP();
    }

}
