package ntp.util;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.apache.commons.net.ftp.FTP;

/**
 * Downloads one file from an FTP server (commons-net). The host may carry a port, "host:port"
 * (default 21).
 */
public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private String host, user, password, remoteFile;

	public void setHost(String host) { this.host = host; }
	public void setUser(String user) { this.user = user; }
	public void setPassword(String password) { this.password = password; }
	public void setRemoteFile(String remoteFile) { this.remoteFile = remoteFile; }

	/** true once connected and logged in */
	public boolean connect() {
		try {
			String[] hostPort = host.split(":");
			ftp.connect(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : FTP.DEFAULT_PORT);
			if (ftp.login(user, password)) {
				ftp.enterLocalPassiveMode();
				return ftp.setFileType(FTP.BINARY_FILE_TYPE);
			}
			System.out.println(new Timestamp(System.currentTimeMillis()) + " FTP login to " + host + " failed: " + ftp.getReplyString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces the local file with the remote one, then logs out; false, and the local file left
	 * as it was, when the download failed.
	 */
	public boolean downloadFile(String localFile) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			boolean done = ftp.retrieveFile(remoteFile, out);
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Download of " + remoteFile + " to " + localFile
					+ (done ? " done" : " failed: " + ftp.getReplyString()));
			if (done)
				Files.write(Path.of(localFile), out.toByteArray());
			return done;
		} finally {
			ftp.logout();
			ftp.disconnect();
		}
	}
}
