/*
 * Overrides only newInstance to produce an SnnMaster170ChRSP; all encoding is inherited from
 * SnnStatusRspSerializer.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMaster170ChRSP;
import com.tellanix.api.msg.snn.SnnMessage;

class SnnMaster170ChRspSerializer extends SnnStatusRspSerializer
{
    @Override
    SnnMessage newInstance()
    {
        return new SnnMaster170ChRSP();
    }
}
