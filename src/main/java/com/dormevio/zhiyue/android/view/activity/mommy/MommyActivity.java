package com.dormevio.zhiyue.android.view.activity.mommy;

import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;

/** The main screen of a mommy-circle app: its clips' lists, as the main frame shows them. */
public class MommyActivity extends MainFrameActivity {
}
