/*
 * Holds S3 session credentials that arrive as one encrypted string in result. parseResult decrypts
 * it with AesCipher and copies its ':::'-separated parts into the private fields by reflection, in
 * fieldNames order. isInExpiredTime then measures the token's lifetime from the moment this object
 * was created. BitmapUploader calls parseResult after each fetch and before any getter.
 */
package com.calvidor.goe.network.s3;

import com.google.gson.annotations.SerializedName;
import com.calvidor.goe.network.model.SignOutResult;

import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AwsTokenInfo extends SignOutResult{
    /**
     * Order matters: part i goes to the field named at index i. So
     * "b:::a:::s:::t:::r:::3600:::p:::u" sets bucketName to b and expireSecond to "3600".
     */
    private static final String[] fieldNames = {"bucketName", "accessKey", "secretAccessKey","sessionToken", "region", "expireSecond", "bucketProductionName", "urlPrefix"};

    @SerializedName("result")
    public String result;

    private String accessKey;//S3证
    private String bucketName;//桶名称
    private String bucketProductionName;
    private String expireSecond;// session token过期时间
    private String region;//区域
    private String secretAccessKey;//S3证
    private String sessionToken;//S3证
    private String urlPrefix;//域名前缀
    /**
     * Set when the instance is constructed, so the expiry window counts from the local fetch, not
     * from when the server issued the token.
     */
    private long startTime = System.currentTimeMillis();

    public String getAccessKey() {
        return accessKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketProductionName() {
        return bucketProductionName;
    }

    public String getExpireSecond() {
        return expireSecond;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    /**
     * True while the token is usable: with expireSecond "3600" it stays true for 3,600,000 ms
     * after startTime. It is false when result is null or expireSecond is null or not an integer,
     * and callers then refresh.
     */
    public boolean isInExpiredTime() {
        if (result == null) return false;
        int int_time = 0;
        try {
            int_time = Integer.parseInt(expireSecond);
        } catch (NumberFormatException e) {
            return false;
        }
        return System.currentTimeMillis() - startTime < int_time * 1000;
    }

    public void parseResult() {
        try {
            if (result == null) return;
            String decoded = AesCipher.decrypt(result);
            // Parts beyond the eight names are ignored, and missing parts leave their fields
            // unchanged. A decryption failure is only printed, so the fields stay null.
            String[] values = decoded.split(":::");
            if (values.length > 0) {
                for (int i = 0; i < fieldNames.length && i < values.length; i++) {
                    Field field = AwsTokenInfo.class.getDeclaredField(fieldNames[i]);
                    field.set(this, values[i]);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }
}
