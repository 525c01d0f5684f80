/*
 * Overrides only newInstance to produce an SnnDataRSP; all encoding is inherited from
 * SnnStatusRspSerializer.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnDataRSP;
import com.tellanix.api.msg.snn.SnnMessage;

class SnnDataRspSerializer extends SnnStatusRspSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnDataRSP();
    }

}
