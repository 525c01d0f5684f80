package com.tellanix;

import static org.junit.Assert.assertTrue;

import apstub.AccessPoint;

import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.Forms;
import com.tellanix.gui.basic.MessageDialogForm;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.startup.gui;
import com.tellanix.gui.view.dotfirmware.DotFirmwareDialog;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the GUI once per test JVM as its main() does, and the AP stand-in
 * on free loopback ports, and connects the one to the other.
 */
public class GuiFixture {

	private static GuiFixture instance;

	public final File home;
	public AccessPoint ap;
	public final MainForm mainForm;

	private GuiFixture() throws Exception {
		home = Files.createTempDirectory("trafficdot").toFile();
		System.setProperty("user.home", home.getPath());
		gui.main(new String[0]);
		waitFor("the main window", new Callable<Boolean>() {
			public Boolean call() {
				MainForm f = Application.getGuiApplication().getMainForm();
				return f != null && Forms.frame(f).isVisible();
			}
		});
		mainForm = Application.getGuiApplication().getMainForm();
	}

	/** the GUI, started once */
	public static synchronized GuiFixture get() throws Exception {
		if (instance == null)
			instance = new GuiFixture();
		return instance;
	}

	/** the GUI connected over IP to a stand-in started with these extra options (a new one when they differ) */
	public static synchronized GuiFixture connected(String... options) throws Exception {
		GuiFixture f = get();
		String key = String.join(" ", options);
		if (f.ap == null || !key.equals(f.apOptions) || !Application.getGuiApplication().isConnected()) {
			if (f.ap != null) {
				f.ap.stop();
				// and done with it: a late disconnect would clear the new connection's host and HTTP server
				waitFor("the GUI to see the old AP gone", new Callable<Boolean>() {
					public Boolean call() {
						return !Application.getGuiApplication().isConnected() && !disconnecting();
					}
				});
			}
			f.ap = startAp(new File(f.home, "ap"), options);
			f.apOptions = key;
			final String snp = String.valueOf(f.ap.snpPort), http = String.valueOf(f.ap.httpPort);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Application.getGuiApplication().getMainForm().getConnectForm()
							.openIpConnection("127.0.0.1", snp, http);
				}
			});
			// connected, the system table read and a first sync frame seen (the discover button shows it)
			final MainForm m = f.mainForm;
			waitFor("the connection", new Callable<Boolean>() {
				public Boolean call() {
					return Application.getGuiApplication().isConnected() && m.getSystemModel().isInitialized()
							&& m.getDiscoverModeButton().getText().length() > 0;
				}
			});
		}
		return f;
	}

	private String apOptions;

	/** whether a thread still runs an IP connection's receiver, or a disconnect and its handling */
	private static boolean disconnecting() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey().getName().endsWith(Messages.getString("SnpIpConnection.6")))
				return true;
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith(SnpConnection.class.getPackage().getName())
						&& (e.getMethodName().equals("disconnect") || e.getMethodName().equals("onDisconnect")))
					return true;
		}
		return false;
	}

	/** a stand-in AP on free ports, with its file area in dir */
	public static AccessPoint startAp(File dir, String... options) throws Exception {
		String[] args = new String[options.length + 5];
		args[0] = "snp=" + freePort();
		args[1] = "http=" + freePort();
		args[2] = "ftp=0";
		args[3] = "udp=0";
		args[4] = "dir=" + dir;
		System.arraycopy(options, 0, args, 5, options.length);
		AccessPoint ap = new AccessPoint(args);
		ap.start();
		return ap;
	}

	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * two pseudo-terminals joined by socat, as a cable joins two serial ports (links dir/ttyA, dir/ttyB);
	 * their /dev/pts paths go to tty[0] and tty[1]; destroying the process unplugs the cable
	 */
	public static Process ptyPair(File dir, String[] tty) throws Exception {
		File a = new File(dir, "ttyA"), b = new File(dir, "ttyB");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b)
				.redirectErrorStream(true).redirectOutput(new File(dir, "socat.log")).start();
		waitFor("socat's pseudo-terminals", () -> a.exists() && b.exists());
		tty[0] = a.getCanonicalPath();
		tty[1] = b.getCanonicalPath();
		return socat;
	}

	/** waits up to 30 s for the condition */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(100);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** a field of an object, private ones too (the forms keep their widgets private) */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** the JFrame of a form */
	public static JFrame frame(BasicForm form) {
		return Forms.frame(form);
	}

	/** the menu item whose text is the message of this key */
	public static JMenuItem item(JMenu menu, String key) {
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) != null && Messages.getString(key).equals(menu.getItem(i).getText()))
				return menu.getItem(i);
		throw new AssertionError("no menu item " + key);
	}

	/** a menu of a form's menu bar */
	public static JMenu menu(BasicForm form, int index) throws Exception {
		return frame(form).getJMenuBar().getMenu(index);
	}

	/** runs on the event thread and waits */
	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** clicks on the event thread without waiting (the click may open a modal dialog) */
	public static void clickLater(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** the first component of this type under c, or null */
	public static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** waits for a showing window of this type */
	public static <T extends Window> T window(final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		waitFor("a " + type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
						found[0] = w;
				return found[0] != null;
			}
		});
		return type.cast(found[0]);
	}

	/** waits for a showing window of this type with a button with this text, and clicks the button */
	public static void click(final Class<? extends Window> in, final String text) throws Exception {
		final AbstractButton[] found = new AbstractButton[1];
		waitFor("a button " + text, new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (in.isInstance(w) && w.isShowing() && found[0] == null)
						found[0] = button(w, text);
				return found[0] != null;
			}
		});
		clickLater(found[0]);
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) && child.isShowing())
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** waits for a showing option pane (message, confirm or input) and answers it; returns its message */
	public static Object answer(final Object inputValue, final Object value) throws Exception {
		final JOptionPane[] found = new JOptionPane[1];
		waitFor("an option pane", new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (w.isShowing() && find(w, JOptionPane.class) != null)
						found[0] = find(w, JOptionPane.class);
				return found[0] != null;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				if (inputValue != null)
					found[0].setInputValue(inputValue);
				found[0].setValue(value);
			}
		});
		return found[0].getMessage();
	}

	/** an item of a menu of a form's menu bar */
	public static AbstractButton item(BasicForm form, String menuKey, String itemKey) {
		JMenuBar bar = Forms.frame(form).getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (Component c : menu.getText().equals(Messages.getString(menuKey)) ? menu.getMenuComponents() : new Component[0])
				if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(Messages.getString(itemKey)))
					return (AbstractButton) c;
		}
		throw new AssertionError("no menu item " + itemKey);
	}

	/** picks the file in the file dialog of that type */
	public static void choose(Class<? extends Window> type, File file) throws Exception {
		JFileChooser chooser = GuiFixture.find(GuiFixture.window(type), JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** the text a progress dialog ends with (its button then reads OK or Close); the button is pressed and it closes */
	public static String result() throws Exception {
		String ok = Messages.getString("ProgressDialogForm.6"), close = Messages.getString("ProgressDialogForm.9");
		AbstractButton[] button = new AbstractButton[1];
		GuiFixture.waitFor("the end of the job", () -> {
			for (AbstractButton b : Forms.find(GuiFixture.window(ProgressDialogForm.class), AbstractButton.class))
				if (b.getText().equals(ok) || b.getText().equals(close))
					button[0] = b;
			return button[0] != null;
		});
		Window w = SwingUtilities.getWindowAncestor(button[0]);
		JEditorPane pane = GuiFixture.find(w, JEditorPane.class);
		String text = pane.getDocument().getText(0, pane.getDocument().getLength()).trim();
		GuiFixture.clickLater(button[0]);
		GuiFixture.waitFor("the dialog to close", () -> !w.isShowing());
		return text;
	}

	/** clicks (later) the showing button with the message of this key in the form's window */
	public static void press(BasicForm form, String key) {
		for (AbstractButton b : Forms.find(frame(form), AbstractButton.class))
			if (b.isShowing() && Messages.getString(key).equals(b.getText())) {
				clickLater(b);
				return;
			}
		throw new AssertionError("no button " + key);
	}

	/** closes the message dialog that a command controller shows when it is done */
	public static void closeMessages() throws Exception {
		click(MessageDialogForm.class, Messages.getString("MessageDialogForm.0"));
		waitFor("the messages closed", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof MessageDialogForm && w.isShowing())
					return false;
			return true;
		});
	}

	/** Tools → Sensor Firmware Update, switching discover mode on if asked, then the file */
	public static void sensorFirmware(GuiFixture f, File fw) throws Exception {
		clickLater(item(f.mainForm, "MainForm.52", "MainForm.54"));
		waitFor("the file dialog", () -> {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? find(w, JOptionPane.class) : null;
				if (p != null && String.valueOf(p.getMessage()).startsWith(Messages.getString("MainForm.186")))
					SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.YES_OPTION));
				if (w instanceof DotFirmwareDialog && w.isShowing())
					return true;
			}
			return false;
		});
		choose(DotFirmwareDialog.class, fw);
	}
}
