package com.brirebex.salienteye.uploads;

/**
 * Hands out the credentials set by S3Uploader.prepare(), and null until then.
 */
public final class S3CredentialsProvider implements com.amazonaws.auth.d {
    com.amazonaws.auth.c credentials = null;

    @Override
    public final com.amazonaws.auth.c a() {
        return credentials;
    }
}
