package me.core.app.im.entity;

public class InviteContactListItemModel extends ContactListItemModel {}
