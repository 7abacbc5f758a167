package cn.evledex.android.session;

import cn.evledex.android.message.MessageType;

/**
 * 会话消息类型
 */
public enum SessionMessageType implements MessageType {
    /** 服务器接收到新连接，数据为TransferInfo */
    SERVER_ACCEPTED_NEW_CONNECTION,
    /** 开始接收文件，数据为TransferInfo */
    FILE_RECEIVE_START,
    /** 文件接收完成，数据为TransferInfo */
    FILE_RECEIVED,
    /** 连接断开，数据为TransferInfo */
    LOST_CONNECTION,
    /** 文件发送完成，数据为FileTransferTask */
    FILE_TRANSFER_COMPLETED,
    /** 文件发送取消，数据为FileTransferTask */
    FILE_TRANSFER_CANCELED,
    /** 新安装了应用，数据为AppInfo */
    ADD_INSTSLL_APP,
}
