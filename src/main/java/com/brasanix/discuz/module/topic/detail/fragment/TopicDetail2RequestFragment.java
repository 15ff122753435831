/*
 * Base fragment for a topic detail screen. It loads pages of a topic's posts and replies through
 * PostsService in background tasks and shows them in an expandable list. It also sends favorite
 * and unfavorite requests and posts replies, uploading any pictures or audio first.
 * LoadDataAsyncTask's requestId sets the paging: 1 refreshes from page 1, 2 appends the next page
 * and 3 reloads the current page in place. A load that returns data sets topicIsExist, which lets
 * createReplyView add a local reply and turns on sending in bottomView. The tasks use listView,
 * adapter, bottomView, postsService and detailList without null checks, so these must be assigned
 * before any task runs.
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
import com.brasanix.discuz.module.topic.detail.fragment.adapter.TopicDetail2FragmentAdapter;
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

public abstract class TopicDetail2RequestFragment extends BaseFragment implements FinalConstant, IntentConstant, ReplyTopicActivity.ReplyRetrunDelegate {
    protected String TAG;
    /**
     * Holds PostsModel and ReplyModel items in display order, mixed in one list. After a page-1
     * load, the first item is the topic's PostsModel when the server returns one.
     */
    protected List<Object>    detailList;
    protected List<UserInfoModel>    atUserList;
    protected List<MCPopupListView.PopupModel> popupList;
    protected TopicDetail2FragmentAdapter adapter;
    protected PullToRefreshExpandableListView   listView;

    protected PostsService   postsService;   //服务
    protected long            authorId;
    protected long            boardId;
    protected long            topicId;
    /**
     * One-based page index. LoadDataAsyncTask changes it before each request, and the "has more"
     * check reads it after the request.
     */
    protected int             currentPage = 1;
    protected int             pageSize    = 10;
    /**
     * Passed unchanged to getTopicDetail with every page request.
     */
    protected int             showState;
    protected int             SHARE = 1;
    protected int             MORE  = 2;
    protected FavoriteAsyncTask favoriteAsyncTask;
    protected ReplyAsyncTask replyAsyncTask;
    protected LoadDataAsyncTask loadDataAsyncTask;

    /**
     * Passed to createReplyJson for both text and audio replies.
     */
    protected PermissionModel isCheckedPermissionModel;

    protected MCMultiBottomView bottomView;
    protected int pageCount = 0;
    protected String boardName;
    protected ConfigComponentModel componentModel;

    protected boolean isRequestEdit;

    protected AdView adView;

    protected int      totalNum;
    protected String higherReplyStr;
    protected String favorTopicStr;
    protected String cancelFavorStr;
    protected String ascCheckStr;  //正序查看
    protected String descCheckStr; //反序查看
    protected String openBrowserStr; //使用浏览器打开
    protected String skipPageStr; //跳转到相应页
    protected String copyUrlStr; //复制链接

    protected AlertDialog.Builder builder;

    /**
     * Reset to false when each load starts and set to true only when a load returns a data list.
     * While it is false, createReplyView ignores new replies.
     */
    protected boolean topicIsExist = false;

    private String aid = "";

    /**
     * Cached from the first item of a refresh. FavoriteAsyncTask updates its favor flag after a
     * successful request.
     */
    protected PostsModel postsModel;

    public List<UserInfoModel> getAtUserList() {
        return atUserList;
    }

    //处理下拉加载的返回数据
    private void dealData(BaseResultModel<List<Object>> result){
        //停止下拉刷新
        listView.onBottomRefreshComplete(PullToRefreshBase.END);
        ToastAlertUtils.toast(activity.getApplicationContext(), result);
    }

    /**
     * Builds the list of users that can be mentioned, one per user id, keeping the first item each
     * id comes from. An item that is neither a post nor a reply still yields an empty
     * UserInfoModel, which goes through the same duplicate check.
     */
    private List<UserInfoModel> getAtUserList(List<Object> detailList){
        List<UserInfoModel> userlist = new ArrayList<UserInfoModel>();
        if(!ListUtils.isEmpty(detailList)){
            for (Object object : detailList){
                UserInfoModel user = new UserInfoModel();
                if(object instanceof PostsModel){
                    PostsModel postsModel = (PostsModel)object;
                    user.setNickname(postsModel.getUserNickName());
                    user.setUserId(postsModel.getUserId());
                }else if(object instanceof ReplyModel){
                    ReplyModel reply = (ReplyModel)object;
                    user.setNickname(reply.getReplyName());
                    user.setUserId(reply.getReplyUserId());
                }
                if(!isContainUser(userlist,user)) {
                    userlist.add(user);
                }
            }

        }
        return userlist;
    }

    /**
     * Linear scan by user id, so building the whole list takes quadratic time in the number of
     * items.
     */
    private boolean isContainUser(List<UserInfoModel> userlist,UserInfoModel user){
        boolean contained = false;
        for (UserInfoModel userInfo : userlist){
            if(userInfo.getUserId() == user.getUserId()){
                contained = true;
                break;
            }
        }
        return contained;
    }
    
    /**
     * Runs on the background thread and reads the paging fields as they stand at that moment.
     */
    private BaseResultModel<List<Object>> loadData() {
        return postsService.getTopicDetail(boardId, topicId, authorId, currentPage, pageSize, showState);
    }

    //将组列表展开
    private void expandAllView() {
        // Called after every change to the data, because new groups start collapsed and their
        // child rows would stay hidden.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Sends one favorite request for this topic. The type argument is "favorite" or "delfavorite",
     * and it picks both the action and the failure message.
     */
    protected class FavoriteAsyncTask extends AsyncTask<Void, Void, BaseResultModel<Object>> {
        private String type;
        public FavoriteAsyncTask(String type) {
            this.type = type;
        }

        @Override
        protected BaseResultModel<Object> doInBackground(Void... params) {
            return postsService.favoriteTopic(topicId, "tid", type);
        }
        @Override
        protected void onPostExecute(BaseResultModel<Object> result) {
            // The generic result toast always comes first. The branches below only add a more
            // specific message or update local state.
            ToastAlertUtils.toast(activity.getApplicationContext(), result);
            String toastStr;
            // An rs of 0 means failure. The server's error text is preferred. Otherwise a message
            // that depends on the type is shown, and an unknown type shows nothing.
            if(result.getRs() == 0) {
                if (!StringUtil.isEmpty(result.getErrorInfo())) {
                    ToastUtils.toast(activity, result.getErrorInfo());
                } else {
                    if ("delfavorite".equals(type)) {
                        toastStr = resource.getString("mc_forum_cancel_favor_fail");
                    } else if ("favorite".equals(type)) {
                        toastStr = resource.getString("mc_forum_favor_fail");
                    } else {
                        toastStr = "";
                    }
                    if (!StringUtil.isEmpty(toastStr)) {
                        ToastUtils.toast(activity, toastStr);
                    }
                }
            }else{
                // On success, the cached topic's flag is set to match (1 favored, 0 not), so later
                // menus show the new state without reloading.
                if ("delfavorite".equals(type)) {
                    if(postsModel != null){
                        postsModel.setIsFavor(0);
                    }
                } else if ("favorite".equals(type)) {
                    if(postsModel != null){
                        postsModel.setIsFavor(1);
                    }
                }
            }
        }
    }

    private void clearAid(){
        aid = "";
    }

    /**
     * Runs on the worker thread. It turns a bottom-panel model into a published reply. A null
     * model or an unknown model type returns the preset result with rs 0, which the caller treats
     * as a failure.
     */
    protected BaseResultModel<Object> reply(BaseModel baseModel) {
        BaseResultModel<Object> returnModel = new BaseResultModel<Object>();
        returnModel.setRs(0);
        if (baseModel == null) return returnModel;
        BaseResultModel<Object> baseResultModel = returnModel;
        if (baseModel instanceof MCMultiBottomView.SendModel) {
            MCMultiBottomView.SendModel model = (MCMultiBottomView.SendModel) baseModel;
            if(model == null) return returnModel;
            //需要上传的图片文件
            File[] files = null;
            String contentStr = "";
            String aid = "";
            List<UploadPictureModel> uploadList = new ArrayList<UploadPictureModel>();
            // Each selected picture is compressed first. The upload file is then named by adding
            // the original path's last segment, including its leading slash, to the compressed
            // path. Example: key "/sdcard/a/b.jpg" gives picName "/b.jpg". Keys must contain a
            // "/".
            if(model.getPicModel() != null && model.getPicModel().getSelectMap() != null && !model.getPicModel().getSelectMap().isEmpty()){
                files = new File[model.getPicModel().getSelectMap().size()];
                int i = 0;
                for(String filePath : model.getPicModel().getSelectMap().keySet()){
                    PictureModel  pictureModel = model.getPicModel().getSelectMap().get(filePath);
                    String imagePath = ImageUtil.compressBitmap(pictureModel.getAbsolutePath(), 800, activity);
                    String picName = filePath.substring(filePath.lastIndexOf("/"),filePath.length());
                    files[i] = new File(imagePath + picName);
                    i++;
                }

                // All pictures go up in one call. An rs of 0 or an empty result list stops the
                // reply there, and the server's error text is passed back.
                BaseResultModel<List<UploadPictureModel>> result = postsService.upload(files, "forum", "image", boardId, 0, 0);
                if(result.getRs() == 0 || ListUtils.isEmpty(result.getData())){
                    returnModel.setErrorInfo(result.getErrorInfo());
                    return returnModel;
                }
                uploadList.addAll(result.getData());
                // Joins the attachment ids with commas in upload order. Example: ids 11, 12, 13
                // give "11,12,13". This local aid is the one sent, not the field.
                for(int j = 0; j < result.getData().size() ; j++){
                    if (j == 0) {
                        aid = "" + result.getData().get(j).getAid();
                    }else {
                        aid = aid + "," + result.getData().get(j).getAid();
                    }
                }
            }

            String content = "";
            if(model.getWordModel() != null) {
                content = model.getWordModel().getContent();
            }
            // The same two literal separator arguments are used for audio replies below.
            contentStr = postsService.createPublishTopicJson(content, "ß", "á", "", uploadList);

            double longitude = 0;
            double latitude = 0;
            String location = "";
            int requireLocation = 0;
            // Without a place model, location stays empty and zeroed. requireLocation becomes 1
            // only when the place model reports isOpen.
            if (model.getPoiModel() != null) {
                longitude = model.getPoiModel().getLongitude();
                latitude = model.getPoiModel().getLatitude();
                location = model.getPoiModel().getLocationStr();
                if(model.getPoiModel().isOpen()){
                    requireLocation = 1;
                }
            }

            String replyJson = postsService.createReplyJson(boardId, topicId, contentStr, 0L, false, longitude, latitude, location, requireLocation, aid, isCheckedPermissionModel);
            // The result returned here goes to ReplyAsyncTask.onPostExecute.
            baseResultModel = postsService.publishTopic(replyJson, "reply");
        } else if (baseModel instanceof MCMultiBottomView.RecordModel) {
            MCMultiBottomView.RecordModel model = (MCMultiBottomView.RecordModel) baseModel;
            if (model == null) return returnModel;

            File[] files = new File[1];
            files[0] = new File(model.getAudioPath());
            // Audio is uploaded under "pm" with board id 0. Unlike the picture branch, success
            // here requires rs to equal 1 and a non-null first item.
            BaseResultModel<List<UploadPictureModel>> resultModel = postsService.upload(files, "pm", "audio", 0, 0, 0);
            if (resultModel == null || resultModel.getRs() != 1 || resultModel.getData() == null || resultModel.getData().isEmpty() || resultModel.getData().get(0) == null) {
                if (resultModel != null) {
                    returnModel.setErrorInfo(resultModel.getErrorInfo());
                }
                return returnModel;
            }
            UploadPictureModel pictureModel = resultModel.getData().get(0);
            // Overwrites the caller's model with the server path, so any later read of its audio
            // path sees the uploaded location instead of the local file.
            model.setAudioPath(pictureModel.getPicPath());
            String contentStr = postsService.createPublishTopicJson("", "ß", "á", model.getAudioPath(), new ArrayList<UploadPictureModel>());

            String replyJson = postsService.createReplyJson(boardId, topicId, contentStr, 0,
                    false, 0, 0, "", 0, "", isCheckedPermissionModel);

            baseResultModel = postsService.publishTopic(replyJson, "reply");
        }

        return baseResultModel;
    }


    /**
     * Shows a progress dialog, posts the reply off the UI thread and reports a failure as a toast.
     */
    protected class ReplyAsyncTask extends AsyncTask<Object, Void, BaseResultModel<Object>> {
        private BaseModel baseModel;
        public ReplyAsyncTask(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A failure to show the dialog is swallowed, so the panel still hides and the request
            // still runs.
            try {
                ProgressDialogUtils.showProgressDialog(activity.getApplicationContext(), "mc_forum_warn_reply", this);
            }catch (Exception e) { }
            bottomView.hidePanel();
        }

        @Override
        protected BaseResultModel<Object> doInBackground(Object... params) {
            return reply(baseModel);
        }

        @Override
        protected void onPostExecute(BaseResultModel<Object> result) {
            ProgressDialogUtils.hideProgressDialog();
            // The dialog is hidden before this check, so a null result leaves no spinner behind.
            if(result == null){
                return;
            }
            // An alert flag of 1 shows the server text whatever the rs value. The rs 0 branch
            // below then reports the failure itself.
            if(result.getAlert() == 1 && !StringUtil.isEmpty(result.getErrorInfo())){
                ToastUtils.toast(activity,result.getErrorInfo());
            }
            if(result.getRs() == 0){
                if(!StringUtil.isEmpty(result.getErrorInfo())){
                    ToastUtils.toast(activity,result.getErrorInfo());
                }else{
                    ToastUtils.toast(activity,resource.getString("mc_forum_reply_fail"));
                }

            }
        }
    }

    //创建回复模型
    protected void createReplyView(BaseModel baseModel) {
        // Adds the user's reply to the list straight away, built from the stored nickname, icon
        // and id and the current time. Nothing is added until a load has confirmed the topic.
        if (baseModel == null || !topicIsExist) {
            return;
        }
        ReplyModel replyModel = new ReplyModel();
        replyModel.setReplyName(sharedPreferencesDB.getNickName());
        replyModel.setIcon(sharedPreferencesDB.getIcon());
        replyModel.setReplyUserId(sharedPreferencesDB.getUserId());
        replyModel.setPostsDate(System.currentTimeMillis());
        replyModel.setPosition(-1);
        String locationStr = "";
        List<TopicContentModel> contentList = new ArrayList<TopicContentModel>();
        if (baseModel instanceof MCMultiBottomView.SendModel) {
            MCMultiBottomView.SendModel sendModel = (MCMultiBottomView.SendModel) baseModel;
            if (sendModel.getPoiModel() != null) {
                locationStr = sendModel.getPoiModel().getLocationStr();
            } else {
                locationStr = "";
            }
            if (sendModel.getWordModel() != null) {
                TopicContentModel contentModel = new TopicContentModel();
                // Content type 0 is used for text, 1 for each picture (local path used as both
                // display and original) and 3 for audio.
                contentModel.setType(0);
                contentModel.setInfor(sendModel.getWordModel().getContent());
                contentList.add(contentModel);
            }
            if (sendModel.getPicModel() != null && sendModel.getPicModel().getSelectMap() != null && !sendModel.getPicModel().getSelectMap().isEmpty()) {
                for (String path : sendModel.getPicModel().getSelectMap().keySet()) {
                    PictureModel pictureModel = sendModel.getPicModel().getSelectMap().get(path);
                    if (pictureModel != null) {
                        TopicContentModel contentModel = new TopicContentModel();
                        contentModel.setType(1);
                        contentModel.setInfor(pictureModel.getAbsolutePath());
                        contentModel.setOriginalInfo(pictureModel.getAbsolutePath());
                        contentList.add(contentModel);
                    }
                }
            }
        } else if (baseModel instanceof MCMultiBottomView.RecordModel) {
            MCMultiBottomView.RecordModel recordModel = (MCMultiBottomView.RecordModel) baseModel;
            TopicContentModel contentModel = new TopicContentModel();
            contentModel.setType(3);
            contentModel.setInfor(recordModel.getAudioPath());
            contentList.add(contentModel);
        }
        replyModel.setLocation(locationStr);
        replyModel.setReplyContent(contentList);
        // Appends at the end. The adapter refresh is posted through mHandler, so the change is
        // shown from the handler's thread, not the caller's.
        detailList.add(detailList.size(), replyModel);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                expandAllView();
            }
        });
    }


    /**
     * Loads one page of the topic. requestId decides how currentPage moves before the request and
     * how the returned items are merged.
     */
    protected class LoadDataAsyncTask extends AsyncTask<Void, Void, BaseResultModel<List<Object>>> {
        private int requestId;
        public LoadDataAsyncTask(int requestId) {
            this.requestId = requestId;
        }

        @Override
        protected void onPreExecute() {
            topicIsExist = false;
            switch (requestId) {
                // A refresh also frees the ads recorded under this fragment's TAG before
                // reloading.
                case 1:
                    currentPage = 1;
                    AdManager.getInstance().recyclAdContainerByTag(TAG);
                    AdManager.getInstance().recyclAdByTag(TAG);
                    break;
                case 2:
                    currentPage++;
                    break;
                // Reload keeps currentPage, so the same page is fetched again.
                case 3:
                    break;
                // Any other id goes back to page 1. If data comes back, it is not merged into
                // detailList, but the list is still redrawn and the mention list rebuilt.
                default:
                    currentPage = 1;
            }
        }
        @Override
        protected BaseResultModel<List<Object>> doInBackground(Void... params) {
            return loadData();
        }

        @Override
        protected void onPostExecute(BaseResultModel<List<Object>> result) {
            if (requestId == 1) {
                listView.onRefreshComplete();
            }
            // result is used without a null check, both here and below, so loadData must return a
            // model.
            dealData(result);
            // A null data list means the load failed. The list and the send permission then stay
            // as they were, and a failed load-more leaves its page to be asked for again.
            if (result.getData() == null && requestId == 2) {
                currentPage--;
            }
            if (result.getData() != null) {
                topicIsExist = true;
                // Sending is enabled only once a load has succeeded. A failed load leaves the
                // previous send permission as it was.
                bottomView.setSendPerm(topicIsExist);
                // Replaces the list contents but, unlike a refresh, keeps the cached postsModel,
                // board name and scroll position.
                if (requestId == 3) {
                    detailList.clear();
                    detailList.addAll(result.getData());
                } else if(requestId == 1) {
                    detailList.clear();
                    detailList.addAll(result.getData());
                    // Only a refresh updates the cached topic and board name. An empty board name
                    // keeps the previous one.
                    if(!result.getData().isEmpty()  && result.getData().get(0) instanceof PostsModel){
                        postsModel = (PostsModel)result.getData().get(0);
                        if(!StringUtil.isEmpty(postsModel.getBoardName())){
                            boardName = postsModel.getBoardName();
                        }
                    }
                } else if(requestId == 2) {
                    detailList.addAll(result.getData());
                }
                adapter.notifyDataSetChanged();
                expandAllView();
                atUserList = getAtUserList(detailList);
                adapter.setAtUserList(atUserList);
                totalNum = result.getTotalNum();
                // Counts the items loaded so far, assuming earlier pages were full. Example: page
                // 3, pageSize 10 and 4 items returned give 24. With totalNum 30 the loader shows
                // MORE, and with 24 it stays at END from dealData.
                int count = result.getData().size() + (currentPage - 1) * pageSize;
                if (count < totalNum) {
                    listView.onBottomRefreshComplete(PullToRefreshBase.MORE);
                }
                if (requestId == 1) {
                    // Only a refresh scrolls back to the top. Load-more and reload keep the user's
                    // position.
                    listView.setSelection(0);
                }
            }
        }
    }

    @Override
    public void replyReturn() {
        if(listView != null){
            listView.onRefresh(false);
        }
    }
}
