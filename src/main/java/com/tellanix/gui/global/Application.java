/*
 * Holds the single shared GUI state: one static instance reached through getGuiApplication keeps
 * the current SnpConnection, the main and table forms registered by their setters, the user
 * Preference and a superUser flag. The connection methods wrap the stored SnpConnection so callers
 * can test it and drop it without their own null checks. getMessage reads keys from the "version"
 * resource bundle, which is loaded when the instance is created.
 */
package com.tellanix.gui.global;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.view.card.CardTableForm;
import com.tellanix.gui.view.dot.DotTableForm;
import com.tellanix.gui.view.dotpair.DotPairTableForm;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Preference;

import java.io.IOException;
import java.util.ResourceBundle;

public class Application {
    private SnpConnection connection;
    private MainForm mainForm;
    private CardTableForm cardTableForm;
    private DotTableForm dotTableForm;
    private DotPairTableForm dotPairTableForm;
    private Preference preference = new Preference();
    private ResourceBundle bundle = ResourceBundle.getBundle("version");
    private boolean superUser;

    /**
     * Created eagerly at class load. The constructor is protected, so code outside the package and
     * its subclasses reaches the instance through getGuiApplication.
     */
    private static Application guiApplication = new Application();

    protected Application() {
    }

    /* make sure connection is connected */
    public void connect(SnpConnection connection) throws IOException {
        // The connection is stored before connecting, so if connect() throws IOException it stays
        // set and isConnected still asks it for its state.
        this.connection = connection;
        connection.connect();
    }

    public SnpConnection getSnpConnection() {
        return connection;
    }

    /* make sure connection is disconnected */
    public void disconnect() {
        if (connection != null)
            connection.disconnect();
        // Cleared after disconnecting so that isConnected reports false and a later connect starts
        // from a new connection.
        connection = null;
    }

    public static Application getGuiApplication() {
        return guiApplication;
    }

    public static String getMessage(String msg) {
        // ResourceBundle.getString throws MissingResourceException when the key is absent from the
        // bundle.
        return guiApplication.bundle.getString(msg);
    }

    public boolean isConnected() {
        boolean ret = false;
        if (connection != null)
            ret = connection.isConnected();
        return ret;
    }

    public CardTableForm getCardTableForm() {
        return cardTableForm;
    }

    public void setCardTableForm(CardTableForm cardTableForm) {
        this.cardTableForm = cardTableForm;
    }

    public DotPairTableForm getDotPairTableForm() {
        return dotPairTableForm;
    }

    public void setDotPairTableForm(DotPairTableForm dotPairTableForm) {
        this.dotPairTableForm = dotPairTableForm;
    }

    public DotTableForm getDotTableForm() {
        return dotTableForm;
    }

    public void setDotTableForm(DotTableForm dotTableForm) {
        this.dotTableForm = dotTableForm;
    }

    public MainForm getMainForm() {
        // Still returns null after printing, so callers such as the chart code must handle a
        // missing form.
        if (mainForm == null)
            System.out.println("mainForm is null");
        return mainForm;
    }

    public void setMainForm(MainForm mainForm) {
        this.mainForm = mainForm;
    }

    public Preference getPreference() {
        return preference;
    }

    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    public boolean isAdvanceMode() {
        return preference.isAdvanceMode();
    }

    public int getConnectionTimeout() {
        return getPreference().getConnectTimeout();
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public void setSuperUser(boolean superUser) {
        this.superUser = superUser;
    }
}
