// Stand-in for the backend's document services (image upload and OCR), part of the server
// stand-in: uploads are kept in memory under new ids, and as no OCR engine can be had here, OCR
// reads the fields from a QR code that the photo carries (a JSON object, e.g. {"name":"张三"}),
// so every answer comes from the picture that was sent.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.str;

final class Documents {

    static final String NO_TOKEN = "05010280";
    static final String UNREADABLE = "05010281";

    private final AppServer server;
    /** id -> the uploaded image's bytes. */
    private final Map<String, byte[]> images = new LinkedHashMap<>();

    Documents(AppServer server) {
        this.server = server;
        server.handle("fileUpload", true, this::fileUpload);
        server.handle("idCardOCR", true, c -> ocr(str(c.params, "photo")));
        server.handle("bankCardOCR", true, c -> ocr(str(c.params, "photo")));
    }

    /** fileData (base64) under a token from getToken; answers the new image's id. */
    private AppServer.Reply fileUpload(AppServer.Call c) {
        AppServer.Session owner = server.tokenSession(str(c.params, "token"));
        if (owner == null || !owner.mobile.equals(c.session.mobile)) {
            return AppServer.Reply.fail(NO_TOKEN, "令牌无效，请重试");
        }
        byte[] image = decode(str(c.params, "fileData"));
        if (image == null || image.length == 0) {
            return AppServer.Reply.fail(BAD_REQUEST, "请上传图片");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", store(image));
        return AppServer.Reply.ok("上传成功", data);
    }

    /** Keeps an image and answers its new id. */
    String store(byte[] image) {
        String id = "IMG" + (images.size() + 1);
        images.put(id, image);
        return id;
    }

    /** True when an image with this id was uploaded. */
    boolean has(String id) {
        return id != null && images.containsKey(id);
    }

    /** The uploaded image's bytes, or null. */
    byte[] image(String id) {
        return images.get(id);
    }

    /** Answers the fields that the photo's QR code holds, or the failure to read one. */
    AppServer.Reply ocr(String photo) {
        JsonObject fields = read(photo);
        return fields == null ? AppServer.Reply.fail(UNREADABLE, "识别失败，请重新拍摄清晰的照片") : AppServer.Reply.ok("识别成功", fields);
    }

    /** The JSON object that the picture (base64 JPEG or PNG) carries as a QR code, or null. */
    static JsonObject read(String photo) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(decode(photo)));
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
            String text = new QRCodeReader().decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, true)).getText();
            JsonElement fields = JsonParser.parseString(text);
            return fields.isJsonObject() ? fields.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] decode(String base64) {
        try {
            return base64 == null ? null : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
