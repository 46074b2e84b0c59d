package com.code.youpos.threelib.retrofit.sm2;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 public-key encryption on curve sm2p256v1, ciphertext layout C1C3C2 with C1 an uncompressed
 * point (first byte 0x04). Public key bytes: 04|X|Y; private key bytes: big-endian d.
 */
public class SM2EncDecUtils {

    static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    /** Encrypts data to the public key; returns the ciphertext as lower-case hex, starting "04". */
    public static String encrypt(byte[] publicKey, byte[] data) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKeyParams(publicKey), new SecureRandom()));
        try {
            return Hex.toHexString(engine.processBlock(data, 0, data.length));
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a C1C3C2 ciphertext (C1 starting with 0x04) with the private key. */
    public static byte[] decrypt(byte[] privateKey, byte[] data) throws IOException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateKeyParams(privateKey));
        try {
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new IOException("SM2 decryption failed", e);
        }
    }

    static ECPublicKeyParameters publicKeyParams(byte[] publicKey) {
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), DOMAIN);
    }

    static ECPrivateKeyParameters privateKeyParams(byte[] privateKey) {
        if (privateKey == null || privateKey.length == 0) {
            throw new IllegalArgumentException("no SM2 private key");
        }
        return new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN);
    }
}
