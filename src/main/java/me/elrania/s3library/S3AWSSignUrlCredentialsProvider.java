/*
 * Supplies S3 credentials by building BasicAWSCredentials from the access id and key that
 * Jus3UtilJni returns, fetched again on every getCredentials call; refresh does nothing since
 * nothing is cached.
 */
package me.elrania.s3library;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

public final class S3AWSSignUrlCredentialsProvider implements AWSCredentialsProvider {
    private final Jus3UtilJni jus3UtilJni = new Jus3UtilJni();

    private final String getAccessKeyId() {
        return jus3UtilJni.accessIdOfReadS3();
    }

    private final String getSecretAccessKey() {
        return jus3UtilJni.accessKeyOfReadS3();
    }

    @Override
    public AWSCredentials getCredentials() {
        return new BasicAWSCredentials(getAccessKeyId(), getSecretAccessKey());
    }

    @Override
    public void refresh() {
    }
}
