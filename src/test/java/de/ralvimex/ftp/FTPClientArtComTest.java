package de.ralvimex.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FTPClientArtCom fetches a hotfolder from an FTP server on this machine (Apache FtpServer on
 * 127.0.0.1 at the standard FTP port, which the client always uses).
 */
class FTPClientArtComTest {

    @TempDir
    Path dir;

    private FtpServer server;
    private File local;
    /**
     * The same bytes are served as a.pdf and as sub/b.pdf, so both fetched copies are compared
     * with this array.
     */
    private byte[] pdf = "%PDF-1.4 test".getBytes();

    @BeforeEach
    void startServer() throws Exception {
        File home = dir.resolve("server").toFile();
        new File(home, "in/sub").mkdirs();
        Files.write(new File(home, "in/a.pdf").toPath(), pdf);
        Files.write(new File(home, "in/notes.txt").toPath(), "no pdf".getBytes());
        Files.write(new File(home, "in/sub/b.pdf").toPath(), pdf);

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("artcom");
        user.setPassword("artcom");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        // The hotfolder is not created here; only its path goes into the config.
        local = dir.resolve("hotfolder").toFile();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    private FTPClientArtCom client(String password) throws IOException {
        return client(dir.resolve("RemoteWatchDaemon.cfg").toFile(), password);
    }

    /**
     * Each call rewrites cfg, so every client in a test reads the same settings apart from the
     * password.
     */
    private FTPClientArtCom client(File cfg, String password) throws IOException {
        Files.write(cfg.toPath(), ("TIMEOUT = 10;\nSERVER\n{\nNAME = local;\nPROTOCOL = ftp;\n"
            + "HOSTNAME = 127.0.0.1;\nUSERNAME = artcom;\nPASSWORD = " + password + ";\n"
            + "DEFAULT_REMOTE_DIRECTORY = /;\nNO_PROXY = true;\n}\nHOTFOLDER\n{\nSERVER_NAME = local;\n"
            + "REMOTE_SOURCE_DIRECTORY = /in;\nLOCAL_TARGET_DIRECTORY = " + local.getPath() + ";\n"
            + "FILE_REGULAR_EXPRESSION = \\\\.pdf$;\n}\n").getBytes());
        FTPClientArtCom client = new FTPClientArtCom();
        client.setConfigFile(cfg.getPath());
        client.setConfigNumber(1);
        return client;
    }

    @Test
    void fetchesMatchingFilesOnceWithSubdirectories() throws Exception {
        client("artcom").retrieveFiles();
        assertArrayEquals(pdf, Files.readAllBytes(new File(local, "a.pdf").toPath()));
        // b.pdf comes from /in/sub but must appear directly in the hotfolder, so files from
        // subfolders are fetched into one folder.
        assertArrayEquals(pdf, Files.readAllBytes(new File(local, "b.pdf").toPath()));
        assertFalse(new File(local, "notes.txt").exists());

        // the log book remembers what was fetched: an unchanged file is not fetched again
        new File(local, "a.pdf").delete();
        client("artcom").retrieveFiles();
        assertFalse(new File(local, "a.pdf").exists());
    }

    @Test
    void remoteWatchDaemonFetchesThroughAQueueJob() throws Exception {
        // the queued "FTPClientArtCom -configNumber 1" reads the default file in $AC_CUSTOMER
        File cfg = new File(System.getenv("AC_CUSTOMER"), "RemoteWatchDaemon.cfg");
        cfg.getParentFile().mkdirs();
        client(cfg, "artcom");
        RemoteWatchDaemon.main(new String[] { "-configFile", cfg.getPath() });
        File fetched = new File(local, "b.pdf");
        // The fetch runs in the queue job, not in this thread, so the test polls for b.pdf every
        // 500 ms, 120 times, up to 60 s.
        for (int i = 0; i < 120 && !fetched.exists(); i++) {
            Thread.sleep(500);
        }
        assertTrue(fetched.exists(), "the queue job fetched the files");
        // This removes the config from the shared customer folder; if an assertion fails first,
        // the file stays there.
        cfg.delete();
    }

    @Test
    void refusedLoginEndsTheRun() throws Exception {
        FTPClientArtComException e = assertThrows(FTPClientArtComException.class,
            () -> client("wrong").retrieveFiles());
        assertTrue(e.getMessage().contains("refused login"), e.getMessage());
    }
}
