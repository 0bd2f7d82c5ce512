// Stand-in for the native half of the S3 library (JNI into the app's native code, which can't be had).
// It holds no keys: the read credentials and the pool id are empty, and the region is us-east-1.
package me.elrania.s3library;

public class Jus3UtilJni {

    public String accessIdOfReadS3() {
        return "";
    }

    public String accessKeyOfReadS3() {
        return "";
    }

    public String pooldId() {
        return "";
    }

    /** Index into JuAWSRegionType: 1 is us-east-1. */
    public int region() {
        return 1;
    }
}
