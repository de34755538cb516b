/*
 * Supplies the S3 client with the session credentials that S3Uploader.prepare stores here; refresh
 * changes nothing.
 */
package com.brirebex.salienteye.uploads;

public final class S3CredentialsProvider implements com.amazonaws.auth.AWSCredentialsProvider {
    com.amazonaws.auth.AWSCredentials credentials = null;

    @Override
    public final com.amazonaws.auth.AWSCredentials getCredentials() {
        return credentials;
    }

    @Override
    public final void refresh() {
    }
}
