/*
 * Decodes a Base64 string into a bitmap and returns null instead of throwing when the text or the
 * image data cannot be decoded.
 */
package feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public abstract class Base64Images {
	
	public static Bitmap decodeBase64Image(String base64Image) {
		
		try {
			byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		} catch (Exception e) {
			return null;
		}
	}
}
