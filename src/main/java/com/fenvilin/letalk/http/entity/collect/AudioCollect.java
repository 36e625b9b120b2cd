/*
 * A favorite voice item that holds a duration and a string in audioData. parseAudio builds it from
 * the raw message text by splitting off a 4-byte duration header and passing the remaining bytes
 * to a cache file. It is parcelled as that string followed by the duration, in that order.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.StringUtils;

import java.io.UnsupportedEncodingException;

public class AudioCollect extends BaseCollect implements Parcelable {
    public String audioData = "";
    public int duration = 0;

    protected AudioCollect(Parcel in) {
        audioData = in.readString();
        duration = in.readInt();
    }

    public AudioCollect() {

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(audioData);
        parcel.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AudioCollect> CREATOR
            = new Parcelable.Creator<AudioCollect>() {
        @Override
        public AudioCollect createFromParcel(Parcel in) {
            return new AudioCollect(in);
        }

        @Override
        public AudioCollect[] newArray(int size) {
            return new AudioCollect[size];
        }
    };

    /**
     * 解析音频的专属方法
     */
    public static AudioCollect parseAudio(String content) {
        // Empty or null content yields null, and so does a failure to encode as UTF-8.
        if (!TextUtils.isEmpty(content)) {
            AudioCollect audioCollect = new AudioCollect();
            byte[] contentBuffer;

            try {
                // The split works on UTF-8 bytes, not characters, so a multi-byte character counts
                // as several bytes toward the 4-byte header.
                contentBuffer = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            // Content shorter than 4 bytes has no full header, so it yields an item with empty
            // data and zero duration instead of null.
            if (contentBuffer.length < 4) {
                audioCollect.audioData = "";
                audioCollect.duration = 0;
            } else {
                // For a 10-byte buffer, bytes 0 to 3 become the duration and bytes 4 to 9, six
                // bytes in all, become the audio body.
                int bodyLength = contentBuffer.length - 4;
                byte[] durationB = new byte[4];
                byte[] bodyB = new byte[bodyLength];

                // 前 4 bytes 记录音频时长
                System.arraycopy(contentBuffer, 0, durationB, 0, 4);
                // 后面的字节为音频数据
                System.arraycopy(contentBuffer, 4, bodyB, 0, bodyLength);

                // bytes -> int 获取音频时长
                audioCollect.duration = StringUtils.bytesToInt(durationB);

                // The audio is saved to a cache file named by the peer id of the current login, and
                // audioData holds that file's path.
                audioCollect.audioData = FileUtils2.saveCacheFile(bodyB, IMLoginManager.getInstance().getPeerId());
            }
            return audioCollect;
        }
        return null;
    }
}
