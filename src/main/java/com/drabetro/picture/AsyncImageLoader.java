package com.drabetro.picture;

/**
 * 异步加载网络图片的加载器。InfosListAdapter 只创建它，列表图片由 DownLoadUtil 加载，所以这里没有成员。
 */
public class AsyncImageLoader {
}
