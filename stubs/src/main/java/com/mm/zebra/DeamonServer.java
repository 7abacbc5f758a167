// Stand-in for the resident daemon app com.mm.zebra (service com.evledex.system.main.DeamonService,
// another maker's app, not rebuilt): a small TCP server on 127.0.0.1:<port> (the handset's 9007)
// that speaks the protocol of the project's TransferFunc. Each file frame
// [int nameLen][name][long length][content] carries one checksummed packet (PacketCodec); a valid
// packet of sequence 0 holds an install header (JSON), which is appended as one line to
// <data dir>/heads.txt and answered with a packet of sequence 0 (the header, as log text) and one
// of sequence 1 (close). Run by itself: java ... com.mm.zebra.DeamonServer <port> <data dir>
package com.mm.zebra;

import cn.evledex.mmcommon.request.PacketCodec;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DeamonServer {

	private final ServerSocket serverSocket;
	private final File headsFile;

	public DeamonServer(int port, File dataDir) throws IOException {
		dataDir.mkdirs();
		headsFile = new File(dataDir, "heads.txt");
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException {
		new DeamonServer(Integer.parseInt(args[0]), new File(args[1])).start();
	}

	public File getHeadsFile() {
		return headsFile;
	}

	public void start() {
		Thread acceptor = new Thread("DeamonServer") {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread("DeamonServer-session") {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		acceptor.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] name = new byte[in.readInt()];
				in.readFully(name);
				byte[] content = new byte[(int) in.readLong()];
				in.readFully(content);
				PacketCodec request = new PacketCodec();
				if (!request.decodeAndVerify(content) || request.getSeq() != 0) {
					continue;
				}
				String head = new String(request.getBody(), "UTF-8");
				synchronized (this) {
					FileOutputStream heads = new FileOutputStream(headsFile, true);
					heads.write((head + "\n").getBytes("UTF-8"));
					heads.close();
				}
				out.write(packet(0, request.getBody()));
				out.flush();
				// the client reads each answer as one packet: keep the two apart
				Thread.sleep(100);
				out.write(packet(1, new byte[0]));
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static byte[] packet(int seq, byte[] body) {
		PacketCodec codec = new PacketCodec();
		codec.setSeq(seq);
		codec.setBodyLength(body.length);
		codec.setBody(body);
		codec.computeChecksum();
		return codec.encode();
	}
}
