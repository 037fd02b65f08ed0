package com.dormevio.zhiyue.android.utils.bitmap;

/** The app's AsyncTask: the platform one, under the app's own name. */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
