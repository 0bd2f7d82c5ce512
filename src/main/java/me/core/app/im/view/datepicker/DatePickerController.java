package me.core.app.im.view.datepicker;

public class DatePickerController  {}
