/*
 * Starts an embedded FTP server on local port 21 with DatabaseHandler's FTP credentials and a
 * temporary home folder, then calls UploadEntry twice. An entry whose image cannot be stored must
 * add no row to the remote Feeder table. A stored one must add a row and leave the image's exact
 * bytes in the FTP Images folder, named by that row's Photo value plus .jpg.
 */
package com.zalvalia.pinasconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadEntryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entryRowGoesToServerAndImageToFtp() throws Exception {
		File home = tmp.newFolder("home");
		File images = new File(home, "public_html/PinasConnect/Images");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(DatabaseHandler.FTP_USER);
		user.setPassword(DatabaseHandler.FTP_PASS);
		user.setHomeDirectory(home.getPath());
		// WritePermission lets the upload create files under the home folder.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		File image = tmp.newFile("fiesta.jpg");
		// Five bytes starting with the JPEG start marker suffice, since the file is compared byte
		// for byte and never decoded.
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };
		Files.write(image.toPath(), bytes);
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		try {
			// no Images folder on the FTP server yet: the image is refused and no row is added
			assertEquals(0, db.UploadEntry("Lost", Uri.fromFile(image)));
			assertTrue(images.mkdirs());
			// Once the Images folder exists, the same image is accepted and UploadEntry returns 1.
			assertEquals(1, db.UploadEntry("Fiesta", Uri.fromFile(image)));
		} finally {
			// Stopping in finally frees port 21 even when an assertion above fails.
			server.stop();
		}

		try (Connection conn = SignupTest.server();
				PreparedStatement stmt = conn.prepareStatement(
						"SELECT Photo FROM dbo.Feeder WHERE Title = ?")) {
			stmt.setString(1, "Fiesta");
			ResultSet rs = stmt.executeQuery();
			assertTrue(rs.next());
			// The file name is built from the row's Photo column, so a byte match ties the stored
			// row to the uploaded file.
			assertArrayEquals(bytes, Files.readAllBytes(new File(images, rs.getString(1) + ".jpg").toPath()));
			stmt.setString(1, "Lost");
			// The refused Lost entry left no row on the server.
			assertFalse(stmt.executeQuery().next());
		}
	}
}
