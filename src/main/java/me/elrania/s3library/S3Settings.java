/*
 * Holds process-wide S3 settings in mutable static fields: an environment code and an index into
 * JuAWSRegionType. getRegion maps that index to the SDK's Regions by matching names, and
 * applyDefaultRegion points the index at the China north-west entry.
 */
package me.elrania.s3library;

import com.amazonaws.regions.Regions;

import me.core.app.im.cdn.NewS3FileUploader.JuAWSRegionType;

/**
 * S3 环境与区域设置
 */
@SuppressWarnings("all")
public abstract class S3Settings {

    public static String environmentCode = "DN1";
    /**
     * Indexes JuAWSRegionType.values(), not Regions; regionForIndex converts it.
     */
    public static int regionIndex = 3;

    public static boolean isDn1Environment() {
        return environmentCode.equals("DN1");
    }

    public static boolean isPn1Environment() {
        return environmentCode.equals("PN1");
    }

    /**
     * True when the resolved region name contains CN in any case. A null from getRegion makes this
     * throw NullPointerException.
     */
    public static boolean isChinaRegion() {
        String regionName = S3Settings.getRegion().name();
        boolean isChinaRegion = regionName.toUpperCase().contains("CN");
        return isChinaRegion;
    }

    public static void setEnvironmentCode(String environmentCode) {
        S3Settings.environmentCode = environmentCode;
    }

    public static String getEnvironmentCode() {
        return environmentCode;
    }

    /**
     * Returns the position of JuAWSRegionCNNorthWest1 in its enum, or -1 if absent;
     * applyDefaultRegion stores the result unchecked.
     */
    public static int findCnNorthWestIndex() {
        int i = 0;

        for (int len = JuAWSRegionType.values().length; i < len; ++i) {
            if (JuAWSRegionType.values()[i] == JuAWSRegionType.JuAWSRegionCNNorthWest1) {
                return i;
            }
        }
        return -1;
    }

    public static void applyDefaultRegion() {
        int cnNorthWestIndex = findCnNorthWestIndex();
        setRegionIndex(cnNorthWestIndex);
    }

    public static void setRegionIndex(int regionIndex) {
        S3Settings.regionIndex = regionIndex;
    }

    public static String getPoolId() {
        Jus3UtilJni juS3Util = new Jus3UtilJni();
        return juS3Util.pooldId();
    }

    public static Regions getRegion() {
        return regionForIndex(regionIndex);
    }

    public static Regions getJniRegion() {
        Jus3UtilJni juS3Util = new Jus3UtilJni();
        int regionIndex = juS3Util.region();
        return regionForIndex(regionIndex);
    }

    /**
     * Takes the name of the JuAWSRegionType at index, then scans Regions for an equal name. It
     * returns null when none matches and throws ArrayIndexOutOfBoundsException for an index
     * outside the enum, such as -1.
     */
    public static Regions regionForIndex(int index) {
        Regions regionsForElrania = null;
        String regionName = JuAWSRegionType.values()[index].getName();

        int i = 0;
        for (int len = Regions.values().length; i < len; i++) {
            if (Regions.values()[i].getName().equals(regionName)) {
                regionsForElrania = Regions.values()[i];
            }
        }
        return regionsForElrania;
    }
}
