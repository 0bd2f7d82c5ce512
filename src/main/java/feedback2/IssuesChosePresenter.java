/*
 * Fills an expandable list of feedback issues and routes a tapped issue to the matching screen.
 * start loads the groups from IssuesDataRepository and hands them to a FeedbackIssuesAdapter on
 * the view. updateProgress then treats its two arguments as a group index and a child index into
 * that same list, so start must have loaded a non-null list before any tap is handled.
 */
package feedback2;

import java.util.List;

import analytics2.GAConstants;
import app.stats.GaTracker;
import app.feedback.FeedbackGroupItem;
import app.feedback.FeedbackTypeBaseItem;
import app.feedback2.FeedbackIssuesAdapter;
import app.linkpreview.view.ExpandableDataView;
import app.linkpreview.view.ProgressView;
import java.util.Objects;
import data.ItemSource;
import me.core.app.im.activity.FeedbackForInviteNoRewardActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.mvp.modules.more.feedback.ui.FeedBackIssuesAnswerActivity;
import me.syvovik.app.im.log.TZLog;
import userstatus.IssuesDataRepository;

public class IssuesChosePresenter implements ProgressView {
    public ExpandableDataView view = null;
    public ItemSource dataSource = null;
    /**
     * Raw list of FeedbackGroupItem, each holding FeedbackTypeBaseItem children, which is why
     * every read below casts twice.
     */
    public List groupItemList = null;
    public FeedbackIssuesAdapter adapter = null;

    public IssuesChosePresenter(ExpandableDataView view){
        this.view = Objects.requireNonNull(view, "View cannot be null!");
        this.view.setPresenter(this);
        // The data source is fixed at construction; start reads from it each time it runs.
        dataSource = new IssuesDataRepository();
    }

    @Override
    public void updateProgress(int qType, int answerType) {
        // The event label joins group name and issue title, e.g. group Calls and issue No sound
        // give item[Calls][No sound].
        String itemLabel = "item["
                + ((FeedbackGroupItem)groupItemList.get(qType)).getGroupName()
                + "]["
                + ((FeedbackTypeBaseItem)((FeedbackGroupItem)groupItemList.get(qType)).getChildItemList().get(answerType)).getIssuesTitle()  + "]";
        GaTracker.getInstance().sendEvent("IssuesChosePresenter",
                "ClickAction",
                itemLabel,
                0);
        String answer = ((FeedbackTypeBaseItem)((FeedbackGroupItem)groupItemList.get(qType)).getChildItemList().get(answerType)).getIssuesAnswer();
        // An issue with no answer text goes straight to the free-form feedback form; one with an
        // answer opens the answer screen, except issue 93.
        if (answer == null || answer.isEmpty()) {
            FeedbackForMoreActivity.launch(view.getViewContext(),
                    ((FeedbackTypeBaseItem)((FeedbackGroupItem)groupItemList.get(qType)).getChildItemList().get(answerType)).getIssuesTitle(),
                    ((FeedbackTypeBaseItem)((FeedbackGroupItem)groupItemList.get(qType)).getChildItemList()
                            .get(answerType)).getIssuesId());
        } else {
            FeedbackTypeBaseItem baseItem = ((FeedbackTypeBaseItem)((FeedbackGroupItem)groupItemList
                    .get(qType)).getChildItemList().get(answerType));
            // issue id "93" opens the invite-without-reward feedback
            if (baseItem.getIssuesId().equals("93")) {
                GaTracker.getInstance().trackClickAction("SupportInvite", GAConstants.GA_ACTION_ENTERVALUE);
                FeedbackForInviteNoRewardActivity.launch(view.getViewContext(),
                        baseItem.getIssuesTitle(),
                        baseItem.getIssuesId());
            } else {
                FeedBackIssuesAnswerActivity.launch(view.getViewContext(),
                        baseItem.getIssuesTitle(),
                        baseItem.getIssuesAnswer(),
                        baseItem.getIssuesId());
            }
        }
    }

    @Override
    public void start() {
        // A null result only logs, and no adapter is built or set on the view.
        groupItemList = dataSource.getItems();
        if (groupItemList != null) {
            adapter = new FeedbackIssuesAdapter(groupItemList);
            view.setExpanbleListData(adapter);
        } else {
            TZLog.d("IssuesChosePresenter", "Feedabck groupItemList is null");
        }
    }
}
