/*
 * Declares an empty abstract type with no members to inherit.
 */
package me.core.app.im.lottery.views.fragments;

public abstract class LotteryFragmentBase {
}
