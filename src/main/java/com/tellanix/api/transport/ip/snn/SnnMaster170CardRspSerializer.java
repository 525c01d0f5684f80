/*
 * Overrides only newInstance to produce an SnnMaster170CardRSP; all encoding is inherited from
 * SnnStatusRspSerializer.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnMaster170CardRSP;
import com.tellanix.api.msg.snn.SnnMessage;

class SnnMaster170CardRspSerializer extends SnnStatusRspSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnMaster170CardRSP();
    }

}
