/*
 * Wraps SM2 and SM4 operations, converting between hex strings and bytes. SM2 decryption and
 * signing use the client private key in AppConfig.clientKey, which is loaded from application
 * storage when empty. Encryption and verification use a hex public key. The 04 prefix is removed
 * after SM2 encryption and added back before decryption, so the exchanged hex text carries no
 * prefix. SM4 runs in CBC mode with a fixed IV.
 */
package com.code.youpos.threelib.retrofit.sm2;

import com.code.youpos.util.StringUtils;
import com.code.youpos.util.AppConfig;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.threelib.retrofit.sm4.SM4Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

public class SMEncrypt {

    /**
     * SM2解密
     * @param dataStr 16进制密文
     * @return 解密数据
     */
    public static String SM2Dec(String dataStr) throws IOException {
        // Unlike the other methods here, decryption failures propagate to the caller; GsonUtil
        // catches them and returns null.
        if (StringUtils.isEmpty(AppConfig.clientKey)) {
            AppConfig.clientKey = ChanJetApplication.storage.getString("client_value", "");
        }
        //  密文要加04
        dataStr = "04" + dataStr;
        // A ciphertext "ab12..." becomes "04ab12..." so the decryption utility receives the
        // leading byte that SM2Enc strips off.
        byte[] decrypted = SM2EncDecUtils.decrypt(SMUtil.hexStringToBytes(AppConfig.clientKey), SMUtil.hexStringToBytes(dataStr));

        return new String(decrypted);
    }


    /**
     * SM2加密
     * @param dataStr 待加密数据
     * @return 加密数据
     */
    public static String SM2Enc(String dataStr) {
        try {
            // Dropping the first two hex characters of the result removes the 04 byte. On any
            // error the method returns an empty string instead of ciphertext.
            String result = SM2EncDecUtils.encrypt(SMUtil.hexStringToBytes(AppConfig.getPublicKey()), dataStr.getBytes());
            //  去掉密文加的04
            return result.substring(2,result.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * SM4加密
     * @return 加密数据
     */
    public static String SM4Enc(String data, String key) {
        SM4Utils sm4 = new SM4Utils();
        // Each call builds its own SM4Utils with the given key, hex mode and the same fixed IV, so
        // SM4Dec recovers the text only with the key used in SM4Enc.
        sm4.secretKey = key;
        sm4.hexString = true;
        sm4.iv = "31313131313131313131313131313131";
        return sm4.encryptData_CBC(data);
    }

    /**
     * SM4解密
     * @return 解密数据
     */
    public static String SM4Dec(String data, String key) {
        SM4Utils sm4 = new SM4Utils();
        sm4.secretKey = key;
        sm4.hexString = true;
        sm4.iv = "31313131313131313131313131313131";
        return sm4.decryptData_CBC(data);
    }

    /**
     * SM2验签
     *
     * @param msg  签名的消息
     * @param sign 签名
     * @param hexPubKey 16进制公钥
     * @return 验签成功: true | 验签失败: false
     */
    public static boolean docheck(String msg, String sign, String hexPubKey) {
        try {
            // The signature arrives as hex and is checked against the platform-default bytes of
            // msg. Any parse or verify error yields false.
            return SM2SignVerUtils.VerifySignSM2(SMUtil.hexStringToBytes(hexPubKey), msg.getBytes(), SMUtil.hexToByte(sign))
                    .isVerify();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * SM2签名
     *
     * @param msg 签名的消息
     * @return 签名
     */
    public static String sign(String msg) {
        try {
            if (StringUtils.isEmpty(AppConfig.clientKey)) {
                AppConfig.clientKey = ChanJetApplication.storage.getString("client_value", "");
            }
            // Signs the UTF-8 bytes of msg with the client private key parsed from hex and returns
            // the soft-format signature string, or an empty string if anything throws.
            return SM2SignVerUtils.Sign2SM2(SMUtil.hexToByte(AppConfig.clientKey), msg.getBytes("UTF-8")).getSm2_signForSoft();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String SM2Enc(Map<String, ?> paramMap) {
        String result = "";
        try {
            // The map is serialised to JSON with Gson first and then encrypted; failures yield an
            // empty string.
            result = SM2Enc(new Gson().toJson(paramMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
