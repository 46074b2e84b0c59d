/*
 * Signs and verifies text with RSA under SHA1WithRSA, using Base64-encoded keys. Verification
 * takes an X.509 public key, and signing takes a PKCS#8 private key held in AppConfig.clientKey.
 * Any exception is printed and reported as false from doCheck or null from sign.
 */
package com.code.youpos.threelib.retrofit.rsa;

import com.code.youpos.util.StringUtils;
import com.code.youpos.util.AppConfig;
import com.code.youpos.common.base.ChanJetApplication;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 *  签名验签算法类
 */
public class RSASignature {

    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     *     RSA算法对交易请求结果的公钥验签
     */

    public static boolean doCheck(String content, String sign, String publicKey) {
        // Decodes the Base64 public key, feeds the UTF-8 bytes of content into the verifier and
        // checks them against the Base64-decoded signature. A malformed key or signature ends in
        // false rather than an exception.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = RSABase64.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);

            signature.initVerify(pubKey);
            signature.update( content.getBytes("utf-8") );

            return signature.verify( RSABase64.decode(sign) );

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     *  RSA算法对数据的私钥签名
     *
     */
    public static String sign(String reqContent) {

        String sign = null;

        try {
            // When empty, the client key is loaded from application storage under "client_value"
            // and cached in the shared AppConfig field, which the SM2 methods also read.
            if (StringUtils.isEmpty(AppConfig.clientKey)) {
                AppConfig.clientKey = ChanJetApplication.storage.getString("client_value", "");
            }
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec( RSABase64.decode(AppConfig.clientKey) );
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(pkcs8EncodedKeySpec);

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            signature.update( reqContent.getBytes() );

            // The raw signature bytes are returned as Base64 text; if any step throws, sign stays
            // null.
            byte[] content = signature.sign();

            sign = RSABase64.encode(content);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

}
