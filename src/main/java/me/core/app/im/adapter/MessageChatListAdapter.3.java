package me.core.app.im.adapter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Set;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.cdn.MessageUploader;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.SharingUploadManager;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.view.CircleProgressBar;
import me.elrania.app.im.core.R;
import me.dt.imageloader.ImageLoadOptions;
import me.dt.imageloader.ImageLoader;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;
import org.json.JSONException;
import org.json.JSONObject;
import app.conversation.Conversation;
import conversationtype.ConversationTypes;
import app.group.GroupServiceManager;
import app.group.S3GroupMessageManager;
import app.memcache.BitmapMemoryCache;
import app.sms.SmsMmsDispatcher;

public class MessageChatListAdapter extends BaseAdapter {

	public MessageChatActivity activity;

	public int editMode;

	public Set selectedMessages = null;

	/**
	 * Bind methods overwrite fields such as contentLayout and userNameText on recycled holders, so
	 * no field can be assumed to match the current message until it is rebound.
	 */
	public class ViewHolder {
		public TextView titleText;
		public ImageView avatarImage;
		public TextView subtitleText;
		public ImageView avatarImage2;
		public TextView timeText;
		public LinearLayout headerLayout;
		public int viewType;
		public LinearLayout bubbleLayout;
		public TextView durationText;
		public TextView contentText;
		public LinearLayout contentLayout;
		public RadioButton selectRadio;
		public TextView statusText;
		public TextView userNameText;
		public TextView cancelWarning;
		public LinearLayout actionLayout;
		public ToggleButton toggleButton;
		public ImageView playIcon;
		public Button operateButton;
		public ImageView actionButton;
		public View divider;
		public LinearLayout extraLayout;
		public TextView detailText;
		public View footerView;
		public ImageView statusIcon;
		public View dividerView;
		public TextView dateText;
		public TextView extraText;
		public TextView nameText;
		public ViewGroup container;
		public LinearLayout footerLayout;

		public ViewHolder() {}
	}

	public final void showVoiceView(ViewHolder holder, DTMessage message, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);

		try {
			LayoutInflater inflate = LayoutInflater.from(activity);
			RelativeLayout voiceLayout;

			// The layout is chosen by direction, using the current user id value and the last
			// search term value.
			if (message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
				voiceLayout = (RelativeLayout) inflate.inflate(R.layout.messages_chat_msg_voice_to, null);
			} else {
				voiceLayout = (RelativeLayout) inflate.inflate(R.layout.messages_chat_msg_voice_from, null);
			}

			// Recycled rows still hold the previous message's inflated view, so it is removed
			// before the new one is added.
			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(voiceLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.contentLayout.setVisibility(View.VISIBLE);
			refreshVoiceItem(holder.contentLayout, message, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoiceUI...OutOfMemoryError...");
		}
	}

	/**
	 * Rebinds the sender-name click on each bind. Every branch finishes this activity and starts a
	 * different chat. A null view is only logged.
	 */
	public final void bindNameClick(TextView nameTextView, final DTMessage message) {
		if (null != nameTextView) {
			nameTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (message.getConversationType() == 0) {
						activity.finish();
						Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
						ChatMgr.getInstance().startChatWithConversation(message.getSenderId(), activity, conversation.getConversationId());
					} else if (message.getConversationType() == 3 && message.getMsgType() == 1) {
						// Conversation type 3 with message type 1 is assumed to be a
						// DtSmsTextMessage.
						DtSmsTextMessage smsTextMessage = (DtSmsTextMessage)message;

						ChatMgr.getInstance().redirectToMainWithFlag(smsTextMessage.getConversationId(), activity);
						activity.finish();
						ChatMgr.getInstance().startSmsChat(activity, smsTextMessage.getSenderId(), smsTextMessage.getConversationPhoneNumber());
					} else if (ConversationTypes.isGroupType(message.getConversationType())) {
						String groupId = message.getConversationId();
						long gId = Long.parseLong(groupId);
						HybridGroup group = GroupServiceManager.getInstance().getGroup(gId);
						if(null != group) {
							ChatMgr.getInstance().redirectToMainWithFlag(message.getSenderId(), activity);
							activity.finish();
							ChatMgr.getInstance().startSmsGroupChatWithConId(activity, group.getOwnerPrivateNumber(), message.getSenderId(), message.getConversationId());
						}
					}
				}
			});
		} else {
			TZLog.e("MessageChatListAdapter", "rebindNameClickListener...layout == null");
		}
	}

	/**
	 * The action button and divider are shown or hidden together.
	 */
	public final void setSelectVisible(ViewHolder holder, boolean isSelected) {
		holder.actionButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		holder.divider.setVisibility(isSelected ? View.VISIBLE : View.GONE);
	}

	public final void bindSharingView(View view, DTMessage msg, ViewHolder holder, int position) {
		if(null == view) {
			return;
		}
		try {

			// With no holder given, the holder is taken from the view tag and its content layout
			// is looked up again.
			if (null == holder) {
				holder = (ViewHolder) view.getTag();
				holder.contentLayout = (LinearLayout) view.findViewById(R.id.chatting_content_layout);
				holder.cancelWarning.setVisibility(View.GONE);
			}
			
			setLayoutWrapContent(holder.contentLayout);
			boolean isSentMsg = msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue());
			if (!isSentMsg && msg.isGroupChat()) {
				holder.userNameText = (TextView) view.findViewById(R.id.chatting_user_tv);
				bindNameClick(holder.userNameText, msg);
			}
			
			if (isSentMsg) {
				holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_send_white);
			}
			ImageView contactImg = (ImageView) view.findViewById(R.id.group_chat_infolist_item_photo);
				TextView contactName = (TextView) view.findViewById(R.id.group_chat_infolist_item_name);
				TextView contactNumb = (TextView) view.findViewById(R.id.group_chat_infolist_item_id);
				
				String headImgPath = "";
				DtSharingContentMessage contactMessage = (DtSharingContentMessage) msg;
				// Without an SD card there is no thumbnail, no state handling and no click
				// listener; only the edit checkbox is updated.
				if (SDCardUtil.hasSDCard()) {
					// Type 94 reads the contact JSON from the big clip file; every other type
					// reads it from the small clip file.
					if (contactMessage.getMsgType() == 94) {
						if (contactMessage.getBigClipName() != null && !"".equals(contactMessage.getBigClipName())) {
							headImgPath = ToolsForAll.GetDownloadPathOfMessage(contactMessage.getConversationUserId()) + contactMessage.getBigClipName();
							long fileSize = ToolsForAll.GetFileSize(headImgPath);
							// Here an expected size of 0 counts as not downloaded, unlike the
							// image path, which treats 0 as ready.
							if ((fileSize >= contactMessage.getBigClipSize()) && (contactMessage.getBigClipSize() != 0)) {// download finished
								ContactBean contactBean = ToolsForContact.JSON2LocalContact(ToolsForAll
										.GetDownloadPathOfMessage(contactMessage.getConversationUserId()), contactMessage.getBigClipName());
								Bitmap contactBitmap = null;
								if (null != contactBean && null != contactBean.getImage()) {
									// The contact image is stored as Base64 inside the contact
									// JSON. The decoded bitmap is cached under the clip path.
									byte[] imgBytes = TZBase64.decode(contactBean.getImage(), 0);
									if ((null != imgBytes) && (imgBytes.length > 0)) {
										contactBitmap = BitmapMemoryCache.getInstance().getBitmapForContact(headImgPath, imgBytes);
									}
								}

								if (contactBitmap != null) {
									contactImg.setImageBitmap(HeadImgMgr.getInstance().toCircleBitmap(contactBitmap));
								} else {
									// The user id falls back to 0 when it is not a number, so the
									// head image falls back to the phone number and display name.
									long userId = 0;
									try {
										userId = Long.parseLong(contactBean.getUserId());
									} catch (NumberFormatException e) {
									}
									HeadImgMgr.getInstance().displayHead(0, userId, 0, null, contactBean.getPhoneNumberAt(0),
											contactBean.getDisplayName(), contactImg);
								}
							}
						}
					} else {
						if (contactMessage.getSmallClipName() != null && !"".equals(contactMessage.getSmallClipName())) {
							headImgPath = ToolsForAll.GetDownloadPathOfMessage(contactMessage.getConversationUserId()) + contactMessage.getSmallClipName();
							long fileSize = ToolsForAll.GetFileSize(headImgPath);
							if ((fileSize >= contactMessage.getSmallClipSize()) && (contactMessage.getSmallClipSize() != 0)) {// download finished
								ContactBean contactBean = ToolsForContact.JSON2LocalContact(ToolsForAll
										.GetDownloadPathOfMessage(contactMessage.getConversationUserId()), contactMessage.getSmallClipName());
								Bitmap contactBitmap = null;
								if (null != contactBean && null != contactBean.getImage()) {
									byte[] bytes = TZBase64.decode(contactBean.getImage(), 0);
									if ((null != bytes) && (bytes.length > 0)) {
										contactBitmap = BitmapMemoryCache.getInstance().getBitmapForContact(headImgPath, bytes);
									}
								}

								if (contactBitmap != null) {
									contactImg.setImageBitmap(HeadImgMgr.getInstance().toCircleBitmap(contactBitmap));
								} else {
									long userId = 0;
									try {
										userId = Long.parseLong(contactBean.getUserId());
									} catch (NumberFormatException e) {
									}
									HeadImgMgr.getInstance().displayHead(0, userId, 0, null, contactBean.getPhoneNumberAt(0),
											contactBean.getDisplayName(), contactImg);
								}
							}
						}
					}

					String key = ChatMgr.getMessageKey(contactMessage);
					int msgState = contactMessage.getMsgState();
					// State 1 starts sending only when no uploader is registered for this message,
					// because this runs on every bind. Type 7 conversations go to
					// S3GroupMessageManager without that check.
					switch (msgState) {
					case 1:
						if (94 == contactMessage.getMsgType()) {
							if (contactMessage.getConversationType() == 7) {
								S3GroupMessageManager.getInstance().sendMessage2(contactMessage);
							} else if (!NewDtMessageManager.getInstance().hasUploader(contactMessage)) {
								NewDtMessageManager.getInstance().sendMessage3(contactMessage);
							}
						} else {
							MessageUploader uploaderExist = (MessageUploader) SharingUploadManager.uploadTasks.get(key);
							if (uploaderExist == null) {
								SharingUploadManager.getInstance().startUpload(contactMessage);
							}
						}
						break;
					// Failure states 2, 3, 5, 9 and 10 make the bubble clickable and show the
					// retry button.
					case 2:
					case 3:
					case 5:
					case 9:
					case 10:
						holder.bubbleLayout.setClickable(true);
						showRetryButton(holder, msg);
						break;
					case 4:
						holder.bubbleLayout.setClickable(true);
						break;
					case 7:
					case 11:
						holder.bubbleLayout.setClickable(true);
						holder.bubbleLayout.setLongClickable(true);
						break;
					// State 8 starts a download at most once per message. Clicks are disabled
					// during the download only when the SD card permission check passes.
					case 8:
						if (94 == contactMessage.getMsgType()) {
							NewDtMessageManager.getInstance().downloadContent(contactMessage);
						} else {
							if (!DownloaderMgr.getInstance().hasDownloader(contactMessage)) {
								DownloaderMgr.getInstance().startDownload(contactMessage);
							}
						}
						if (CommonUtil.checkSdcardPermission()) {
							holder.bubbleLayout.setClickable(false);
							holder.bubbleLayout.setLongClickable(false);
						}
						break;
					default:
						break;
					}
					// The listener is rebound each time because rows are recycled across messages.
					bindContentClickListener(holder.bubbleLayout, msg, position);
					updateEditCheckbox(msgState, holder);
				} else {
					updateEditCheckboxIfFirst(holder);
				}

				// Type 94 content is JSON holding "contactName"; other types store the name as
				// plain text. A JSON error leaves the name view untouched.
				if (94 == contactMessage.getMsgType()) {
					String contNameJSON = contactMessage.getContent();
					try {
						JSONObject contentObj = new JSONObject(contNameJSON);
						contactName.setText(contentObj.getString("contactName"));
					} catch (JSONException e) {
					}
				} else {
					contactName.setText(contactMessage.getContent());
				}
				String contactPhoneNumber = getContactPhoneNumber(contactMessage);
				// The number row is hidden when no phone number is found.
				if (!TextUtils.isEmpty(contactPhoneNumber)) {
					contactNumb.setText(contactPhoneNumber);
					contactNumb.setVisibility(View.VISIBLE);
				} else {
					contactNumb.setVisibility(View.GONE);
				}
		} catch (Exception e) {
		}
		

	}

	public final void showSecretaryWelcomeUI(ViewHolder holder, DTMessage message, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		LinearLayout voiceLayout = null;
		try {
			LayoutInflater inflate = LayoutInflater.from(activity);
			voiceLayout = (LinearLayout) inflate.inflate(R.layout.messages_chat_msg_secretary_welcome, null);

			holder.contentLayout.removeAllViews();
			// Unlike the voice layout, this child fills the content area in both directions.
			holder.contentLayout.addView(voiceLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			holder.contentLayout.setVisibility(View.VISIBLE);
			refreshSecretaryWelcomeItem(holder.contentLayout, message, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setSecretaryWelcomeActivationUI...OutOfMemoryError...");
		}
	}

	public final void bindImageMessage(View layout, DTMessage message, ViewHolder holder, int position) {
		if (null == layout)
			return;
		ViewHolder userHolder = holder;
		if (null == holder) {
			userHolder = (ViewHolder) layout.getTag();
			userHolder.contentLayout = (LinearLayout) layout.findViewById(R.id.chatting_content_layout);
			// cancelWarning is looked up only when the tagged holder lacks it.
			if (userHolder.cancelWarning == null) {
				userHolder.cancelWarning = (TextView) layout.findViewById(R.id.cancel_warning_Button);
			}
			userHolder.cancelWarning.setVisibility(View.GONE);
		}
		setLayoutWrapContent(userHolder.contentLayout);

		bindReadStatus(userHolder, message);
		if (!message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) && message.isGroupChat()) {
			userHolder.userNameText = (TextView) layout.findViewById(R.id.chatting_user_tv);
			bindNameClick(userHolder.userNameText, message);
		}

		int maxWidth = 0;
		int maxHeight = 0;
		RelativeLayout imgLayout = (RelativeLayout) layout.findViewById(R.id.chat_img_image);
		ImageView imgView = (ImageView) layout.findViewById(R.id.chat_img);
		if (null != imgLayout) {

			imgView.setImageResource(message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.chat_pic_sending_default_bg
					: R.drawable.chat_pic_receiving_default_bg);
			CircleProgressBar progressBar = (CircleProgressBar) layout.findViewById(R.id.chat_img_progress_bg);
			progressBar.setBackgroundResource(message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.ellipse_bg_chat_sending
					: R.drawable.ellipse_bg_chat_receiving);
			TextView tvSize = (TextView) layout.findViewById(R.id.tv_img_size);
			try {
				// Without an SD card, the row shows the placeholder for its direction with the
				// progress hidden, and binding stops here.
				if (!SDCardUtil.hasSDCard()) {
					imgView.setImageResource(message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance()
							.getLastSearchTermValue()) ? R.drawable.chat_pic_sending_default_bg : R.drawable.chat_pic_receiving_default_bg);
					hideProgress(progressBar, userHolder.cancelWarning, tvSize);
					updateEditCheckboxIfFirst(userHolder);
					return;
				}

				DtSharingContentMessage imageMessage = (DtSharingContentMessage) message;

				if (!TextUtils.isEmpty(imageMessage.getContent())) {
					String content = imageMessage.getContent();
					int gif_sw = 0, gif_sh = 0;
					// Type 91 content is JSON carrying "sw", "sh" and "size". A parse failure
					// leaves both dimensions at 0 and the big clip size unchanged.
					if (imageMessage.getMsgType() == 91) {
						try {
							JSONObject json = new JSONObject(content);
							gif_sw = json.getInt("sw");
							gif_sh = json.getInt("sh");
							imageMessage.setBigClipSize(json.getInt("size"));
						} catch (JSONException e) {
							TZLog.d("MessageChatListAdapter", "Image...json exception= " + e.toString());
						}
					} else {
						// Non-91 content is either "#"-separated, with the width at index 1 and
						// the height at index 2, or JSON when it has two or fewer parts. For
						// example, "a#640.0#480.0" yields 640x480 after truncation.
						String[] subContents = content.split("#");
						if (subContents.length <= 2) {
							try {
								JSONObject json = new JSONObject(content);
								gif_sw = json.getInt("sw");
								gif_sh = json.getInt("sh");
								imageMessage.setBigClipSize(json.getInt("size"));
							} catch (JSONException e) {
								TZLog.d("MessageChatListAdapter", "Image...json exception= " + e.toString());
							}
						} else {
							gif_sw = (int) Double.parseDouble(subContents[1]);
							gif_sh = (int) Double.parseDouble(subContents[2]);
						}
					}

					// The longer side gets CHAT_IMAGE_SIZE and the shorter side is scaled to keep
					// the aspect ratio, never below CHAT_IMAGE_MIN_SIZE. If CHAT_IMAGE_SIZE were
					// 400, an 800x200 image gives 400x100. When both sides are 0, the float 0/0 is
					// NaN and casts to 0, so the width falls back to the minimum.
					if (gif_sw > gif_sh) {
						maxWidth = GlobalForImage.CHAT_IMAGE_SIZE;
						maxHeight = (int) ((float) GlobalForImage.CHAT_IMAGE_SIZE * gif_sh / gif_sw);
						if (maxHeight < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
							maxHeight = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						}
					} else {
						maxHeight = GlobalForImage.CHAT_IMAGE_SIZE;
						maxWidth = (int) ((float) GlobalForImage.CHAT_IMAGE_SIZE * gif_sw / gif_sh);
						if (maxWidth < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
							maxWidth = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						}
					}
					// When the content is empty, maxWidth and maxHeight stay 0 and are passed as 0
					// to getBitmapForPath.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxHeight);
					params.gravity = Gravity.CENTER;
					imgLayout.setLayoutParams(params);
					imgLayout.setPadding(0, 0, 0, 0);
				}

				String smallImagePath;
				Bitmap imgBitmap = null;
				long curSize = 0;
				if (!TextUtils.isEmpty(imageMessage.getSmallClipName())) {
					smallImagePath = ToolsForAll.GetDownloadPathOfMessage(imageMessage.getConversationUserId()) + imageMessage.getSmallClipName();
					File largePic = new File(smallImagePath);
					curSize = largePic.length();
					// The small clip counts as ready when its expected size is 0 or the local file
					// has reached it. File.length() is 0 for a missing file, so an expected size
					// of 0 still tries a decode.
					if ((imageMessage.getSmallClipSize() == 0) || (curSize >= imageMessage.getSmallClipSize())) {// download finished
						imgBitmap = BitmapMemoryCache.getInstance().getBitmapForPath(smallImagePath, maxWidth, maxHeight, true, imageMessage.getMsgType(),
								imageMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
					}
				}

				// The state is read only after updateDownloadState, so the switch below sees
				// whatever that call changes.
				updateDownloadState(imageMessage);
				String key = ChatMgr.getMessageKey(imageMessage);
				int msgState = imageMessage.getMsgState();
				switch (msgState) {
				case 1:
					// Type 17 is cast to DTSmsMmsMessage and retried only if it is not already
					// sending.
					if (17 == imageMessage.getMsgType()) {
						if (!SmsMmsDispatcher.isSending((DTSmsMmsMessage) imageMessage)) {
							SmsMmsDispatcher.retryMessage((DTSmsMmsMessage) imageMessage);
						}
					} else if (91 == imageMessage.getMsgType()) {
						if(imageMessage.getConversationType() == 7) {
							S3GroupMessageManager.getInstance().sendMessage2(imageMessage);
						} else if (!NewDtMessageManager.getInstance().hasUploader(imageMessage)) {
							NewDtMessageManager.getInstance().sendMessage3(imageMessage);
						}
					} else {
						MessageUploader uploaderExist = (MessageUploader) SharingUploadManager.uploadTasks.get(key);
						if (uploaderExist == null) {
							SharingUploadManager.getInstance().startUpload(imageMessage);
						}
					}
					bindDownloadProgress(imageMessage, progressBar, userHolder.cancelWarning, tvSize);
					userHolder.bubbleLayout.setLongClickable(false);
					break;
				case 2:
				case 3:
				case 5:
				case 9:
				case 10:
					userHolder.bubbleLayout.setClickable(true);
					hideProgress(progressBar, userHolder.cancelWarning, tvSize);
					showRetryButton(userHolder, message);
					break;
				case 4:
					// State 4 forces the progress to 100 before it is drawn.
					imageMessage.setProgressImg(100);
					bindDownloadProgress(imageMessage, progressBar, userHolder.cancelWarning, tvSize);
					break;
				case 7:
				case 11:
					userHolder.bubbleLayout.setClickable(true);
					userHolder.bubbleLayout.setLongClickable(true);
					hideProgress(progressBar, userHolder.cancelWarning, tvSize);
					break;
				case 8:
					// In state 8, type 17 is cancelled rather than downloaded.
					if (17 == imageMessage.getMsgType()) {
						SmsMmsDispatcher.cancelMessage((DTSmsMmsMessage) imageMessage);
					} else if (91 == imageMessage.getMsgType()) {
						NewDtMessageManager.getInstance().downloadContent(imageMessage);
					} else {
						if (!DownloaderMgr.getInstance().hasDownloader(imageMessage)) {
							DownloaderMgr.getInstance().startDownload(imageMessage);
						}
					}
					bindDownloadProgress(imageMessage, progressBar, userHolder.cancelWarning, tvSize);
					if (CommonUtil.checkSdcardPermission()) {
						userHolder.bubbleLayout.setClickable(false);
						userHolder.bubbleLayout.setLongClickable(false);
					}

					break;
				case 15:
				case 16:
					if (userHolder.statusText != null) {
						userHolder.statusText.setVisibility(View.GONE);
					}
					userHolder.bubbleLayout.setClickable(true);
					userHolder.bubbleLayout.setLongClickable(true);
					hideProgress(progressBar, userHolder.cancelWarning, tvSize);
					break;
				default:
					break;
				}
				// The GIF flag is recomputed from the big clip path on every bind.
				imageMessage.setGif(ToolsForImage.isGIF(imageMessage.getBigClipPath()));
				boolean gifCheck = imageMessage.isGif();
				String bigClipPath = imageMessage.getBigClipPath();
				bindContentClickListener(userHolder.bubbleLayout, message, position);
				// The thumbnail is shown only when the small clip is complete. For states 11, 7
				// and 5, a GIF is also loaded from the big clip path over the thumbnail.
				if ((null != imgBitmap) && (curSize >= imageMessage.getSmallClipSize())) {
					if ((imageMessage.getMsgState() != 11) && (imageMessage.getMsgState() != 7)
							&& (imageMessage.getMsgState() != 5)) {
						imgView.setImageBitmap(imgBitmap);
					} else {
						imgView.setImageBitmap(imgBitmap);
						if (imageMessage.isGif()) {
							ImageLoader.INSTANCE.loadImage(imgLayout.getContext(), imageMessage.getBigClipPath(), imgView, new ImageLoadOptions.Builder().asGif()
									.diskCacheStrategy(ImageLoadOptions.DiskCacheStrategy.SOURCE).build());
						}
					}
				} else {
					imgView.setImageResource(message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.chat_pic_sending_default_bg
							: R.drawable.chat_pic_receiving_default_bg);
					TZLog.i("MessageChatListAdapter", "Image...bitmap == null");
				}
				updateEditCheckbox(msgState, userHolder);
			} catch (Exception e) {
				TZLog.e("MessageChatListAdapter", " Exception e " + e.getMessage());
			}
		}
	}

}
