package org.tornenex.genee.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.client.GeneeClient;
import org.tornenex.genee.gui.actions.NullWindowManager;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;

public class GeneeServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process program;

    /**
     * The program without windows, set up as ToolRunner does it but not in command-line mode, so
     * Application.init starts the server on the port -Dgenee.port names. Ends when its input closes.
     */
    public static void main(String[] args) throws Exception {
        NullWindowManager windowManager = new NullWindowManager();
        Application.setWindowManager(windowManager);
        windowManager.init();
        Application.init(null);
        while (System.in.read() >= 0) {
        }
        System.exit(0);
    }

    @After
    public void stopProgram() {
        if (program != null) {
            program.destroy();
        }
    }

    /**
     * Runs in its own JVM, so that no server made earlier in this one (ToolRunner's Application.init
     * makes it, on the preference port) stands in the way of the port chosen here.
     */
    @Test
    public void aDatasetSentToTheProgramComesBackFromItWithTheSameValues() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Dgenee.port=" + port,
                "-Djava.io.tmpdir=" + folder.getRoot(), "-cp", System.getProperty("java.class.path"),
                GeneeServerTest.class.getName())
                .directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(folder.newFile("out.txt")).start();

        File gct = folder.newFile("sent.gct");
        Files.write(gct.toPath(), ("#1.2\n3\t2\nName\tDescription\tA\tB\n"
                + "g1\td1\t1234.5\t-2\ng2\td2\t0.25\t7\ng3\td3\t10\t20000\n").getBytes(StandardCharsets.UTF_8));
        Dataset sent = ProjectIO.readProject(gct.getPath()).getOriginalDataset();
        GeneeClient client = new GeneeClient("localhost", port);
        sendWhenListening(client, sent);

        // The servlet opens the data as the current heat map on the event thread, after answering.
        Dataset back = null;
        for (int i = 0; i < 100 && back == null; i++) {
            try {
                back = client.fromGenee();
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        assertNotNull(new String(Files.readAllBytes(new File(folder.getRoot(), "out.txt").toPath())), back);
        assertEquals(sent.getName(), back.getName());
        assertEquals(3, back.getRowCount());
        assertEquals(2, back.getColumnCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(sent.getRowMetadata().getValue(i, 0), back.getRowMetadata().getValue(i, 0));
            for (int j = 0; j < 2; j++) {
                assertEquals(sent.getValue(i, j), back.getValue(i, j), 0);
            }
        }

        // Other hosts can't reach it: the port is closed on this machine's network addresses.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    try {
                        new Socket(address, port).close();
                        fail("listening on " + address);
                    } catch (ConnectException expected) {
                    }
                }
            }
        }
    }

    private static void sendWhenListening(GeneeClient client, Dataset dataset) throws Exception {
        for (int i = 0; ; i++) {
            try {
                client.toGenee(dataset);
                return;
            } catch (IOException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
