package com.brasanix.discuz.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.MCResource;

import java.util.List;

/**
 * A list of topics whose rows may be of several kinds: getConvertView gives a row view for the
 * topic (reusing the recycled one when it fits), initViewDatas fills it.
 */
public abstract class BaseMoreHolderListAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected MCResource resource;
    /**
     * The caller's list itself is kept, not a copy, so the caller's later changes show here.
     */
    private List<TopicModel> datas;

    public BaseMoreHolderListAdapter(Context context, List<TopicModel> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
        this.datas = datas;
    }

    /**
     * The list is read as it is now, so topics added to it without a notification (the moments
     * list after loading more) show at the list view's next layout.
     */
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are topic ids, so two rows of one topic share an id.
        return datas.get(position).getTopicId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicModel data = datas.get(position);
        // The row is filled on every call, whether it is new or reused, so it shows only this
        // topic's data.
        View view = getConvertView(convertView, data, parent);
        initViewDatas(view, data, position);
        return view;
    }

    protected abstract View getConvertView(View convertView, TopicModel data, ViewGroup parent);

    protected abstract void initViewDatas(View convertView, TopicModel data, int position);

    protected View findViewByName(View view, String name) {
        return view.findViewById(resource.getViewId(name));
    }

    /**
     * Shows the picture of the url, decoded near maxSize pixels when it is above 0.
     */
    protected void loadImage(ImageView imageView, String url, int maxSize) {
        AsyncTaskLoaderImage.getInstance(context).display(imageView, url, maxSize);
    }
}
