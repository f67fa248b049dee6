/*
 * Checks Signer under Robolectric: a new Signer, serialised by Gson, holds a salt and a sign equal
 * to md5 of the secret text plus that salt, and md5 and base64Encode give the expected fixed
 * outputs.
 */
package com.dalratro.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignerTest {

    @Test
    public void signIsMd5OfSecretAndSaltAndBase64EncodeEncodes() {
        // Gson reads the object's fields directly, so this test relies on the stored field names
        // salt and sign.
        JsonObject json = new Gson().toJsonTree(new Signer()).getAsJsonObject();
        String salt = json.get("salt").getAsString();
        assertEquals(Signer.md5("YOUR_SIGN_SECRET" + salt), json.get("sign").getAsString());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Signer.md5("abc"));
        assertEquals("eyJhIjoxfQ==\n", Signer.base64Encode("{\"a\":1}"));
    }
}
