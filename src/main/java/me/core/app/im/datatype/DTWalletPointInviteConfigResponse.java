package me.core.app.im.datatype;

import java.io.File;
import java.util.List;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The wallet invite config; Gson fills it from the reply, so the field names are the JSON keys.
 */
public class DTWalletPointInviteConfigResponse extends DTRestCallBase {
	private WalletConfigBean walletConfig;

	public WalletConfigBean getWalletConfig() {
		return walletConfig;
	}

	public static class WalletConfigBean {
		private WalletInviteTaskBean walletInviteTask;
		private WalletGreenhandInviteTaskBean walletGreenhandInviteTask;
		private CommonInviteConfigBean commonInviteConfig;
		private AssistanceConfig assistanceConfig;
		private HybridConfig hybridConfig;
		private LottteryConfigBean lottteryConfig;

		public WalletInviteTaskBean getWalletInviteTask() {
			return walletInviteTask;
		}

		public WalletGreenhandInviteTaskBean getWalletGreenhandInviteTask() {
			return walletGreenhandInviteTask;
		}

		public CommonInviteConfigBean getCommonInviteConfig() {
			return commonInviteConfig;
		}

		public AssistanceConfig getAssistanceConfig() {
			return assistanceConfig;
		}

		public HybridConfig getHybridConfig() {
			return hybridConfig;
		}

		public LottteryConfigBean getLottteryConfig() {
			return lottteryConfig;
		}

		public static class WalletInviteTaskBean {
			private PosterBean poster;

			public PosterBean getPoster() {
				return poster;
			}
		}

		public static class WalletGreenhandInviteTaskBean {
			private PosterBean poster;

			public PosterBean getPoster() {
				return poster;
			}
		}

		public static class CommonInviteConfigBean {
			private PosterBean checkInPoster;

			public PosterBean getCheckInPoster() {
				return checkInPoster;
			}
		}

		public static class AssistanceConfig {
			private ShareLinkInfoBean creditShare;
			private ShareLinkInfoBean numberShare;
			private ShareLinkInfoBean qAActivityShare;

			public ShareLinkInfoBean getCreditShare() {
				return creditShare;
			}

			public ShareLinkInfoBean getNumberShare() {
				return numberShare;
			}

			public ShareLinkInfoBean getQAActivityShare() {
				return qAActivityShare;
			}
		}

		public static class HybridConfig {
			private HybridApp hybridApp;

			public HybridApp getHybridApp() {
				return hybridApp;
			}

			public static class HybridApp {
				private int sourceVer;

				public int getSourceVer() {
					return sourceVer;
				}
			}
		}

		public static class LottteryConfigBean {
			private ShareLinkInfoBean entityPrizeShare;
			private ShareLinkInfoBean lotteryTaskShare;
			private ShareLinkInfoBean lotteryTaskFacebook;

			public ShareLinkInfoBean getEntityPrizeShare() {
				return entityPrizeShare;
			}

			public ShareLinkInfoBean getLotteryTaskShare() {
				return lotteryTaskShare;
			}

			public ShareLinkInfoBean getLotteryTaskFacebook() {
				return lotteryTaskFacebook;
			}
		}
	}

	public static class PosterBean {
		private PosterConfigInfoBean configInfo;

		public PosterConfigInfoBean getConfigInfo() {
			return configInfo;
		}

		public static class PosterConfigInfoBean {
			private List<PosterListBean> posterInfoList;

			public List<PosterListBean> getPosterInfoList() {
				return posterInfoList;
			}

			/**
			 * One poster image and where the invite code is drawn on it, in poster units. A
			 * downloaded image is set as file, a bundled one as drawableRes.
			 */
			public static class PosterListBean {
				private String postUrl;
				private int width;
				private int height;
				private float centerX;
				private float centerY;
				private int font;
				private String fontColor;
				private transient File file;
				private transient int drawableRes;

				public String getPostUrl() {
					return postUrl;
				}

				public int getWidth() {
					return width;
				}

				public void setWidth(int width) {
					this.width = width;
				}

				public int getHeight() {
					return height;
				}

				public void setHeight(int height) {
					this.height = height;
				}

				public float getCenterX() {
					return centerX;
				}

				public void setCenterX(float centerX) {
					this.centerX = centerX;
				}

				public float getCenterY() {
					return centerY;
				}

				public void setCenterY(float centerY) {
					this.centerY = centerY;
				}

				public int getFont() {
					return font;
				}

				public void setFont(int font) {
					this.font = font;
				}

				public String getFontColor() {
					return fontColor;
				}

				public void setFontColor(String fontColor) {
					this.fontColor = fontColor;
				}

				public File getFile() {
					return file;
				}

				public void setFile(File file) {
					this.file = file;
				}

				public int getDrawableRes() {
					return drawableRes;
				}

				public void setDrawableRes(int drawableRes) {
					this.drawableRes = drawableRes;
				}
			}
		}
	}

	public static class ShareLinkInfoBean {
		private ConfigInfoBean configInfo;

		public ConfigInfoBean getConfigInfo() {
			return configInfo;
		}

		/**
		 * The parts an invite link is built from; one of each list is picked at random.
		 */
		public static class ConfigInfoBean {
			private List<String> domain;
			private List<String> businessList;
			private List<String> moduleName;

			public List<String> getDomain() {
				return domain;
			}

			public List<String> getBusinessList() {
				return businessList;
			}

			public List<String> getModuleName() {
				return moduleName;
			}
		}
	}
}
