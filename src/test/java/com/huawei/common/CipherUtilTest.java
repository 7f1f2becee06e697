/*
 * Checks two helpers. CipherUtil.doCheck verifies a Base64 SHA256withRSA signature of UTF-8 text
 * under a Base64-encoded public key. ExceptionHandle.handle shows a toast and returns a status
 * code.
 */
package com.huawei.common;

import static org.junit.Assert.*;

import android.app.Activity;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

    @Test
    public void doCheckAcceptsOnlyTheSignatureOfTheTextUnderItsKey() throws Exception {
        // A fresh 2048-bit pair is made on each run, so only this run's public key can validate
        // the signature.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String text = "{\"productId\":\"1001\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(text.getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signer.sign());
        // getEncoded yields the X.509 form of the public key, which is then Base64 encoded like
        // the signature.
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(CipherUtil.doCheck(text, sign, key));
        // Each mismatch returns false rather than throwing: altered text, the app's own key from
        // getPublicKey, and an empty signature.
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(
                CipherUtil.doCheck(text.replace("1001", "1002"), sign, key),
                CipherUtil.doCheck(text, sign, CipherUtil.getPublicKey()),
                CipherUtil.doCheck(text, "", key)));
    }

    @Test
    public void exceptionHandleTellsThePlayerAndReturnsTheStatusCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An ApiException returns its status code (60051 here) and shows its toast; any other
        // exception returns 0 and shows a different toast.
        assertEquals(60051, ExceptionHandle.handle(activity, new ApiException(new Status(60051, "owned"))));
        assertEquals("您已拥有该商品", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ExceptionHandle.handle(activity, new IllegalStateException("broken")));
        assertEquals("支付出错，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
