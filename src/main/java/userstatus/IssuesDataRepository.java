/*
 * Returns the issue groups loaded from the feedback database for the user's current language code.
 * The five user-status checks before the load have their results only logged and do not feed into
 * what is returned.
 */
package userstatus;

import data.ItemSource;
import feedback.FeedbackDbManager;
import feedback.FeedbackUtil;

import java.util.List;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class IssuesDataRepository implements ItemSource {

	@Override
	public List getItems() {
                
		TZLog.d("", "userIsBoughtLottery:" + FeedbackUtil.getInstance().hasUserProfile());
		TZLog.d("", "userIsHaveUSNumberAndLoginIsUs:" + FeedbackUtil.getInstance().isUsLoginWithPrivateNumber());
		TZLog.d("", "userIsSendedSms:" + FeedbackUtil.getInstance().isLoggedIn());
		TZLog.d("", "userIsHasMissOffer:" + FeedbackUtil.getInstance().hasSuperOfferwallItems());
		TZLog.d("", "userIsHaveCreditExpire:" + FeedbackUtil.getInstance().hasExpiredCredit());
		String language = FeedbackUtil.getInstance().getLanguageCode();

		return FeedbackDbManager.loadGroups(DTApplication.getInstance().getApplicationContext(), language);
	}


}
