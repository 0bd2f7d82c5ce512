package me.core.app.im.entity;

public class NewS3Config  {}
