/*
 * Manages avatar pictures for users, contacts, groups and followers. It stores them as files in
 * one image cache directory, naming each file from its source, size flag, hd version and id, and
 * shows them in ImageViews. Display methods first look for a stored file through getHeadFile.
 * Without one they fall back to a letter circle or a default placeholder through HeadImageManager,
 * and may schedule an hd version refresh. The save methods write files, deleteHeadImg removes them
 * and evicts them from the loader, and follower pictures are queued for download when their
 * version rises. One shared instance holds the loader, default bitmaps and paints that the drawing
 * methods reuse.
 */
package me.core.app.im.headimg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import profile.IntBits;

import app.group.GroupServiceManager;

import app.headimage.CircleImageKey;
import app.headimage.DefaultHeadImageKey;
import app.headimage.DownloadHeadImageTask;
import app.headimage.HeadImageLoader;
import app.headimage.HeadImageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import follow.FollowListManager;
import follow.FollowerDao;

import me.core.app.im.datatype.DTHdImageVer;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.activity.NewProfileBaseActivity;
import me.core.app.im.newprofile.view.CircleImageView;
import me.core.app.im.task.DTTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

public class HeadImgMgr {
    private static final String TAG = "HeadImgMgr";

    /**
     * True only when the id equals the logged-in profile's user id. Display methods use it to give
     * the own user fixed drawables instead of letter circles.
     */
    public static boolean isSelf(long userId) {
        return userId == MyProfileManager.getProfile().getUserID();
    }

    /**
     * Returns the same opaque ARGB value for every id because the argument is not read, so every
     * default head gets one background color.
     */
    public static int getDefaultBgColor(long userId) {
        return 0xfff2f2f2;
    }

    /**
     * Selects the file-name prefix a picture gets: Elrania files start with "dt_" and Local ones
     * with "lo_", as buildFileName shows.
     */
    public enum HeaderType {
        Elrania, Local
    }

    /**
     * Field initializers run in declaration order before the constructor body, so context must be
     * declared before headImgSize, which reads its resources.
     */
    public Context context = DTApplication.getInstance().getApplicationContext();
    public HeadImageLoader imageCache = null;

    /**
     * Pixel size of generated letter circles and the target size of the default bitmaps.
     * defaultSize starts equal to it and changes only when resizing fails in loadDefaultBitmaps.
     */
    public final int headImgSize = (int) context.getResources().getDimension(R.dimen.profile_head_img_size_small);
    public int defaultSize = headImgSize;
    public Bitmap defaultHeadBitmap = null;
    public Bitmap defaultGroupHeadBitmap = null;
    public final Paint circlePaint = new Paint();
    public final Paint textPaint = new Paint();
    /**
     * Offset from the text baseline to the vertical middle of the font box, computed once in the
     * constructor for the fixed text size.
     */
    public float textBaseline;
    /**
     * Filled lazily by getImageCacheDirPath and then kept, so a later storage change does not move
     * paths built afterwards.
     */
    public String imageCacheDir = null;

    /**
     * Holder idiom: the JVM initializes this class, and so builds the single instance, only on the
     * first getInstance call.
     */
    public abstract static class InstanceHolder {
        public static HeadImgMgr instance = new HeadImgMgr();
    }

    public static HeadImgMgr getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The loader must exist before any display or save call. The text size must be set before the
     * font metrics are read, because the metrics scale with it.
     */
    public HeadImgMgr() {
        imageCache = new HeadImageLoader(context);
        loadDefaultBitmaps();
        circlePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(headImgSize * 0.43f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // (bottom - top)/2 + top is the midpoint of top and bottom. Example: top -20 and bottom 6
        // give -7, so drawing at center - (-7) lowers the baseline 7 pixels and the glyph box sits
        // centered on the circle.
        textBaseline = (fm.bottom - fm.top) / 2 + fm.top;
    }

    /**
     * 获取本地头像
     */
    public byte[] getLocalPhotoBytes(long id) {
        return getPhotoBytes(id, HeaderType.Local);
    }

    /**
     * 获取头像的原始数据
     *
     * @param id      头像所属的ID，本人ID或群ID或htid
     * @param headFrm 头像来自哪里，Dingtone的还是本地通讯录的
     * @return 头像数据
     */
    public final byte[] getPhotoBytes(long id, HeaderType headFrm) {
        byte[] photo = null;
        try {
            // Returns null when id is 0 or no small file exists for the current hd version.
            if (!this.hasHeadImg(id, headFrm)) {
                TZLog.d(TAG, "getPhotoById - image of " + id + " doesn't exist");
                return photo;
            }

            File file = getHeadFile(headFrm, id, 2);
            // The array is sized to the file length before reading. If opening or reading throws,
            // the failure is logged and this array is still returned as allocated.
            photo = new byte[(int) file.length()];
            try {
                FileInputStream in = new FileInputStream(file);
                in.read(photo);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                TZLog.e(TAG, "getPhotoByUserId failure - " + e);
            }
        } catch (Throwable e) {
            // any other failure leaves the result as it is
        }

        return photo;
    }

    public byte[] getElraniaPhotoBytes(long userId) {
        return getPhotoBytes(userId, HeaderType.Elrania);
    }

    /**
     * 转换圆角头像
     */
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        return convertToCircleImage(bitmap);
    }

    /**
     * Example: "bob" gives "B". "#7abc" starts with a non-letter, so "\\W" strips everything
     * except ASCII letters, digits and underscore, leaving "7abc" and returning "7". A name made
     * only of CJK characters or symbols strips to "" and returns null, which callers treat as "use
     * the default placeholder".
     */
    public final String getFirstLetter(String content) {

        if (null != content && content.length() > 0) {
            char firstChar = content.charAt(0);
            if (firstChar >= 'A' && firstChar <= 'Z' || firstChar >= 'a' && firstChar <= 'z') {
                return new String("" + firstChar).toUpperCase(Locale.US);
            } else {

                // first char is not A-Z or a-z, then we remove all special char
                content = content.replaceAll("\\W", "");
                if (null != content && content.length() > 0) {
                    return content.substring(0, 1);
                }

            }
        }

        return null;
    }

    /**
     * largeFlag 1 names the hd-sized file, and any other value names the plain one.
     */
    public boolean hasHeadFile(long id, HeaderType headFrom, int largeFlag) {
        return (getHeadFile(headFrom, id, largeFlag).exists());
    }

    /**
     * True when the small file exists, or when a default placeholder with the group flag is
     * already cached for this id. Nothing is fetched here, and id 0 skips straight to the cache
     * check.
     */
    public boolean requestHeadImg(long userId, HeaderType headerFrom) {
        if (hasHeadImg(userId, headerFrom)) {
            return true;
        } else {
            boolean ret = HeadImageManager.getInstance().isDefaultCached(
                new DefaultHeadImageKey(true, userId));
            if (ret) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns whether a picture is already available: a local file, a Elrania file, or a cached
     * letter circle or default bitmap. The key id is rawId, or userId when rawId is 0. Without a
     * contact it is the photoUrl hash when a URL is given. The own user is checked only under the
     * default key.
     */
    public boolean loadDefaultHead(long rawId, long userId, String photoUrl, String newGroupTitle) {
        // 有本地头像
        if (hasHeadImg(rawId, HeaderType.Local)) {
            return true;
        }

        // 没有本地头像则检查Dingtone头像
        if (hasHeadImg(userId, HeaderType.Elrania)) {
            return true;
        }

        ContactListItemModel contact = null;

        // Pending contacts are looked up by raw id first. Only when none matches is the contact
        // found by user id.
        contact = ContactDataManager.getInstance().findPendingContactByContactId(rawId);
        if (contact == null) {
            contact = ContactDataManager.getInstance().getContactByUserId(userId);

        }

        if (contact != null) {

            if (isSelf(userId)) {

                boolean ret = HeadImageManager.getInstance().isDefaultCached(
                    new DefaultHeadImageKey(false, userId));
                if (ret) {
                    return true;
                } else {
                    return false;
                }

            }

            String firstLetter = getFirstLetter(contact.getContactNameForUI());
            if (null != firstLetter) {
                // Example: rawId 0, userId 77 and the name "amy" check a circle keyed (77, "A"),
                // while rawId 12 would key it on 12. These are the same id, letter and color that
                // displayHead builds for this contact, so both name the same picture.
                long id = rawId == 0 ? userId : rawId;
                boolean ret = HeadImageManager.getInstance().isCircleCached(
                    new CircleImageKey(id, firstLetter, 0xff9b9b9b));
                if (ret) {
                    return true;
                } else {
                    return false;
                }
            } else {
                long id = rawId == 0 ? userId : rawId;
                boolean ret = HeadImageManager.getInstance().isDefaultCached(
                    new DefaultHeadImageKey(false, id));
                if (ret) {
                    return true;
                } else {
                    return false;
                }

            }

        } else {

            if (isSelf(userId)) {

                boolean ret = HeadImageManager.getInstance().isDefaultCached(
                    new DefaultHeadImageKey(false, userId));
                if (ret) {
                    return true;
                } else {
                    return false;
                }

            }

            long id = userId;
            if (null != photoUrl) {
                // Example: photoUrl "x" keys the placeholder on "x".hashCode() widened to long
                // instead of userId, and a null URL keeps userId.
                id = photoUrl.hashCode();
            }

            String firstLetter = getFirstLetter(newGroupTitle);
            if (null != firstLetter) {
                boolean ret = HeadImageManager.getInstance().isCircleCached(
                    new CircleImageKey(id, firstLetter, 0xff9b9b9b));
                if (ret) {
                    return true;
                } else {
                    return false;
                }
            } else {
                boolean ret = HeadImageManager.getInstance().isDefaultCached(
                    new DefaultHeadImageKey(false, id));
                if (ret) {
                    return true;
                } else {
                    return false;
                }

            }

        }
    }

    public boolean hasHeadImg(long id, HeaderType frm) {
        // Id 0 stands for "no id"; displayHeadByNickname passes 0 for every id. It never has a
        // file.
        if (id == 0) {
            return false;
        }

        // Only the small (flag 2) file counts, so a large file alone does not make this true.
        File headFile = getHeadFile(frm, id, 2);
        if (headFile != null && headFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The decoded drawables are resized to headImgSize so createDefaultHead can draw them at the
     * origin of its square canvas.
     */
    public final void loadDefaultBitmaps() {
        {
            defaultHeadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_head);
            defaultGroupHeadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_group_head);
        }
        // If resizing throws, the decoded bitmaps are kept at their own size. defaultSize then
        // takes the decoded person bitmap's width, or 100 when decoding returned null, so the
        // canvas matches that bitmap.
        try {
            Bitmap imgTemp = ToolsForImage.ReSizeBitmap(defaultHeadBitmap, headImgSize, headImgSize);
            Bitmap imgTemp2 = ToolsForImage.ReSizeBitmap(defaultGroupHeadBitmap, headImgSize, headImgSize);

            defaultHeadBitmap = imgTemp;
            defaultGroupHeadBitmap = imgTemp2;

        } catch (Exception e) {

            if (null != defaultHeadBitmap) {
                defaultSize = defaultHeadBitmap.getWidth();
            } else {
                defaultSize = 100;
            }

        }
    }

    public final void clearHdImageVersion(long userId, HeaderType headerType) {
        // Despite the method name, it only delegates to HdImageManager.scheduleRefresh for this id
        // and source.
        HdImageManager.getInstance().scheduleRefresh(userId, headerType);
    }

    /**
     * Removes both the small (2) and the large (1) file and evicts each path from the loader
     * cache. Paths carry the current hd version, so a file written under an earlier version's name
     * is not touched.
     */
    public void deleteHeadImg(long id, HeaderType frm) {
        File headFile = null;
        headFile = getHeadFile(frm, id, 2);
        if (headFile != null) {
            if (headFile.exists()) {
                headFile.delete();
            }
        }

        imageCache.removeFromCache(headFile.getAbsolutePath());

        // large head image
        headFile = getHeadFile(frm, id, 1);

        if (headFile != null) {
            if (headFile.exists()) {
                headFile.delete();
            }
        }

        imageCache.removeFromCache(headFile.getAbsolutePath());
    }

    /**
     * 更换头像
     */
    public void replaceHeadImg(long id, HeaderType frm, byte[] photo) {
        // A null photo leaves the old picture in place. Deleting before saving drops both sizes
        // and their cached bitmaps, so no old large file stays next to the new small one.
        if (photo == null) {
            return;
        }
        if (hasHeadImg(id, frm)) {
            deleteHeadImg(id, frm);
        }
        saveHeadImg(id, frm, photo);
    }

    public void saveAndUploadHeadImg(long id, HeaderType frm, byte[] photo, int hdVerNum, HdImageManager.UploadListener listener) {
        // Both sizes are written to "_uptmp" files first. The upload starts only afterwards, with
        // the given version number and listener.
        saveBigAndSmallHeadImg(id, frm, photo);
        HdImageManager.getInstance().uploadHdImage(id, hdVerNum, listener);
    }

    /**
     * 保存头像 如果是刷新头像，请调用replaceHeadImg 如果头像不存在，请调用saveHeadImage
     */
    public void saveHeadImg(long id, HeaderType frm, byte[] photo) {
        // Id 0 and null data are rejected, matching hasHeadImg, which never reports a file for id
        // 0.
        if (photo == null || id == 0) {
            TZLog.w(TAG, "failed to save head image, id=" + id + ", type=" + frm + ", photo=" + photo);
            return;
        }

        // Written to the small (flag 2) path for the current hd version, overwriting any file
        // already there.
        File file = getHeadFile(frm, id, 2);

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            fout.write(photo);
        } catch (Exception e) {
            TZLog.e(TAG, "failed to save head image for ID: " + id);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                    TZLog.e(TAG, "failed to close head image for ID: " + id);
                }
            }
        }

        // After a successful write the file exists, so the loader refreshes its cached image for
        // that path. loadFileImage is reached only when the write left no file.
        if (file.exists()) {
            TZLog.w(TAG, "head image for id " + id + " exists");
            imageCache.refreshImage(file.getAbsolutePath());

        } else {
            imageCache.loadFileImage(file.getAbsolutePath());
        }
    }

    /**
     * 将头像数据写入文件并刷新缓存
     */
    public final void writeFile(File file, byte[] photo) {
        // Same write-then-refresh steps as saveHeadImg, but for any given file. A failed write is
        // only logged and the caller is not told.
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            fout.write(photo);
        } catch (Exception e) {
            TZLog.e(TAG, "failed to save head image for ID: ");
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                    TZLog.e(TAG, "failed to close head image file");
                }
            }
        }
        if (file.exists()) {
            imageCache.refreshImage(file.getAbsolutePath());
        } else {
            imageCache.loadFileImage(file.getAbsolutePath());
        }
    }

    public void saveBigAndSmallHeadImg(long id, HeaderType frm, byte[] photo) {
        TZLog.d(TAG, "saveHeadImage" + id);
        if (photo == null || id == 0) {
            TZLog.w(TAG, "failed to save head image, id=" + id + ", type=" + frm + ", photo=" + photo);
            return;
        }

        // The full photo goes to the large temp file first, because the small temp file is derived
        // from it.
        File file = getTempHeadFile(frm, id, 1);
        TZLog.d(TAG, "prepare save bigImage" + file.getAbsolutePath());
        writeFile(file, photo);

        // The cropped bitmap is re-encoded as JPEG at quality 100. If cropping yields no bitmap or
        // encoding throws, the error is logged and only the large temp file exists.
        Bitmap bitmap = ToolsForImage.getDefaultCropedBitmap(file.getAbsolutePath());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
            byte[] smallPhoto = out.toByteArray();
            file = getTempHeadFile(frm, id, 2);
            TZLog.d(TAG, "prepare save smallImage" + file.getAbsolutePath());
            writeFile(file, smallPhoto);
        }catch (Exception e){
            TZLog.e(TAG, "saveHeadImag:"+e.getMessage());
        }



    }

    /**
     * 更新FollowList头像
     */
    public void updateFollowListHeadImg(long id, byte[] photo) {
        // Only followers already in the follow list are updated; for others the photo is not
        // stored. The in-memory record, the database rows and the cache file are all updated
        // before the broadcast goes out.
        DTFollowerInfo follow = FollowListManager.getInstance().findFollower(id);
        if (follow != null) {
            TZLog.d(TAG, "yy: updateFollowListHeadImg" + id);
            follow.isHeadimgDownloadSucess = 1;
            follow.photo = photo;

            FollowerDao.saveHeadImage(id, photo);
            FollowerDao.updateHeadImgDownloadStatus(id, 1);

            HeadImgMgr.getInstance().saveHeadImg(id, HeaderType.Elrania, photo);

            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FOLLOWLIST_HEADIMG));
        }
    }

    /**
     * Returns null for null input. Example: a 100x60 bitmap gives distance 60 and source rect
     * (20,0,80,60), its centered square. center is 30 by integer division, so an odd side such as
     * 61 also gives 30.
     */
    public Bitmap convertToCircleImage(Bitmap bitmap) {
        if (null == bitmap) {
            TZLog.w(TAG, "convertToCircleImage - bitmap is null!");
            return bitmap;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        int distance = Math.min(width, height);

        final float center = distance / 2;
        Bitmap circleBitmap = Bitmap.createBitmap(distance, distance, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);

        canvas.drawARGB(0, 0, 0, 0);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff424242);

        // centered square part of the source bitmap
        final Rect src;
        if (width < height) {
            src = new Rect(0, (height - width) / 2, distance, (height - width) / 2 + distance);
        } else {
            src = new Rect((width - height) / 2, 0, (width - height) / 2 + distance, distance);
        }
        final Rect dst = new Rect(0, 0, distance, distance);

        canvas.drawCircle(center, center, center, paint);
        // The circle is drawn first with an opaque paint. SRC_IN then keeps source pixels only
        // where the circle already has alpha, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return circleBitmap;
    }

    /**
     * Draws a filled circle of headImgSize and, when text is given, draws the text centered
     * horizontally by summing per-glyph widths. Example: headImgSize 90 gives center 45, and text
     * 30 wide starts at x 30. The shared paints are reconfigured on each call.
     */
    public Bitmap createDefaultHeadBitmap(int bgColor, String text, int color) {
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(bgColor);
        Bitmap headImgBitmap = Bitmap.createBitmap(headImgSize, headImgSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(headImgBitmap);
        float center = headImgSize / 2;
        canvas.drawCircle(center, center, center, circlePaint);

        if (text != null) {
            textPaint.setColor(color);
            int len = text.length();
            // 新建一个数组，长度为字符的长度
            float[] widths = new float[len];
            // 将字符的长度存入 widths 这个数组
            textPaint.getTextWidths(text, widths);
            // 计算文字的长度
            float textWidth = 0f;
            for (int j = 0; j < len; j++) {
                textWidth += widths[j];
            }
            // textBaseline is the font box midpoint measured from the baseline. Subtracting it
            // puts that midpoint at the circle's center.
            canvas.drawText(text, center - textWidth / 2, center - textBaseline, textPaint);
        }
        return headImgBitmap;
    }

    /**
     * 通过名称显示头像
     */
    public void displayHeadImgByName(String name, HeaderType frm, ImageView imgView) {
        // The name must be non-null because its hash is taken. The int hash, widened to long,
        // stands in for an id, so equal names share one file name and one placeholder key.
        long id = name.hashCode();
        displayHeadImg(id, frm, imgView);
    }

    /**
     * 显示头像
     *
     * @param id      对方为个人时id为userId，对方为群时id为groupId
     */
    public void displayHeadImg(long id, HeaderType headFrm, ImageView imgView) {
        // With no small file, the label comes from the new-group title for this id, or else from
        // the group's name, and only its first letter is drawn. Placeholders here use the group
        // flag true.
        File headImgFile = getHeadFile(headFrm, id, 2);
        if (headImgFile.exists()) {
            imageCache.displayImage(headImgFile.getAbsolutePath(), imgView);
        } else {
            String firstLetter = ToolsForMessage.getNewGroupTitle(id);
            if (firstLetter == null || firstLetter.isEmpty()) {
                GroupModel groupModel = GroupServiceManager.getInstance().getGroup(id);
                if (groupModel != null) {
                    firstLetter = groupModel.getGroupName();

                }
            }

            if (firstLetter != null && !firstLetter.isEmpty()) {
                firstLetter = getFirstLetter(firstLetter);
                if (null != firstLetter) {
                    HeadImageManager.getInstance().displayCircle(
                        new CircleImageKey(id, firstLetter, 0xff9b9b9b), imgView);
                } else {
                    HeadImageManager.getInstance().displayDefault(
                        new DefaultHeadImageKey(true, id), imgView);
                }
            } else {
                HeadImageManager.getInstance().displayDefault(
                    new DefaultHeadImageKey(true, id), imgView);
            }
            // When a version entry exists but no file matches it, a refresh is scheduled for that
            // id and source.
            if (HdImageManager.getInstance().getVersion(id) != null) {
                clearHdImageVersion(id, headFrm);
            }
        }
    }

    /**
     * 按给定名称的首字母显示头像
     */
    public void displayHeadImgWithName(long id, HeaderType headFrm, ImageView imgView, String name) {
        // Same fallback as displayHeadImg, except that the letter comes only from the given name
        // and no group lookup is made.
        File headImgFile = getHeadFile(headFrm, id, 2);
        if (headImgFile.exists()) {
            imageCache.displayImage(headImgFile.getAbsolutePath(), imgView);
        } else {

            if (name != null && !name.isEmpty()) {
                String firstLetter = getFirstLetter(name);//字符首字母
                if (null != firstLetter) {
                    HeadImageManager.getInstance().displayCircle(
                        new CircleImageKey(id, firstLetter, 0xff9b9b9b), imgView);
                } else {
                    HeadImageManager.getInstance().displayDefault(new DefaultHeadImageKey(true, id),
                        imgView);
                }
            } else {
                HeadImageManager.getInstance().displayDefault(new DefaultHeadImageKey(true, id), imgView);
            }
            if (HdImageManager.getInstance().getVersion(id) != null) {
                clearHdImageVersion(id, headFrm);
            }
        }
    }

    /**
     * Ids in messages are strings. Sender and conversation ids must parse as long in the branches
     * that parse them, or parseLong throws.
     */
    public void displaySenderHead(DTMessage message, ImageView view) {
        if (message == null) {
            return;
        }
        // Own messages always show the current user's Elrania picture.
        if (message.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            long userId = Long.parseLong(DtAppInfo.getInstance().getUserIdValue());
            displayHeadById(userId, HeaderType.Elrania, view);
            return;
        }
        // Type 0 resolves the sender as a contact by user id, and type 5 resolves the sender as a
        // member of the group conversation. Any other type, and a type 5 sender not found in its
        // group, falls through to a lookup by sender number and then to a nickname placeholder.
        if (message.getConversationType() == 0) {
            long userId = Long.parseLong(message.getSenderId());
            ContactListItemModel model = ContactDataManager.getInstance().getContactById(userId);
            if (model != null) {
                displayContactHead(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), view);
            } else {
                displayHeadById(userId, HeaderType.Elrania, view);
            }
            return;
        }
        if (message.getConversationType() == 5) {
            long groupId = Long.parseLong(message.getConversationId());
            HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
            if (group != null) {
                HybridGroupMember member = group.getGroupMemberByRawId(message.getSenderId());
                if (member != null) {
                    ContactListItemModel model = ContactDataManager.getInstance().findContactByNumber(member.getRawId());
                    // contactId 0 means no address-book contact. hasHeadImg then skips the local
                    // file and displayHead goes on with the member's user id.
                    long contactId = (model != null) ? model.getContactId() : 0;
                    // The member's raw id is passed as nickname. Without a contact, its hash keys
                    // the placeholder and the member's display name gives the letter.
                    displayHead(contactId, member.getUserId(), 0, null, member.getRawId(), member.getContactNameForUI(), view);
                    return;
                }
            }
        }
        String senderId = message.getSenderId();
        ContactListItemModel model = ContactDataManager.getInstance().findContactByNumber(senderId);
        if (model != null) {
            displayHead(model.getContactId(), model.getUserId(), 0, null, senderId, model.getContactNameForUI(), view);
        } else {
            displayHeadByNickname(senderId, view);
        }
    }

    public void displayContactHead(long contactId, long userId, long socialId, String photoUrl, ImageView imgView) {
        displayHead(contactId, userId, socialId, photoUrl, null, null, imgView);
    }

    /**
     * 显示头像：优先本地头像和Dingtone头像，否则显示名称首字母或默认头像
     *
     * @param nickname 没有联系人时用其hashCode作为头像ID
     */
    public void displayHead(long contactId, long userId, long socialId, String photoUrl, String nickname, String displayName, ImageView imgView) {
        // Order: local contact picture, then Elrania picture, then a letter circle or default
        // placeholder. The own user always gets a bundled drawable as the placeholder.
        if (hasHeadImg(contactId, HeaderType.Local)) {
            //显示本地头像
            displayHeadFile(contactId, HeaderType.Local, imgView, null);
            TZLog.d(TAG, "display local head image for " + contactId);
        } else if (hasHeadImg(userId, HeaderType.Elrania)) {
            //显示Dingtone头像
            displayHeadFile(userId, HeaderType.Elrania, imgView, null);
            TZLog.d(TAG, "display Elrania head image for " + userId);
        } else {
            // With neither file present, the pending contact for contactId is looked up, then the
            // contact by userId, as loadDefaultHead does, so both build the same placeholder keys.
            ContactListItemModel contact = ContactDataManager.getInstance().findPendingContactByContactId(contactId);
            if (contact == null) {
                contact = ContactDataManager.getInstance().getContactByUserId(userId);
            }


            if (contact != null) {
                //显示联系人首字母头像

                if (isSelf(userId)) {
                    if (imgView instanceof CircleImageView) {
                        imgView.setImageResource(R.drawable.new_profile_default_hd_img);
                    } else {
                        imgView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.img_head_me));
                    }
                } else {
                    String firstLetter = getFirstLetter(contact.getContactNameForUI());//字符首字母
                    if (null != firstLetter) {
                        HeadImageManager.getInstance().displayCircle(
                            new CircleImageKey(contactId == 0 ? userId : contactId, firstLetter,
                                0xff9b9b9b), imgView);
                    } else {

                        HeadImageManager.getInstance().displayDefault(
                            new DefaultHeadImageKey(false, contactId == 0 ? userId : contactId), imgView);
                    }
                }

            } else {
                //显示默认头像
                if (isSelf(userId)) {
                    if (imgView instanceof CircleImageView) {
                        imgView.setImageResource(R.drawable.new_profile_default_hd_img);
                    } else {
                        imgView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.img_head_me));
                    }
                } else {
                    // Example: displayHeadByNickname("abc") passes every id as 0 and no display
                    // name. getFirstLetter(null) returns null, so the default key uses
                    // "abc".hashCode().
                    long id = userId;
                    if (null != nickname) {
                        id = nickname.hashCode();
                    }
                    String firstLetter = getFirstLetter(displayName);//字符首字母
                    if (null != firstLetter) {
                        HeadImageManager.getInstance().displayCircle(
                            new CircleImageKey(id, firstLetter, 0xff9b9b9b), imgView);
                    } else {
                        HeadImageManager.getInstance().displayDefault(
                            new DefaultHeadImageKey(false, id), imgView);
                    }

                }
            }


            // A social id above 0 also hands the photo URL to FacebookHeadImageFetcher for the
            // same view, after the placeholder is set. If no URL was passed, it is looked up by
            // social id, and an empty result is skipped.
            if (socialId > 0) {
                if (photoUrl == null) {
                    photoUrl = ContactDataManager.getInstance().getSocialPhotoUrl(socialId);
                }
                if (!StringUtils.isEmpty(photoUrl)) {
                    FacebookHeadImageFetcher.displayHeadImage(photoUrl, imgView);
                }

            }

            // The refresh check always uses userId with the Elrania source, whichever placeholder
            // was shown.
            if (HdImageManager.getInstance().getVersion(userId) != null) {
                clearHdImageVersion(userId, HeaderType.Elrania);
            }
        }
    }

    /**
     * 通过 联系的ID 与聊天对象的用户ID显示 显示联系人头像
     */
    public void displayHeadByIds(long contactId, long userId, ImageView imgView) {
        displayContactHead(contactId, userId, 0, null, imgView);
    }

    public void displayHeadById(long id, HeaderType headFrm, ImageView imgView) {
        displayHeadFile(id, headFrm, imgView, null);
    }

    public void displayHeadFile(long id, HeaderType headFrm, ImageView imgView, String nickname) {
        File File = getHeadFile(headFrm, id, 2);
        if (File.exists()) {
            imageCache.displayImage(File.getAbsolutePath(), imgView);
        } else {
            TZLog.d(TAG, "file not exist!" + ", display head id=" + id + ", type=" + headFrm);
            // The own Elrania placeholder depends on the view. A CircleImageView on a
            // NewProfileBaseActivity gets the hd placeholder, and anything else gets the plain
            // profile photo.
            if (headFrm == HeaderType.Elrania && isSelf(id)) {
                if (imgView instanceof CircleImageView) {
                    // 处于个人资料界面
                    if (DTApplication.getInstance().getCurrentActivity() instanceof NewProfileBaseActivity) {
                        imgView.setImageResource(R.drawable.new_profile_default_hd_img);
                    } else {
                        imgView.setImageResource(R.drawable.profile_default_photo);
                    }
                } else {
                    imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.profile_default_photo));
                }

            } else {
                // When no nickname is given, the contact name is looked up with id, first as a
                // pending contact id and then as a user id. A still-null name ends at a default
                // placeholder keyed by id.
                if (nickname == null) {
                    //取联系人名称首字显示头像
                    ContactListItemModel contact = ContactDataManager.getInstance().findPendingContactByContactId(id);
                    if (contact == null) {
                        contact = ContactDataManager.getInstance().getContactByUserId(id);

                    }

                    if (contact != null) {
                        nickname = contact.getContactNameForUI();
                    }
                }

                String firstLetter = getFirstLetter(nickname);//字符首字母
                if (null != firstLetter) {
                    HeadImageManager.getInstance().displayCircle(
                        new CircleImageKey(id, firstLetter, 0xff9b9b9b), imgView);
                } else {
                    HeadImageManager.getInstance().displayDefault(
                        new DefaultHeadImageKey(false, id), imgView);
                }
            }
            if (HdImageManager.getInstance().getVersion(id) != null) {
                clearHdImageVersion(id, headFrm);
            }
        }
    }

    public void displayHeadByNickname(String nickname, ImageView imgView) {
        displayHead(0, 0, 0, null, nickname, null, imgView);
    }

    /**
     * Items must be DTFollowerInfo because each one is cast. The list is copied so the loop works
     * on a snapshot. Only followers already known locally are compared, and new ones are skipped.
     * The merging flag stays set for the whole loop.
     */
    public void downloadFollowersHeadImg(ArrayList dtUsers) {
        if (null == dtUsers || dtUsers.size() <= 0)
            return;
        HdImageManager.getInstance().setMergingFollow(true);
        ArrayList<DTFollowerInfo> tmpFollowerList = new ArrayList<DTFollowerInfo>();
        tmpFollowerList.addAll(dtUsers);

        for (int i = 0; i < tmpFollowerList.size(); i++) {
            DTFollowerInfo followUser = (DTFollowerInfo) tmpFollowerList.get(i);
            DTFollowerInfo oldFollower = FollowListManager.getInstance().findFollower(followUser.userID);
            TZLog.d(TAG, "followUser:" + followUser.userID + " " + followUser.displayName);
            if (oldFollower != null) {
                TZLog.d(TAG, "follow, " + followUser.userID + " old hdimage version "
                    + oldFollower.hdHeadImgVersion + " new hdimage version "
                    + followUser.hdHeadImgVersion);
                if (followUser.hdHeadImgVersion > 0) {
                    TZLog.d(TAG, "donwloadFollowlistHeadImg follower hdVersion > 0 " + followUser.hdHeadImgVersion + " name = " + followUser.displayName);
                    // Example: server hd version 4 against local 3 requests the hd URL (type 5),
                    // while an equal or lower version does nothing here.
                    if (followUser.hdHeadImgVersion > oldFollower.hdHeadImgVersion) {
                        TZLog.i(TAG, "donwloadFollowlistHeadImg need download hd head image from server");
                        HdImageManager.getInstance().requestHdImageUrl(followUser.userID, 5, null);
                    }
                } else {
                    // With no hd version, the value IntBits.getThirdByte takes from profileVerCode
                    // decides. A higher server value marks the picture as not downloaded, in
                    // memory and in the database, before a download task is queued.
                    boolean is_should_download = IntBits.getThirdByte(followUser.profileVerCode) > IntBits.getThirdByte(oldFollower.profileVerCode);
                    TZLog.d(TAG, "donwloadFollowlistHeadImg serverheadimg version code=" + IntBits.getThirdByte(followUser.profileVerCode) + " local headimg version code =" + +IntBits.getThirdByte(oldFollower.profileVerCode));
                    //判断是否需要重新下载图像
                    TZLog.d(TAG, "yy:is_should_download head img=" + is_should_download);
                    if (is_should_download) {
                        TZLog.d(TAG, "donwloadFollowlistHeadImg donwloadFollowlistHeadImg" + followUser.userID);
                        oldFollower.isHeadimgDownloadSucess = 0;
                        FollowerDao.updateHeadImgDownloadStatus(oldFollower.userID, 0);
                        int version = IntBits.getThirdByte(followUser.profileVerCode);

                        // Tasks are matched by tag, the follower's user id, so this check queues
                        // no second head download for a follower whose task is still known to
                        // TaskManager.
                        if (TaskManager.getInstance().findByTag(followUser.userID, DTTask.TaskType.DOWNLOAD_HEADIMG) == null) {

                            DownloadHeadImageTask task = new DownloadHeadImageTask(followUser.userID, version);

                            TaskManager.getInstance().enqueue(task);

                            // The tag set here is what findByTag matches on later calls.
                            task.setTag(followUser.userID);
                        } else {
                            TZLog.e(TAG, " download foller head image task alreay exist userId = " + followUser.userID);
                        }

                    }
                }
            }

        }
        HdImageManager.getInstance().setMergingFollow(false);
    }

    /**
     * Each call rebuilds the path, so the hd version is looked up again and a version change
     * yields a different file.
     */
    public File getHeadFile(HeaderType frm, long id, int largeFlag) {
        String filePath = getHeadFilePath(frm, id, largeFlag);
        TZLog.d(TAG, "filePath:" + filePath);
        return new File(filePath);
    }

    public String getHeadFilePath(HeaderType frm, long id, int largeFlag) {

        String fileName = generateFileName(frm, id, largeFlag);

        // Example: cache dir "/x", Elrania, id 42, flag 2 and version 3 give "/x/dt_3_42".
        String filePath = getImageCacheDirPath()
            + "/" + fileName;

        return filePath;
    }

    public String generateFileName(HeaderType frm, long id, int largeFlag) {

        // getHdVersion returns -1 when no source knows the id, and buildFileName then leaves the
        // version out of the name.
        int version = getHdVersion(id);
        TZLog.d(TAG, "generateDstFileStr id " + id + " " + version);
        return buildFileName(frm, id, largeFlag, version);
    }

    /**
     * Example: Elrania, largeFlag 1, version 3, id 42 gives "dt_hd_3_42", and Local, largeFlag 2,
     * version -1, id 42 gives "lo_42". Only largeFlag 1 adds "hd_", and a version of zero or less
     * is left out, so the name changes whenever the version changes.
     */
    public String buildFileName(HeaderType frm, long id, int largeFlag, int version) {
        StringBuilder sb = new StringBuilder();

        if (frm == HeaderType.Elrania) {
            sb.append("dt_");

            if (largeFlag == 1) {
                sb.append("hd_");
            }
        } else if (frm == HeaderType.Local) {
            sb.append("lo_");

            if (largeFlag == 1) {
                sb.append("hd_");
            }
        }

        if (version > 0) {
            sb.append(version);
            sb.append("_");
        }

        sb.append(id);
        return sb.toString();
    }

    public final File getTempHeadFile(HeaderType frm, long id, int largeFlag) {
        String filePath = getTempFilePath(frm, id, largeFlag);
        return new File(filePath);
    }

    public String getTempFilePath(HeaderType frm, long id, int largeFlag) {

        // Temp files sit next to the regular file with "_uptmp" appended, so hasHeadImg and the
        // display methods do not see them.
        String filePath = getHeadFilePath(frm, id, largeFlag) + "_uptmp";

        return filePath;
    }


    /////////////////////////////////////////////////////////
    //
    //   下面处理内存中生成默认头像的方式
    //
    ////////////////////////////////////////////////////////
    public Bitmap createDefaultHead(DefaultHeadImageKey defaultHeadImageMapKey) {

        Bitmap bcbitmap = null;

        // flag true picks the group drawable and false picks the person drawable.
        if (defaultHeadImageMapKey.flag) {
            bcbitmap = defaultGroupHeadBitmap;
        } else {
            bcbitmap = defaultHeadBitmap;
        }

        // The canvas is a defaultSize square, and the drawable is drawn at its origin over a
        // circle of the background color. circlePaint is shared with createDefaultHeadBitmap, so
        // its color is set again here.
        Bitmap headimgbitmap = Bitmap.createBitmap(defaultSize, defaultSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(headimgbitmap);

        circlePaint.setColor(getDefaultBgColor(defaultHeadImageMapKey.userId));
        float radius = defaultSize / 2;
        canvas.drawCircle(radius, radius, radius, circlePaint);
        canvas.drawBitmap(bcbitmap, 0, 0,circlePaint);

        return headimgbitmap;
    }


    public Bitmap getDefaultHeadBitmap(boolean flag, long userId) {


        // A cached drawable is reused only if its bitmap exists and is not recycled. Otherwise a
        // fresh bitmap is built and returned without being stored here.
        DefaultHeadImageKey defaultHeadImageMapKey = new DefaultHeadImageKey(flag, userId);

        BitmapDrawable mtmpDrawable = HeadImageManager.getInstance().getDefaultDrawable(
            defaultHeadImageMapKey);

        if (null != mtmpDrawable
            && null != mtmpDrawable.getBitmap()
            && !mtmpDrawable.getBitmap().isRecycled()) {
            TZLog.d(TAG, "getDefaultHeadBitmap cache hit id " + userId);
            return mtmpDrawable.getBitmap();
        }

        return createDefaultHead(defaultHeadImageMapKey);
    }

    /**
     * Sources are tried in a fixed order and the first match wins: HdImageManager's cached
     * displayVer, the own profile, a friend, a contact-data group, a follower, then a group from
     * GroupServiceManager. The result is part of every file name, so changing this order can
     * change which file a caller finds.
     */
    public int getHdVersion(long id) {
        int hdVersion = -1;

        DTHdImageVer dtHdImageVer = HdImageManager.getInstance().getVersion(id);
        if (null != dtHdImageVer) {
            TZLog.d(TAG, " getHdImageInfoFromCache " + dtHdImageVer.hdVer + " " + dtHdImageVer.displayVer);
            hdVersion = dtHdImageVer.displayVer;
            return hdVersion;
        }

        if (id == DtAppInfo.getInstance().getUserIdLong()) {
            hdVersion = MyProfileManager.getProfile().hdHeadImgVersion;
            return hdVersion;
        }


        DTFriend friend = ContactDataManager.getInstance().getFriendById(id);
        if (null != friend) {
            hdVersion = friend.hdHeadImgVersion;
            return hdVersion;
        }

        GroupModel group = ContactDataManager.getInstance().findGroupById(id);
        if (null != group) {
            hdVersion = group.getHdHeadImgVersion();
            return hdVersion;
        }


        DTFollowerInfo follower = FollowListManager.getInstance().findFollower(id);
        if (null != follower) {
            hdVersion = follower.hdHeadImgVersion;
            return hdVersion;
        }

        GroupModel group2 = GroupServiceManager.getInstance().getGroup(id);
        if (null != group2) {
            hdVersion = group2.getHdHeadImgVersion();
            return hdVersion;
        }

        return hdVersion;
    }


    /**
     * Prefers the external "imagecache" files dir when asked and storage is mounted. Otherwise it
     * uses the internal files dir, and only when that is null does it fall back to a fixed path
     * under the package's data directory.
     */
    public final File getImageCacheDir(boolean preferExternal) {

        String status = "";

        try {
            status = Environment.getExternalStorageState();
        } catch (NullPointerException ex) {
        }

        File appCacheDir = null;

        if (preferExternal && Environment.MEDIA_MOUNTED.equals(status)) {
            appCacheDir = DTApplication.getInstance().getExternalFilesDir("imagecache");
        }

        if (appCacheDir == null) {

            appCacheDir = context.getFilesDir();

        }

        if (appCacheDir == null) {

            String cacheDirPath = "/data/data/" + context.getPackageName() + "/imagecache/";
            TZLog.w(TAG, "Can't define system cache directory! " + cacheDirPath + " will be used.");
            appCacheDir = new File(cacheDirPath);

        }

        return appCacheDir;
    }


    public String getImageCacheDirPath() {

        // Only the first call resolves the directory, always preferring external storage. Every
        // later path is built from that same string.
        if (imageCacheDir == null) {
            imageCacheDir = getImageCacheDir(true).getAbsolutePath();
        }

        return imageCacheDir;
    }


}
