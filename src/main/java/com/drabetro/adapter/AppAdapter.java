/*
 * Shows one page of a grid of app shortcuts, each an icon and a name taken from AppsModel. The
 * constructor copies only that page's slice out of the full list. Only on page 0 does tapping an
 * icon open a screen, and the row position picks which one.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.android.DrabeTroActions;
import com.drabetro.android.DrabeTroBaoLiao;
import com.drabetro.android.DrabeTroCaptureActivityPortrait;
import com.drabetro.android.DrabeTroVoteAndSurveys;
import com.drabetro.android.R;
import com.drabetro.model.AppsModel;
import com.drabetro.tool.Tool;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    class AppItem {
        ImageView mAppIcon;
        TextView mAppName;
    }

    /**
     * Full page size. Half of it, 8, is the size of page 0.
     */
    public static final int APP_PAGE_SIZE = 16;
    /**
     * Activity used to start the target screens and show toasts; inflation uses mContext instead.
     */
    private Activity mactvity;
    private Context mContext;
    private List<AppsModel> mList;
    /**
     * Decides both which slice is copied and whether click listeners are attached.
     */
    private int page;

    public AppAdapter(Activity activity, Context context, List<AppsModel> list, int page) {
        mContext = context;
        this.page = page;
        mactvity = activity;
        // Slice bounds: page 0 takes indices 0 to 7, page 1 takes 8 to 23, and page 2 takes 24 to
        // 39. The loop also stops at list.size(), so a short source list gives a short or empty
        // page.
        mList = new ArrayList<AppsModel>();
        // the first page holds half a page of items, every later page a full one
        for (int i = (page == 0) ? page * APP_PAGE_SIZE : (page - 1) * APP_PAGE_SIZE + APP_PAGE_SIZE / 2, size = (page == 0) ? (page * APP_PAGE_SIZE + APP_PAGE_SIZE / 2)
                : (page * APP_PAGE_SIZE + APP_PAGE_SIZE / 2); i < list.size() && i < size; i++) {

            mList.add(list.get(i));
        }

    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the AppItem stored in a recycled view's tag, and inflates only when convertView is
     * null.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppItem appItem;
        View v;
        final AppsModel appInfo = mList.get(position);
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.rightfrag_app_item, null);
            appItem = new AppItem();
            appItem.mAppIcon = (ImageView) v.findViewById(R.id.ivAppIcon);
            appItem.mAppName = (TextView) v.findViewById(R.id.tvAppName);
            v.setTag(appItem);


        } else {
            v = convertView;
            appItem = (AppItem) v.getTag();
        }

        // getPicId is used directly as a drawable resource id.
        appItem.mAppIcon.setImageResource(appInfo.getPicId());
        // Only page 0 gets listeners. Here the position inside the slice equals the index in the
        // full list, because page 0 starts at index 0.
        if (page == 0) {
            appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The row position picks the screen to open; positions 5 and up fall to
                    // default and do nothing.
                    switch (position) {
                        case 0:
                            intent.setClass(mactvity, DrabeTroBaoLiao.class);
                            mactvity.startActivity(intent);
                            break;

                        case 1:
                            // Without camera hardware, a toast is shown instead of starting the
                            // capture screen.
                            if (Tool.checkCameraHardware(mactvity)) {
                                intent.setClass(mactvity, DrabeTroCaptureActivityPortrait.class);
                                mactvity.startActivity(intent);
                            } else {
                                Tool.ShowToast(mactvity, mactvity.getString(R.string.msg_check_camera));
                            }
                            break;
                        case 2:
                            // Positions 2 and 3 open the same activity and differ only in the
                            // "isVote" extra, 1 here and 0 below.
                            intent.putExtra("isVote", 1);
                            intent.setClass(mactvity, DrabeTroVoteAndSurveys.class);
                            mactvity.startActivity(intent);
                            break;
                        case 3:
                            intent.putExtra("isVote", 0);
                            intent.setClass(mactvity, DrabeTroVoteAndSurveys.class);
                            mactvity.startActivity(intent);
                            break;
                        case 4:
                            intent.setClass(mactvity, DrabeTroActions.class);
                            mactvity.startActivity(intent);
                            break;

                        default:
                            break;
                    }


                }
            });
        }
        appItem.mAppName.setText(appInfo.getName());

        return v;
    }
}
