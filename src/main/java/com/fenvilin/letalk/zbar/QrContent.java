package com.fenvilin.letalk.zbar;

import java.util.Map;

/**
 * 二维码内容：type 1 为用户（content 含 userId），type 2 为群（content 含 groupId 等）。
 * 以 JSON 序列化后经 Security.EncryptMsg 加密写入二维码。
 */
public class QrContent {

    public int type;

    public Map<String, Object> content;
}
