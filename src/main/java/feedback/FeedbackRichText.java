/*
 * Turns answer text marked with <inapplink action=N>, <bold> and <image> tags into a
 * SpannableStringBuilder for display. format finds each kind of tag in the raw input and strips
 * the markup, keeping the inner text or image source. It then finds that text again in the result
 * and attaches a span: a clickable link, bold text, or an inline bitmap. The context and click
 * listener are static, so the latest format call sets both.
 */
package feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.core.R;

public abstract class FeedbackRichText {
	
	public static interface ClickListener {
		public void onRichLinkClick(String text, int linkId);
	}
	
	public static class LinkTag {
		public String tag = "";				//e.g. <inapplink action=5>Contact Us</inapplink>
		public String text = "";		// e.g. Contact Us
		public int linkId = -1;			// e.g. 5
	}
	
	public static class ImageTag {
		public String tag = "";			// e.g. <image>~IMAGE_SOURCE_HERE~</image>
		public String source = "";	// e.g. ~IMAGE_SOURCE_HERE~
	}
	
	public static class BoldTag {
		public String tag = "";			// e.g.<bold>BOLD_TEXT_HERE</bold>
		public String text = "";		// e.g. BOLD_TEXT_HERE
	}
	
	public static class SpannedHolder {
		public SpannableStringBuilder text;
	}
	
	public static Context appContext;
	
	/**
	 * Read through getClickListener when a link is clicked, not when the span is made, so a later
	 * format call redirects clicks on spans built earlier.
	 */
	public static ClickListener clickListener;
	
	public static ClickListener getClickListener() {
		return clickListener;
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * Returns null for empty input. All three tag lists are found in the original input before any
	 * markup is removed. Image spans run last, and they are the only step that edits the text
	 * again.
	 */
	public static SpannableStringBuilder format(Context context, String input, ClickListener listener) {
		
		appContext = context.getApplicationContext();
		
		if (input.isEmpty()) {
			return null;
		}

		clickListener = listener;
		SpannableString place = new SpannableString("");
		SpannableStringBuilder builder = new SpannableStringBuilder(place);

		List<LinkTag> linkTags = findLinkTags(input);
		List<BoldTag> boldTags = findBoldTags(input);
		List<ImageTag> imageTags = findImageTags(input);
		
		String text = input;
		
		text = replaceLinkTags(text, linkTags);
		text = replaceBoldTags(text, boldTags);
		text = replaceImageTags(text, imageTags);
		
		builder.append(text);
		
		SpannedHolder holder = new SpannedHolder();
		holder.text = builder;
		
		holder = applyLinkSpans(holder, linkTags);
		holder = applyBoldSpans(holder, boldTags);
		holder = applyImageSpans(holder, imageTags);

		return holder.text;
	}

	
	/**
	 * Reads the text between the first '=' and the first '>' with spaces removed; for example,
	 * <inapplink action = 5>Contact Us</inapplink> gives 5. Returns -1 if a mark is missing, the
	 * marks are out of order, or nothing is left. Non-digit text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int parseActionId(String linkTag) {
		
		if (linkTag.isEmpty()) {
			return -1;
		}
		
		int indexStart = linkTag.indexOf("=");
		int indexEnd = linkTag.indexOf(">");
		
		if (indexStart < 0 || indexEnd < 0 || indexEnd <= indexStart) {
			return -1;
		}
		
		String text = linkTag.substring(indexStart + 1, indexEnd);
		text = text.replace(" ", "");
		
		if (text.isEmpty()) {
			return -1;
		}
		
		return Integer.parseInt(text);
	}
	
	
	/**
	 * Returns the text between the first '>' and the last "</"; for example, <bold>Note</bold>
	 * gives Note. Returns an empty string if those marks are missing or out of order.
	 */
	public static String extractInnerText(String html) {
		if (html.isEmpty()) {
			return "";
		}
		
		int indexStart = html.indexOf(">");
		int indexEnd = html.lastIndexOf("</");
		
		if (indexStart < 0 || indexEnd < 0 || indexEnd <= indexStart) {
			return "";
		}
		
		return html.substring(indexStart + 1, indexEnd);
	}
	
	
	/**
	 * Scans for non-overlapping pairs. The closer search starts 7 characters in, past "<image>",
	 * and the cursor then skips the 8-character "</image>". An opener with no closer ends the
	 * scan. Returns null, not an empty list, when nothing is found.
	 */
	public static List<ImageTag> findImageTags(String text) {
		
		if (text.isEmpty()) {
			return null;
		}
		
		List<ImageTag> imageTags = new ArrayList<ImageTag>();
		int pos = 0;
		int posStart;
		int posEnd;
		
		while (pos < text.length()) {
			
			posStart = text.indexOf("<image>", pos);
			if (posStart < 0) {
				break;
			}
			
			posEnd = text.indexOf("</image>", posStart + 7);
			if (posEnd < 0) {
				break;
			}
			
			posEnd += 8;
			pos = posEnd;
			
			ImageTag tag = new ImageTag();
			tag.tag = text.substring(posStart, posEnd);
			tag.source = extractInnerText(tag.tag);
			
			imageTags.add(tag);
		}
		
		if (imageTags.size() <= 0) {
			return null;
		}
		
		return imageTags;
	}
	

	/**
	 * Uses the same scan as findImageTags, where 17 and 12 are the lengths of "<inapplink action"
	 * and "</inapplink>".
	 */
	public static List<LinkTag> findLinkTags(String text){
		
		if(text.isEmpty()){
			return null;
		}
		
		List<LinkTag> tags = new ArrayList<FeedbackRichText.LinkTag>();
		int pos = 0;
		int posStart;
		int posEnd;
		
		while(pos < text.length()){
			
			posStart = text.indexOf("<inapplink action", pos);
			if(posStart < 0){
				break; 
				// no more link tag
			}
			
			posEnd = text.indexOf("</inapplink>", posStart + 17);
			if(posEnd < 0){
				break; 
				// no more link tag
			}
			
			posEnd += 12;
			pos = posEnd;

			LinkTag tag = new LinkTag();
			tag.tag = text.substring(posStart, posEnd);
			tag.linkId = parseActionId(tag.tag);
			tag.text = extractLinkText(tag.tag);
			
			tags.add(tag);
		}
		
		if(tags.size() <= 0){
			return null;
		}
		
		return tags;
	}
	
	
	/**
	 * Uses the same rule as extractInnerText.
	 */
	public static String extractLinkText(String html){
		if(html.isEmpty()){
			return "";
		}
		
		int indexStart = html.indexOf(">");
		int indexEnd = html.lastIndexOf("</");
		
		if(indexStart < 0 || indexEnd < 0 || indexEnd <= indexStart){
			return "";
		}
		return html.substring(indexStart + 1, indexEnd);
	}
	
	
	/**
	 * Uses the same scan, where 6 and 7 are the lengths of "<bold>" and "</bold>".
	 */
	public static List<BoldTag> findBoldTags(String text) {
		
		if (text.isEmpty()) {
			return null;
		}

		List<BoldTag> tags = new ArrayList<BoldTag>();
		int pos = 0;
		int posStart;
		int posEnd;

		while (pos < text.length()) {

			posStart = text.indexOf("<bold>", pos);
			if (posStart < 0) {
				break; // no more bold tag
			}

			posEnd = text.indexOf("</bold>", posStart + 6);
			if (posEnd < 0) {
				break; // no more bold tag
			}

			posEnd += 7;
			pos = posEnd;

			BoldTag tag = new BoldTag();
			tag.tag = text.substring(posStart, posEnd);
			tag.text = extractInnerText(tag.tag);

			tags.add(tag);
		}

		if (tags.size() <= 0) {
			return null;
		}

		return tags;
	}
	
	/**
	 * String.replace removes every copy of the full tag, so a tag repeated verbatim is stripped on
	 * its first list entry.
	 */
	public static String replaceImageTags(String text, List<ImageTag> imageTags) {
		
		if (imageTags == null || imageTags.size() <= 0) {
			return text;
		}
		
		for (ImageTag tag : imageTags) {
			if (tag.tag.isEmpty()) {
				continue;
			}
			text = text.replace(tag.tag, tag.source);	
		}
		
		return text;
	}
	
	
	public static String replaceLinkTags(String text, List<LinkTag> linkTags) {
		
		if (linkTags == null || linkTags.size() <= 0) {
			return text;
		}
		
		for (LinkTag tag : linkTags) {
			if (tag.tag.isEmpty()) {
				continue;
			}
			text = text.replace(tag.tag, tag.text);	
		}
		
		return text;
	}
	
	
	public static String replaceBoldTags(String text, List<BoldTag> boldTags) {
		
		if (boldTags == null || boldTags.size() <= 0) {
			return text;
		}
		
		for (BoldTag tag : boldTags) {
			if (tag.tag.isEmpty()) {
				continue;
			}
			text = text.replace(tag.tag, tag.text);	
		}
		
		return text;
	}
	
	
	/**
	 * Each span goes on the first occurrence of the bold text, so an earlier copy of the same
	 * words gets the style instead. The click handler is empty; the span only draws fake-bold
	 * opaque black text without an underline.
	 */
	public static SpannedHolder applyBoldSpans(SpannedHolder holder, List<BoldTag> boldTags) {
		
		if (boldTags == null || boldTags.size() <= 0) {
			return holder;
		}
		
		for (int i = 0; i < boldTags.size(); i++) {
			final String text = boldTags.get(i).text;
			int pos = holder.text.toString().indexOf(text);
			
			ClickableSpan sp = new ClickableSpan() {
				@Override
				public void onClick(View widget) {

				}
		
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setFakeBoldText(true);
					ds.setColor(0xFF000000);
					ds.setUnderlineText(false);
				}
			};
		
			holder.text.setSpan(sp, pos, pos + text.length(), 0);
		}
		
		return holder;
	}
	
	
	/**
	 * Each source is found by its first occurrence. It is removed when it does not decode, or
	 * replaced with "<ig>", which an ImageSpan then covers. For example, a 120-character source
	 * shrinks to 4 characters and shifts the text after it left by 116.
	 */
	public static SpannedHolder applyImageSpans(SpannedHolder holder, List<ImageTag> imageTags) {
		
		if (imageTags == null || imageTags.size() <= 0) {
			return holder;
		}
		
		for (int i = 0; i < imageTags.size(); i++) {
			final String text = imageTags.get(i).source;
			final int pos = holder.text.toString().indexOf(text);
			
			Bitmap bitmap;
			
			try {
				bitmap = Base64Images.decodeBase64Image(imageTags.get(i).source);
			} catch (Exception e) {
				holder.text = holder.text.replace(pos, pos + imageTags.get(i).source.length(), "");
				continue;
			}
			
			if (bitmap == null) {
				holder.text = holder.text.replace(pos, pos + imageTags.get(i).source.length(), "");
				continue;
			}
			
			holder.text = holder.text.replace(pos, pos + imageTags.get(i).source.length(), "<ig>");
			
			ImageSpan span = new ImageSpan(appContext, bitmap);
			holder.text.setSpan(span, pos, pos + "<ig>".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		return holder;
	}

	
	/**
	 * Link text and ID are captured per span, so each link reports its own values. The color is
	 * resolved through the static context on every redraw.
	 */
	public static SpannedHolder applyLinkSpans(SpannedHolder holder, List<LinkTag> tags) {
		
		if (tags == null || tags.size() <= 0) {
			return holder;
		}
		
		for (int i = 0; i < tags.size(); i++) {
			final String text = tags.get(i).text;
			final int linkId = tags.get(i).linkId;
			int pos = holder.text.toString().indexOf(text);
			
			ClickableSpan sp = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					ClickListener listener = getClickListener();
					if (listener != null) {
						listener.onRichLinkClick(text, linkId);
					}
				}
		
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getAppContext().getResources().getColor(R.color.app_theme_base_blue));
					ds.setUnderlineText(true);
				}
			};
	
			holder.text.setSpan(sp, pos, pos + text.length(), 0);
		}

		return holder;
	}
}
