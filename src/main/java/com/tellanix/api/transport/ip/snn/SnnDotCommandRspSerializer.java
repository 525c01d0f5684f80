/*
 * Overrides only newInstance to produce an SnnDotCommandRsp; all encoding is inherited from
 * SnnStatusRspSerializer.
 */
package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.SnnDotCommandRsp;
import com.tellanix.api.msg.snn.SnnMessage;

public class SnnDotCommandRspSerializer extends SnnStatusRspSerializer
{

    @Override
    SnnMessage newInstance()
    {
        return new SnnDotCommandRsp();
    }

}
