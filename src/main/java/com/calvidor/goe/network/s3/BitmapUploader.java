/*
 * Scales a Bitmap to about 102,400 pixels, compresses it to JPEG and uploads it as a publicly
 * readable S3 object with temporary session credentials. The object key and URL come back through
 * UploadCallback on the main thread. start() creates a private HandlerThread that first fetches a
 * token and then runs UploadTask on that same thread, so tokenInfo and date are touched only
 * there. Every outcome calls release(), which ends the thread, so one instance performs one
 * upload.
 */
package com.calvidor.goe.network.s3;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GroupGrantee;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.util.Md5Utils;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUploader {

    private Bitmap bitmap;
    private AwsTokenInfo tokenInfo;
    private String folder;
    /**
     * Produces the year/month segment of the object key. SimpleDateFormat keeps mutable state, so
     * it is used only on the upload thread.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM", Locale.US);
    private Date date = new Date();
    private Handler handler;
    private UploadCallback callback;
    /**
     * Fetches a fresh token synchronously and decrypts it. On a network error tokenInfo keeps its
     * previous value, while a null body sets it to null, which UploadTask treats as failure.
     */
    private void refreshToken() {
        try {
            S3TokenApi api = ApiClient.create(S3TokenApi.class);
            tokenInfo = api.fetchSessionToken().execute().body();
            if (tokenInfo != null && tokenInfo.result != null) tokenInfo.parseResult();
        } catch (IOException e) {
            //ignored
        }
    }

    /**
     * The callback runs later on the main thread, but release() runs at once on the upload thread.
     * release only stops the upload thread, so the posted callback still arrives.
     */
    private void notifySuccess(final String key, final String url) {
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(key, url);
                }
            });
        release();
    }

    private void notifyFailure() {
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
        release();
    }

    public BitmapUploader(Bitmap bitmap, String folder) {
        this.folder = folder;
        this.bitmap = bitmap;
    }

    /**
     * A second call throws because handler stays set even after release, so a finished uploader
     * cannot be restarted. The callback is read only when the upload ends.
     */
    public void start() {
        if (handler != null)
            throw new IllegalStateException("can not start UploadBitmapToS3 twice");
        HandlerThread thread = new HandlerThread("UploadBitmapToS3");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshToken();
                // Posted rather than run inline so it queues behind this task on the same looper.
                // By then tokenInfo holds the token just fetched.
                handler.post(new UploadTask(bitmap));
            }
        });
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops queued tasks and lets the looper finish the current one before quitting. handler must
     * already exist, so this fails if start was never called.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
    }

    public interface UploadCallback {
        void onSuccess(String key, String url);

        void onFailure();
    }

    private class UploadTask implements Runnable {
        private Bitmap bitmap;
        UploadTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Fetches again only if the first fetch failed or the token has already outlived
            // expireSecond.
            if (tokenInfo == null || !tokenInfo.isInExpiredTime()) {
                refreshToken();
            }
            if (bitmap == null || TextUtils.isEmpty(folder) || tokenInfo == null
                    || tokenInfo.getBucketName() == null) {
                notifyFailure();
                return;
            }

            int oldWidth = bitmap.getWidth(), oldHeight = bitmap.getHeight();
            float ratio = oldWidth * 1.0f / oldHeight;
            // Chooses a height so that width × height is about 102,400. For 4000×3000 the ratio is
            // 1.333, newHeight is sqrt(76800) = 277 and the width becomes about 369, roughly
            // 102,000 pixels. Smaller images are scaled up.
            int newHeight = (int) Math.sqrt(1024.0f * 100 / ratio);
            float scaleRatio = newHeight * 1.0f / oldHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRatio, scaleRatio); //长和宽放大缩小的比例
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bitmap.getByteCount());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] bytes = outputStream.toByteArray();
            InputStream inputStream = new ByteArrayInputStream(bytes);
            AccessControlList acl = new AccessControlList();
            // Read access for everyone, so the returned URL opens without credentials.
            acl.grantPermission(GroupGrantee.AllUsers, com.amazonaws.services.s3.model.Permission.Read);
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(bytes.length);
            metadata.setContentType("image/jpeg");
            metadata.setCacheControl("max-age=864000");
            try {
                // S3 compares the received bytes with this Content-MD5 value and rejects the put
                // if they differ.
                metadata.setContentMD5(Md5Utils.md5AsBase64(bytes));
            } catch (Exception exception) {
                throw new AmazonClientException("Unable to calculate MD5 hash: " + exception.getMessage(), exception);
            }
            date.setTime(System.currentTimeMillis());
            String branchName = dateFormat.format(date);
            String md5Name = HashUtils.md5(bytes);
            // The parts are joined with no separator after bucketProductionName and folder, so
            // both must carry their own trailing slash. With "p/" and "f/" the key is p/f/ +
            // year/month + "/" + the HashUtils.md5 name + ".jpg".
            String key = tokenInfo.getBucketProductionName() + folder + branchName + "/" + md5Name + ".jpg";
            if (null == tokenInfo.getBucketName() || TextUtils.isEmpty(tokenInfo.getBucketName())) {
                notifyFailure();
                return;
            }
            PutObjectRequest request = new PutObjectRequest(tokenInfo.getBucketName(), key, inputStream, metadata);
            request.withAccessControlList(acl);
            // Allows up to two attempts. Each attempt builds a new client from the current
            // tokenInfo, so a token refreshed after an AmazonS3Exception or NullPointerException
            // is used on the next try.
            int retryCount = 0;
            Exception exception = null;
            try {
                while (retryCount < 2) {//失败重试，刷新token
                    try {
                        BasicSessionCredentials credentials = new BasicSessionCredentials(
                                tokenInfo.getAccessKey(),
                                tokenInfo.getSecretAccessKey(),
                                tokenInfo.getSessionToken()
                        );

                        ClientConfiguration clientConfiguration = new ClientConfiguration();
                        clientConfiguration.setProtocol(Protocol.HTTPS);
                        AmazonS3Client s3Client = new AmazonS3Client(credentials,
                                clientConfiguration);
                        // The token names the S3 address; objects are addressed by path.
                        s3Client.setEndpoint(tokenInfo.getUrlPrefix());
                        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
                        s3Client.putObject(request);
                        break;
                    } catch (AmazonS3Exception | NullPointerException e) {
                        exception = e;
                        refreshToken();
                    }
                    retryCount++;
                }
                // break leaves retryCount at 0 or 1, so reaching 2 means both attempts failed and
                // exception holds the last error.
                if (retryCount >= 2) {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    printWriter.println("retryCount = " + retryCount + ", key = " + key + ", bitmapSize = " + bitmap.getByteCount());
                    exception.printStackTrace(printWriter);
                    Logger.log("UploadBitmapToS3", writer.toString());
                    notifyFailure();
                    return;
                }
                // Path-style address that matches the client endpoint: urlPrefix/bucket/key.
                String fileUrl = tokenInfo.getUrlPrefix()
                        + "/"
                        + tokenInfo.getBucketName()
                        + "/"
                        + key;
                notifySuccess(key, fileUrl);
            } catch (AmazonClientException ex) {
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                printWriter.println("retryCount = " + retryCount + ", key = " + key + ", bitmapSize = " + bitmap.getByteCount());
                ex.printStackTrace(printWriter);
                Logger.log("UploadBitmapToS3", writer.toString());
                notifyFailure();
            }
        }
    }
}
