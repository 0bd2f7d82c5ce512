/*
 * Plain public-field model marked @Keep, so code shrinking retains its class and member names.
 */
package me.core.app.im.phonenumberadbuy.util;

import androidx.annotation.Keep;

@Keep
public class OrderVoicemailModel {
    public int voicemailType;
    public String phoneNumber;                        // 要加语音信箱的电话号码
    public int Result;
    public double expireTime;                        // 过期时间
}
