/*
 * Verifies a server response with SM2 against the configured public key, decrypts its data field,
 * and maps the resulting JSON into beans with Gson. Both response methods run the same check, and
 * the signed message is the code, message and data joined as strings in that order. Any failure is
 * printed and turns into a null return, so a null result can mean a bad signature, a failed
 * decryption or bad JSON.
 */
package com.code.youpos.threelib.retrofit.rsa;

import com.code.youpos.util.AppConfig;
import com.code.youpos.util.LogUtils;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.threelib.retrofit.sm2.SMEncrypt;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

    /**
     * 验签并解密后将Json数据解析成相应的映射对象
     *
     * @param httpResult 响应数据
     * @param bean       映射类型
     * @param <T>
     * @return 验签失败或解析出错时返回null
     */
    public static <T> T gsonToObject(CommonData httpResult, Class bean) {
        try {
            // The signed text is code, message and encrypted data joined without separators.
            // Decryption runs only if this SM2 verification returns true; otherwise the method
            // falls through to return null.
            if (SMEncrypt.docheck(httpResult.getCode() + httpResult.getMessage() + httpResult.getData(), httpResult.getSign(), AppConfig.getPublicKey())) {
                String data = SMEncrypt.SM2Dec(httpResult.getData());
                LogUtils.log("CommonResponse", data);
                return (T) new Gson().fromJson(data, bean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 验签并解密后将Json数组解析成相应的映射对象列表
     *
     * @param httpResult 响应数据
     * @param bean       映射类型
     * @param <T>
     * @return 验签失败或解析出错时返回null
     */
    public static <T> List<T> gsonToObjectList(CommonData httpResult, Class<T> bean) {
        try {
            if (SMEncrypt.docheck(httpResult.getCode() + httpResult.getMessage() + httpResult.getData(), httpResult.getSign(), AppConfig.getPublicKey())) {
                String data = SMEncrypt.SM2Dec(httpResult.getData());
                LogUtils.log("CommonResponse", data);
                // Because T is erased at runtime, no TypeToken for List<T> can be built here. The
                // JSON is therefore parsed first into a list of JsonObject, and each element is
                // then mapped with the runtime class.
                Type mType = new TypeToken<ArrayList<JsonObject>>() {
                }.getType();

                List<JsonObject> jsons = new Gson().fromJson(data, mType);

                List<T> listBean = new ArrayList<>();

                // If the decrypted JSON is the literal null, Gson yields a null list and this loop
                // throws, which the catch turns into a null return.
                for (JsonObject json : jsons) {
                    listBean.add(new Gson().fromJson(json, bean));
                }

                return listBean;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain Gson mapping with no signature check or decryption; any parse error returns null
     * instead of throwing.
     */
    public static <T> T gsonToObject(String strJson, Class bean) {
        Gson gson = null;
        try {
            gson = new Gson();
            return (T) gson.fromJson(strJson, bean);
        } catch (Exception e) {
            return null;
        }
    }

}
