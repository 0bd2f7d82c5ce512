package me.core.app.im.adapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import app.dialog2.ExtendPrivatePhoneDialog;
import app.group.S3GroupMessageManager;
import app.memcache.BitmapMemoryCache;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.activity.SMSChargeTipActivity;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper;
import me.core.app.im.googleplay.upgrade.ftplan.FTPlanSubUpgradeDialog;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.SharingUploadManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseForAdUserActivity;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.PackagePurchaseForNotUSUserActivity;
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.CircleProgressBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import org.json.JSONException;
import org.json.JSONObject;
import app.sms.SmsMmsDispatcher;

public class MessageChatListAdapter extends BaseAdapter {

	
	/**
	 * Per-row view cache kept as the row view's tag. The bind methods read it back with getTag()
	 * when no holder is passed, then fill in the fields they need themselves.
	 */
	public class ViewHolder{
		public int viewType;
		public LinearLayout headerLayout;
		public TextView timeText;
		public ViewGroup container;
		public LinearLayout userInfoLayout;
		public TextView userNameText;
		public LinearLayout bubbleLayout;
		public LinearLayout actionLayout;
		public LinearLayout contentLayout;
		public ImageView statusIcon;
		public LinearLayout smsSettingLayout;
		public ToggleButton encryptToggle;
	    
	    public Button actionButton;
	    public TextView contentText;
	    public TextView extraText;
	    public View dividerView;
	    
	    public ImageView avatarImage;
	    public TextView titleText;
	    public TextView subtitleText;
	    public TextView detailText;
	    public View divider;
	    public TextView nameText;
	    
	    public TextView durationText;
	    public ImageView playIcon;
	    public RadioButton selectRadio;
	    
	    public TextView cancelWarning;
	    
	    public View footerView;
	    public ImageView avatarImage2;
	    public ImageView indicatorIcon;
	    
	    public LinearLayout lockLayout;
	    public TextView  lockText;
	    public TextView groupNumberText;
	}
	
	public MessageChatActivity activity;

	/**
	 * -1 means no row is selected. The blocked-message click handler only acts while the value is
	 * -1.
	 */
	public int selectedPosition = -1;
	public Set selectedMessages = null;
	
	public ArrayList messageList = new ArrayList<>();
	
	public String conversationId;
		
	public int limitCount = 0;
	
	public String searchKeyword;
	
	public Drawable placeholderDrawable;
	
	/**
	 * Decides whether a time header is shown above the row at pos. It compares the message with
	 * the message before it in messageList, so messageList must already hold both entries in
	 * display order. For a negative pos nothing is set, and a recycled row keeps whatever
	 * visibility it had before.
	 */
	public final void setDateHeader(ViewHolder holder, DTMessage msg, int pos) {
		long msgTime = msg.getMsgTimestamp();
		Date msgDate = ToolsForTime.LongToDate(msgTime);
		
		if(pos > 0) {
			long preTime = ((DTMessage) messageList.get(pos - 1)).getMsgTimestamp();
			boolean isDiff = ToolsForTime.GetDifferedDayFromDay(preTime, msgTime);
			String timea = ToolsForTime.GetSystemTime(msgDate, isDiff);
			
			if(isDiff) {
				// The header is hidden only when both the day check and the minute check return
				// true. Every other combination shows the formatted time.
				if(ToolsForTime.GetDifferedDayFromDayForMinute(preTime, msgTime)) {
					holder.timeText.setVisibility(View.GONE);
				} else {
					holder.timeText.setText(timea);
					holder.timeText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.timeText.setText(timea);
				holder.timeText.setVisibility(View.VISIBLE);
			}
		} else if (pos == 0){
			String timea = ToolsForTime.GetSystemTime(msgDate, false);
			holder.timeText.setText(timea);
			holder.timeText.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * A null view is ignored. With a null holder, the holder is rebuilt from the view's tag and
	 * the two content views are looked up again. The click listener is bound last, after the
	 * type-specific binding.
	 */
	public final void bindItemContent(final View v, DTMessage msg, ViewHolder holder, int position) {
		if(v == null) {
			return;
		}
		if(holder == null) {
			holder = (ViewHolder) v.getTag();
			holder.contentLayout = (LinearLayout) v.findViewById(R.id.chatting_content_layout);
			holder.contentText = (TextView) v.findViewById(R.id.chatting_content_tv);
		}
		
		if(msg.getMsgType() == 14) {			
			bindTextMessage(holder, msg, position);			 
        } else {
        	refreshTextItem(holder, msg, position);
        }
		bindContentClickListener(holder.bubbleLayout, msg, position);
	}

	


	/**
	 * The handler acts only when no row is selected, so taps made while selecting rows never open
	 * a dialog or a page.
	 */
	public final void setBlockedMessageClickListener( View linearLayout, final DTMessage msg) {
		linearLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	 
            	 if (MessageChatListAdapter.getSelectedPosition(MessageChatListAdapter.this) == -1) {
            		if(msg.getMsgType() == 10008) {
            			float smsRate = MessageChatListAdapter.getSmsRate(MessageChatListAdapter.this);
   						float mmsRate = MessageChatListAdapter.getMmsRate(MessageChatListAdapter.this);
   						
   						Intent chargeTipIntent = new Intent(MessageChatListAdapter.getActivity(MessageChatListAdapter.this), SMSChargeTipActivity.class);
   						// The SMS rate goes through GetCreditForFloat, while the MMS rate is
   						// passed as the raw float.
   						chargeTipIntent.putExtra("SMSRate", ToolsForCallRate.GetCreditForFloat(smsRate));
   						chargeTipIntent.putExtra("MMSRate", mmsRate);
   						
   						MessageChatListAdapter.getActivity(MessageChatListAdapter.this).startActivity(chargeTipIntent);
            		} else if (msg.getMsgType() == 1048626) {
            			// The access code is the first token of the conversation id. Without a
            			// matching private phone item the tap is only logged.
            			String  accessCode = BlockInboundSmsManager.getInstance().extractFirstToken(msg.getConversationId());
            			PrivatePhoneItemOfMine itemOfMine = PrivatePhoneNumberManager.getInstance().getPrivatePhoneItem(accessCode);
            			if (itemOfMine == null) {
            				TZLog.i("MessageChatListAdapter", "SubGrade, SMSBlock item info is null toNumber=" + accessCode);
            				return;
            			}
            			boolean inSub = PrivatePhoneNumberManager.getInstance().isInSubscription(itemOfMine);
            			boolean subUpgradeNeeded = SubUpgradeHelper.INSTANCE.subUpgradeNeeded(accessCode);
            			TZLog.d("MessageChatListAdapter", "SubUpgrade, MSG_TYPE_BLOCKED_SENSITIVE_SMS isInSub = " + inSub + " subUpgradeNeeded = " + subUpgradeNeeded);
            			// The upgrade dialog takes precedence over the purchase pages. Purchase
            			// pages are used only when no upgrade is needed and the number is not in a
            			// subscription.
            			if (!inSub || subUpgradeNeeded) {
            				if (subUpgradeNeeded) {
            					TZEventForAdBuy.clickSMSBlockAccessCodeAndShowUpgradePopup();
            					SubUpgradeHelper.INSTANCE.showSubUpgradeDialog(MessageChatListAdapter.getActivity(MessageChatListAdapter.this), accessCode, new Function1<Boolean, Unit>() {
									@Override
									public Unit invoke(Boolean aBoolean) {
										// The chat screen is finished whatever the dialog reports,
										// because the Boolean is not read.
										MessageChatActivity ca = MessageChatListAdapter.getActivity(MessageChatListAdapter.this);
										if (ca != null) {
											ca.finish();
										}
										return null;
									}
								});
            					return;
							} else {
								TZEventForAdBuy.clickSMSBlockGotoPurchase();
								if(AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(accessCode)) {
									if (CampaignConfigMgr.getInstance().isFreeNumberLockForOneYear()) {
										MessageChatListAdapter.gotoLockFreeNumberFor(MessageChatListAdapter.this, accessCode);
									} else {
										TZEventForAdBuy.clickSMSBlockAccessCodeAndVisitPlanPage();
										
	            						PackagePurchaseActivity.start(MessageChatListAdapter.getActivity(MessageChatListAdapter.this), true, true);
									}
            					} else if(AdBuyPhoneNumberManager.getInstance().isUSUser()) {// us
            						PackagePurchaseForAdUserActivity.start(MessageChatListAdapter.getActivity(MessageChatListAdapter.this), itemOfMine);
            					} else { // not us
            						PackagePurchaseForNotUSUserActivity.start(MessageChatListAdapter.getActivity(MessageChatListAdapter.this), itemOfMine);
            					}
							}
						} else {
							// The bind dialog opens only when both the adwords info and the
							// pending ad info are empty. Otherwise the tap does nothing.
							if (TextUtils.isEmpty(DtAppInfo.getInstance().getAdwordsInfo()) && TextUtils.isEmpty(DtAppInfo.getInstance().getPendingAdInfo())) {
								MessageChatActivity ca = MessageChatListAdapter.getActivity(MessageChatListAdapter.this);
								ExtendPrivatePhoneDialog.showBindDialogForSensitiveSms(ca, msg.getConversationId());
							}
						}
					} else if(msg.getMsgType() == 3247 && msg instanceof DtSmsTextMessage) {
						String accessCode = ((DtSmsTextMessage)msg).getConversationPhoneNumber();
						TZEventForAdBuy.HideInboundSMSClick();
						SubUpgradeHelper.INSTANCE.showFTPlanSubUpgradeDialog(MessageChatListAdapter.getActivity(MessageChatListAdapter.this), accessCode, FTPlanSubUpgradeDialog.SceneType.SMS_LIMIT, new Function1<Boolean, Unit>() {
							@Override
							public Unit invoke(Boolean result) {
								// Only a true result removes this message from the sorted list and
								// rebinds the adapter. Any other result leaves the list as it is.
								if (result) {
									TZEventForAdBuy.HideInboundSMSPopupPay();
									ArrayList tmpList = ChatMgr.getInstance().getSortedMessages();
									tmpList.remove(msg);
									MessageChatListAdapter.this.setMessages(tmpList);
									MessageChatListAdapter.this.notifyDataSetChanged();
								}
								return null;
							}
						});
					}
				}
			}
		 });
	}

	

	/**
	 * Binds one video row. Its layout depends on the message type (19, 92 or 6) and on the message
	 * state. A null view is ignored. With a null holder, the holder is rebuilt from the tag and
	 * the cancel warning is hidden.
	 */
	public void refreshVideoItem(final View v, DTMessage msg, ViewHolder holder, final int position) {
		if(v == null) {
			TZLog.i("MessageChatListAdapter", "refreshVideoUIItem..view == null");
			return;
		}

		TZLog.i("MessageChatListAdapter", "refreshVideoUIItem...msgtype:"+msg.getMsgType()+" msgState:"+msg.getMsgState()+" msgContent:"+msg.getContent());

		if(holder == null) {
			holder = (ViewHolder) v.getTag();
			holder.contentLayout = (LinearLayout) v.findViewById(R.id.chatting_content_layout);
			holder.cancelWarning.setVisibility(View.GONE);
		}

		setLayoutWrapContent(holder.contentLayout);
		
		if(!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) { 
			 if(msg.isGroupChat()) {
				 holder.userNameText = (TextView) v.findViewById(R.id.chatting_user_tv);
				 bindNameClick(holder.userNameText, msg);
			 }
		}
		
		RelativeLayout videoLayout = (RelativeLayout) v.findViewById(R.id.chat_video_image);
		final CircleProgressBar progressBar = (CircleProgressBar) v.findViewById(R.id.video_black_transparent);
		// Without the progress view none of the video UI below is bound.
		if(progressBar != null) {
			progressBar.setBackgroundResource(msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.ellipse_bg_chat_sending : R.drawable.ellipse_bg_chat_receiving);
			progressBar.setIsVideo(true);
			final ImageView videoDownload = (ImageView) v.findViewById(R.id.video_download_img);
			videoDownload.setVisibility(View.GONE);
			
			final TextView size = (TextView) v.findViewById(R.id.tv_video_size);
			
			final TextView duration = (TextView) v.findViewById(R.id.chat_video_time);
			// Starts as a CHAT_IMAGE_SIZE square. It is replaced when the content yields
			// dimensions or a thumbnail is loaded.
			videoLayout.setLayoutParams(new LinearLayout.LayoutParams(GlobalForImage.CHAT_IMAGE_SIZE, GlobalForImage.CHAT_IMAGE_SIZE));
			
			// Any exception thrown inside this block ends binding at that point. This includes a
			// number parse, a short split array or the cast below. Views set before the exception
			// keep their values.
			try {
	            if (SDCardUtil.hasSDCard()) {
		            DtSharingContentMessage message = (DtSharingContentMessage) msg;
		            LinearLayout.LayoutParams imgParams = null;
		            
					if(!TextUtils.isEmpty(message.getContent())) {
						String content = message.getContent();

						if(message.getMsgType() == 19) {
							// size#width#height#...#...#duration
							String[] cont = content.split("#");
							// Field 0 is parsed unconditionally. Width and height need at least 3
							// fields, and the duration needs at least 6. With fewer than 6, the
							// duration is made INVISIBLE, so it still takes up its space.
							long videoSize = Long.parseLong(cont[0]);
							if(size != null) {
								size.setText(ToolsForAll.FormatSizeToString(videoSize));
							}
							if (cont.length >= 3) {
								int width = (int) Double.parseDouble(cont[1]);
								int height = (int) Double.parseDouble(cont[2]);
								int scaledWidth;
								int scaledHeight;
								
								// fit into the chat image bounds, keeping the aspect ratio
								if (width > height) {
						        	scaledWidth = GlobalForImage.CHAT_IMAGE_SIZE;
						        	scaledHeight = (int) ((float) height * scaledWidth / width);
						        	if (scaledHeight < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
						        		scaledHeight = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						        	}
						        } else {
						        	scaledHeight = GlobalForImage.CHAT_IMAGE_SIZE;
						        	scaledWidth = (int) ((float) width * scaledHeight / height);
						        	if (scaledWidth < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
						        		scaledWidth = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						        	}
						        }
					        	imgParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
					        	videoLayout.setLayoutParams(imgParams);
						    }
							if (cont.length >= 6) {
								if(duration != null) {
									duration.setText(cont[5]);
									duration.setVisibility(View.VISIBLE);
								}
							} else {
								if(duration != null) {
									duration.setVisibility(View.INVISIBLE);
								}
							}
						} else if (message.getMsgType() == 92) {
							try {
								// Keys are read in order: size, duration, sw, sh. If a key is
								// missing, getInt or getString throws JSONException. Fields read
								// before the missing key stay displayed, and the layout keeps its
								// earlier size.
								JSONObject json = new JSONObject(content);
								int clipSize = json.getInt("size");
				            	// The parsed size is also stored on the message, not only shown.
				            	message.setBigClipSize(clipSize);
				            	if(size != null) {
									size.setText(ToolsForAll.FormatSizeToString(clipSize));
				            	}
				            	
				            	String videoDuring = json.getString("duration");
				            	if(duration != null) {
									duration.setText(videoDuring);
								}
				            	
				            	int width = json.getInt("sw");
				            	int height = json.getInt("sh");
				            	int scaledWidth;
				            	int scaledHeight;
				            	
					            if (width > height) {
					            	scaledWidth = GlobalForImage.CHAT_IMAGE_SIZE;
					            	scaledHeight = (int) ((float) height * scaledWidth / width);
					            	if (scaledHeight < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
					            		scaledHeight = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
					            	}
					            } else {
					            	scaledHeight = GlobalForImage.CHAT_IMAGE_SIZE;
					            	scaledWidth = (int) ((float) width * scaledHeight / height);
					            	if (scaledWidth < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
					            		scaledWidth = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
					            	}
					            }
					            imgParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			                	videoLayout.setLayoutParams(imgParams);
							} catch (JSONException e) {
								// malformed content: keep the default size
							}
						} else if (message.getMsgType() == 6) {
							// size#duration[#width#height]
							String[] cont = content.split("#");
							// Fields 0 and 1 are read unconditionally. Dimensions are used only
							// when there are exactly 4 fields.
							long videoSize = Long.parseLong(cont[0]);
							if(size != null) {
								size.setText(ToolsForAll.FormatSizeToString(videoSize));
							}
							
					     	if(duration != null) {
								duration.setText(cont[1]);
							}
					     	if(cont.length == 4) {
						    	int width = (int) Double.parseDouble(cont[2]);
						    	int height = (int) Double.parseDouble(cont[3]);
						    	int scaledWidth;
						    	int scaledHeight;
						    	
						    	if (width > height) {
						        	scaledWidth = GlobalForImage.CHAT_IMAGE_SIZE;
						        	scaledHeight = (int) ((float) height * scaledWidth / width);
						        	if (scaledHeight < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
						        		scaledHeight = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						        	}
						        } else {
						        	scaledHeight = GlobalForImage.CHAT_IMAGE_SIZE;
						        	scaledWidth = (int) ((float) width * scaledHeight / height);
						        	if (scaledWidth < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
						        		scaledWidth = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						        	}
						        }
						    	imgParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			                	videoLayout.setLayoutParams(imgParams);
					     	}
						}
					}
					
					Bitmap bitmap = null;
					String smallName = message.getSmallClipName();
					if(smallName != null && !"".equals(smallName)) {
						// The thumbnail path is the conversation user's download folder plus the
						// small clip name.
						String smallClipPath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()) + smallName;
						bitmap = BitmapMemoryCache.getInstance().getBitmapForPath(smallClipPath, GlobalForImage.CHAT_IMAGE_SIZE, GlobalForImage.CHAT_IMAGE_MIN_SIZE, true, message.getMsgType(), message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
					}
					// The bitmap's own size is used only when the content gave no dimensions.
					if(imgParams == null && bitmap != null) {
						videoLayout.setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
					}
					
					updateDownloadState(message);
		            
		            // The state is read after updateDownloadState, so any state it sets is the one
		            // the switch acts on.
		            final int msgState = message.getMsgState();
		            switch(msgState) {
		                // Sending in progress. Each branch checks for an existing send or upload
		                // before starting one, so rebinding does not start a duplicate. Group
		                // conversations of type 7 are sent without that check. The bubble stays
		                // clickable but not long-clickable.
		                case 1:
		                	if(message.getMsgType() == 19) {
		                		if(!SmsMmsDispatcher.isSending((DTSmsMmsMessage)message)) {
		                			SmsMmsDispatcher.retryMessage((DTSmsMmsMessage)message);
		                		}
		                	} else if(message.getMsgType() == 92) {
		                		if(message.getConversationType() == 7) {
									S3GroupMessageManager.getInstance().sendMessage2(message);
								} else if(!NewDtMessageManager.getInstance().hasUploader(message)) {
									NewDtMessageManager.getInstance().sendMessage3(message);
								}
		                	} else {
			                	String messageKey = ChatMgr.getMessageKey(message);
			          		  	if(SharingUploadManager.uploadTasks.get(messageKey) == null) { 
			           				SharingUploadManager.getInstance().startUpload(message);
			          		  	}
		                	}
		          		  	holder.bubbleLayout.setClickable(true);
		          		  	holder.bubbleLayout.setLongClickable(false);
		        		  	duration.setVisibility(View.VISIBLE);
		        		  	showBigClipProgress(message, progressBar, holder.cancelWarning, size);
		                   break;
		                case 2:
		                case 3:
		                	holder.bubbleLayout.setClickable(true);
		                	holder.bubbleLayout.setLongClickable(true);
		         		  	progressBar.showPlayIcon();
		         		 	switchTextVisibility(holder.cancelWarning, size);
		         		  	showRetryButton(holder, msg);
		                    break; 
		                case 4:
		                case 7:
		                case 11:
		                	holder.bubbleLayout.setClickable(true);
		                	holder.bubbleLayout.setLongClickable(true);
		                	duration.setVisibility(View.VISIBLE);
		         		  	progressBar.showPlayIcon();
		         		 	switchTextVisibility(holder.cancelWarning, size);
		                    break;
		                case 5:
		                case 9:
		                case 10:
		                	holder.bubbleLayout.setClickable(true);
		            		progressBar.showPlayIcon();
		            		switchTextVisibility(holder.cancelWarning, size);
		            		showRetryButton(holder, msg);
		                    break;
		                // Download in progress. Types 19 and 92 call their download without
		                // checking for an existing one. Other types start one only if none is
		                // registered. The bubble is locked only when the storage permission check
		                // passes.
		                case 8:
		                	if(19 == message.getMsgType()) {
		                		SmsMmsDispatcher.downloadMessage((DTSmsMmsMessage)message);
		                	} else if(92 == message.getMsgType()) {
		                		NewDtMessageManager.getInstance().downloadContent(message);
		                	} else if(!DownloaderMgr.getInstance().hasDownloader(message)) {
		                		DownloaderMgr.getInstance().startDownload(message);
		                	}
		                	showBigClipProgress(message, progressBar, holder.cancelWarning, size);
		                	if(CommonUtil.checkSdcardPermission()) {
		                		holder.bubbleLayout.setClickable(false);
		                		holder.bubbleLayout.setLongClickable(false);
		                	}
		                    break;
		                case 12:
		                	holder.bubbleLayout.setClickable(true);
		                	holder.bubbleLayout.setLongClickable(true);
		                	progressBar.setVisibility(View.GONE);
		                	// The download icon replaces the progress view.
		                	videoDownload.setVisibility(View.VISIBLE);
		                	switchTextVisibility(holder.cancelWarning, size);
		                	break;
		                case 13:
		                	// If a video path is set but the file no longer exists, the method
		                	// returns here. That skips the click listener, the thumbnail and the
		                	// state views. If no path is set, the progress view is shown without a
		                	// clip click listener.
		                	if(message.getVideoPath() != null && !"".equals(message.getVideoPath())) {
		                		if(!new File(message.getVideoPath()).exists()) {
		                			progressBar.setVisibility(View.GONE);
		                			return;
		                		}
		                		MessageUtil.addClipClickListener(message, message.getBigClipPath(), activity, message.getVideoPath(), message.getVideoUri());
		                	}
		        		  	progressBar.setVisibility(View.VISIBLE);
		        		  	break;  
		                case 14:
		            		progressBar.showPlayIcon();
		            		holder.bubbleLayout.setClickable(true);
		            		holder.bubbleLayout.setLongClickable(true);
		            		switchTextVisibility(holder.cancelWarning, size);
		            		showRetryButton(holder, msg);
		                	break;
		                case 15:
		                case 16:
		                	// These states show only the placeholder background. The thumbnail
		                	// check below skips them so the placeholder is not overwritten.
		                	size.setVisibility(View.GONE);
		                	duration.setVisibility(View.GONE);
		                	progressBar.setVisibility(View.GONE);
		                	videoLayout.setBackgroundResource(msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.chat_pic_sending_default_bg : R.drawable.chat_pic_receiving_default_bg);
		                    holder.bubbleLayout.setClickable(true);
		                	holder.bubbleLayout.setLongClickable(true);
		                    break;
		                default:
		                	break;
		            }
		            
		            // Bound after the state switch, for every state that did not return early.
		            bindContentClickListener(holder.bubbleLayout, msg, position);
		            if (bitmap != null && msgState != 15 && msgState != 16) {
		            	videoLayout.setBackground(new BitmapDrawable(bitmap));
		            } else {
		            	TZLog.i("MessageChatListAdapter", "Video...bitmap == null");
		            }
		            refreshStateView(msgState, holder);
		            refreshStateText(msgState, holder, holder.cancelWarning, size, msg, position);
		        } else {
					switchTextVisibility(holder.cancelWarning, size);
					updateEditCheckboxIfFirst(holder);
				}
			} catch(Exception e) {
				
			}
		}
	}
}
