package me.core.app.im.mvp.test;

public class MockDataStore  {}
