/*
 * Converts a group IM message type into the code sent over the protocol, with the S3 transform
 * setting in AppConfig choosing between two sets of codes.
 */
package app.group;

import me.core.app.im.manager.AppConfig;

import me.syvovik.app.im.util.Preconditions;

public abstract class GroupTypeMapper {

    private static final int IM_IOS_s3_group_text_message = 91;
    private static final int IM_IOS_s3_group_picture_message = 92;
    private static final int IM_IOS_s3_group_map_message = 93;
    private static final int IM_IOS_s3_group_audio_message = 94;

    /**
     * Input 11 always maps to 1; 12, 15, 13 and 14 map to 91, 92, 93 and 94 when S3 transform is
     * enabled, otherwise to 2, 6, 3 and 5. Any other input falls through to 11.
     */
    public static int toProtocolGroupType(final int gorupIMType){

        if(gorupIMType == 11){
            return 1;
        }else if(gorupIMType == 12){

            if(AppConfig.getInstance().isS3TransformEnabled()){
                return IM_IOS_s3_group_text_message;
            }else{
                return 2;
            }
        }else if(gorupIMType == 15){

            if(AppConfig.getInstance().isS3TransformEnabled()){
                return IM_IOS_s3_group_picture_message;
            }else{
                return 6;
            }
        }else if(gorupIMType == 13){

            if(AppConfig.getInstance().isS3TransformEnabled()){
                return IM_IOS_s3_group_map_message;
            }else{
                return 3;
            }
        }else if(gorupIMType == 14){

            if(AppConfig.getInstance().isS3TransformEnabled()){
                return IM_IOS_s3_group_audio_message;
            }else{
                return 5;
            }
        }

        Preconditions.assertTrue("unknown gorupIm type "+gorupIMType, true);

        return 11;
    }
}
