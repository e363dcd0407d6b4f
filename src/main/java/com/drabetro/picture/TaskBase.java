package com.drabetro.picture;

import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

/**
 * 图片瀑布流加载任务的基类：参数为页码，在后台请求组图列表
 */
public abstract class TaskBase extends
		AsyncTask<String, Integer, List<Map<String, Object>>> {
}
