package me.syvovik.app.im.datatype;

public class DTRequestElraniaIDResponse extends DTRestCallBase {
}
