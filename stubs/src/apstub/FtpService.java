// Part of the stand-in for the AP device: its FTP server (firmware before version 33).
package apstub;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Serves the AP's file area (ap.dir stands for "/", so /tmp/x is dir/tmp/x)
 * over FTP on 127.0.0.1:ap.ftpPort, passive mode on loopback. The one user
 * it accepts is the program's default from util.Preference.
 */
public class FtpService {

	/** util.Preference DEFAULT_FTP_USER / DEFAULT_FTP_PASSWORD */
	public static final String USER = "root", PASSWORD = "CHANGE_ME";

	/** the transfers asked for, as "STOR path" / "RETR path" */
	public final List<String> transfers = new CopyOnWriteArrayList<String>();

	private final AccessPoint ap;
	private FtpServer server;

	public FtpService(AccessPoint ap) {
		this.ap = ap;
	}

	public void start() throws Exception {
		new File(ap.dir, "tmp").mkdirs();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ap.ftpPort);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setActiveEnabled(false);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(ap.dir.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		factory.setFileSystem(new NativeFileSystemFactory());
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>(); // a map the server may clear when it stops
		ftplets.put("log", new DefaultFtplet() {
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
				transfers.add("STOR " + request.getArgument());
				return FtpletResult.DEFAULT;
			}

			public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) {
				transfers.add("RETR " + request.getArgument());
				return FtpletResult.DEFAULT;
			}
		});
		factory.setFtplets(ftplets);
		server = factory.createServer();
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop();
	}
}
