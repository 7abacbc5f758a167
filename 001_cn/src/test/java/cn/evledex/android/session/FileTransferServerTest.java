package cn.evledex.android.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evledex.android.MMApplication;
import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;

@RunWith(RobolectricTestRunner.class)
public class FileTransferServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<Message> messages = new ArrayList<Message>();
	private final MessageCallback recorder = new MessageCallback() {
		@Override
		public void onReceivedMessage(Message msg) {
			messages.add(msg);
		}
	};
	private FileTransferServer server;
	private int port;

	private void startServer(String tempDir) throws Exception {
		for (SessionMessageType type : SessionMessageType.values()) {
			MMApplication.registerMessage(type, recorder);
		}
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		server = FileTransferServer.createServer(tempDir);
		server.listenOn("127.0.0.1", port);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		MMApplication.unregisterMessage(recorder);
	}

	/** Runs the main looper until count messages of the type have come, and returns them. */
	private List<TransferInfo> await(SessionMessageType type, int count) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		List<TransferInfo> found = new ArrayList<TransferInfo>();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			found.clear();
			for (Message msg : messages) {
				if (msg.type == type) {
					found.add((TransferInfo) msg.data);
				}
			}
			if (found.size() >= count) {
				return found;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + type + " after 10 s: " + found.size());
	}

	private static byte[] frame(String name, byte[] content) throws Exception {
		byte[] nameData = name.getBytes("UTF-8");
		return ByteBuffer.allocate(4 + nameData.length + 8 + content.length).putInt(nameData.length)
				.put(nameData).putLong(content.length).put(content).array();
	}

	@Test
	public void fileFromClientIsWrittenToTheTempDir() throws Exception {
		File dir = new File(folder.getRoot(), "received");
		startServer(dir.getPath());
		byte[] content = new byte[20000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		File source = folder.newFile("app.apk");
		FileOutputStream out = new FileOutputStream(source);
		out.write(content);
		out.close();

		FileTransferClient client = new FileTransferClient("127.0.0.1", port, null);
		client.start();
		client.transferFile(source.getPath());

		TransferInfo received = await(SessionMessageType.FILE_RECEIVED, 1).get(0);
		File target = new File(dir, "app.apk");
		assertEquals(target.getPath(), received.getFilePath());
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		assertEquals(1, await(SessionMessageType.SERVER_ACCEPTED_NEW_CONNECTION, 1).size());
		assertEquals(target.getPath(), await(SessionMessageType.FILE_RECEIVE_START, 1).get(0).getFilePath());

		client.close();
		await(SessionMessageType.LOST_CONNECTION, 1);
	}

	@Test
	public void textFromClientIsKeptInMemoryAndAnswered() throws Exception {
		startServer(null);
		FileTransferClient client = new FileTransferClient("127.0.0.1", port, null);
		client.start();
		byte[] request = "{\"type\":\"请求\"}".getBytes("UTF-8");
		client.transferFile(new ByteArrayInputStream(request), "mm.json", request.length);

		TransferInfo received = await(SessionMessageType.FILE_RECEIVED, 1).get(0);
		assertEquals("{\"type\":\"请求\"}", received.getText());

		byte[] reply = "{\"type\":\"回复\"}".getBytes("UTF-8");
		server.transferFileTo(received.getSession(), new ByteArrayInputStream(reply), "mm.json", reply.length);
		assertEquals("{\"type\":\"回复\"}", await(SessionMessageType.FILE_RECEIVED, 2).get(1).getText());
		client.close();
	}

	@Test
	public void framesSplitOrSharingAReadAreReassembledInsideTheTempDir() throws Exception {
		File dir = folder.newFolder("received");
		startServer(dir.getPath());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(frame("a.txt", "first".getBytes("UTF-8")));
		stream.write(frame("../b.txt", "second".getBytes("UTF-8")));
		byte[] data = stream.toByteArray();

		Socket socket = new Socket("127.0.0.1", port);
		OutputStream out = socket.getOutputStream();
		// the cut falls inside the second header
		int cut = frame("a.txt", "first".getBytes("UTF-8")).length + 6;
		out.write(data, 0, cut);
		out.flush();
		Thread.sleep(200);
		out.write(data, cut, data.length - cut);
		out.flush();

		List<TransferInfo> received = await(SessionMessageType.FILE_RECEIVED, 2);
		assertEquals(new File(dir, "a.txt").getPath(), received.get(0).getFilePath());
		assertEquals(new File(dir, "b.txt").getPath(), received.get(1).getFilePath());
		assertEquals("first", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), "UTF-8"));
		assertEquals("second", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), "UTF-8"));
		assertFalse(new File(folder.getRoot(), "b.txt").exists());
		socket.close();
	}

	@Test
	public void negativeNameLengthIsRefused() throws Exception {
		File dir = folder.newFolder("received");
		startServer(dir.getPath());
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(10000);
		socket.getOutputStream().write(ByteBuffer.allocate(24).putInt(-1).putLong(5).array());
		socket.getOutputStream().flush();

		await(SessionMessageType.LOST_CONNECTION, 1);
		// the server closed the connection
		assertEquals(-1, socket.getInputStream().read());
		shadowOf(Looper.getMainLooper()).idle();
		for (Message msg : messages) {
			assertTrue(msg.type != SessionMessageType.FILE_RECEIVE_START && msg.type != SessionMessageType.FILE_RECEIVED);
		}
		assertEquals(0, dir.list().length);
		socket.close();
	}

	@Test
	public void nameLengthBeyondAnyFileNameIsRefused() throws Exception {
		startServer(folder.newFolder("received").getPath());
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(10000);
		socket.getOutputStream().write(ByteBuffer.allocate(24).putInt(100000).putLong(5).array());
		socket.getOutputStream().flush();

		await(SessionMessageType.LOST_CONNECTION, 1);
		assertEquals(-1, socket.getInputStream().read());
		socket.close();
	}
}
