package me.syvovik.app.im.datatype;

public class DTGetNewProductOrderResponse extends DTRestCallBase {
}
