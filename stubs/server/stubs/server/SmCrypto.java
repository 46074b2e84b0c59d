// Stand-in for the app's backend server: its SM2/SM4 primitives, written directly on bcprov
// (independent of the app's own crypto classes, so each side checks the other).
package stubs.server;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * SM2 on sm2p256v1 (keys: public 04|X|Y hex, private 32-byte d hex; ciphertext C1C3C2 with C1
 * uncompressed; signatures SM3 with the default user id, DER r,s) and SM4-CBC/PKCS7 with the
 * app's fixed IV of sixteen 0x31 bytes.
 */
final class SmCrypto {

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final byte[] SM4_IV = Hex.decode("31313131313131313131313131313131");
    private static final SecureRandom RANDOM = new SecureRandom();

    private SmCrypto() {
    }

    /** A fresh key pair: {private hex, public hex}. */
    static String[] newKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        BigInteger d = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
        byte[] q = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
        return new String[]{Hex.toHexString(BigIntegers.asUnsignedByteArray(32, d)), Hex.toHexString(q)};
    }

    static byte[] sm2Encrypt(String publicHex, byte[] data) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey(publicHex), RANDOM));
        return engine.processBlock(data, 0, data.length);
    }

    static byte[] sm2Decrypt(String privateHex, byte[] cipher) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateKey(privateHex));
        return engine.processBlock(cipher, 0, cipher.length);
    }

    /** DER signature, as hex. */
    static String sign(String privateHex, byte[] message) throws Exception {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(privateKey(privateHex), RANDOM));
        signer.update(message, 0, message.length);
        return Hex.toHexString(signer.generateSignature());
    }

    static boolean verify(String publicHex, byte[] message, String signHex) {
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(false, publicKey(publicHex));
            signer.update(message, 0, message.length);
            return signer.verifySignature(Hex.decode(signHex));
        } catch (RuntimeException e) {
            return false;
        }
    }

    static byte[] sm4Cbc(boolean encrypt, byte[] key, byte[] data) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), SM4_IV));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        len += cipher.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Hex.toHexString(b);
    }

    static String randomDigits(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    private static ECPublicKeyParameters publicKey(String hex) {
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Hex.decode(hex)), DOMAIN);
    }

    private static ECPrivateKeyParameters privateKey(String hex) {
        return new ECPrivateKeyParameters(new BigInteger(1, Hex.decode(hex)), DOMAIN);
    }
}
