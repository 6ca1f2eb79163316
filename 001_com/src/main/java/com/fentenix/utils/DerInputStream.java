package com.fentenix.utils;

import java.io.IOException;

/**
 * DER编码读取器: 从字节串中依次读出 标签-长度-内容 元素
 */
class DerInputStream {
    private final byte[] data;
    private int pos;

    public DerInputStream(byte[] data) {
        this.data = data;
    }

    public DerElement readNode() throws IOException {
        int tag = read();
        int length = read();
        if ((length & 0x80) != 0) {
            int count = length & 0x7f;
            if (count > 4) {
                throw new IOException("Invalid DER: length too big");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | read();
            }
        }
        if (length < 0 || pos + length > data.length) {
            throw new IOException("Invalid DER: truncated");
        }
        byte[] content = new byte[length];
        System.arraycopy(data, pos, content, 0, length);
        pos += length;
        return new DerElement(tag, length, content);
    }

    private int read() throws IOException {
        if (pos >= data.length) {
            throw new IOException("Invalid DER: truncated");
        }
        return data[pos++] & 0xff;
    }
}
