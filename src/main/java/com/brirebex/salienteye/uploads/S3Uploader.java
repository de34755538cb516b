/*
 * Uploads files and short text objects to an S3 bucket described by the event settings. The
 * constructor builds the AmazonS3Client on a background thread under a shared lock. Upload calls
 * hold the same lock, wait up to five seconds for the client, and so run one at a time. prepare
 * copies the session credentials from the settings into the provider the client reads from. The
 * object key comes from item_path when set, or else from folder_name with a trailing slash, and
 * buildUrl mirrors that key.
 */
package com.brirebex.salienteye.uploads;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.StorageClass;
import com.brirebex.salienteye.util.CredentialValidator;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.utils.Analytics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONException;

public class S3Uploader extends BaseUploader {
  public static final String TAG = "a";

  protected AmazonS3Client s3Client = null;
  protected S3CredentialsProvider credentialsProvider = null;
  /**
   * Guards s3Client: the builder thread notifies on it, and each putObject runs while holding it.
   */
  private Object lock = new Object();

  public S3Uploader() {
    super();
    errorMessage = "no s3client";
    if (s3Client == null) {
      credentialsProvider = new S3CredentialsProvider();
    }
    // Creating the client off the calling thread lets the constructor return at once. UploadQueue
    // pre-creates the next uploader, so the client is often ready before it is needed.
    Thread t = new Thread() {

      @Override
      public final void run() {

        synchronized (lock) {
          Analytics.logInfo(TAG, "creating s3 object");
          // Makes up to three attempts to create the client. Only the first failure is logged, and
          // if all three fail, s3Client stays null and isAvailable reports false.
          for (int i = 0; i < 3; i++) {
            try {
              s3Client = new AmazonS3Client(credentialsProvider);
              break;
            } catch (Exception e) {
              if (i < 1) {
                Analytics.logException("ex_s3clientinit", e);
              }
            }
          }
          // Wakes any upload waiting in lock.wait, whether the client was created or not.
          lock.notifyAll();
        }
      }
    };
    t.start();
  }

  private BasicSessionCredentials credentials;

  @Override
  protected final String buildUrl(String uploadName) {
    if (settings == null) {
      return "";
    }
    try {
      String item_path = settings.optString("item_path", "");
      if (StringUtils.isEmpty(item_path)) {
        item_path = settings.getString("folder_name");
        if (!item_path.endsWith("/")) {
          item_path = item_path + "/";
        }
      }
      if (item_path.endsWith("/")) {
        return "https://s3.amazonaws.com/" + settings.getString("bucket_name") + "/" + item_path + uploadName;
      } else {
        return "https://s3.amazonaws.com/" + settings.getString("bucket_name") + "/" + item_path;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  @Override
  public final boolean isAvailable() {
    return CredentialValidator.isValid(settings) && s3Client != null;
  }

  @Override
  public final boolean uploadFile(File file) {
    try {
      String item_path = settings.optString("item_path", "");
      if (StringUtils.isEmpty(item_path)) {
        item_path = settings.getString("folder_name");
        if (!item_path.endsWith("/")) {
          item_path = item_path + "/";
        }
      }
      PutObjectRequest por;
      if (item_path.endsWith("/")) {
        // The key keeps the file's path below basePath. For example, basePath "/sd/ev/" and file
        // "/sd/ev/a.jpg" give "a.jpg", and with folder "ev1/" the key becomes "ev1/a.jpg".
        String relativePath = file.getAbsolutePath().substring(basePath.length());
        por = new PutObjectRequest(settings.getString("bucket_name"), item_path + relativePath, file)
            .withCannedAcl(CannedAccessControlList.PublicRead);
      } else {
        por = new PutObjectRequest(settings.getString("bucket_name"), item_path, file)
            .withCannedAcl(CannedAccessControlList.PublicRead);
      }
      // Buckets whose names contain "events" store objects in the infrequent-access storage class.
      if (por.getBucketName().contains("events")) {
        por = por.withStorageClass(StorageClass.StandardInfrequentAccess);
      }
      synchronized (lock) {
        if (s3Client == null) {
          // wait releases the lock so the builder thread can enter and assign the client. After
          // five seconds without a client, the upload gives up and returns false.
          lock.wait(5000);
        }
        if (s3Client == null) {
          return false;
        }
        s3Client.putObject(por);
      }
      return true;
    } catch (Exception e) {
      Analytics.logException("ex_upload", e);
      return false;
    }
  }

  @Override
  public final boolean uploadText(String filename, String msg) {
    // Unlike uploadFile, text always goes under folder_name, and the content length is set from
    // the UTF-8 byte count, because the data comes from a stream.
    if (filename.length() == 0) return false;
    try {
      String folder_or_item_name = settings.getString("folder_name");
      if (!folder_or_item_name.endsWith("/")) {
        folder_or_item_name = folder_or_item_name + "/";
      }
      byte[] bytes = msg.getBytes("UTF-8");
      InputStream stream = new ByteArrayInputStream(bytes);
      ObjectMetadata custommetadata = new ObjectMetadata();
      custommetadata.setContentLength(bytes.length);

      PutObjectRequest por = new PutObjectRequest(settings.getString("bucket_name"),
          folder_or_item_name + filename, stream, custommetadata)
          .withCannedAcl(CannedAccessControlList.PublicRead)
          .withStorageClass(StorageClass.StandardInfrequentAccess);
      synchronized (lock) {
        if (s3Client == null) {
          lock.wait(5000);
        }
        if (s3Client == null) {
          return false;
        }
        s3Client.putObject(por);
      }
      return true;
    } catch (Exception e) {
      Analytics.logException("ex_upload", e);
      return false;
    }
  }

  @Override
  public final boolean prepare(org.json.JSONObject token) {
    // The base call records the token in settings. The aws_credentials object must hold
    // access_key, secret_key and session_id, and a missing key returns false after the JSON error
    // is logged.
    super.prepare(token);

    try {
      org.json.JSONObject awsCredentials = settings.getJSONObject("aws_credentials");
      credentials = new BasicSessionCredentials(
          awsCredentials.getString("access_key"),
          awsCredentials.getString("secret_key"),
          awsCredentials.getString("session_id"));

      credentialsProvider.credentials = credentials;
      return true;

    } catch (JSONException e) {
      Analytics.logException("JSONException", e);
    }
    return false;
  }

}
