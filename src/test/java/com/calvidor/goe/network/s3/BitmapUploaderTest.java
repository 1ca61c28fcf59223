/*
 * Checks BitmapUploader against the S3 endpoint of the StubServer. upload() starts one upload of a
 * 40×40 red bitmap under the "avatar/" prefix, and waits for the first callback, success or
 * failure. The first test checks the key, the stored bytes and the returned URL. The second shows
 * that a user who is not signed in gets a failure. The third builds an encrypted token with
 * AesCipher, using the seed file's key, and checks how a token whose last field is empty is
 * parsed.
 */
package com.calvidor.goe.network.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.network.user.UserSessionTest;

import com.calvidor.goe.AppTestRunner;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

@RunWith(AppTestRunner.class)
public class BitmapUploaderTest {
    /**
     * An instance field, so JUnit's new instance for each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    private void upload() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        BitmapUploader uploader = new BitmapUploader(bitmap, "avatar/");
        uploader.setCallback(new BitmapUploader.UploadCallback() {
            @Override
            public void onSuccess(String key, String url) {
                results.add(key + " " + url);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
        uploader.start();
        // Returns as soon as any callback has arrived; the tests then read results.get(0).
        TestMangoApp.await(() -> !results.isEmpty());
    }

    @Test
    public void theBitmapReachesTheS3StandInUnderItsMd5() throws Exception {
        UserSessionTest.signIn("", "");
        upload();
        String[] keyAndUrl = results.get(0).split(" ");
        // The key is the token's "prod/" folder, then the given "avatar/" prefix, then the file
        // name with ".jpg".
        assertTrue(keyAndUrl[0], keyAndUrl[0].startsWith("prod/avatar/") && keyAndUrl[0].endsWith(".jpg"));
        byte[] stored = TestMangoApp.server.objects.get("/mango-media/" + keyAndUrl[0]);
        // The file name is the MD5 of the bytes the server stored, so the check hashes those
        // bytes, not the original bitmap.
        assertEquals(HashUtils.md5(stored) + ".jpg", keyAndUrl[0].substring(keyAndUrl[0].lastIndexOf('/') + 1));
        // server.url() is joined with "mango-media/" without an added slash, so the key is
        // appended straight after the bucket path.
        assertEquals(TestMangoApp.server.url() + "mango-media/" + keyAndUrl[0], keyAndUrl[1]);
    }

    @Test
    public void withoutATokenTheUploadFails() {
        // No signIn here: the upload fails and reports exactly one failure.
        upload();
        assertEquals(List.of("failure"), results);
    }

    @Test
    public void aTokenWhoseLastFieldIsEmptyKeepsTheFieldsItHas() throws Exception {
        String key = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed.json"))))
                .getAsJsonObject().get("s3TokenKey").getAsString();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, AesCipher.buildKey(Base64.decode(key, Base64.DEFAULT)));
        AwsTokenInfo token = new AwsTokenInfo();
        // The plain text is ":::"-separated fields ending in a separator, so its last field is
        // empty.
        token.result = Base64.encodeToString(cipher.doFinal("mango-media:::AK:::secret:::session:::us-east-1:::3600:::prod/:::".getBytes()), Base64.DEFAULT);
        token.parseResult();
        assertEquals("prod/", token.getBucketProductionName());
        // Parsing still fills the earlier fields, such as "prod/", and leaves the URL prefix null.
        assertEquals(null, token.getUrlPrefix());
    }
}
