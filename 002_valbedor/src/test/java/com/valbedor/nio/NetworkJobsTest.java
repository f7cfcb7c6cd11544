/*
 * Exercises three network clients against servers started inside the test: CPFtpClient against a
 * FakeFtpServer with an in-memory Unix file system, SendAndRecieve against a loopback ServerSocket
 * answered by answerOnce, and Http against the JDK HttpServer. The clients report results as 1 or
 * -1, as booleans, or as a message with an error code. The tests check both the success paths and
 * refused, rejected or silent peers, with freePort supplying a port where nothing listens.
 */
package com.valbedor.nio;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.valbedor.util.connection.Http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class NetworkJobsTest {

    private static ServerSocket listen() throws Exception {
        // Port 0 lets the system pick a free loopback port; a backlog of 1 suffices for the single
        // client each test connects.
        return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    private static int freePort() throws Exception {
        // The socket is closed before the port is returned, so nothing listens there and a connect
        // is expected to be refused.
        try (ServerSocket socket = listen()) {
            return socket.getLocalPort();
        }
    }

    /** Accepts one connection, reads length bytes and answers with reply. */
    private static CompletableFuture<String> answerOnce(ServerSocket server, int length, String reply) {
        // Runs on the common pool so the test thread can drive the client meanwhile; get() returns
        // what the server read or fails with the wrapped exception.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                // readNBytes blocks until exactly length bytes arrive or the stream ends, so
                // length must match what the client sends.
                String received = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                // Holds the connection open until the client closes its side or sends more, so the
                // reply is read before the server socket closes.
                in.read();
                return received;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void ftpClientChangesDirUploadsAndDownloads() throws Exception {
        UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();
        fileSystem.add(new DirectoryEntry("/home/recon"));
        // A non-ASCII directory name, reached later after switching the control encoding to UTF-8.
        fileSystem.add(new DirectoryEntry("/home/对账"));
        fileSystem.add(new FileEntry("/home/recon/808080060899251_20090802.txt", "0001|100.00"));
        FakeFtpServer server = new FakeFtpServer();
        // Port 0 lets the server choose; the actual port is read back after start.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("ftp_user", "ftp_password", "/home"));
        server.setFileSystem(fileSystem);
        server.start();
        try {
            Path local = Files.createTempDirectory("ftp");
            CPFtpClient client = new CPFtpClient("127.0.0.1", server.getServerControlPort());
            assertEquals(1, client.connect("ftp_user", "ftp_password"));
            // changeDir is relative to the login home /home.
            assertEquals(1, client.changeDir("recon"));
            assertEquals(-1, client.changeDir("missing"));

            Path download = local.resolve("recon.txt");
            assertEquals(1, client.downloadFile("808080060899251_20090802.txt", download.toString()));
            assertEquals("0001|100.00", Files.readString(download));
            assertEquals(-1, client.downloadFile("missing.txt", download.toString()));

            Path upload = local.resolve("upload.txt");
            Files.writeString(upload, "0002|5.00;");
            assertEquals(1, client.uploadFile("result.txt", upload.toString()));
            Files.writeString(upload, "0003|6.00;");
            // Uploading to the same name twice leaves only the second content, so upload replaces
            // rather than appends.
            assertEquals(1, client.uploadFile("result.txt", upload.toString()));
            client.disconnect();
            FileEntry result = (FileEntry) fileSystem.getEntry("/home/recon/result.txt");
            assertEquals("0003|6.00;",
                    new String(result.createInputStream().readAllBytes(), StandardCharsets.UTF_8));

            assertEquals(-1, new CPFtpClient("127.0.0.1", server.getServerControlPort()).connect("ftp_user", "wrong"));

            CPFtpClient utf8 = new CPFtpClient("127.0.0.1", server.getServerControlPort());
            utf8.setControlEncoding("UTF-8");
            assertEquals(1, utf8.connect("ftp_user", "ftp_password"));
            assertEquals(1, utf8.changeDir("对账"));
            utf8.disconnect();
        } finally {
            server.stop();
        }
        assertEquals(-1, new CPFtpClient("127.0.0.1", freePort()).connect("ftp_user", "ftp_password"));
    }

    @Test
    public void socketSendsStringBytesAndReaderAndReadsTheAnswer() throws Exception {
        try (ServerSocket server = listen()) {
            CompletableFuture<String> received = answerOnce(server, 10, "0000ok");
            // send writes the string and then reads the answer; the server reads exactly 10 bytes,
            // the length of "0010PAY001".
            SendAndRecieve link = new SendAndRecieve("127.0.0.1", server.getLocalPort());
            assertTrue(link.open());
            assertTrue(link.send("0010PAY001"));
            assertEquals("0010PAY001", received.get());
            assertEquals("0000ok", link.getResponseData());

            received = answerOnce(server, 4, "ACK");
            link = new SendAndRecieve("127.0.0.1", server.getLocalPort());
            assertTrue(link.open());
            assertTrue(link.send4Bytes("PING"));
            assertEquals("PING", received.get());
            // The response buffer may be longer than the reply, so only its first 3 bytes are
            // compared.
            assertEquals("ACK", new String(link.getResponseBytes(), 0, 3, StandardCharsets.UTF_8));

            received = answerOnce(server, 10, "done");
            link = new SendAndRecieve("127.0.0.1", server.getLocalPort());
            assertTrue(link.open());
            assertTrue(link.send(new BufferedReader(new StringReader("line1\nline2\n"))));
            // Lines are sent without their line breaks, giving the 10 bytes "line1line2".
            assertEquals("line1line2", received.get());
            assertEquals("done", link.getResponseData());
        }
    }

    @Test
    public void socketReportsWhyItCannotOpenSendOrReceive() throws Exception {
        // Port 0 is rejected before any connect, with error code 0; a send before a successful
        // open fails with a not-connected message.
        SendAndRecieve link = new SendAndRecieve("127.0.0.1", 0);
        assertFalse(link.open());
        assertEquals("对方服务端口设置成0", link.getMessage());
        assertEquals(0, link.getErrorCode());
        assertFalse(link.send("data"));
        assertEquals("尚未建立连接", link.getMessage());

        link = new SendAndRecieve(null, 9000);
        assertFalse(link.open());
        assertEquals("对方主机地址未配置.", link.getMessage());

        // A port with no listener gives error code -14.
        link = new SendAndRecieve("127.0.0.1", freePort());
        assertFalse(link.open());
        assertEquals("通讯建链失败", link.getMessage());
        assertEquals(-14, link.getErrorCode());

        try (ServerSocket silent = listen()) {
            // The peer accepts but never answers, so send gives up after waiting and reports a
            // receive timeout with code -52.
            link = new SendAndRecieve("127.0.0.1", silent.getLocalPort(), 300);
            assertTrue(link.open());
            assertFalse(link.send("data"));
            assertEquals("接收数据超时", link.getMessage());
            assertEquals(-52, link.getErrorCode());
        }
    }

    @Test
    public void httpPostsTheBodyAndKeepsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // StringBuffer because the handler appends on a server thread while the test reads it;
        // each body is followed by ';'.
        StringBuffer bodies = new StringBuffer();
        server.createContext("/scRecon/serv/writeOff", exchange -> {
            bodies.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).append(';');
            byte[] answer = "respCode=00".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Http http = new Http("http://127.0.0.1:" + server.getAddress().getPort() + "/scRecon/serv/writeOff", "2000");
            assertTrue(http.sendMsg("merId=808080060899251&订单=42"));
            assertEquals("respCode=00", new String(http.getReceiveData(), StandardCharsets.UTF_8));
            // After setLenType(1) the body still arrives unchanged, and both bodies reach the
            // server in order with the non-ASCII text intact.
            http.setLenType(1);
            assertTrue(http.sendMsg("chunked"));
            assertEquals("merId=808080060899251&订单=42;chunked;", bodies.toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpRefusalLeavesNoData() throws Exception {
        Http http = new Http("http://127.0.0.1:" + freePort() + "/", "300");
        // A refused connection returns false and leaves no received data.
        assertFalse(http.sendMsg("data"));
        assertNull(http.getReceiveData());
    }
}
