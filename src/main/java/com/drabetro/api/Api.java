/*
 * Client for the mobile CMS endpoints: each public method builds a controller/action URI, adds
 * parameters to a GET, POST or multipart Request, runs it and turns the JSON reply into models.
 * Replies pass through envelope, which parses the body. data adds a rule that a false "state"
 * becomes an ApiException carrying the server message. Methods that must report a refusal instead
 * of failing read state themselves. Lists go through parseList with one Parser per model type, so
 * a single bad item fails the whole list. Paged list calls store paging info from publishInfo, and
 * several list calls cache their first page's raw array for the screens that show them.
 */
package com.drabetro.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.drabetro.android.DrabeTro;
import com.drabetro.db.NewsRefreshInFoDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ActionContent;
import com.drabetro.model.ActionSignUpContent;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.ApiBackPicStatus;
import com.drabetro.model.AppsModel;
import com.drabetro.model.Article;
import com.drabetro.model.CityInfo;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.CmsWeiboCommentData;
import com.drabetro.model.Column;
import com.drabetro.model.Comment;
import com.drabetro.model.CommentReportBack;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.FiledsParam;
import com.drabetro.model.GroupPic;
import com.drabetro.model.GroupPicItem;
import com.drabetro.model.LinkToNews;
import com.drabetro.model.News;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.model.SlidePicArray;
import com.drabetro.model.SpecialNews;
import com.drabetro.model.SpecialNewsDetail;
import com.drabetro.model.SplashData;
import com.drabetro.model.User;
import com.drabetro.model.VideoNews;
import com.drabetro.model.VideoNewsDetail;
import com.drabetro.model.VoteContent;
import com.drabetro.model.Weather_Info;
import com.drabetro.model.WeiboData;
import com.drabetro.net.DrabeTroGet;
import com.drabetro.net.DrabeTroPost;
import com.drabetro.net.HttpHelper;
import com.drabetro.net.Request;
import com.drabetro.tool.Tool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：CMS 接口。每个方法请求 index.php?app=mobile&controller=C&action=A，
 * 解析 {"state":..,"data":..,"message":..} 返回的数据，并保存列表的分页信息和首页缓存。
 * 读取用 GET，提交用 POST，上传文件用 multipart。
 */
public class Api {

	/**
	 * The charset for every multipart text part, so non-ASCII form text keeps its encoding.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	// 分页信息保存的名字(与各列表适配器读取的一致)
	private static final String VIDEO_TIME = "last_request_video_news_time";
	private static final String VOTE_TIME = "last_request_vote_news_time";
	private static final String SURVEY_TIME = "last_request_survey_news_time";
	private static final String ACTION_TIME = "last_request_action_news_time";
	private static final String SPECIAL_TIME = "last_request_special_news_time";
	private static final String COMMENTS_TIME = "last_request_comments_time";

	// 首页缓存的名字(DrabeTroVideos、DrabeTroActions 读取)
	private static final String FIRST_PAGE_VIDEO = "first_page_video_info";
	private static final String FIRST_PAGE_ACTION = "first_page_action_info";

	private Context context;

	public Api(Context context) {
		this.context = context;
	}

	// ************************************ 启动 ************************************

	/**
	 * 注册设备，用于推送消息
	 */
	public void requestPushData(String deviceId, Context activity)
			throws ApiException {
		// A null or empty device id returns without sending any request.
		if (Tool.isStringDataNull(deviceId)) {
			return;
		}
		Request request = new DrabeTroPost(uri("push", "register"));
		request.append("deviceid", deviceId);
		request.append("platform", "android");
		// Only the failure check matters here: data throws when state is false, and the reply is
		// discarded.
		data(request);
	}

	/**
	 * 取出服务器为本设备排队的推送消息(每条是一条新闻)
	 */
	public List<News> requestPushMessages(String deviceId) throws ApiException {
		Request request = new DrabeTroGet(uri("push", "message"));
		request.append("deviceid", deviceId);
		// A reply with no "data" array yields an empty list rather than an error.
		return parseList(dataArray(data(request)), NEWS, "推送数据错误");
	}

	/**
	 * 启动页配置(启动图、版本、评论爆料配置、底部菜单等)
	 */
	public SplashData requestSplashData(int width, int height)
			throws ApiException {
		Request request = new DrabeTroGet(uri("index", "splash"));
		request.append("width", width);
		request.append("height", height);
		JSONObject result = data(request);
		try {
			// Unlike dataObject, getJSONObject throws JSONException when "data" is missing or not
			// an object, so that case is mapped to ApiException here.
			return new SplashData(result.getJSONObject("data"));
		} catch (JSONException e) {
			throw new ApiException("启动配置数据错误", e);
		} catch (DataInvalidException e) {
			throw new ApiException("启动配置数据错误", e);
		}
	}

	/**
	 * 栏目列表
	 */
	public List<Column> requestLanMuSort() throws ApiException {
		Request request = new DrabeTroGet(uri("category", "index"));
		return parseList(dataArray(data(request)), COLUMN, "栏目数据错误");
	}

	// ************************************ 资讯 ************************************

	/**
	 * 栏目的幻灯片
	 */
	public SlidePicArray requestSlidePicArray(int catid, String catName,
			String time) throws ApiException {
		Request request = new DrabeTroGet(uri("content", "slide"));
		request.append("catid", catid);
		// The time is added on any page when present, unlike the paged lists that go through
		// appendTime.
		if (!Tool.isStringDataNull(time)) {
			request.append("time", time);
		}
		JSONObject result = data(request);
		try {
			// SlidePicArray receives the whole reply, not just its "data" member.
			return new SlidePicArray(result, catid, catName);
		} catch (DataInvalidException e) {
			throw new ApiException("幻灯片数据错误", e);
		}
	}

	/**
	 * 栏目的新闻列表，分页信息保存到 NewsRefreshInFoDBHelper
	 */
	public List<DrabetroItem> requestNewsList(Activity activity, int catid,
			int page, String keywords, String time, boolean isRefresh)
			throws ApiException {
		Request request = new DrabeTroGet(uri("content", "list"));
		request.append("catid", catid);
		request.append("page", page);
		if (!Tool.isStringDataNull(keywords)) {
			request.append("keywords", keywords);
		}
		appendTime(request, page, time);
		JSONObject result = data(request);
		List<DrabetroItem> list = newsList(dataArray(result));

		// Paging info is written only after the request and the parse have both succeeded, so a
		// failed call leaves the stored row for this catid untouched.
		NewslistPublishInfo info = publishInfo(result, page, time);
		info.setCatid(catid);
		NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(activity);
		// There is one row per catid: update it if present, otherwise insert it.
		if (helper.Exist(catid)) {
			helper.updateData(info);
		} else {
			helper.SynchronyData2DB(info);
		}
		helper.Close();
		return list;
	}

	/**
	 * 关键字搜索
	 */
	public List<DrabetroItem> requestSearchNewsList(Activity activity,
			int catid, int page, String keywords, String time)
			throws ApiException {
		Request request = new DrabeTroGet(uri("content", "search"));
		// A catid of 0 leaves the parameter out of the request.
		if (catid != 0) {
			request.append("catid", catid);
		}
		request.append("page", page);
		// A null keyword is sent as an empty string.
		request.append("keywords", keywords == null ? "" : keywords);
		appendTime(request, page, time);
		return newsList(dataArray(data(request)));
	}

	/**
	 * 文章内容
	 */
	public Article requestArticalContent(int contentid) throws ApiException {
		Request request = new DrabeTroGet(uri("article", "content"));
		request.append("contentid", contentid);
		try {
			// dataObject throws ApiException when "data" is missing or not an object; a malformed
			// object surfaces as DataInvalidException.
			return new Article(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("文章数据错误", e);
		}
	}

	/**
	 * 链接内容
	 */
	public LinkToNews requestLinkToNewsContent(int contentid)
			throws ApiException {
		Request request = new DrabeTroGet(uri("link", "content"));
		request.append("contentid", contentid);
		try {
			return new LinkToNews(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("链接数据错误", e);
		}
	}

	// ************************************ 评论 ************************************

	/**
	 * 评论列表
	 */
	public List<DrabetroItem> requestCommentsList(Activity activity,
			int topicid, int page, String time) throws ApiException {
		Request request = new DrabeTroGet(uri("comment", "list"));
		request.append("topicid", topicid);
		request.append("page", page);
		appendTime(request, page, time);
		JSONObject result = data(request);
		List<DrabetroItem> list = parseList(dataArray(result), COMMENT,
				"评论数据错误");
		// One key serves every topic, so each comment-list request overwrites the paging info of
		// the previous topic.
		Tool.storeLastRequestTime(activity, publishInfo(result, page, time),
				COMMENTS_TIME);
		return list;
	}

	/**
	 * 发表评论，失败时服务器的提示保存到 DrabeTro.setCommentBack
	 */
	public boolean requestToComment(Activity activity, int topicid,
			String userauth, int followid, String content, int anonymous)
			throws ApiException {
		Request request = new DrabeTroPost(uri("comment", "add"));
		request.append("topicid", topicid);
		request.append("userauth", userauth == null ? "" : userauth);
		request.append("followid", followid);
		request.append("content", content);
		request.append("anonymous", anonymous);
		// envelope is used instead of data so that a refused comment returns false instead of
		// throwing. Network and parse errors still throw.
		JSONObject result = envelope(request);
		if (result.optBoolean("state")) {
			return true;
		}
		DrabeTro.setCommentBack(result.optString("message"));
		return false;
	}

	/**
	 * 顶评论
	 */
	public CommentReportBack requestSurportComment(Activity activity,
			int commentid, String userauth) throws ApiException {
		return commentAction("support", commentid, userauth);
	}

	/**
	 * 举报评论
	 */
	public CommentReportBack requestReportComment(Activity activity,
			int commentid, String userauth) throws ApiException {
		return commentAction("report", commentid, userauth);
	}

	/**
	 * Shared by the support and report actions; only the action name in the URI differs.
	 */
	private CommentReportBack commentAction(String action, int commentid,
			String userauth) throws ApiException {
		Request request = new DrabeTroPost(uri("comment", action));
		request.append("commentid", commentid);
		request.append("userauth", userauth == null ? "" : userauth);
		JSONObject result = envelope(request);
		boolean state = result.optBoolean("state");
		// The refusal message is stored, but the result is still built from "data" when present.
		// Callers must read the state flag set below.
		if (!state) {
			DrabeTro.setCommentBack(result.optString("message"));
		}
		JSONObject data = result.optJSONObject("data");
		// A reply without a "data" object returns null whatever the state.
		if (data == null) {
			return null;
		}
		try {
			CommentReportBack back = new CommentReportBack(data);
			back.setState(state);
			return back;
		} catch (DataInvalidException e) {
			throw new ApiException("评论数据错误", e);
		}
	}

	// ************************************ 图片 ************************************

	/**
	 * 组图列表
	 */
	public List<GroupPic> requestGroupPics(Activity activity, int page,
			String time) throws VerifyErrorException, ApiException,
			UpdateException {
		Request request = new DrabeTroGet(uri("picture", "list"));
		request.append("page", page);
		appendTime(request, page, time);
		// This list stores no paging info and no first-page cache.
		return parseList(dataArray(data(request)), GROUP_PIC, "组图数据错误");
	}

	/**
	 * 组图内容
	 */
	public GroupPicItem requestGroupPicsContent(int contentid)
			throws ApiException {
		Request request = new DrabeTroGet(uri("picture", "content"));
		request.append("contentid", contentid);
		try {
			return new GroupPicItem(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("组图数据错误", e);
		}
	}

	// ************************************ 视频 ************************************

	/**
	 * 视频列表，第一页缓存到 first_page_video_info
	 */
	public List<DrabetroItem> requestVideoList(Activity activity, int page,
			String time) throws ApiException {
		Request request = new DrabeTroGet(uri("video", "list"));
		request.append("page", page);
		appendTime(request, page, time);
		JSONObject result = data(request);
		JSONArray array = dataArray(result);
		List<DrabetroItem> list = parseList(array, VIDEO_NEWS, "视频数据错误");
		// Page 1's raw array is cached only after every item has parsed, so a bad item leaves the
		// previous cache in place.
		if (page == 1) {
			Tool.storeVideoAndGroupInfo(activity, array.toString(),
					FIRST_PAGE_VIDEO);
		}
		// Paging info is stored on every page, not only page 1.
		Tool.storeLastRequestTime(activity, publishInfo(result, page, time),
				VIDEO_TIME);
		return list;
	}

	/**
	 * 视频内容(视频详情页)
	 */
	public VideoNewsDetail requestVideoNewsDetail(int contentid)
			throws ApiException {
		Request request = new DrabeTroGet(uri("video", "content"));
		request.append("contentid", contentid);
		try {
			return new VideoNewsDetail(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("视频数据错误", e);
		}
	}

	// ************************************ 专题 ************************************

	/**
	 * 专题列表，第一页缓存到 first_page_special_info
	 */
	public List<DrabetroItem> requestSpecialList(Activity activity, int page,
			String time) throws ApiException {
		Request request = new DrabeTroGet(uri("special", "list"));
		request.append("page", page);
		appendTime(request, page, time);
		JSONObject result = data(request);
		JSONArray array = dataArray(result);
		List<DrabetroItem> list = parseList(array, SPECIAL_NEWS, "专题数据错误");
		if (page == 1) {
			Tool.storeVideoAndGroupInfo(activity, array.toString(),
					Tool.FIRST_PAGE_SPECIAL_INFO);
		}
		Tool.storeLastRequestTime(activity, publishInfo(result, page, time),
				SPECIAL_TIME);
		return list;
	}

	/**
	 * 专题内容
	 */
	public SpecialNewsDetail requestSpecialContentList(int contentid)
			throws ApiException {
		Request request = new DrabeTroGet(uri("special", "content"));
		request.append("contentid", contentid);
		try {
			return new SpecialNewsDetail(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("专题数据错误", e);
		}
	}

	// ************************************ 投票、调查 ************************************

	/**
	 * 投票(isVote 1)或调查(isVote 0)列表，第一页缓存到 first_page_vote_info / first_page_survey_info
	 */
	public List<DrabetroItem> requestVoteAndSurveyList(Activity activity,
			int page, String time, int isVote) throws ApiException {
		// Only isVote == 1 selects the vote endpoint; any other value selects survey, for the
		// endpoint, cache key and paging key alike.
		Request request = new DrabeTroGet(uri(isVote == 1 ? "vote" : "survey",
				"list"));
		request.append("page", page);
		appendTime(request, page, time);
		JSONObject result = data(request);
		JSONArray array = dataArray(result);
		// Vote and survey items are parsed as News.
		List<DrabetroItem> list = newsList(array);
		if (page == 1) {
			Tool.storeVideoAndGroupInfo(activity, array.toString(),
					isVote == 1 ? Tool.FIRST_PAGE_VOTE_INFO
							: Tool.FIRST_PAGE_SURVEY_INFO);
		}
		Tool.storeLastRequestTime(activity, publishInfo(result, page, time),
				isVote == 1 ? VOTE_TIME : SURVEY_TIME);
		return list;
	}

	/**
	 * 投票内容
	 */
	public VoteContent requestVoteNewsDetail(int contentid)
			throws ApiException {
		Request request = new DrabeTroGet(uri("vote", "content"));
		request.append("contentid", contentid);
		try {
			return new VoteContent(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("投票数据错误", e);
		}
	}

	/**
	 * 投票，options 为选项id数组 "[1,2]"，返回计票后的投票内容
	 */
	public VoteContent requestToVote(int contentid, String options,
			String userauth) throws ApiException {
		Request request = new DrabeTroPost(uri("vote", "vote"));
		request.append("contentid", contentid);
		// The options string is sent as given, without any checking here.
		request.append("options", options);
		request.append("userauth", userauth == null ? "" : userauth);
		try {
			return new VoteContent(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("投票数据错误", e);
		}
	}

	// ************************************ 活动 ************************************

	/**
	 * 活动列表，第一页缓存到 first_page_action_info
	 */
	public List<DrabetroItem> requestActionsList(Activity activity, int page,
			String time) throws ApiException {
		Request request = new DrabeTroGet(uri("activity", "list"));
		request.append("page", page);
		appendTime(request, page, time);
		JSONObject result = data(request);
		JSONArray array = dataArray(result);
		List<DrabetroItem> list = newsList(array);
		if (page == 1) {
			Tool.storeVideoAndGroupInfo(activity, array.toString(),
					FIRST_PAGE_ACTION);
		}
		Tool.storeLastRequestTime(activity, publishInfo(result, page, time),
				ACTION_TIME);
		return list;
	}

	/**
	 * 活动内容
	 */
	public ActionContent requestActionNewsDetail(int contentid)
			throws ApiException {
		Request request = new DrabeTroGet(uri("activity", "content"));
		request.append("contentid", contentid);
		try {
			return new ActionContent(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("活动数据错误", e);
		}
	}

	/**
	 * 活动报名表单
	 */
	public ActionSignUpContent requestActionSignUpDetail(int contentid)
			throws ApiException {
		Request request = new DrabeTroGet(uri("activity", "form"));
		request.append("contentid", contentid);
		try {
			return new ActionSignUpContent(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("报名表单数据错误", e);
		}
	}

	/**
	 * 提交报名，表单项以 name=value 提交(附件项的值是上传后的附件id)
	 */
	public ApiBackDataStatus requestToJionAction(int contentid,
			String userauth, List<FiledsParam> filedsParams)
			throws VerifyErrorException, ApiException, UpdateException {
		Request request = new DrabeTroPost(uri("activity", "sign"));
		request.append("contentid", contentid);
		request.append("userauth", userauth == null ? "" : userauth);
		// filedsParams must not be null. Each entry can add two fields: its key/value and its
		// expend key/value. An empty key is skipped, and a null value is sent as "".
		for (FiledsParam param : filedsParams) {
			if (!Tool.isStringDataNull(param.getKey())) {
				request.append(param.getKey(),
						param.getValue() == null ? "" : param.getValue());
			}
			if (!Tool.isStringDataNull(param.getExpendKey())) {
				request.append(param.getExpendKey(),
						param.getExpendValue() == null ? "" : param
								.getExpendValue());
			}
		}
		// envelope rather than data, so a false state reaches ApiBackDataStatus instead of
		// throwing.
		return backDataStatus(envelope(request));
	}

	/**
	 * 上传附件(报名表单中的图片、文件)
	 */
	public ApiBackPicStatus uploadPic(File file) throws VerifyErrorException,
			ApiException, UpdateException {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(file));
		JSONObject result = envelope(multipart(uri("attachment", "upload"),
				entity));
		// A refused upload becomes UpdateException with the server message, kept apart from the
		// ApiException used for transport or format errors.
		if (!result.optBoolean("state")) {
			throw new UpdateException(result.optString("message"));
		}
		try {
			return new ApiBackPicStatus(dataObject(result));
		} catch (DataInvalidException e) {
			throw new ApiException("附件数据错误", e);
		}
	}

	// ************************************ 爆料、反馈 ************************************

	/**
	 * 爆料，图片随表单上传，视频是已上传到56的视频id
	 */
	public ApiBackDataStatus requestToBaoliaoWithImageAndVideo(String title,
			String content, String name, String phone, String email,
			List<File> files, String videoId) throws VerifyErrorException,
			ApiException, UpdateException {
		MultipartEntity entity = new MultipartEntity();
		addText(entity, "title", title);
		addText(entity, "content", content);
		addText(entity, "name", name);
		addText(entity, "phone", phone);
		addText(entity, "email", email);
		addText(entity, "videoid", videoId);
		// Every picture goes under the same "pic[]" part name so the files arrive together as one
		// array field; a null list sends none.
		if (files != null) {
			for (File file : files) {
				entity.addPart("pic[]", new FileBody(file));
			}
		}
		return backDataStatus(envelope(multipart(uri("baoliao", "add"),
				entity)));
	}

	/**
	 * 意见反馈
	 */
	public ApiBackDataStatus requestToFeedBack(String userauth,
			String content, String email, String phone) throws ApiException,
			VerifyErrorException, UpdateException {
		// Each null field is sent as an empty string.
		Request request = new DrabeTroPost(uri("feedback", "add"));
		request.append("userauth", userauth == null ? "" : userauth);
		request.append("content", content == null ? "" : content);
		request.append("email", email == null ? "" : email);
		request.append("phone", phone == null ? "" : phone);
		return backDataStatus(envelope(request));
	}

	/**
	 * 带图片的意见反馈
	 */
	public ApiBackDataStatus requestToFeedBackWithImage(String userauth,
			String content, String email, String phone, File image)
			throws ApiException, VerifyErrorException, UpdateException {
		MultipartEntity entity = new MultipartEntity();
		addText(entity, "userauth", userauth);
		addText(entity, "content", content);
		addText(entity, "email", email);
		addText(entity, "phone", phone);
		// Unlike the text parts, the image is added without a null check.
		entity.addPart("pic", new FileBody(image));
		return backDataStatus(envelope(multipart(uri("feedback", "add"),
				entity)));
	}

	// ************************************ 微博 ************************************

	/**
	 * 官方微博列表，lastid/lasttime 为空时取最新一页
	 */
	public WeiboData requestWeiboData(String lastid, String lasttime)
			throws ApiException {
		Request request = new DrabeTroGet(uri("weibo", "list"));
		// null ids and times are sent as empty strings rather than omitted.
		request.append("lastid", lastid == null ? "" : lastid);
		request.append("lasttime", lasttime == null ? "" : lasttime);
		try {
			return new WeiboData(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("微博数据错误", e);
		}
	}

	/**
	 * 一条微博
	 */
	public CmsWeibo requestWeiboDataDetail(String id) throws ApiException {
		Request request = new DrabeTroGet(uri("weibo", "show"));
		request.append("id", id == null ? "" : id);
		try {
			return new CmsWeibo(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("微博数据错误", e);
		}
	}

	/**
	 * 微博的评论
	 */
	public CmsWeiboCommentData requestCmsWeiboCommentData(String id,
			String lastid, String lasttime) throws ApiException {
		Request request = new DrabeTroGet(uri("weibo", "comment"));
		request.append("id", id == null ? "" : id);
		request.append("lastid", lastid == null ? "" : lastid);
		request.append("lasttime", lasttime == null ? "" : lasttime);
		try {
			return new CmsWeiboCommentData(dataObject(data(request)));
		} catch (DataInvalidException e) {
			throw new ApiException("微博评论数据错误", e);
		}
	}

	// ************************************ 会员 ************************************

	/**
	 * 登录，返回服务器的完整结果(state 为 false 时 message 是失败原因)
	 */
	public JSONObject requestToLogin(String username, String password)
			throws ApiException {
		Request request = new DrabeTroPost(uri("member", "login"));
		request.append("username", username);
		request.append("password", password);
		// The raw reply is returned without a state check, leaving the caller to read "state" and
		// "message".
		return envelope(request);
	}

	/**
	 * 注册，返回服务器的完整结果(state 为 false 时 message 是失败原因)
	 */
	public JSONObject requestToRegister(String username, String email,
			String password) throws ApiException {
		Request request = new DrabeTroPost(uri("member", "register"));
		request.append("username", username);
		request.append("email", email);
		request.append("password", password);
		return envelope(request);
	}

	/**
	 * 忘记密码：用户名和邮箱对应时服务器重置密码并发到邮箱
	 */
	public ApiBackDataStatus requestToChangePassword(String username,
			String email) throws ApiException {
		Request request = new DrabeTroPost(uri("member", "password"));
		request.append("username", username);
		request.append("email", email);
		return backDataStatus(envelope(request));
	}

	/**
	 * 上传头像，返回带新头像地址的用户
	 */
	public User uploadPicForHead(File file, String userauth)
			throws VerifyErrorException, ApiException, UpdateException {
		// Checked before any network call, so a missing login fails with VerifyErrorException
		// without sending a request.
		if (Tool.isStringDataNull(userauth)) {
			throw new VerifyErrorException("请先登录");
		}
		MultipartEntity entity = new MultipartEntity();
		addText(entity, "userauth", userauth);
		entity.addPart("avatar", new FileBody(file));
		JSONObject result = envelope(multipart(uri("member", "avatar"), entity));
		// A refusal becomes UpdateException carrying the server message.
		if (!result.optBoolean("state")) {
			throw new UpdateException(result.optString("message"));
		}
		try {
			return new User(dataObject(result));
		} catch (DataInvalidException e) {
			throw new ApiException("会员数据错误", e);
		}
	}

	// ************************************ 应用、天气 ************************************

	/**
	 * 应用广场，结果缓存到 Tool.storeAllApp
	 */
	public ArrayList<AppsModel> requestAppModelArray(Activity activity)
			throws ApiException {
		Request request = new DrabeTroGet(uri("app", "list"));
		JSONObject result = data(request);
		ArrayList<AppsModel> list = parseList(dataArray(result), APPS_MODEL,
				"应用数据错误");
		// Caches the whole reply string, not just the array, and only after every item has parsed.
		Tool.storeAllApp(activity, result.toString());
		return list;
	}

	/**
	 * 城市列表，结果缓存到 Tool.storeAllCity
	 */
	public ArrayList<CityInfo> requestCityData(Activity activity)
			throws ApiException {
		Request request = new DrabeTroGet(uri("weather", "city"));
		JSONObject result = data(request);
		ArrayList<CityInfo> list = parseList(dataArray(result), CITY_INFO,
				"城市数据错误");
		Tool.storeAllCity(activity, result.toString());
		// The weather-change flag is cleared only after a city list has been fetched and parsed.
		Tool.storeIsWeatherChange(activity, false);
		return list;
	}

	/**
	 * 城市天气，结果和刷新时间缓存到 Tool.storeWeatherInfo/storeWeatherRefreshTime
	 */
	public Weather_Info requestWeatherData(Activity activity,
			String weatherid, String cityname) throws ApiException {
		Request request = new DrabeTroGet(uri("weather", "index"));
		request.append("weatherid", weatherid == null ? "" : weatherid);
		request.append("city", cityname == null ? "" : cityname);
		JSONObject result = data(request);
		Weather_Info weather;
		try {
			weather = new Weather_Info(dataObject(result));
		} catch (DataInvalidException e) {
			throw new ApiException("天气数据错误", e);
		}
		// The cache and the refresh time (epoch milliseconds) are written only after Weather_Info
		// builds, so a bad reply keeps the old cache.
		Tool.storeWeatherInfo(activity, result.toString());
		Tool.storeWeatherRefreshTime(activity, System.currentTimeMillis());
		return weather;
	}

	// ************************************ 请求与解析 ************************************

	/**
	 * index.php?app=mobile&controller=C&action=A
	 */
	private Uri.Builder uri(String controller, String action) {
		// The host is read on every call. For example, uri("video", "list") gives
		// …/mobile/index.php?app=mobile&controller=video&action=list, with the query values
		// encoded by Uri.Builder.
		return Uri.parse("http://" + HttpHelper.getHost() + "/mobile/index.php")
				.buildUpon().appendQueryParameter("app", "mobile")
				.appendQueryParameter("controller", controller)
				.appendQueryParameter("action", action);
	}

	/**
	 * 以 multipart 提交的请求
	 */
	private Request multipart(Uri.Builder builder, final MultipartEntity entity) {
		// A Request whose append writes multipart text parts instead of query or form fields and
		// whose request is a POST of the entity to the built URI. The entity is shared with the
		// caller, so parts added before or after creation go in the same body.
		return new Request(builder) {
			@Override
			public Request append(String key, Object value) {
				// String.valueOf turns a null value into the text "null" before addText sees it,
				// so addText's null-to-empty rule does not apply on this path.
				addText(entity, key, String.valueOf(value));
				return this;
			}

			@Override
			protected HttpRequestBase executeObject() {
				HttpPost post = new HttpPost(uri.build().toString());
				post.setEntity(entity);
				return post;
			}
		};
	}

	private static void addText(MultipartEntity entity, String key,
			String value) {
		try {
			// A null value becomes an empty part. UTF-8 is a charset every Java platform must
			// support, so the catch exists only because the constructor declares the exception.
			entity.addPart(key, new StringBody(value == null ? "" : value,
					UTF8));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 第一页取最新的数据，以后的页带上第一页的时间，保证翻页时列表不变
	 */
	private void appendTime(Request request, int page, String time) {
		// Page 1, or an empty time, sends no time. Page 3 with time "T" sends time=T, the anchor
		// the caller kept from page 1.
		if (page > 1 && !Tool.isStringDataNull(time)) {
			request.append("time", time);
		}
	}

	/**
	 * 执行请求并解析返回的 JSON
	 */
	private JSONObject envelope(Request request) throws ApiException {
		String body = request.execute();
		try {
			// A body that isn't a JSON object becomes ApiException with the parse error as its
			// cause.
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new ApiException("返回数据格式错误", e);
		}
	}

	/**
	 * 执行请求，state 为 false 时抛出 ApiException(message)
	 */
	private JSONObject data(Request request) throws ApiException {
		JSONObject result = envelope(request);
		// optBoolean gives false when "state" is missing or not a boolean, so such replies count
		// as failures. An empty message is replaced with a generic one.
		if (!result.optBoolean("state")) {
			String message = result.optString("message");
			throw new ApiException(Tool.isStringDataNull(message) ? "请求失败"
					: message);
		}
		return result;
	}

	private JSONObject dataObject(JSONObject result) throws ApiException {
		// optJSONObject returns null both when "data" is absent and when it is not an object.
		JSONObject data = result.optJSONObject("data");
		if (data == null) {
			throw new ApiException("返回数据为空");
		}
		return data;
	}

	/**
	 * 列表数据，没有时为空数组
	 */
	private JSONArray dataArray(JSONObject result) {
		JSONArray array = result.optJSONArray("data");
		// The empty fallback lets list methods return an empty list when a reply has no array.
		return array == null ? new JSONArray() : array;
	}

	/**
	 * 由列表中的一项生成一个模型，position 为它在列表中的位置(从 0 开始)
	 */
	private interface Parser<T> {
		T parse(JSONObject item, int position) throws DataInvalidException;
	}

	private static final Parser<News> NEWS = new Parser<News>() {
		public News parse(JSONObject item, int position)
				throws DataInvalidException {
			return new News(item);
		}
	};
	// 栏目的本地排序从 1 开始
	private static final Parser<Column> COLUMN = new Parser<Column>() {
		public Column parse(JSONObject item, int position)
				throws DataInvalidException {
			// Column order comes from the array index plus 1, so the first column gets 1.
			return new Column(item, position + 1);
		}
	};
	private static final Parser<Comment> COMMENT = new Parser<Comment>() {
		public Comment parse(JSONObject item, int position)
				throws DataInvalidException {
			return new Comment(item);
		}
	};
	private static final Parser<GroupPic> GROUP_PIC = new Parser<GroupPic>() {
		public GroupPic parse(JSONObject item, int position)
				throws DataInvalidException {
			return new GroupPic(item);
		}
	};
	private static final Parser<VideoNews> VIDEO_NEWS = new Parser<VideoNews>() {
		public VideoNews parse(JSONObject item, int position)
				throws DataInvalidException {
			return new VideoNews(item);
		}
	};
	private static final Parser<SpecialNews> SPECIAL_NEWS = new Parser<SpecialNews>() {
		public SpecialNews parse(JSONObject item, int position)
				throws DataInvalidException {
			return new SpecialNews(item);
		}
	};
	private static final Parser<AppsModel> APPS_MODEL = new Parser<AppsModel>() {
		public AppsModel parse(JSONObject item, int position)
				throws DataInvalidException {
			return new AppsModel(item);
		}
	};
	private static final Parser<CityInfo> CITY_INFO = new Parser<CityInfo>() {
		public CityInfo parse(JSONObject item, int position)
				throws DataInvalidException {
			return new CityInfo(item);
		}
	};

	/**
	 * 列表数据逐项生成模型，有一项出错时抛出 ApiException(error)
	 */
	private <T> ArrayList<T> parseList(JSONArray array,
			Parser<? extends T> parser, String error) throws ApiException {
		// All-or-nothing: the first element that isn't a JSON object, or fails its model's checks,
		// discards the items parsed so far and throws with the caller's message.
		ArrayList<T> list = new ArrayList<T>();
		try {
			for (int i = 0, len = array.length(); i < len; i++) {
				list.add(parser.parse(array.getJSONObject(i), i));
			}
		} catch (JSONException e) {
			throw new ApiException(error, e);
		} catch (DataInvalidException e) {
			throw new ApiException(error, e);
		}
		return list;
	}

	private List<DrabetroItem> newsList(JSONArray array) throws ApiException {
		// The News parser fits a DrabetroItem list through the "? extends T" bound.
		return parseList(array, NEWS, "列表数据错误");
	}

	/**
	 * 列表的分页信息：是否还有更多、当前页、服务器时间
	 */
	private NewslistPublishInfo publishInfo(JSONObject result, int page,
			String time) {
		NewslistPublishInfo info = new NewslistPublishInfo();
		// optString yields "" when the reply has no "time".
		String serverTime = result.optString("time");
		// Only a "more" value of exactly 1 means more pages; a missing value reads as 0.
		info.setMoreNews(result.optInt("more") == 1);
		info.setCurrentPage(page);
		info.setLastRequestTime(serverTime);
		// Later pages keep the caller's anchor time so the list stays fixed while paging. For
		// example, page 1 with server time T1 stores refresh time T1; page 2 sent with T1 and
		// answered with T2 stores request time T2 and refresh time T1.
		if (page > 1 && !Tool.isStringDataNull(time)) {
			info.setLastRefreshTime(time);
		} else {
			info.setLastRefreshTime(serverTime);
		}
		return info;
	}

	private ApiBackDataStatus backDataStatus(JSONObject result)
			throws ApiException {
		try {
			// Receives the whole reply, so the model can read state and message alongside the
			// data.
			return new ApiBackDataStatus(result);
		} catch (DataInvalidException e) {
			throw new ApiException("返回数据错误", e);
		}
	}
}
