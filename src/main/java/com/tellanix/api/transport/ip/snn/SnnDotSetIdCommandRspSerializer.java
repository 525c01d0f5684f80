/*
 * Overrides only newInstance to produce an SnnDotSetIdCommandRSP; all encoding is inherited from
 * SnnStatusRspSerializer.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnDotSetIdCommandRSP;
import com.tellanix.api.msg.snn.SnnMessage;

public class SnnDotSetIdCommandRspSerializer extends SnnStatusRspSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnDotSetIdCommandRSP();
    }

}
