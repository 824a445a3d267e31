/*
 * Holds a single static check with no state. Empty inputs are rejected before any crypto work.
 * Next the key is decoded and parsed, the data's bytes are fed to the verifier, and the decoded
 * signature decides the result. Every failure ends as false rather than as an exception.
 */
package com.ralrilia.pasandoformato.errors;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase against the billing public key: the signature (base64) must be a SHA1withRSA
 * signature of the purchase data under the X.509 RSA key given in base64.
 */
public class PurchaseVerifier {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature))
            return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes must be the ones that were signed; PurchaseTest signs with UTF-8 too.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A key or signature that is not valid base64, not an RSA key, or of the wrong size.
            return false;
        }
    }
}
