package com.dormevio.zhiyue.android.view.widget.imagezoom;

public class ImageViewTouch {
}
