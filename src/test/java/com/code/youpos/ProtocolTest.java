/*
 * Tests the envelope that NetWorks.Map2ToJsonBody builds for each request and the key exchange
 * with the stub server. The envelope test installs a freshly made SM2 client key and checks the
 * sign field against the concatenated parts, first logged out and then with a session. The
 * exchange test asks GetClientPrivateKey for a key, decrypts it with the master key and stores it
 * as AppConfig.clientKey, calls AppTestLicense with it and shows that a reply with an altered
 * message no longer parses. Both tests share AppConfig.clientKey as static state.
 */
package com.code.youpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.AppTestLicense;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.common.bean.GetClientPrivateKeyBean;
import com.code.youpos.common.bean.UserBaseInfo;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.threelib.retrofit.rsa.GsonUtil;
import com.code.youpos.threelib.retrofit.sm2.SM2SignVerUtils;
import com.code.youpos.threelib.retrofit.sm2.SMEncrypt;
import com.code.youpos.threelib.retrofit.sm2.SMUtil;
import com.code.youpos.util.AppConfig;
import com.code.youpos.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.observers.DisposableObserver;
import okhttp3.RequestBody;
import okio.Buffer;

/** The rules every request and reply rests on: the envelope, its sign input, the key exchange. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Before
    public void setUp() throws Exception {
        // Starts the app host and stub server; this class does not use the returned server.
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void envelopeSignsItsPartsLoggedOutAndIn() throws Exception {
        String publicKey = useNewClientKey();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000000");

        JsonObject out = body(NetWorks.Map2ToJsonBody(params));
        assertFalse(out.has("sessionId"));
        assertFalse(out.has("token"));
        assertEquals("1", out.get("osType").getAsString());
        assertEquals(StringUtils.getDeviceNo(), out.get("deviceNo").getAsString());
        // Logged out, the sign input is deviceNo + reqData + "1.0.0" + "1", checked with the
        // public half of the new key.
        assertTrue(verifies(publicKey, out, out.get("deviceNo").getAsString() + out.get("reqData").getAsString() + "1.0.0" + "1"));

        // Logged in with a stored session S9 and a token T1 in the parameters.
        ChanJetApplication.storage.putBoolean("is_login", true);
        ChanJetApplication.storage.putObject("sessionid", new Gson().fromJson("{\"sessionId\":\"S9\"}", UserBaseInfo.class));
        params.put("token", "T1");
        JsonObject in = body(NetWorks.Map2ToJsonBody(params));
        assertEquals("S9", in.get("sessionId").getAsString());
        assertEquals("T1", in.get("token").getAsString());
        // Map2ToJsonBody moves the token out of the caller's map and into the envelope.
        assertFalse(params.containsKey("token"));
        assertTrue(verifies(publicKey, in, in.get("deviceNo").getAsString() + "S9" + in.get("reqData").getAsString() + "1.0.0" + "1"));
        // Leaving S9 out of the input makes the check fail, which shows that the session id is
        // part of what is signed.
        assertFalse(verifies(publicKey, in, in.get("deviceNo").getAsString() + in.get("reqData").getAsString() + "1.0.0" + "1"));
    }

    @Test
    public void keyExchangeGivesAKeyTheServerAcceptsAndTamperedRepliesFail() throws Exception {
        String deviceNo = StringUtils.getDeviceNo();
        Map<String, String> keyRequest = new HashMap<>();
        keyRequest.put("deviceNo", deviceNo);
        // The master key is sent SM2-encrypted, and the request's sign is deviceNo encrypted with
        // SM4 under the master key.
        keyRequest.put("masterKey", SMEncrypt.SM2Enc(AppConfig.getMasterKey()));
        keyRequest.put("applicationType", "1");
        keyRequest.put("osType", "1");
        keyRequest.put("appVersion", "1.0.0");
        keyRequest.put("sign", SMEncrypt.SM4Enc(deviceNo, AppConfig.getMasterKey()));
        // One-element slot that the observer fills, so waitFor can poll it.
        Object[] key = new Object[1];
        NetWorks.GetClientPrivateKey(keyRequest, observer(key));
        assertTrue(AppHost.waitFor(() -> key[0] != null));
        // The returned key is SM4-encrypted under the master key; once decrypted it becomes the
        // client key for the requests that follow.
        AppConfig.clientKey = SMEncrypt.SM4Dec(((GetClientPrivateKeyBean) key[0]).getData().getKey(), AppConfig.getMasterKey());

        Object[] reply = new Object[1];
        Map<String, String> licence = new HashMap<>();
        licence.put("license", "L");
        NetWorks.AppTestLicense(licence, observer(reply));
        assertTrue(AppHost.waitFor(() -> reply[0] != null));
        CommonData data = (CommonData) reply[0];
        assertEquals(AppConfig.successCode, data.getCode());
        AppTestLicense answer = GsonUtil.gsonToObject(data, AppTestLicense.class);
        assertNotNull(answer);
        assertEquals(0, answer.getStatus());

        JsonObject tampered = new Gson().toJsonTree(data).getAsJsonObject();
        // Appending "!" to the message makes gsonToObject return null, so the reply check covers
        // the message field.
        tampered.addProperty("message", data.getMessage() + "!");
        assertNull(GsonUtil.gsonToObject(new Gson().fromJson(tampered, CommonData.class), AppTestLicense.class));
    }

    /** Makes a fresh SM2 key pair, sets its private half as the client key, returns the public. */
    private static String useNewClientKey() {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN()), new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // The private scalar d is written as 64 hex digits, zero-padded to 256 bits.
        AppConfig.clientKey = String.format("%064x", ((ECPrivateKeyParameters) pair.getPrivate()).getD());
        // The public point is returned in uncompressed form, as hex.
        return Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
    }

    private static boolean verifies(String publicKey, JsonObject envelope, String signed) throws Exception {
        // Verifies the UTF-8 bytes of the expected sign input against the hex-decoded sign field.
        return SM2SignVerUtils.VerifySignSM2(SMUtil.hexStringToBytes(publicKey), signed.getBytes("UTF-8"),
                SMUtil.hexToByte(envelope.get("sign").getAsString())).isVerify();
    }

    private static JsonObject body(RequestBody body) throws Exception {
        // Writes the request body into an okio Buffer and parses its UTF-8 text as JSON.
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return new Gson().fromJson(buffer.readUtf8(), JsonObject.class);
    }

    private static <T> DisposableObserver<T> observer(Object[] result) {
        return new DisposableObserver<T>() {
            @Override
            public void onNext(T t) {
                // onNext and onError both fill the slot, so waitFor ends on a failure too; a
                // stored Throwable then fails the cast that follows.
                result[0] = t;
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
