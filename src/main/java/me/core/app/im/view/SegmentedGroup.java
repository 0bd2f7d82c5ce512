package me.core.app.im.view;

public class SegmentedGroup extends android.widget.RadioGroup {
    public SegmentedGroup(android.content.Context c) { super(c); }
    public SegmentedGroup(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
