/*
 * Decodes the fixed 16-byte header at the front of each packet from a BufferReader: a 4-byte
 * length followed by six 2-byte shorts. Callers read seq, service and command ids through the
 * getters after parse.
 */
package com.fenvilin.letalk.protobuf.packet;

/**
 * Header is the common header of all protobuf packets
 * Header 是pb包的消息头,是所有类型的包的共用
 * 
 */
public class Header {

	/**包的长度*/
    private int length = 0;
    /**版本号*/
    private short version = 0;
    /**服务id*/
    private short serviceId = 0;
    /**命令id*/
    private short commandId = 0; 
    /**保留位*/
    private short reserved = 0;
    /**包的标志位*/
    private short flag = 0;
    /**包的序列号*/
    private short seq = 0;

	public short getSeq() {
		return seq;
	}

    /**
     * 将缓冲区中的数据转换为消息的头，
     * 
     * @param reader
     */
    public void parse(BufferReader reader) {
        // A null reader leaves every field at its previous value, which is 0 for a new Header.
        if (reader != null) {
            try {
                length = reader.readInt();
                version = reader.readShort();
                // Flag is read second, before serviceId, so the read order here, not the field
                // declaration order, defines the wire layout.
                flag = reader.readShort();
                serviceId = reader.readShort();
                commandId = reader.readShort();
                seq = reader.readShort();
                reserved = reader.readShort();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public String toString() {
		return "Header [length=" + length + ", version=" + version + ", flag="
				+ flag + ", serviceId=" + serviceId + ", commandId="
				+ commandId + ", seq=" + seq + ", reserved=" + reserved + "]";
	}

	public short getCommandId() {
		return commandId;
	}

	public short getServiceId() {
		return serviceId;
	}
}
