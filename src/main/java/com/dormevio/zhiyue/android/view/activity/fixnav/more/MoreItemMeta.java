package com.dormevio.zhiyue.android.view.activity.fixnav.more;

public class MoreItemMeta {
}
