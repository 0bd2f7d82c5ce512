/*
 * Registers a fixed set of nineteen activity class names, in the listed order, by passing each
 * fully qualified name string to RouterInject.inject.
 */
package com.talrovel.routermanager.helper.table;

import com.talrovel.compiler.helper.RouterInject;

public class RouterTable_elrania_lib{
    /**
     * Each call passes only a class name string, so a renamed or moved activity is not checked
     * here and must be updated by hand in this list.
     */
    public static void createRouterTable(){
        RouterInject.inject("me.core.app.im.activity.PrivatePhoneAreaCodeSearchActivity");
        RouterInject.inject("me.core.app.im.activity.RedeemCodeActivity");
        RouterInject.inject("me.core.app.im.activity.ProfileActivity");
        RouterInject.inject("me.core.app.im.activity.SplashAdOpenWebActivity");
        RouterInject.inject("me.core.app.im.activity.WelcomeActivity");
        RouterInject.inject("me.core.app.im.activity.MoreMyAccountActivity");
        RouterInject.inject("me.core.app.im.activity.PurchaseActivity");
        RouterInject.inject("me.core.app.im.activity.FindFriendActivity");
        RouterInject.inject("me.core.app.im.activity.FeedbackForMoreActivity");
        RouterInject.inject("me.core.app.im.activity.GetCreditsActivity");
        RouterInject.inject("me.core.app.im.activity.LinkSecondPhoneActivity");
        RouterInject.inject("me.core.app.im.activity.MessageForwardActivity");
        RouterInject.inject("me.core.app.im.activity.MoreBindSecondPhoneNumActivity");
        RouterInject.inject("me.core.app.im.activity.MoreBindEmailActivity");
        RouterInject.inject("me.core.app.im.mvp.modules.point.DTEventPointActivity");
        RouterInject.inject("me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity");
        RouterInject.inject("me.core.app.im.mvp.modules.webactivity.eventdt.DTEventEmptyActivity");
        RouterInject.inject("me.core.app.im.activity.MainElrania");
        RouterInject.inject("me.core.app.im.activity.MessageComposeActivity");
    }
}
