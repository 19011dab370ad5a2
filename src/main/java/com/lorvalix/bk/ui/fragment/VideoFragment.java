/*
 * Shows a paged list of videos, three per request, with pull-to-refresh, load-more and scroll
 * snapping. getDatas asks for page pageNum and appends any rows to datas, the list the adapter
 * holds. It stops both refresh indicators when the request completes. A scroll listener records
 * the direction of the last scroll step; once scrolling stops, it smooth-scrolls to the last
 * visible item when moving down or to the first when moving up. adapter.destroyVideoView is called
 * on every pause.
 */
package com.lorvalix.bk.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.HttpBase.BaseResultResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.VideoInfoResponse;
import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is marked for API 23 and above.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class VideoFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private VideoAdapter adapter;
    private List<VideoInfoResponse> datas = new ArrayList<>();
    private MaterialRefreshLayout materialRefreshLayout;
    private int pageSize = 3;
    private int pageNum = 1;
    /**
     * Direction of the latest onScrolled step, read when scrolling stops to pick the snap target.
     */
    private boolean isDropDown = false;

    private String TAG = "videoFragment";

    public static VideoFragment newInstance() {
        VideoFragment videoFragment = new VideoFragment();
        return videoFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The first page is requested on attach, before onCreateView runs.
        getDatas();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            //滚动状态改变时的回调方法
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Layout positions of the first and last attached children; when only one child is
                // attached the two are equal and no snap happens.
                int firstItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
                int lastItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
                // Snapping happens only once scrolling has fully stopped; dragging and settling
                // states are ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    if (isDropDown) {   //根据是否是向下滚动的判断条件设置对应的滚动对齐方式
                        if( firstItemPosition != lastItemPosition ){
                            //向下滚动时，显示最后1条数据
                            mRecyclerView.smoothScrollToPosition(lastItemPosition);
                        }
                    }
                    else{
                        if( firstItemPosition != lastItemPosition ){
                            //向上滚动时，显示在顶部
                            mRecyclerView.smoothScrollToPosition(firstItemPosition);
                        }
                    }

            }

        }

            //滚动时回调
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the last step counts: dy above 0 means down, and 0 or less, including a
                // step with no vertical movement, means up.
                super.onScrolled(recyclerView, dx, dy);
                //dy>0 表示向下滚动
                if(dy>0){//向下滚动
                    isDropDown = true;
                }else{//向上滚动
                    isDropDown = false;
                }
            }
        });

        materialRefreshLayout = view.findViewById(R.id.refresh_layout);

        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts at page 1 and clears rows first, so the response replaces the
                // list instead of extending it.
                pageNum = 1;
                datas.clear();
                getDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);

                // pageNum is advanced before the request; it is stepped back when the page fails
                // or comes back empty.
                pageNum ++;
                getDatas();
            }
        });


        // The adapter holds the same datas list that getDatas appends to.
        adapter = new VideoAdapter(getContext(), datas);

        //垂直RecyclerView
        LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);

    }


    private void getDatas() {
        // 分页查询视频列表
        Request.getInstance().getVideoList(pageNum, pageSize, new BaseHttpCallBack<BaseHttpListResponse<BaseResultResponse<VideoInfoResponse>>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseHttpListResponse<BaseResultResponse<VideoInfoResponse>> response) {
                // Rows are appended only for code 0 with a non-empty list; any other response
                // leaves datas unchanged, and the next load-more asks for the same page again.
                if (response.getCode() == 0 && response.getResult().getList() != null
                        && response.getResult().getList().size() > 0) {
                    datas.addAll(response.getResult().getList());
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();

                } else if (pageNum > 1) {
                    pageNum--;
                }
            }

            @Override
            public void onFail(String msg) {
                if (pageNum > 1) {
                    // No message is shown; a failed first page leaves pageNum at 1.
                    pageNum--;
                }
            }

            @Override
            public void onComplete() {
                // Both indicators are stopped here, whichever gesture started the request.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause; adapter is assigned in onViewCreated, so this expects the view to
        // have been created.
        adapter.destroyVideoView();
    }

}
