/*
 * Window for sending commands to the cards selected in its CardPanel. It builds an Operation menu
 * (refresh the list, apply channel settings) and a Control menu of four card-level commands. Every
 * command goes through sendCommand(), which checks the connection and creates a new
 * CardCommandController wired to the inner CardControllerOwner. applyCommands() packs the panel's
 * choices into a settings byte and an extra-settings byte, then sends one command 4 for each
 * selected channel. The owner updates success and failure counts and a message dialog that are
 * shared by every controller this form creates.
 */
package com.tellanix.gui.view.card;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.MessageDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.main.Card;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Home screen for card manipulations. We send the selected commands for the selected cards.
 * 
 * @see BasicForm
 */
public class CardForm extends BasicForm
{
    private static final Log log = LogFactory.getLog( CardForm.class );

    /**
     * Refreshed by initConnection() before every command; null while disconnected.
     */
    private SnpConnection conn;

    /**
     * Empty properties object handed to the card panel.
     */
    private Properties properties = new Properties();

    private CardPanel cardPanel;

    private Application app;

    /**
     * Created once and shared by all controllers, so their success messages build up in the same
     * dialog.
     */
    private MessageDialogForm msgDialog;

    private CardControllerOwner owner;

    private Card card;

    /**
     * Failure and success counts, raised by the owner callbacks and not reset anywhere in this
     * class.
     */
    private int numFailures = 0;

    private int numSuccess = 0;

    /**
     * Channel to use for the next command 4; setChannel() writes it just before sendCommand()
     * reads it.
     */
    private int chId;

    public CardForm()
    {
        super( Messages.getString( "CardForm.0" ) ); //$NON-NLS-1$
        app = Application.getGuiApplication();
        // Uses the frame created by the base constructor. The panel and owner must exist before
        // initialize() adds the panel and a command can run.
        msgDialog = new MessageDialogForm(frame);
        cardPanel = new CardPanel( properties, this );
        owner = new CardControllerOwner();
        
        
        initialize();
    }

    public void initialize()
    {
        createMenu();

        JTabbedPane tab = new JTabbedPane();

        // The tab fills the whole main panel cell with a 10-pixel margin on each side.
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 10, 10, 10, 10 );
        c.ipadx = 0;

        mainPanel.add( tab, c );

        tab.addTab( Messages.getString( "CardForm.1" ), cardPanel ); //$NON-NLS-1$

        frame.setName( Messages.getString( "CardForm.2" ) ); //$NON-NLS-1$
        
        msgDialog.initialize();
        
        // Takes the current connection if the application is connected; otherwise conn stays null.
        initConnection();
    }

    /**
     * Non-static, so callbacks from any controller update this form's shared counters and message
     * dialog; CardCommandController casts its owner to this type.
     */
    class CardControllerOwner implements BasicController.Owner
    {
        public void appendMessageDialog( String msg )
        {
            msgDialog.appendMessage( msg );
        }
        
        public void showMessageDialog()
        {
        	msgDialog.realize();
        }
        public void onSuccess( BasicController controller )
        {
            numSuccess++;
        }

        public void onFailure( BasicController controller )
        {
            numFailures++;
        }
    }

    private void createMenu()
    {
        JMenuBar menuBar = new JMenuBar();

        JMenu menu = null;

        menu = createOperationMenu();
        menuBar.add( menu );
        menu = createControlMenu();
        menuBar.add( menu );

        frame.setJMenuBar( menuBar );
    }

    private JMenu createOperationMenu()
    {
        JMenu menu = new JMenu( Messages.getString( "CardForm.3" ) ); //$NON-NLS-1$
        JMenuItem menuItem = null;

        menuItem = new JMenuItem( Messages.getString( "CardForm.4" ) ); //$NON-NLS-1$
        menuItem.addActionListener( new ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {

                refreshCardList();
            }

        } );
        menuItem.setToolTipText( Messages.getString( "CardForm.5" ) ); //$NON-NLS-1$
        menu.add( menuItem );

        menuItem = new JMenuItem( Messages.getString( "CardForm.6" ) ); //$NON-NLS-1$
        menuItem.addActionListener( new ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {

                apply();
            }

        } );
        menuItem.setToolTipText( Messages.getString( "CardForm.7" ) ); //$NON-NLS-1$
        menu.add( menuItem );

        return menu;
    }

    private JMenu createControlMenu()
    {
        JMenu menu = new JMenu( Messages.getString( "CardForm.8" ) ); //$NON-NLS-1$

        JMenuItem menuItem = null;

        menuItem = new JMenuItem( Messages.getString( "CardForm.9" ) ); //$NON-NLS-1$
        menuItem.addActionListener( new ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {

                resetCards();
            }

        } );
        menuItem.setToolTipText( Messages.getString( "CardForm.10" ) ); //$NON-NLS-1$
        menu.add( menuItem );

        menuItem = new JMenuItem( Messages.getString( "CardForm.11" ) ); //$NON-NLS-1$
        menuItem.addActionListener( new ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {

                resetCFCount();
            }

        } );

        menuItem.setToolTipText( Messages.getString( "CardForm.12" ) ); //$NON-NLS-1$
        menu.add( menuItem );

        menuItem = new JMenuItem( Messages.getString( "CardForm.13" ) ); //$NON-NLS-1$
        menuItem.addActionListener( new ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {

                resetDefaults();
            }

        } );

        menuItem.setToolTipText( Messages.getString( "CardForm.14" ) ); //$NON-NLS-1$
        menu.add( menuItem );

        menu.addSeparator();

        menuItem = new JMenuItem( Messages.getString( "CardForm.15" ) ); //$NON-NLS-1$
        menuItem.addActionListener( new ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {

                identifyCard();
            }

        } );
        menuItem.setToolTipText( Messages.getString( "CardForm.16" ) ); //$NON-NLS-1$

        menu.add( menuItem );

        return menu;
    }

    private void refreshCardList()
    {
        cardPanel.refreshCardList( true );
    }

    private void apply()
    {
        applyCommands();
    }

    /**
     * Bit layout, matching the report in CardCommandController: settings bit 7 enable, bit 6 pulse
     * option, bits 4-5 delay option, bits 0-3 time value; extra_settings bits 0-3 holdover, bit 4
     * watchdog mode. Enable 1, pulse 0, delay 2, time 5 gives 0x80 | 0x20 | 0x05 = 0xA5.
     */
    public void applyCommands()
    {
        byte settings = 0;
        byte extra_settings = 0;
        int selected = 0;
        // An entry of -1 means the channel is not selected; otherwise it holds the channel index 0
        // to 3.
        int[] chId = new int[] { -1, -1, -1, -1 };

        if ( cardPanel.isCh1Selected() )
        {
            chId[0] = 0;
            selected++;
        }
        if ( cardPanel.isCh2Selected() )
        {
            chId[1] = 1;
            selected++;
        }
        if ( cardPanel.isCh3Selected() )
        {
            chId[2] = 2;
            selected++;
        }
        if ( cardPanel.isCh4Selected() )
        {
            chId[3] = 3;
            selected++;
        }

        int enableOpt = -1;
        enableOpt = cardPanel.getEnableSelection();
        // These asserts are checked only with assertions enabled; the enable and pulse values are
        // not masked, so they are expected to be 0 or 1.
        assert ( enableOpt != -1 );
        settings |= enableOpt << 7;

        int pulsePresOpt = -1;
        pulsePresOpt = cardPanel.getPulsePresSelection();
        assert ( pulsePresOpt != -1 );
        settings |= pulsePresOpt << 6;

        int delayExtOpt = -1;
        delayExtOpt = cardPanel.getDelayExtSelection();
        assert ( delayExtOpt != -1 );
        // Clears the field before OR-ing in the masked value, as is also done for the time and
        // extra-settings fields.
        settings &= ~0x30;
        settings |= (delayExtOpt & 0x3) << 4;

        int timeValOpt = -1;
        timeValOpt = cardPanel.getTimeValSelection();
        assert ( timeValOpt != -1 );
        settings &= ~0x0F;
        settings |= timeValOpt & 0x0F;

        int chHoldOverOpt = -1;
        chHoldOverOpt = cardPanel.getChHoldoverSelection();
        assert ( chHoldOverOpt != -1 );
        extra_settings &= ~0x0F;
        extra_settings |= chHoldOverOpt & 0x0F;

        int watchdogFailModeOpt = -1;
        watchdogFailModeOpt = cardPanel.getWatchdogFailModeSelection();
        assert ( watchdogFailModeOpt != -1 );

        extra_settings &= ~0x10;
        extra_settings |= ( watchdogFailModeOpt & 0x01 ) << 4;

        // With no channel selected only the alert appears, because the loop below finds every
        // entry at -1.
        if ( selected == 0 )
        {
            AlertDialog.showAlertDialog( Messages.getString( "CardForm.17" ) ); //$NON-NLS-1$
        }

        // Sends a separate command, with its own controller, for each selected channel in order 0
        // to 3, all with the same two bytes.
        for ( int i = 0; i < 4; ++i )
        {
            if ( chId[i] > -1 )
            {
                setChannel( chId[i], settings, extra_settings );
            }
        }
    }

    public void resetCards()
    {
        // Menu commands use codes 0 to 3 with zero parameters; code 3 is limited to a single card
        // by the controller.
        sendCommand( 0, 0, 0 );
    }

    public void resetCFCount()
    {
        sendCommand( 1, 0, 0 );
    }

    public void resetDefaults()
    {
        sendCommand( 2, 0, 0 );
    }

    public void identifyCard()
    {
        sendCommand( 3, 0, 0 );
    }

    public void setChannel( int chId, int settings, int extra_settings )
    {
        // Stored in the field because sendCommand() reads the channel from there and not from its
        // arguments.
        this.chId = chId;

        sendCommand( 4, settings, extra_settings );
    }

    public void sendCommand( int command, int parameter, int parameter2 )
    {
        // A failed check has already shown its own alert, so the alert below adds a second one.
        boolean ok = checkConnection();

        if ( !ok )
        {
            AlertDialog.showAlertDialog( Messages.getString( "CardForm.18" ) ); //$NON-NLS-1$
            return;
        }

        // A new controller is built for every command, so none of its settings carry over between
        // commands.
        CardCommandController cardController = new CardCommandController( owner, conn, this );

        if ( command == 4 )
        {
            cardController.setChId( chId );
        }

        // Masking keeps the low 8 bits: 0xA5 is passed as the byte -91, with its bit pattern
        // unchanged.
        cardController.setCommand( (byte) ( command & 0xFF ) );
        cardController.setParameter( (byte) ( parameter & 0xFF ) );
        cardController.setParameter2( (byte) ( parameter2 & 0xFF ) );

        if ( card != null )
        {
            cardController.setCard( card );
        }
        cardController.execute();
    }

    private void initConnection()
    {
        // Sets conn to null when disconnected, so callers test conn rather than a return value.
        if ( !app.isConnected() )
        {
            conn = null;
            return;
        }

        conn = app.getSnpConnection();
        if ( conn == null )
        {
            return;
        }
    }

    /**
     * Looks up the connection again on each call, so a connection made after the form opened is
     * picked up.
     */
    public boolean checkConnection()
    {
        boolean ok = false;
        initConnection();

        if ( conn != null )
        {
            ok = true;
        }
        else
        {
            AlertDialog.showAlertDialog( Messages.getString( "CardForm.19" ) ); //$NON-NLS-1$
        }
        return ok;
    }

    @Override
    public void realize()
    {
        super.realize();
        // After showing the window, reloads the card list from the device.
        cardPanel.refreshCardList( true );
    }

    @Override
    public void setAdvancedMode( boolean val )
    {
        cardPanel.setAdvancedMode( val );
    }

    public void unrealize()
    {
        super.unrealize();
    }

    public CardPanel getCardPanel()
    {
        return cardPanel;
    }

}
