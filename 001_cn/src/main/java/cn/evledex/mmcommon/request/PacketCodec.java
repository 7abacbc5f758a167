/*
 * Encodes and decodes packets laid out as a 4-byte big-endian sequence number, a 4-byte body
 * length, the body, and a 20-byte checksum. The checksum comes from ShaUtil.digest2 over the first
 * three parts. decodeAndVerify fills seq, bodyLength, body and checksum from a received packet and
 * compares checksums. encode only concatenates stored fields, so setSeq, setBody, setBodyLength
 * and computeChecksum must be called first.
 */
package cn.evledex.mmcommon.request;

import cn.evledex.mmcommon.common.ByteUtils2;
import cn.evledex.mmcommon.common.ShaUtil;

public class PacketCodec {
	private static final String TAG = PacketCodec.class.getSimpleName();
	private int maxBodyLength = 4096;
	private int checksumLength = 20;

	// 序列号(Sequence Number): 4 byte
	private int seq = 0;

	// 包体(Body)。该字段为不定长，不能超过4K；
	// 包体长度(Body Length): 4 byte，包头解析后会得到包体长度
	private int bodyLength = 0;
	private byte[] body = null;

	// 校验和：20 byte
	private byte[] checksum = null;

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public boolean decodeAndVerify(byte[] packet) {
		boolean bool = false;
		int index = 0;
		// Eight bytes is the minimum that holds the two header ints.
		if (packet == null || packet.length < 8) {
			return bool;
		}
		seq = ByteUtils2.readInt(packet, index);
		index += 4;
		bodyLength = ByteUtils2.readInt(packet, index);
		index += 4;
		// Rejects negative lengths or lengths above 4096 before allocating; a length of 5000
		// returns false.
		if (bodyLength < 0 || bodyLength > maxBodyLength) {
			return bool;
		}
		// The rest of the packet must hold the body plus 20 checksum bytes, e.g. a 10-byte body
		// needs at least 38 bytes in total. Any extra trailing bytes are ignored.
		if (packet.length - index - bodyLength < checksumLength) {
			return bool;
		}
		body = new byte[bodyLength];
		for (int i = 0; i < bodyLength; ++i) {
			body[i] = packet[i + index];
		}
		index += bodyLength;
		checksum = new byte[checksumLength];
		for (int i = 0; i < checksumLength; ++i) {
			checksum[i] = packet[i + index];
		}
		// The hash input is the raw 8 header bytes followed by the body, the same layout
		// getHashInput builds on the encode side.
		byte[] head = new byte[8];
		System.arraycopy(packet, 0, head, 0, head.length);
		byte[] input = ByteUtils2.concat(head, body);
		try {
			byte[] checksum = ShaUtil.digest2(input);
			// Any differing byte returns false; the decoded fields stay set either way.
			for (int i = 0; i < checksum.length; ++i) {
				if (checksum[i] != this.checksum[i]) {
					return bool;
				}
			}
			bool = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}

	public byte[] encode() {
		byte[] input = getHashInput();
		// A null checksum, left when computeChecksum was not called or failed, makes concat throw
		// NullPointerException.
		return ByteUtils2.concat(input, getChecksum());
	}

	public int getSeq() {
		return seq;
	}

	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public byte[] getBody() {
		return body;
	}

	public byte[] getChecksum() {
		return checksum;
	}

	public void computeChecksum() {
		try {
			checksum = ShaUtil.digest2(getHashInput());
		} catch (Exception e) {
			e.printStackTrace();
			checksum = null;
		}
	}

	public byte[] getHashInput() {
		byte[] seqBytes = ByteUtils2.intToBytes(seq);
		byte[] bodyLengthBytes = ByteUtils2.intToBytes(bodyLength);
		// bodyLength is written as set rather than taken from body.length, so the two must agree
		// for the receiver's decode to succeed. body must be non-null.
		byte[] input = ByteUtils2.concat(seqBytes, bodyLengthBytes, body);
		return input;
	}
}
