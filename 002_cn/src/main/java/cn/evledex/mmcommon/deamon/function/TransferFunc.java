package cn.evledex.mmcommon.deamon.function;

import cn.evledex.android.session.FileTransferClient;
import cn.evledex.mmcommon.request.PacketCodec;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 与驻留服务（127.0.0.1:9007）通信：安装应用的头信息（JSON）装入校验包（PacketCodec，序号0），
 * 以文件帧 "head.dat" 发出。驻留服务以同样的校验包应答：序号0为日志文本，序号1为关闭。
 */
public class TransferFunc {

	private static final String HEAD_FILE_NAME = "head.dat";

	private static final int SEQ_DATA = 0;

	/** 安装头信息：包名、助手用户ID、资源ID、本次安装的UUID、caid */
	public String makeHeadParam(String packageName, String userId, String dataId, String uuid, String caid) {
		Map<String, String> head = new LinkedHashMap<String, String>();
		head.put("packageName", packageName);
		head.put("userId", userId);
		head.put("dataId", dataId);
		head.put("uuid", uuid);
		head.put("caid", caid);
		return new Gson().toJson(head);
	}

	/** 头信息装入带校验和的包 */
	public byte[] makeSendData(String content) throws Exception {
		byte[] body = content.getBytes("UTF-8");
		PacketCodec codec = new PacketCodec();
		codec.setSeq(SEQ_DATA);
		codec.setBodyLength(body.length);
		codec.setBody(body);
		codec.computeChecksum();
		return codec.encode();
	}

	public void sendData(FileTransferClient client, byte[] data) throws Exception {
		client.transferFile(new ByteArrayInputStream(data), HEAD_FILE_NAME, data.length);
	}
}
