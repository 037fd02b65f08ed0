package com.dormevio.zhiyue.android.view.activity.community.blocklist;

public class BlockListActivity {
}
