package com.solbevan.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.net.ftp.FTP;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.core.command.StaticReplyCommandHandler;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * Runs {@link BulkUpload#main(String[])} as a user starts it, against an FTP server embedded on port 21 of localhost.
 */
class BulkUploadTest {

    /** folder for the XML files and source trees */
    @TempDir
    Path dir;

    /** the embedded FTP server */
    private final FakeFtpServer server = new FakeFtpServer();

    /** the embedded server's file system */
    private final UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();

    /**
     * stops the embedded server.
     */
    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * starts the embedded server on port 21 with an account for each user, whose home directory is /user and
     * whose password is the user name.
     *
     * @param users the user names
     */
    private void startServer(String... users) {
        for (String user : users) {
            fileSystem.add(new DirectoryEntry("/" + user));
            server.addUserAccount(new UserAccount(user, user, "/" + user));
        }
        server.setFileSystem(fileSystem);
        // The XML gives only a host name and no port, so the server has to listen on the default
        // FTP port 21 for BulkUpload to reach it.
        server.setServerControlPort(FTP.DEFAULT_PORT);
        server.start();
    }

    /**
     * runs BulkUpload.main and returns what it printed.
     *
     * @param args the command-line arguments
     * @return what was printed to System.out
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes every println into the buffer as it happens. The finally block puts the
        // real System.out back even if main throws, so later tests still print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            BulkUpload.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * writes an XML file with one host element per user, password and source triple.
     *
     * @param hosts user, password and source, repeated
     * @return the path of the XML file
     */
    private String xml(String... hosts) throws IOException {
        StringBuilder xml = new StringBuilder("<bulk-upload>");
        // The arguments are read three at a time: user, password, source. A count that is not a
        // multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < hosts.length; i += 3) {
            xml.append("<host><name>localhost</name><user>").append(hosts[i]).append("</user><password>")
                .append(hosts[i + 1]).append("</password><source>").append(hosts[i + 2]).append("</source></host>");
        }
        return Files.writeString(dir.resolve("hosts.xml"), xml.append("</bulk-upload>").toString()).toString();
    }

    /**
     * creates a source tree holding a text file and, in a nested subdirectory, a binary file.
     *
     * @param name the tree's directory name
     * @param text the text, also held in the binary file
     * @return the tree's path
     */
    private Path tree(String name, String text) throws IOException {
        Path root = dir.resolve(name);
        Files.writeString(Files.createDirectories(root).resolve("a.txt"), text + "\n");
        Files.write(Files.createDirectories(root.resolve("sub/deeper")).resolve("b.bin"), binary(text));
        return root;
    }

    /**
     * returns the binary file's bytes: the text, CR LF, 0x00, 0xff and a lone LF.
     *
     * @param text the text
     * @return the bytes
     */
    private static byte[] binary(String text) {
        return (text + "\r\n\0\u00ff\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * returns the bytes of a file stored on the embedded server.
     *
     * @param path the file's path on the server
     * @return the bytes
     */
    private byte[] stored(String path) throws IOException {
        return ((FileEntry) fileSystem.getEntry(path)).createInputStream().readAllBytes();
    }

    /**
     * a refused login, a blocked directory, a blocked file and a source that is not a directory are each reported,
     * and every other host gets its own tree byte for byte.
     */
    @Test
    void mirrorsEachHostAndGoesOnAfterEachProblem() throws IOException {
        startServer("alice", "bob", "carol");
        fileSystem.add(new FileEntry("/carol/sub"));
        fileSystem.add(new DirectoryEntry("/carol/a.txt"));
        String a = tree("a", "alice").toString();
        String b = tree("b", "bob").toString();

        // The first alice entry fails on its password and the second one succeeds. Carol gets tree
        // a, and the last bob entry names a file as its source.
        String printed = run(xml("alice", "wrong", a, "alice", "alice", a, "bob", "bob", b,
            "carol", "carol", a, "bob", "bob", a + "/a.txt"));

        assertTrue(printed.contains("Could not log in to localhost"), printed);
        assertTrue(printed.contains("Could not change target directory to /carol/sub"), printed);
        assertTrue(printed.contains("Could not upload /carol/a.txt"), printed);
        assertTrue(printed.contains("a.txt is not a directory"), printed);
        for (String user : new String[] {"alice", "bob"}) {
            assertArrayEquals((user + "\n").getBytes(), stored("/" + user + "/a.txt"));
            assertArrayEquals(binary(user), stored("/" + user + "/sub/deeper/b.bin"));
        }
    }

    /**
     * with no argument, the BulkUpload.xml of the working directory is read.
     */
    @Test
    void readsBulkUploadXmlWithNoArgument() {
        startServer("bulkupload");

        String printed = run();

        // This depends on the working directory's BulkUpload.xml naming user bulkupload on
        // localhost and a source tree that holds main/java/com/solbevan/ftp/BulkUpload.java.
        assertTrue(printed.contains("Uploaded /bulkupload/main/java/com/solbevan/ftp/BulkUpload.java"), printed);
    }

    /**
     * an XML file that is missing and one that is malformed are each reported.
     */
    @Test
    void reportsMissingAndMalformedXml() throws IOException {
        String missing = dir.resolve("missing.xml").toString();
        assertTrue(run(missing).contains(missing + " could not be found"));

        String malformed = Files.writeString(dir.resolve("malformed.xml"), "<bulk-upload><host>").toString();
        assertTrue(run(malformed).contains(malformed + " is not formatted properly"));
    }

    /**
     * a host where no server answers, and one whose greeting is not positive, are each reported.
     */
    @Test
    void reportsHostThatDoesNotAnswerOrRefuses() throws IOException {
        String hosts = xml("alice", "alice", dir.toString());
        // The server has not been started yet, so nothing is listening on port 21.
        assertTrue(run(hosts).contains("Problems communicating with localhost"));

        // This handler must be set before start so that the greeting comes back as a negative 554
        // reply.
        server.setCommandHandler(CommandNames.CONNECT, new StaticReplyCommandHandler(554, "Go away"));
        startServer("alice");
        assertTrue(run(hosts).contains("localhost refused connection"));
    }
}
