/*
 * Overrides only newInstance to produce an SnnRebootRSP; all encoding is inherited from
 * SnnStatusRspSerializer.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnRebootRSP;

class SnnRebootRspSerializer extends SnnStatusRspSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnRebootRSP();
    }

}
