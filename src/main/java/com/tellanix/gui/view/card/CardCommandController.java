/*
 * Sends one card command to each card selected in the card panel and reports every result to the
 * owning CardForm. The form sets the command code, parameters and, for command 4, the channel
 * through setters; request() then calls sendAndReceive(). sendAndReceive() turns each selected
 * "shelf - slot" entry into a one-byte address and calls sendCommandMsg(), stopping at the first
 * failure. Codes 0 to 3 go out as card messages and code 4 as a channel-settings message. Each
 * reply is counted through the owner's onSuccess or onFailure, and success lines are added to a
 * shared message dialog that request() shows only when every card succeeded.
 */
package com.tellanix.gui.view.card;

import com.tellanix.api.msg.snn.SnnMaster170CardMSG;
import com.tellanix.api.msg.snn.SnnMaster170ChMSG;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.view.main.Card;
import com.tellanix.util.Messages;

import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CardCommandController extends BasicController
{
    private static final Log log = LogFactory.getLog( CardCommandController.class );

    private CardForm ownerForm;
    /**
     * The same object as the owner passed to the base class, cast so the message-dialog methods
     * can be called.
     */
    private CardForm.CardControllerOwner myOwner;
    /**
     * Command code from 0 to 4, used both to pick the message type and to index commandNames.
     */
    private byte command;
    /**
     * For command 4, the channel settings byte: bit 7 enable, bit 6 mode, bits 4-5 a two-bit
     * option, bits 0-3 a number.
     */
    private byte parameter;
    /**
     * For command 4, the extra settings byte: bits 0-3 scaled by 0.05 in the report, and bit 4 a
     * two-way option.
     */
    private byte parameter2;
    /**
     * Zero-based channel index, used only by command 4.
     */
    private int chId;
    private CardPanel cardPanel;
    private Card card;

    /**
     * Indexed by the command code, so a code outside 0 to 4 throws ArrayIndexOutOfBoundsException
     * when the report is built.
     */
    public String commandNames[] = { Messages.getString( "CardCommandController.0" ), Messages.getString( "CardCommandController.1" ),
            Messages.getString( "CardCommandController.2" ), Messages.getString( "CardCommandController.3" ),
            Messages.getString( "CardCommandController.4" ) };

    public enum Status
    {
        OK, FAILED
    }

    /**
     * The owner must be a CardForm.CardControllerOwner or the cast throws ClassCastException. The
     * card panel is read once, here.
     */
    public CardCommandController( Owner owner, SnpConnection conn, CardForm ownerForm )
    {
        super( owner, conn );
        this.ownerForm = ownerForm;

        this.cardPanel = this.ownerForm.getCardPanel();

        this.myOwner = (CardForm.CardControllerOwner) owner;
    }

    public int getChId()
    {
        return chId;
    }

    public void setChId( int ch )
    {
        this.chId = ch;
    }

    private Status sendCommandMsg( Integer cardId ) throws IOException, InterruptedException
    {
        int cardAddrNum = cardId;

        byte cardAddr = (byte) cardAddrNum;

        // Bits 4-5 give the shelf and bits 0-3 the slot, so address 0x25 is shown as "2-5".
        String cardAddrText = ( ( cardAddr >> 4 ) & 0x3 ) + "-" + ( cardAddr & 0xF );

        String addressText = new String();

        // Starts non-zero so that a code no branch handles is reported as a failure.
        int retVal = 1;

        // command is a signed byte, so negative codes also take this branch.
        if ( command < 4 )
        {
            SnnMaster170CardMSG cardMsg = new SnnMaster170CardMSG();

            addressText += cardAddrText;

            cardMsg.setDeviceAddr( cardAddr );

            cardMsg.setCommandType( command );
            cardMsg.setParameter( parameter );

            this.send( cardMsg );

            retVal = waitForReply( cardMsg );
        }
        else if ( command == 4 )
        {
            SnnMaster170ChMSG chMsg = new SnnMaster170ChMSG();

            // Shifts the card address left two bits and puts the channel in the low two bits. Card
            // 0x25 with channel 2 gives 0x94 | 2 = 0x96. The byte cast drops the top two bits of
            // the card address, so only 6 address bits reach the device.
            byte channelAddr = (byte) ( ( cardAddr << 2 ) | chId );

            // The channel is shown to the user counted from 1.
            addressText += cardAddrText + Messages.getString( "CardCommandController.6" ) + ( chId + 1 );

            chMsg.setChannelAddr( channelAddr );

            chMsg.setCommandType( command );
            chMsg.setChSettings( parameter );
            chMsg.setChExtraSettings( parameter2 );

            this.send( chMsg );

            retVal = waitForReply( chMsg );
        }

        String parameterString = new String();

        if ( command == 4 )
        {
            // The byte is sign-extended, so bit 7 set gives -1 after the shift and 15 after the
            // mask; the test is true exactly when bit 7 is set.
            String enableString = ( ( parameter >> 7 ) & 0xF ) > 0 ? Messages.getString( "CardCommandController.7" ) : Messages.getString( "CardCommandController.8" );
            String modeString = ( ( parameter >> 6 ) & 0x1 ) > 0 ? Messages.getString( "CardCommandController.9" ) : Messages.getString( "CardCommandController.10" );
            String DEString = new String( "\n" );

            // The switch covers all four values of the two-bit field, so the "\n" default is
            // always replaced.
            switch ( ( parameter >> 4 ) & 0x3 )
            {
            case 0:
                DEString = Messages.getString( "CardCommandController.12" );
                break;
            case 1:
                DEString = Messages.getString( "CardCommandController.13" );
                break;
            case 2:
                DEString = Messages.getString( "CardCommandController.14" );
                break;
            case 3:
                DEString = Messages.getString( "CardCommandController.15" );
                break;
            }
            parameterString += Messages.getString( "CardCommandController.16" ) + enableString + "\n";
            parameterString += Messages.getString( "CardCommandController.18" ) + modeString + "\n";
            parameterString += Messages.getString( "CardCommandController.20" ) + DEString + "\n";
            parameterString += Messages.getString( "CardCommandController.22" ) + ( parameter & 0xF ) + "\n";
            // The low nibble is scaled by 0.05: a nibble of 6 gives 0.3 after the float cast.
            parameterString += Messages.getString( "CardCommandController.24" ) + (float) ( ( parameter2 & 0xF ) * 0.05 ) + "\n";
            parameterString += Messages.getString( "CardCommandController.26" )
                    + ( ( ( parameter2 & 0x10 ) == 0 ) ? Messages.getString( "CardCommandController.27" ) : Messages.getString( "CardCommandController.28" ) );
        }
        else
        {
            parameterString = Messages.getString( "CardCommandController.29" );
        }

        // A non-zero reply is logged only at debug level and is not shown to the user; the owner
        // is still told about the failure.
        if ( retVal != 0 )
        {
            String errorMsg = new String( commandNames[command] + Messages.getString( "CardCommandController.30" ) + retVal + "\n" + Messages.getString( "CardCommandController.32" )
                    + addressText + commandNames[command] + "\n" + parameterString + "\n" );

            log.debug( "error " + errorMsg );

            owner.onFailure( this );

            return Status.FAILED;
        }
        owner.onSuccess( this );

        // Success lines build up in the owner's dialog, which is shown later by request().
        myOwner.appendMessageDialog( Messages.getString( "CardCommandController.35" ) + commandNames[command] + Messages.getString( "CardCommandController.36" ) + addressText + "\n" + parameterString
                + "\n" );
        return Status.OK;
    }

    public Status sendAndReceive() throws Exception
    {
        // The assert is checked only when assertions are enabled.
        assert cardPanel.getCardDualList() != null;

        int numCards = cardPanel.getCardDualList().getDestinationSize();

        if ( numCards < 1 )
        {
            AlertDialog.showAlertDialog( Messages.getString( "CardCommandController.39" ) );
            return Status.FAILED;
        }

        // Command 3 is refused unless exactly one card is selected.
        if ( command == 3 && numCards > 1 )
        {
            AlertDialog.showAlertDialog( Messages.getString( "CardCommandController.40" ) );
            return Status.FAILED;
        }

        Iterator itr = cardPanel.selectedCardListIterator();
        while ( itr.hasNext() )
        {
            Object o = itr.next();
            String cardIdString = (String) o;

            String[] sArray;
            // Each entry must have the form "shelf - slot" in decimal, or parseInt or the array
            // index throws.
            sArray = cardIdString.split( " - " );

            Integer shelf = Integer.parseInt( sArray[0] );
            Integer slot = Integer.parseInt( sArray[1] );
            // Shelf and slot are written as hex digits and joined, so shelf 2 slot 5 gives "25"
            // and address 0x25. A slot of 16 or more adds a digit: shelf 1 slot 16 gives 0x110,
            // masked to 0x10.
            String cardIdString2 = Integer.toString( shelf, 16 ) + Integer.toString( slot, 16 );
            Integer cardId = Integer.parseInt( cardIdString2.toUpperCase(), 16 ) & 0xFF;

            Status retVal = Status.FAILED;

            retVal = sendCommandMsg( cardId );

            // Cards handled before the failing one have already received the command; the
            // remaining cards are skipped.
            if ( retVal != Status.OK )
            {
                return retVal;
            }
        }
        return Status.OK;
    }

    public void setCommand( byte command )
    {
        this.command = command;
    }

    public void setParameter( byte parameter )
    {
        this.parameter = parameter;
    }

    public void setParameter2( byte parameter2 )
    {
        this.parameter2 = parameter2;
    }

    /**
     * Returns true only when every selected card replied with 0, and shows the accumulated success
     * messages in that case.
     */
    @Override
    public boolean request() throws Exception
    {
        Status status = Status.FAILED;

        status = sendAndReceive();
        if ( status == Status.OK )
        {
            myOwner.showMessageDialog();
        }
        else
        {
            log.error( status );
        }

        return status == Status.OK;
    }

    public Card getCard()
    {
        return card;
    }

    public void setCard( Card card )
    {
        this.card = card;
    }

}
