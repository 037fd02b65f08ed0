package com.dormevio.zhiyue.android.utils.bitmap;

public class AsyncTask<Params, Progress, Result> {
}
