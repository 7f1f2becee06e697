/*
 * Verifies IAP purchase data: doCheck decodes a Base64 X.509 RSA key and checks a Base64
 * SHA256withRSA signature over the content's UTF-8 bytes, answering false instead of throwing.
 */
package com.huawei.common;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of IAP purchase data.
 */
public class CipherUtil {
    private static final String TAG = "CipherUtil";
    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    /** The app's IAP public key (Base64 X.509) is not known here: the placeholder fails every check. */
    private static final String PUBLIC_KEY = "YOUR_IAP_PUBLIC_KEY";

    /** True only when sign (Base64) is content's SHA256withRSA signature under publicKey (Base64 X.509). */
    public static boolean doCheck(String content, String sign, String publicKey) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            Log.e(TAG, "doCheck: content, sign or key is empty");
            return false;
        }
        // Bad Base64, a malformed key or a wrongly sized signature all throw inside this block and
        // come back as false from the catch.
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(key);
            // The verified bytes must be exactly the UTF-8 encoding of what was signed; any other
            // charset changes them and fails the check.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "doCheck failed: " + e);
            return false;
        }
    }

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }
}
