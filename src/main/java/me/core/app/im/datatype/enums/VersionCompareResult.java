/*
 * Integer codes for a version comparison: 0 when equal, and 1 to 3 for which version component is
 * greater.
 */
package me.core.app.im.datatype.enums;

public class VersionCompareResult {
   public static final int  VCR_EQUAL          =  0x00; 
   public static final int  VCR_MAJOR_GREAT    =  0x01;
   public static final int  VCR_MIDDLE_GREAT   =  0x02; 
   public static final int  VCR_MINOR_GREAT    =  0x03;

}
