package com.code.youpos.threelib.retrofit.sm2;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.security.SecureRandom;

/**
 * SM2 signatures (SM3 digest, default user id, DER-encoded r,s) on curve sm2p256v1.
 */
public class SM2SignVerUtils {

    /** Checks a DER-encoded signature over msg against the public key (04|X|Y). */
    public static SM2SignVO VerifySignSM2(byte[] pub, byte[] msg, byte[] sign) {
        SM2Signer signer = new SM2Signer();
        signer.init(false, SM2EncDecUtils.publicKeyParams(pub));
        signer.update(msg, 0, msg.length);
        return SM2SignVO.verified(signer.verifySignature(sign));
    }

    /** Signs msg with the private key d; the result holds the DER signature as hex. */
    public static SM2SignVO Sign2SM2(byte[] pri, byte[] msg) throws CryptoException {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(SM2EncDecUtils.privateKeyParams(pri), new SecureRandom()));
        signer.update(msg, 0, msg.length);
        return SM2SignVO.signed(Hex.toHexString(signer.generateSignature()));
    }
}
