/*
 * Builds the sliding side menu that lists news channels, with three fixed entries (favourites,
 * search, headline) always placed in front of the channels stored in the database. GetColumnData
 * fills the shared list columnNeedUse, and both adapters read that list directly, so any change to
 * it shows up in both lists after notifyDataSetChanged. onStart runs initFragmetn, which loads
 * splashData and creates the adapters; onResume and the finish button then clear the lists and
 * reload from the database, so they depend on that setup having run first. The plain list opens
 * favourites or search, or asks the home screen to load a channel. The drag list reorders
 * columnNeedUse, and the finish button writes each row index back to the database as the channel's
 * localsort.
 */
package com.drabetro.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.android.BaseActivity;
import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroAddColumn;
import com.drabetro.android.DrabeTroFavNews;
import com.drabetro.android.DrabeTroSearchNews;
import com.drabetro.android.DrabeTroSetting;
import com.drabetro.android.R;
import com.drabetro.db.ColumnDBHelper;
import com.drabetro.model.Column;
import com.drabetro.model.SplashData;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LeftFragment extends Fragment implements View.OnClickListener {
    /**
     * move_relayout holds the drag list used in sort mode, and unmove_relayout holds the plain
     * list; onClick and initFragmetn always show one of them and hide the other.
     */
    private RelativeLayout move_relayout, unmove_relayout;
    private DragListView dragListView;
    private ListView unmove_listview;
    private DragListAdapter adapter;
    private UnDragListAdapter adapterUnmove;
    private List<Column> column;// 从数据库按localsort排序取得的频道list
    /**
     * Both adapters index straight into this list, so rows 0 to 2 here are always the three fixed
     * entries added by GetColumnData.
     */
    private List<Column> columnNeedUse;// 取出来 的移动与非移动的合体的list
    private List<Column> columnNeedMove;// 取出来的移动的list
    private Button edit_sort_btn;
    private TextView leftframe_lefttv, edit_column_title_tv;
    private ColumnDBHelper cdb;

    /**
     * The three fixed entries use these catids, and each getView picks its icon by comparing catid
     * against them.
     */
    private final int MY_FAV_CAT = 197;// 我的收藏id
    private final int MY_SEARCH_CAT = 198;// 搜索

    private final int MY_NEWSTOP_CAT = 0;// 头条的id固定为0

    /**
     * It is set to true in onCreateView and addlanm_btn, and this class never sets it back to
     * false, so onResume reloads from the database every time it runs.
     */
    private boolean isSortColumnBack = false;// 标记页面是否返回
    /**
     * Defaults to 2, the headline row, so that row is highlighted in black before the user picks
     * anything.
     */
    private int cur_pos = 2;// 标记位置

    private SplashData splashData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first onResume after the view is created therefore reloads the channels from the
        // database.
        isSortColumnBack = true;// 标记页面的返回，如果页面有变动就重新加载左边页面

        columnNeedUse = new ArrayList<Column>();
        columnNeedMove = new ArrayList<Column>();
        column = new ArrayList<Column>();// 从数据库按localsort排序取得的频道list

        View view = inflater.inflate(R.layout.leftview_layout, null);
        intiView(view);

        return view;
    }

    private void intiView(View view) {
        Button send_btn = (Button) view.findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);

        Button addlanm_btn = (Button) view.findViewById(R.id.addlanm_btn);
        addlanm_btn.setOnClickListener(this);

        Button sortlanm_btn = (Button) view.findViewById(R.id.sortlanm_btn);
        sortlanm_btn.setOnClickListener(this);

        move_relayout = (RelativeLayout) view.findViewById(R.id.move_relayout);
        unmove_relayout = (RelativeLayout) view
                .findViewById(R.id.unmove_relayout);

        edit_column_title_tv = (TextView) view
                .findViewById(R.id.edit_column_title_tv);
        edit_sort_btn = (Button) view.findViewById(R.id.edit_sort_btn);
        edit_sort_btn.setOnClickListener(this);

        leftframe_lefttv = (TextView) view.findViewById(R.id.leftframe_lefttv);

        unmove_listview = (ListView) view.findViewById(R.id.unmove_listview);
        // The list allows only one checked row; the black highlight comes from cur_pos in
        // UnDragListAdapter.getView.
        unmove_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        dragListView = (DragListView) view.findViewById(R.id.move_listview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This must run before onResume, because onResume calls notifyDataSetChanged on adapter
        // and adapterUnmove, and GetColumnData reads splashData, and all three are first assigned
        // here.
        initFragmetn();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSortColumnBack) {
            // GetColumnData only appends to columnNeedMove and columnNeedUse, so without these
            // clears every resume would add the fixed entries and channels again.
            columnNeedMove.clear();// 每次初始化之前要清空一下对象
            column.clear();
            columnNeedUse.clear();// 保存用户移动后的栏目排序
            cdb = new ColumnDBHelper(getActivity());
            // The database order by localsort ascending is the order the user last saved with the
            // finish button.
            column = cdb.GetColumnListByPage("localsort asc");
            cdb.Close();
            GetColumnData(column);
            adapter.notifyDataSetChanged();
            adapterUnmove.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The activity's own intent is reused with only its target class changed, so any extras it
        // arrived with are passed on to the next screen.
        Intent inte = getActivity().getIntent();
        switch (v.getId()) {
            case R.id.send_btn:// 设置
                // The sliding menu closes to the content view before the new screen starts.
                DrabeTro.getMySlidingMenu().showContent();
                inte.setClass(getActivity(), DrabeTroSetting.class);
                getActivity().startActivity(inte);
                break;
            case R.id.addlanm_btn:// 加号添加栏目
                DrabeTro.getMySlidingMenu().showContent();
                inte.setClass(getActivity(), DrabeTroAddColumn.class);
                // Marks the list for reloading, because channels may be added on the add-column
                // screen.
                isSortColumnBack = true;
                getActivity().startActivity(inte);
                break;
            case R.id.sortlanm_btn:// 栏目排序按钮
                unmove_relayout.setVisibility(View.GONE);
                move_relayout.setVisibility(View.VISIBLE);
                break;
            case R.id.edit_sort_btn:// 完成
                // Switches back to the plain list, then saves the order the user chose in the drag
                // list.
                unmove_relayout.setVisibility(View.VISIBLE);
                move_relayout.setVisibility(View.GONE);

                // Each row's catid is written with its current index as the new localsort. For
                // example, if a channel is dragged from row 5 to row 3, it gets localsort 3. The
                // fixed entries at rows 0 to 2 (catids 197, 198 and 0) are also passed through
                // this call, with 0, 1 and 2.
                int len = columnNeedUse.size();
                for (int i = 0; i < len; i++) {
                    cdb = new ColumnDBHelper(getActivity());
                    cdb.SynchronyLocalSort2DB(columnNeedUse.get(i).getCatid(),
                            i);
                    column = cdb.GetColumnListByPage("localsort asc");
                    cdb.Close();
                    System.out
                            .println(columnNeedUse.get(i).getCatid() +
                                    " "
                                    + columnNeedUse.get(i).getLocalsort() +
                                    " "
                                    + columnNeedUse.get(i).getLocalsort()
                                    + columnNeedUse.get(i).getSort());
                }
                // This is the same reload as onResume, so the plain list and the drag list show
                // the order that was just saved.
                columnNeedMove.clear();// 每次初始化之前要清空一下对象
                column.clear();
                columnNeedUse.clear();// 保存用户移动后的栏目排序
                cdb = new ColumnDBHelper(getActivity());
                column = cdb.GetColumnListByPage("localsort asc");
                cdb.Close();
                GetColumnData(column);
                adapter.notifyDataSetChanged();
                adapterUnmove.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the menu from BaseActivity.column instead of the database: it fills the lists, sets
     * the labels, attaches the adapters and listeners, and starts in plain-list mode. onResume
     * then replaces the lists with data read from the database.
     */
    private void initFragmetn() {
        splashData = Tool.fetchSplashData(getActivity());

        // GetColumnData changes the list it is given, so BaseActivity.column itself loses its
        // hidden channels and gains the three fixed entries.
        GetColumnData(BaseActivity.column);
        edit_column_title_tv.setText(getString(R.string.sortlanm));
        edit_sort_btn.setText(getActivity().getString(R.string.finish));
        leftframe_lefttv.setText(getString(R.string.app_name));

        adapter = new DragListAdapter(getActivity());
        adapterUnmove = new UnDragListAdapter(getActivity());

        unmove_listview.setAdapter(adapterUnmove);
        // Moves the highlight when the list's selection changes, not only when a row is tapped.
        unmove_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                cur_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        unmove_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = getActivity().getIntent();
                // The positions match the fixed order from GetColumnData: 0 is favourites, 1 is
                // search and 2 is the headline. Every row from 3 on is a channel loaded by its own
                // catid.
                switch (position) {
                    case 0:// 收藏
                        intent.setClass(getActivity(), DrabeTroFavNews.class);
                        getActivity().startActivity(intent);
                        break;
                    case 1:// 搜索
                        intent.setClass(getActivity(), DrabeTroSearchNews.class);
                        getActivity().startActivity(intent);
                        break;
                    case 2:// 头条
                        DrabeTro.getMySlidingMenu().showContent();
                        // cur_pos is updated and the adapter is notified so that the black
                        // highlight moves to the row that was just tapped.
                        cur_pos = position;
                        adapterUnmove.notifyDataSetChanged();
                        DrabeTro.getMyDrabeTroHome().runQuest(
                                MY_NEWSTOP_CAT,
                                columnNeedUse.get(position).getCatname());
                        break;
                    default:
                        DrabeTro.getMySlidingMenu().showContent();
                        cur_pos = position;
                        adapterUnmove.notifyDataSetChanged();
                        DrabeTro.getMyDrabeTroHome().runQuest(
                                columnNeedUse.get(position).getCatid(),
                                columnNeedUse.get(position).getCatname());
                        break;
                }
            }

        });

        // 移动
        dragListView.setAdapter(adapter);

        // The fragment always starts with the plain list visible.
        unmove_relayout.setVisibility(View.VISIBLE);
        move_relayout.setVisibility(View.GONE);
    }

    /**
     * Removes every channel with isvisiable equal to 0 from the given list in place, inserts the
     * three fixed entries at the front, and appends the result to columnNeedUse. Example: [A(1),
     * B(0), C(1)] becomes [Fav, Search, Headline, A, C], and columnNeedUse gains those five
     * entries. The caller must have set splashData and cleared columnNeedMove and columnNeedUse
     * beforehand.
     */
    public void GetColumnData(List<Column> column) {
        int i, len;
        len = column.size();
        // 移出的
        for (i = 0; i < len; i++) {
            if (column.get(i).getIsvisiable() == 0) {
                columnNeedMove.add(column.get(i));
            }
        }

        if (columnNeedMove.size() > 0) {// 移出数据库中选为 不显示的 列表
            i = 0;
            len = columnNeedMove.size();
            for (; i < len; i++) {
                // This uses List.remove(Object), so each hidden channel is matched by equals and
                // not by index; that way the earlier removals do not shift the later ones.
                column.remove(columnNeedMove.get(i));
            }
        }
        Column c1 = new Column();
        Column c2 = new Column();
        Column c3 = new Column();
        c1.setCatname(getActivity().getString(R.string.myFav));
        c1.setCatid(MY_FAV_CAT);
        c1.setIsvisiable(1);

        c2.setCatname(getActivity().getString(R.string.mysearch));
        c2.setIsvisiable(1);
        c2.setCatid(MY_SEARCH_CAT);

        // A non-empty headline text from the splash data becomes the headline row's name, its
        // icon, and the home screen's default title. Otherwise the row uses the myFirstPage
        // string.
        String HeadlineText = splashData.getHeadline().getText();
        if (!Tool.isStringDataNull(HeadlineText)) {
            c3.setCatname(HeadlineText);
            DrabeTro.getMyDrabeTroHome().setDefaultTitle(HeadlineText);
            c3.setIco(splashData.getHeadline().getIconurl());
            c3.setLocalico(splashData.getHeadline().getLocalImagePath());
        } else {
            c3.setCatname(getString(R.string.myFirstPage));
        }
        c3.setCatid(MY_NEWSTOP_CAT);
        c3.setIsvisiable(1);

        // These fixed indices are what onItemClick's switch and the guard in update depend on.
        column.add(0, c1); // 添加收藏到头部
        column.add(1, c2); // 添加搜索
        column.add(2, c3); // 添加头条到列表第三项中
        i = 0;
        len = column.size();
        for (; i < len; i++) {
            columnNeedUse.add(column.get(i));
        }
    }

    /**
     * The image is fetched only when Tool.isInternet reports a connection; if there is none, the
     * ImageView is left as it is.
     */
    public void LoadHeadImage(ImageView imageView, Column columnUse) {

        if (Tool.isInternet(getActivity())) {
            DownLoadUtil.addDrabeTroItemHeader(getActivity(), columnUse,
                    imageView, getActivity());
        }
    }

    /**
     * 加载可移动列表
     */
    class DragListAdapter extends BaseAdapter {
        /**
         * Serves columnNeedUse in sort mode. It inflates a new row for every call and ignores
         * convertView.
         */
        private Context context;

        public DragListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return columnNeedUse.size();
        }

        @Override
        public Object getItem(int position) {
            return columnNeedUse.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Column columnUse = columnNeedUse.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.left_column_item, null);

            TextView textView = (TextView) view
                    .findViewById(R.id.tv_drag_list_item_text);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.iv_drag_list_item_icon);

            ImageView iv_drag_list_item_2 = (ImageView) view
                    .findViewById(R.id.iv_drag_list_item_2);
            // Channel rows show the edit icon here; the fixed rows replace it below with
            // left_arrow.
            iv_drag_list_item_2.setBackgroundResource(R.drawable.left_column_edit_btn);

            // The raw resource is decoded into a bitmap. If decoding returns null or the resource
            // is missing, the same drawable is set as the background instead.
            if (columnUse.getCatid() == MY_FAV_CAT) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                            .openRawResource(R.drawable.left_favorite));
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setBackgroundResource(R.drawable.left_favorite);
                    }
                } catch (Resources.NotFoundException e) {
                    imageView.setBackgroundResource(R.drawable.left_favorite);
                }
                iv_drag_list_item_2.setBackgroundResource(R.drawable.left_arrow);
            } else if (columnUse.getCatid() == MY_SEARCH_CAT) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                            .openRawResource(R.drawable.left_search));
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setBackgroundResource(R.drawable.left_search);
                    }
                } catch (Resources.NotFoundException e) {
                    imageView.setBackgroundResource(R.drawable.left_search);
                }
                iv_drag_list_item_2.setBackgroundResource(R.drawable.left_arrow);
            } else if (columnUse.getCatid() == MY_NEWSTOP_CAT) {
                iv_drag_list_item_2.setBackgroundResource(R.drawable.left_arrow);
                // The headline row takes its name and icons again from splashData each time it is
                // drawn, and the values are written into the Column object itself.
                if (!Tool.isStringDataNull(splashData.getHeadline().getText())) {
                    columnUse.setCatname(splashData.getHeadline().getText());
                    columnUse.setIco(splashData.getHeadline().getIconurl());
                    columnUse.setLocalico(splashData.getHeadline()
                            .getLocalImagePath());
                    // If an icon URL is set, a cached local file is used when it exists; otherwise
                    // LoadHeadImage downloads the image. Any exception falls back to the default
                    // icon.
                    if (!Tool.isStringDataNull(columnUse.getIco())) {
                        try {
                            File file = new File(columnUse.getLocalico());
                            if (file.exists()) {
                                Bitmap bt = ImageUtil
                                        .compressPicToBitmap(file);
                                imageView.setImageBitmap(bt);
                            } else {
                                LoadHeadImage(imageView, columnUse);// 获取图片,如果没有对应图片则自动下载
                            }

                        } catch (Exception e) {
                            imageView
                                    .setBackgroundResource(R.drawable.left_column_default);
                        }
                    } else {
                        imageView
                                .setBackgroundResource(R.drawable.left_column_default);
                    }
                } else {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                                .openRawResource(R.drawable.left_news));
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setBackgroundResource(R.drawable.left_news);
                        }
                    } catch (Resources.NotFoundException e) {
                        imageView.setBackgroundResource(R.drawable.left_news);
                    }
                    iv_drag_list_item_2.setBackgroundResource(R.drawable.left_arrow);
                }
            } else {
                if (!Tool.isStringDataNull(columnUse.getIco())) {
                    try {
                        File file = new File(columnUse.getLocalico());
                        if (file.exists()) {
                            Bitmap bt = ImageUtil.compressPicToBitmap(file);
                            imageView.setImageBitmap(bt);
                        } else {
                            LoadHeadImage(imageView, columnUse);// 获取图片,如果没有对应图片则自动下载
                        }

                    } catch (Exception e) {
                        imageView
                                .setBackgroundResource(R.drawable.left_column_default);
                    }
                } else {
                    imageView
                            .setBackgroundResource(R.drawable.left_column_default);
                }
            }
            // getCatname() must not return null here, because toString is called on it.
            textView.setText(columnUse.getCatname().toString());
            return view;
        }

        /**
         * 移动数据排序
         */
        public void update(int start, int down) {
            if (start == 0 || start == 1 || start == 2 || down == 0
                    || down == 1 || down == 2) {
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.Not_change_warning),
                        Toast.LENGTH_SHORT).show();
                this.notifyDataSetChanged();
            } else {
                Column cc = columnNeedUse.get(start);
                columnNeedUse.remove(start);
                columnNeedUse.add(down, cc);
                this.notifyDataSetChanged();
            }

        }
    }

    /**
     * Serves the same columnNeedUse for the plain list and marks the row at cur_pos as the current
     * one.
     */
    class UnDragListAdapter extends BaseAdapter {

        private Context context;

        public UnDragListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return columnNeedUse.size();
        }

        @Override
        public Object getItem(int position) {
            return columnNeedUse.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Column columnUse = columnNeedUse.get(position);
            ViewHolder holer = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.left_column_item, null);
            holer.tv = ((TextView) view
                    .findViewById(R.id.tv_drag_list_item_text));
            holer.im = ((ImageView) view.findViewById(R.id.iv_drag_list_item_icon));

            if (columnUse.getCatid() == MY_FAV_CAT) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                            .openRawResource(R.drawable.left_favorite));
                    if (bitmap != null) {
                        holer.im.setImageBitmap(bitmap);
                    } else {
                        holer.im.setBackgroundResource(R.drawable.left_favorite);
                    }
                } catch (Resources.NotFoundException e) {
                    holer.im.setBackgroundResource(R.drawable.left_favorite);
                }
            } else if (columnUse.getCatid() == MY_SEARCH_CAT) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                            .openRawResource(R.drawable.left_search));
                    if (bitmap != null) {
                        // The search icon is scaled to 30 by 30 pixels in this list only.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 30, 30, true);
                        holer.im.setImageBitmap(bitmap);
                    } else {
                        holer.im.setBackgroundResource(R.drawable.left_search);
                    }
                } catch (Resources.NotFoundException e) {
                    holer.im.setBackgroundResource(R.drawable.left_search);
                }
            } else if (columnUse.getCatid() == MY_NEWSTOP_CAT) {
                if (!Tool.isStringDataNull(splashData.getHeadline().getText())) {
                    columnUse.setCatname(splashData.getHeadline().getText());
                    columnUse.setIco(splashData.getHeadline().getIconurl());
                    columnUse.setLocalico(splashData.getHeadline()
                            .getLocalImagePath());
                    if (!Tool.isStringDataNull(columnUse.getIco())) {
                        try {
                            File file = new File(columnUse.getLocalico());
                            if (file.exists()) {
                                Bitmap bt = ImageUtil
                                        .compressPicToBitmap(file);
                                holer.im.setImageBitmap(bt);
                            } else {
                                LoadHeadImage(holer.im, columnUse);// 获取图片,如果没有对应图片则自动下载
                            }

                        } catch (Exception e) {
                            holer.im
                                    .setBackgroundResource(R.drawable.left_column_default);
                        }
                    } else {
                        holer.im
                                .setBackgroundResource(R.drawable.left_column_default);
                    }
                } else {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                                .openRawResource(R.drawable.left_news));
                        if (bitmap != null) {
                            holer.im.setImageBitmap(bitmap);
                        } else {
                            holer.im.setBackgroundResource(R.drawable.left_news);
                        }
                    } catch (Resources.NotFoundException e) {
                        holer.im.setBackgroundResource(R.drawable.left_news);
                    }

                    // left_arrow is then set as the icon view's background, behind whatever image
                    // was set above.
                    holer.im.setBackgroundResource(R.drawable.left_arrow);
                }

            } else {
                if (!Tool.isStringDataNull(columnUse.getIco())) {
                    try {
                        File file = new File(columnUse.getLocalico());
                        if (file.exists()) {
                            Bitmap bt = ImageUtil.compressPicToBitmap(file);
                            holer.im.setImageBitmap(bt);
                        } else {
                            LoadHeadImage(holer.im, columnUse);// 获取图片,如果没有对应图片则自动下载
                        }

                    } catch (Exception e) {
                        holer.im
                                .setBackgroundResource(R.drawable.left_column_default);
                    }
                } else {
                    holer.im
                            .setBackgroundResource(R.drawable.left_column_default);
                }
            }
            holer.tv.setText(columnNeedUse.get(position).getCatname());
            // Only the row at cur_pos is painted black. Every row is newly inflated, so the other
            // rows keep the background from the layout.
            if (position == cur_pos) {
                view.setBackgroundColor(Color.BLACK);
            }
            return view;
        }

        /**
         * Holds the icon and label views found in each inflated row.
         */
        private class ViewHolder {

            ImageView im;
            TextView tv;
        }
    }
}
