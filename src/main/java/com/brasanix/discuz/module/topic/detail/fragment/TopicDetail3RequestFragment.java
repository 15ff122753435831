/*
 * Base fragment for a topic detail screen: it loads the posts and replies of one topic page by
 * page into the shared detailList, shown through an expandable list adapter. It also sends quick
 * replies with text, pictures and a place, or audio replies, through PostsService, and it toggles
 * the favourite state. Each network call runs in an AsyncTask whose onPostExecute changes the
 * shared fields: currentPage, detailList, topicIsExist, postsModel and atUserList.
 * LoadDataAsyncTask takes request code 1 to refresh, 2 to load more and 3 to reload. replyReturn
 * starts a pull refresh after a reply made in ReplyTopicActivity.
 */
package com.brasanix.discuz.module.topic.detail.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.brasanix.discuz.activity.constant.FinalConstant;
import com.brasanix.discuz.activity.constant.IntentConstant;
import com.brasanix.discuz.activity.utils.ProgressDialogUtils;
import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.activity.view.MCMultiBottomView;
import com.brasanix.discuz.activity.view.MCPopupListView;
import com.brasanix.discuz.android.model.BaseModel;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.ConfigComponentModel;
import com.brasanix.discuz.android.model.PermissionModel;
import com.brasanix.discuz.android.model.PictureModel;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.discuz.android.model.ReplyModel;
import com.brasanix.discuz.android.model.TopicContentModel;
import com.brasanix.discuz.android.model.UploadPictureModel;
import com.brasanix.discuz.android.model.UserInfoModel;
import com.brasanix.discuz.android.service.PostsService;
import com.brasanix.discuz.base.fragment.BaseFragment;
import com.brasanix.discuz.module.publish.fragment.activity.ReplyTopicActivity;
import com.brasanix.discuz.module.topic.detail.fragment.adapter.TopicDetail3FragmentAdapter;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;
import com.brasanix.lowest.android.ui.widget.PullToRefreshExpandableListView;
import com.brasanix.lowest.base.utils.ImageUtil;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.StringUtil;
import com.brasanix.lowest.base.utils.ToastUtils;
import com.brasanix.lowest.module.ad.manager.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * listView, adapter, bottomView, postsService and detailList are read here but never assigned in
 * this class, so each must be set before any of these tasks runs or any of these methods is
 * called.
 */
public abstract class TopicDetail3RequestFragment extends BaseFragment implements FinalConstant, IntentConstant,
                ReplyTopicActivity.ReplyRetrunDelegate {

    /**
     * log标记
     */
    protected String                      TAG;

    /**
     * 滚动列表
     */
    protected PullToRefreshExpandableListView listView;

    /**
     * 加载数据的异步任务
     */
    protected LoadDataAsyncTask           loadDataAsyncTask;

    /**
     * 收藏的异步任务
     */
    protected FavoriteAsyncTask           favoriteAsyncTask;

    /**
     * 回复的异步任务
     */
    protected ReplyAsyncTask              replyAsyncTask;

    /**
     * title
     */
    protected String                      boardName;

    /**
     * 当前页数
     */
    protected int                         currentPage           = 1;

    /**
     * 单页默认条数
     */
    protected int                         pageSize              = 10;

    /**
     * 区分操作类型，分享
     */
    protected int                         SHARE                 = 1;

    /**
     * 区分操作类型，其他
     */
    protected int                         MORE                  = 2;

    /**
     * 服务类
     */
    protected PostsService                postsService;

    /**
     * 详情列表
     */
    protected List<Object>                detailList;

    /**
     * 底部操作view
     */
    protected MCMultiBottomView           bottomView;

    /**
     * 总数
     */
    protected int                         totalNum;

    /**
     * 总页数
     */
    protected int                         pageCount             = 0;

    /**
     * 帖子是否存在
     */
    protected boolean                     topicIsExist          = false;

    /**
     * 详情适配器
     */
    protected TopicDetail3FragmentAdapter adapter;

    /**
     * 板块id
     */
    protected long                        boardId;

    /**
     * 回复的id
     */
    protected long                        authorId;

    /**
     * 帖子id
     */
    protected long                        topicId;

    /**
     * 只看某人 1
     */
    protected int                         showState;                                        

    /**
     * 广告
     */
    protected AdView                      adView;

    /**
     * 请求修改Permission
     */
    protected PermissionModel             isCheckedPermissionModel;

    /**
     * 帖子详细信息
     */
    protected PostsModel                  postsModel;

    /**
     * 弹窗列表
     */
    protected List<MCPopupListView.PopupModel> popupList;

    /**
     * 弹窗提示框
     */
    protected AlertDialog.Builder         builder;

    /**
     * Rebuilt from the whole detailList after every load that returns data, with one entry per
     * distinct user id, and handed to the adapter at the same time.
     */
    protected List<UserInfoModel>         atUserList;

    protected String                      higherReplyStr;

    protected String                      openBrowserStr;

    protected String                      copyUrlStr;

    protected String                      skipPageStr;

    protected String                      favorTopicStr;

    protected String                      cancelFavorStr;

    protected String                      ascCheckStr;

    protected String                      descCheckStr;

    protected ConfigComponentModel componentModel;
    
    protected boolean                     isRequestEdit         = false;

    /**
     * Returns the list built by the last successful load, or null if no load has returned data
     * yet.
     */
    public List<UserInfoModel> getAtUserList() {
        return atUserList;
    }
    
    private String aid = "";
    
    /**
     * 此接口可以把后台的处理信息提示给用户
     * 
     * @param result
     */
    private void dealData(BaseResultModel<List<Object>> result) {
        // END is set on every result. A later onBottomRefreshComplete(PullToRefreshBase.MORE) in onPostExecute
        // overrides it only while more rows remain.
        listView.onBottomRefreshComplete(PullToRefreshBase.END);
        // Runs before the data check in onPostExecute, so a server message is shown even when the
        // load returns no rows.
        ToastAlertUtils.toast(activity.getApplicationContext(), result);
    }

    /**
     * 获取@人列表
     * 
     * @param detailList
     * @return
     */
    private List<UserInfoModel> getAtUserList(List<Object> detailList) {
        // Keeps the order in which users first appear, with the nickname from that first row. For
        // example, a post by user 5, a reply by user 7 and a reply by user 5 give [5, 7]. A row
        // that is neither a PostsModel nor a ReplyModel still adds a UserInfoModel with default
        // fields, and only the first such row is kept.
        List<UserInfoModel> userlist = new ArrayList<UserInfoModel>();
        if (!ListUtils.isEmpty(detailList)) {
            for (Object object : detailList) {
                UserInfoModel user = new UserInfoModel();
                if (object instanceof PostsModel) {
                    PostsModel postsModel = (PostsModel) object;
                    user.setNickname(postsModel.getUserNickName());
                    user.setUserId(postsModel.getUserId());
                } else if (object instanceof ReplyModel) {
                    ReplyModel reply = (ReplyModel) object;
                    user.setNickname(reply.getReplyName());
                    user.setUserId(reply.getReplyUserId());
                }
                if (!isContainUser(userlist, user)) {
                    userlist.add(user);
                }
            }
        }
        return userlist;
    }

    /**
     * 判断用户是否存在
     * 
     * @param userlist
     * @param user
     * @return
     */
    private boolean isContainUser(List<UserInfoModel> userlist, UserInfoModel user) {
        // Linear scan by user id, so building the list for n rows costs up to n*n comparisons.
        for (UserInfoModel userInfo : userlist) {
            if (userInfo.getUserId() == user.getUserId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 异步加载数据
     * 
     * @return
     */
    private BaseResultModel<List<Object>> loadData() {
        // Runs on the background thread. currentPage has already been adjusted in onPreExecute, so
        // this asks for the page that the request code chose.
        return postsService.getTopicDetail(boardId,
                        topicId, authorId, currentPage, pageSize, showState);
    }

    private void expandAllView() {
        // Every floor is an adapter group. Expanding all of them after each data change keeps the
        // child rows of every floor visible, including new ones.
        int groupCount =adapter.getGroupCount();
        for(int i=0; i<groupCount;i++){
            listView.expandGroup(i);
        }
    }

    private void clearAid() {
        // Resets the field only; reply() builds its own local aid string.
        aid = "";
    }

    /**
     * 加载数据使用的异步类
     */
    protected class LoadDataAsyncTask extends AsyncTask<Void, Void, BaseResultModel<List<Object>>> {

        /**
         * Any code other than 1, 2 or 3 resets the page to 1 in onPreExecute, but onPostExecute
         * then changes no rows for it. It still notifies the adapter and rebuilds the at-user
         * list.
         */
        private int requestId = -1;

        public LoadDataAsyncTask(int requestId) {
            this.requestId = requestId;
        }

        @Override
        protected void onPreExecute() {
            // Cleared before every load, so createReplyView adds nothing while a load is running
            // or after a load that returned no data.
            topicIsExist = false;
            switch (requestId) {
                case 1:
                    // 刷新
                    currentPage = 1;
                    // A refresh recycles the ad containers and ads registered under this
                    // fragment's TAG before page 1 is fetched again.
                    AdManager.getInstance().recyclAdContainerByTag(TAG);
                    AdManager.getInstance().recyclAdByTag(TAG);
                    break;
                // The page is advanced before the request. onPostExecute steps it back when no
                // data comes back.
                case 2:
                    // 加载更多
                    currentPage++;
                    break;
                // currentPage is left as it is, so the same page is asked for again.
                case 3:
                    // 重新加载
                    break;
                default:
                    currentPage = 1;
                    break;
            }
        }

        @Override
        protected BaseResultModel<List<Object>> doInBackground(Void... params) {
            // Runs on the background thread, apart from the UI work in onPreExecute and
            // onPostExecute.
            return loadData();
        }

        @Override
        protected void onPostExecute(BaseResultModel<List<Object>> result) {
            if (requestId == 1) {
                // Only a pull-down refresh has a header to close. Load-more and reload end only
                // the bottom state.
                listView.onRefreshComplete();
            }

            // Runs whether or not data came back. It ends the bottom refresh with END and
            // shows the server message. A null result throws here, because nothing above checks
            // for it.
            dealData(result);

            // A failed load-more leaves its page to be asked for again.
            if (result.getData() == null && requestId == 2) {
                currentPage--;
            }
            if (result.getData() != null) {
                topicIsExist = true;
                // Turns on sending in the bottom bar once the topic is known to exist.
                bottomView.setSendPerm(topicIsExist);

                if (requestId == 3) {
                    // After a reload, detailList holds just the rows of currentPage.
                    detailList.clear();
                    detailList.addAll(result.getData());
                } else if (requestId == 1) {
                    detailList.clear();
                    detailList.addAll(result.getData());
                    // On a refresh, the first row, if it is a PostsModel, is cached as the topic
                    // itself. The favourite task later updates it. boardName is replaced only by a
                    // non-empty name.
                    if (!result.getData().isEmpty()
                                    && result.getData().get(0) instanceof PostsModel) {
                        postsModel = (PostsModel) (result.getData().get(0));
                        if (!StringUtil.isEmpty(postsModel.getBoardName())) {
                            boardName = postsModel.getBoardName();
                        }
                    }
                } else if (requestId == 2) {
                    // Load-more appends the new page after the rows already shown.
                    detailList.addAll(result.getData());
                }

                adapter.notifyDataSetChanged();
                expandAllView();
                atUserList = getAtUserList(detailList);
                adapter.setAtUserList(atUserList);
                totalNum = result.getTotalNum();

                // ListView getCount 可能在变化，应该重新计算滚动更新
                int count = (currentPage - 1) * pageSize + result.getData().size();
                // For example, with pageSize 10, currentPage 3 and 4 rows returned, count is
                // 2*10+4 = 24. With totalNum 30, the bottom switches to MORE. With totalNum 24, it
                // stays at the END set in dealData.
                if (count < totalNum) {
                    listView.onBottomRefreshComplete(PullToRefreshBase.MORE);
                }

                if (requestId == 1) {
                    // A refresh scrolls back to the first floor.
                    listView.setSelection(0);
                }
            }

        }
    }

    /**
     * 回复帖子
     * 
     * @param baseModel
     * @return
     */
    protected BaseResultModel<Object> reply(BaseModel baseModel) {
        // rs 0 marks failure for ReplyAsyncTask. It is what comes back for a null model, for a
        // model that is neither a SendModel nor a RecordModel, and for a failed upload.
        BaseResultModel<Object> baseResultModel = new BaseResultModel<Object>();
        baseResultModel.setRs(0);
        // 回复帖子
        if (baseModel == null) {
            return baseResultModel;
        }
        // 快速回复
        if (baseModel instanceof MCMultiBottomView.SendModel) {
            MCMultiBottomView.SendModel sendModel = (MCMultiBottomView.SendModel) baseModel;

            if (sendModel == null) {
                return baseResultModel;
            }
            // 处理图片
            String aid = "";
            List<UploadPictureModel> uploadList = new ArrayList<UploadPictureModel>();
            if (sendModel.getPicModel() != null && sendModel.getPicModel().getSelectMap() != null
                            && !sendModel.getPicModel().getSelectMap().isEmpty()) {
                // One slot per selected picture. Each picture is compressed first. Its file is the
                // compressed path joined to the name part of the key, taken from the last "/" on.
                // For example, "/sdcard/a/b.jpg" gives "/b.jpg".
                File[] files = new File[sendModel.getPicModel().getSelectMap().size()];
                int i = 0;
                for (String filePath : sendModel.getPicModel().getSelectMap().keySet()) {
                    PictureModel model = sendModel.getPicModel().getSelectMap().get(filePath);
                    // 进行压缩处理
                    String imagePath = ImageUtil.compressBitmap(model.getAbsolutePath(), 800,
                                    activity);
                    String picName = filePath.substring(filePath.lastIndexOf("/"), filePath.length());
                    files[i] = new File(imagePath + picName);
                    i++;
                }

                // 上传图片
                BaseResultModel<List<UploadPictureModel>> result = postsService.upload(files,
                                "forum", "image", boardId, 0L, 0L);
                // When the upload reports rs 0 or returns no items, the reply is not published,
                // and the server's error text is passed back.
                if (result.getRs() == 0 || ListUtils.isEmpty(result.getData())) {
                    baseResultModel.setErrorInfo(result.getErrorInfo());
                    return baseResultModel;
                }

                uploadList.addAll(result.getData());
                // 解析成成aid=1,2,3
                for (int j = 0; j < result.getData().size(); j++) {
                    if (j == 0) {
                        aid += result.getData().get(j).getAid();
                    } else {
                        aid += "," + result.getData().get(j).getAid();
                    }
                }
            }
            // 处理文字
            String text = "";
            // With no word model, the reply text stays empty and the body carries only the
            // uploaded pictures.
            if (sendModel.getWordModel() != null) {
                text = sendModel.getWordModel().getContent();
            }

            // 拼接body数据
            String body = postsService.createPublishTopicJson(text, "\u00df", "\u00e1", "", uploadList);

            // Defaults sent when no place model is attached.
            double longitude = 0;
            double latitude = 0;
            String address = "";
            int isShowLocation = 0;
            if (sendModel.getPoiModel() != null) {
                longitude = sendModel.getPoiModel().getLongitude();
                latitude = sendModel.getPoiModel().getLatitude();
                address = sendModel.getPoiModel().getLocationStr();
                // When the place model reports open, isShowLocation is sent as 1. Otherwise it stays 0,
                // and with no place model it is sent with coordinates 0 and an empty address.
                if (sendModel.getPoiModel().isOpen()) {
                    isShowLocation = 1;
                }
            }

            // 回复
            String jsonStr = postsService.createReplyJson(boardId, topicId, body, 0L, false,
                            longitude, latitude, address, isShowLocation, aid, isCheckedPermissionModel);
            // The publish result replaces the default rs 0 result and is returned as it is.
            baseResultModel = postsService.publishTopic(jsonStr, "reply");

        } else if (baseModel instanceof MCMultiBottomView.RecordModel) {
            // 录音
            MCMultiBottomView.RecordModel recordModel = (MCMultiBottomView.RecordModel) baseModel;

            if (recordModel == null) {
                return baseResultModel;
            }

            // An audio reply always uploads exactly one file, the recording at its current path.
            File[] files = new File[1];
            files[0] = new File(recordModel.getAudioPath());

            // 上传录音
            BaseResultModel<List<UploadPictureModel>> resultModel = postsService.upload(files, "pm",
                            "audio", 0L, 0L, 0L);

            // Here success requires rs exactly 1 and a non-null first item. Any other outcome
            // returns the default failure, with the server's error text when there is a result.
            if (resultModel == null || resultModel.getRs() != 1 || resultModel.getData() == null
                            || resultModel.getData().isEmpty() || resultModel.getData().get(0) == null) {
                if (resultModel != null) {
                    baseResultModel.setErrorInfo(resultModel.getErrorInfo());
                }
                return baseResultModel;
            }

            UploadPictureModel uploadModel = resultModel.getData().get(0);
            // The model object itself is changed, so anything that reads getAudioPath afterwards
            // sees the uploaded path rather than the local file.
            recordModel.setAudioPath(uploadModel.getPicPath());
            String body = postsService.createPublishTopicJson("", "\u00df", "\u00e1",
                            recordModel.getAudioPath(), new ArrayList<UploadPictureModel>());
            String jsonStr = postsService.createReplyJson(boardId, topicId, body, 0L, false, 0.0, 0.0,
                            "", 0, "", isCheckedPermissionModel);
            baseResultModel = postsService.publishTopic(jsonStr, "reply");
        }
        return baseResultModel;
    }

    /**
     * 回复帖子要用的异步类
     */
    protected class ReplyAsyncTask extends AsyncTask<Object, Void, BaseResultModel<Object>> {

        private BaseModel baseModel;

        /**
         * The model is kept until doInBackground hands it to reply().
         */
        public ReplyAsyncTask(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An exception while showing the dialog is caught and ignored, so the reply is still
            // sent.
            try {
                ProgressDialogUtils.showProgressDialog(activity.getApplicationContext(),
                                "mc_forum_warn_reply", this);
            } catch (Exception e) {
            }
            // 隐藏键盘
            bottomView.hidePanel();
        }

        @Override
        protected BaseResultModel<Object> doInBackground(Object... params) {
            return reply(baseModel);
        }

        @Override
        protected void onPostExecute(BaseResultModel<Object> result) {
            // The dialog is hidden before the result is checked, including when the result is
            // null.
            ProgressDialogUtils.hideProgressDialog();
            if (result != null) {
                // A server alert is shown whenever it has text, whatever rs is. The failure toast
                // below is decided separately.
                if (result.getAlert() == 1 && !StringUtil.isEmpty(result.getErrorInfo())) {
                    ToastUtils.toast(activity, result.getErrorInfo());
                }

                // 回复失败
                if (result.getRs() == 0) {
                    // When the server gives no error text, the fallback is the local "reply
                    // failed" string. A successful reply shows nothing here and leaves the list
                    // unchanged.
                    if (!StringUtil.isEmpty(result.getErrorInfo())) {
                        ToastUtils.toast(activity, result.getErrorInfo());
                    } else {
                        ToastUtils.toast(activity, resource.getString("mc_forum_reply_fail"));
                    }
                }
            }

        }
    }

    /**
     * 创建回复后的回复楼层
     * 
     * @param baseModel
     */
    protected void createReplyView(final BaseModel baseModel) {
        // The new floor is built on the device, not fetched. Author name, icon and id come from
        // sharedPreferencesDB, the time is the current clock, and the position is -1.
        if (baseModel != null && topicIsExist) {
            // 初始化新发回复对象
            ReplyModel replyModel = new ReplyModel();
            replyModel.setReplyName(sharedPreferencesDB.getNickName());
            replyModel.setIcon(sharedPreferencesDB.getIcon());
            replyModel.setReplyUserId(sharedPreferencesDB.getUserId());
            replyModel.setPostsDate(System.currentTimeMillis());
            replyModel.setPosition(-1);

            String locationStr = "";
            List<TopicContentModel> contentList = new ArrayList<TopicContentModel>();

            // 快速回复
            if (baseModel instanceof MCMultiBottomView.SendModel) {
                MCMultiBottomView.SendModel sendModel = (MCMultiBottomView.SendModel) baseModel;
                if (sendModel.getPoiModel() != null) {
                    locationStr = sendModel.getPoiModel().getLocationStr();
                }
                if (sendModel.getWordModel() != null) {
                    TopicContentModel contentModel = new TopicContentModel();
                    // 文字
                    contentModel.setType(0);
                    contentModel.setInfor(sendModel.getWordModel().getContent());

                    contentList.add(contentModel);
                }

                if (sendModel.getPicModel() != null
                                && sendModel.getPicModel().getSelectMap() != null
                                && !sendModel.getPicModel().getSelectMap().isEmpty()) {
                    for (String path : sendModel.getPicModel().getSelectMap().keySet()) {
                        PictureModel pictureModel = sendModel.getPicModel().getSelectMap().get(path);

                        if (pictureModel != null) {
                            TopicContentModel contentModel = new TopicContentModel();
                            // 图片
                            contentModel.setType(1);
                            contentModel.setInfor(pictureModel.getAbsolutePath());
                            contentModel.setOriginalInfo(pictureModel.getAbsolutePath());

                            contentList.add(contentModel);
                        }
                    }
                }
            } else if (baseModel instanceof MCMultiBottomView.RecordModel) {
                // The audio content uses whatever path the record model holds when this runs.
                MCMultiBottomView.RecordModel recordModel = (MCMultiBottomView.RecordModel) baseModel;
                TopicContentModel contentModel = new TopicContentModel();
                // 录音
                contentModel.setType(3);
                contentModel.setInfor(recordModel.getAudioPath());

                contentList.add(contentModel);
            }

            replyModel.setLocation(locationStr);
            replyModel.setReplyContent(contentList);

            // 更新数据
            detailList.add(detailList.size(), replyModel);
            // The adapter refresh and the group expansion are posted to mHandler, so they run
            // after this method returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    expandAllView();
                }
            });
        }
    }
    
    /**
     * type is "favorite" or "delfavorite". Any other value still calls the service, but it shows
     * no fallback message and changes no cached state.
     */
    protected class FavoriteAsyncTask extends AsyncTask<Void, Void, BaseResultModel<Object>> {

        private String type = "";

        public FavoriteAsyncTask(String type) {
            this.type = type;
        }

        @Override
        protected BaseResultModel<Object> doInBackground(Void... params) {
            // The topic is identified to the service by topicId under the "tid" key.
            return postsService.favoriteTopic(topicId, "tid", type);
        }

        @Override
        protected void onPostExecute(BaseResultModel<Object> result) {
            // The general server message is shown first. The type-specific fallback below is used
            // only on failure without error text.
            ToastAlertUtils.toast(activity.getApplicationContext(), result);

            if (result.getRs() == 0) {
                if (!StringUtil.isEmpty(result.getErrorInfo())) {
                    ToastUtils.toast(activity, result.getErrorInfo());
                } else {
                    String toastStr = "";
                    if ("delfavorite".equals(type)) {
                        toastStr = resource.getString("mc_forum_cancel_favor_fail");
                    } else if ("favorite".equals(type)) {
                        toastStr = resource.getString("mc_forum_favor_fail");
                    }
                    if (!StringUtil.isEmpty(toastStr)) {
                        ToastUtils.toast(activity, toastStr);
                    }
                }
            } else {
                // On success, the cached topic's isFavor becomes 0 for "delfavorite" or 1 for
                // "favorite". Nothing changes if no refresh has cached a topic.
                if ("delfavorite".equals(type)) {
                    if (postsModel != null) {
                        postsModel.setIsFavor(0);
                    }
                } else if ("favorite".equals(type)) {
                    if (postsModel != null) {
                        postsModel.setIsFavor(1);
                    }

                }
            }
        }
    }

    @Override
    public void replyReturn() {
        // Called through ReplyTopicActivity.ReplyRetrunDelegate. It starts the list's refresh, and
        // nothing happens before listView is set.
        if (listView != null) {
            listView.onRefresh(false);
        }
    }

}
