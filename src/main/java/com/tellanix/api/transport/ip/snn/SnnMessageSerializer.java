package com.tellanix.api.transport.ip.snn;

import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.MessageCodes;
import com.tellanix.api.msg.snn.SnnMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Message serializer, dispatching on the message type.
 * 
 */
public class SnnMessageSerializer implements Constants, MessageCodes
{

    private static final Log log = LogFactory.getLog( SnnMessageSerializer.class );

    /**
     * Indexed by the header type byte, so entry order must match the type codes. Inserting or
     * removing an entry shifts every later type. A null entry means that type cannot be serialized
     * either way, and both directions return null for it.
     */
    private final static BaseMessageSerializer[] SERIALIZERS = { null, new SnnStatusRspSerializer(), null, // ConfigureReq
            null, // ConfigureRsp
            new SnnDataMsgSerializer(), null, // HeartBeatMsg
            null, // DataAck
            null, // ResetReq
            null, // ResetRsp
            null, // Yield Req
            new SnnDataReqSerializer(), new SnnDataRspSerializer(), new SnnDotCommandSerializer(), new SnnDotCommandRspSerializer(), null, // DotGetReq
            null, // DotGetRsp
            null, // DotSetReq
            null, // DotSetRsp
            new SnnSaveReqSerializer(), new SnnSaveRspSerializer(), new SnnRebootReqSerializer(), new SnnRebootRspSerializer(), new SnnGoReqSerializer(), new SnnGoRspSerializer(), new SnnAliveReqSerializer(), new SnnAliveRspSerializer(), new SnnSendReqSerializer(), new SnnSendRspSerializer(),
            new SnnTableOpReqSerializer(), new SnnTableOpRspSerializer(), new SnnTableOpMsgSerializer(), new SnnTableModifiedMsgSerializer(), new SnnMaster170ChMsgSerializer(), new SnnMaster170ChRspSerializer(), new SnnMaster170CardMsgSerializer(), new SnnMaster170CardRspSerializer(),
            new SnnDotSetIdCommandSerializer(), new SnnDotSetIdCommandRspSerializer() };

    /**
     * Deserialize the byte array into an {@link SnnMessage} object.
     * 
     * @param bytes byte array to deserialize
     * @return an {@link SnnMessage}
     */
    public static SnnMessage deserialize( byte[] bytes )
    {
        // Treats the whole array as the message.
        return deserialize( bytes, bytes.length );
    }

    /**
     * Deserialize the byte array into an {@link SnnMessage} object.
     * 
     * @param bytes byte array to deserialize
     * @param len number of bytes in the message
     * @return an {@link SnnMessage}
     */
    public static SnnMessage deserialize( byte[] bytes, int len )
    {
        // Bytes 0 and 1 are read before any length check, so the array must hold at least 2 bytes.
        // type is a signed byte, so codes above 127 arrive negative and are rejected below.
        int type = bytes[1];
        int magic = bytes[0];
        // magic code
        if ( magic != SNN_MSG_MAGIC )
        {
            log.error( "deserialize failed. " + magic + " != " + SNN_MSG_MAGIC );
            return null;
        }
        // Out-of-range types return null instead of throwing ArrayIndexOutOfBoundsException.
        if ( type < 0 || type >= SERIALIZERS.length )
        {
            log.error( "deserialize failed. type(" + type + ") is not valid" );
            return null;
        }
        BaseMessageSerializer serializer = SERIALIZERS[type];
        if ( serializer == null )
        {
            log.error( "deserialize failed.  no serializer for type(" + type + ")" );
            return null;
        }
        else
        {
            // The chosen serializer can still return null, for example for a data message with a
            // bad data offset.
            return serializer.deserialize( bytes, len );
        }
    }

    /**
     * Serialize the {@link SnnMessage} into a byte array.
     * 
     * @param msg the {@link SnnMessage} to serialize
     * @return a byte array
     */
    public static byte[] serialize( SnnMessage msg )
    {
        // The same magic and range checks apply on the way out; each failure is logged and returns
        // null rather than throwing.
        int type = msg.getHeader().getType();
        int magic = msg.getHeader().getMagic();
        // magic code
        if ( magic != SNN_MSG_MAGIC )
        {
            log.error( "deserialize failed. " + magic + " != " + SNN_MSG_MAGIC );
            return null;
        }

        if ( type < 0 || type >= SERIALIZERS.length )
        {
            log.error( "deserialize failed. type(" + type + ") is not valid" );
            return null;
        }

        BaseMessageSerializer serializer = SERIALIZERS[type];
        if ( serializer == null )
        {
            log.error( "serialize failed.  no serializer for type(" + type + ")" );
            return null;
        }
        else
        {
            return serializer.serialize( msg );
        }
    }
}
