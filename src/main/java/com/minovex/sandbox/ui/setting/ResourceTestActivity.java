/*
 * Debug screen that fetches the test pool list from the server, downloads any image files missing
 * locally, marks images from stored user progress and shows them in a two-column grid. A tap on
 * refresh or any PixelImageHolder event posted on EventBus calls loadData, which enqueues the one
 * prebuilt request. Its callback fills the adapter, then waits on loadTask in the thread pool
 * before refreshing the list on the UI thread. The loading flag keeps a second request from
 * starting while one is outstanding.
 */
package com.minovex.sandbox.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PixelDataHolder;
import app.model.PixelImageHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.http.bean.CommonResponse;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;

import net.HttpUtils;
import net.OkHttpManager;

import app.core.OfflineManager;

import app.gallery.PixelListAdapter;
import app.gallery.PixelColoringRenderer;

import app.constants.StringConstants;

import app.support.Dimens;

import threads.ThreadPools;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ResourceTestActivity extends BaseActivity {
    private OkHttpClient httpClient;
    private Request request;

    public PixelListAdapter adapter;
    boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resource_test);


        httpClient = OkHttpManager.INSTANCE.getClient();

        request = new Request.Builder()
                .url("http://api.example/v1/test_pool")
                .build();

        findViewById(R.id.refresh).setOnClickListener(this::onRefreshClick);
        findViewById(com.ironsource.sdk.mediation.R.id.back).setOnClickListener(this::onBackClick);

        // Paired with the unregister in onDestroy, so the bus drops this activity when it is
        // destroyed.
        EventBus.getDefault().register(this);


        RecyclerView recyclerView = findViewById(R.id.data_list);
        adapter = new PixelListAdapter("test_pool");

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Types 9980 and 9200 get paddingDp8 below, 9981 gets inset5Point25Dp, and all
                // three get spacing4Dp on both sides; other types get no offset here.
                int pos = parent.getChildAdapterPosition(view);
                int type = adapter.getItemViewType(pos);
                if (type == 9980) {
                    outRect.top = 0;
                    outRect.bottom = Dimens.paddingDp8;
                    outRect.left = outRect.right = Dimens.spacing4Dp;
                } else if (type == 9981) {
                    outRect.top = 0;
                    outRect.bottom = Dimens.inset5Point25Dp;
                    outRect.left = outRect.right = Dimens.spacing4Dp;
                } else if (type == 9200) {
                    outRect.top = 0;
                    outRect.bottom = Dimens.paddingDp8;
                    outRect.left = outRect.right = Dimens.spacing4Dp;
                }
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2,
                RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Types 9980 and 9981 take one of the two spans, so two of them share a row; every
                // other type fills both spans.
                int type = adapter.getItemViewType(position);
                if (type == 9980 || type == 9981
                ) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        // The response fills the adapter, so the first request goes out once the adapter exists.
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadData() {
        // Drops the call while a request is outstanding, so rapid refreshes or events don't start
        // parallel loads.
        if (loading) {
            return;
        }

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clearing the flag on failure lets the next refresh try again.
                e.printStackTrace();
                loading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed as CommonResponse first, then its data object is serialized
                // back to JSON and parsed again as ResourceData, whose image list sits under key
                // "a".
                CommonResponse commonResponse = JsonUtils.fromJson(response.body().string(), CommonResponse.class);
                Type t = new TypeToken<ResourceData>() {
                }.getType();
                ResourceData resourceData = (ResourceData) JsonUtils.fromJsonType(JsonUtils.toJson(commonResponse.data), t);

                // The list must be in the adapter before loadTask runs, because the task iterates
                // adapter.getDisplayList().
                adapter.setData(resourceData.pixelImages);

                Future<?> job = ThreadPools.executor.submit(loadTask);

                try {
                    // Blocks this OkHttp callback thread until every download and state update has
                    // finished, so the grid is redrawn only once files and flags are ready; the
                    // notify goes through runOnUiThread because adapter updates belong on the main
                    // thread.
                    job.get();
                    runOnUiThread(this::notifyAdapterChanged);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                // Cleared after the task whether it succeeded or threw, so the next refresh can
                // run.
                loading = false;
            }

            private void notifyAdapterChanged() {
                adapter.notifyDataSetChanged();
            }
        });
        loading = true;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ResourceTestActivity.class);
        context.startActivity(intent);
    }

    private void onRefreshClick(View view) {
        loadData();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * For each displayed image, fetches whatever is missing locally, then copies user progress
     * onto the list; runs on the thread pool and returns true once done.
     */
    private Callable<Boolean> loadTask = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            for (PixelImage pixelImage : (List<PixelImage>) (List) adapter.getDisplayList()) {
                boolean loadRow = pixelImage.is3D();
                // A raw image is fetched only for images that are not 3D and whose raw file is
                // neither bundled in assets nor already stored locally.
                boolean needRaw = !loadRow && !pixelImage.imageRawInAssets() && !pixelImage.getInitImageLocalStorageFile().exists();
                // A thumbnail is fetched only when the image has one and it is neither in assets
                // nor already stored locally.
                boolean needThumbnail = pixelImage.getThumbnail() != null
                        && !pixelImage.imageThumbnailInAssets()
                        && !pixelImage.getThumbnailLocalStorageFile().exists();
                if (!needRaw && !needThumbnail) {
                    continue;
                }

                //若存在未下载的资源
                if (needRaw) {
                    if (loadRow) {
                        HttpUtils.downloadToFile(StringConstants.secondString + pixelImage.getRaw(),
                                pixelImage.getInitImageLocalStorageFile());
                    } else {
                        try {
                            // Glide downloads and renders the raw image through
                            // PixelColoringRenderer, blocking this pool thread; a failure is
                            // logged with the image id, and the thumbnail step still runs.
                            Glide.with(App.application)
                                    .load(pixelImage.getFixedRawUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .transform(new PixelColoringRenderer(App.application, pixelImage, -1))
                                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        } catch (Exception e) {
                            OfflineManager.logInfo("下载raw失败: " + pixelImage.getId());
                            e.printStackTrace();
                        }
                    }
                }

                if (needThumbnail) {
                    HttpUtils.downloadToFile(pixelImage.getFixedThumbnailUrl(),
                            pixelImage.getThumbnailLocalStorageFile());
                }
            }
            applyUserStates(new PixelDataHolder(LocalPixelDataManager.getInstance().getData()), adapter.getDisplayList());
            return true;
        }
    };
    /**
     * Marks each PixelImage in the list as fully filled or unlocked when its id appears in the
     * stored lists; flags are only set, never cleared, and nothing changes when no pixel data is
     * stored. An image whose id is in both lists gets both flags.
     */
    private void applyUserStates(PixelDataHolder data, List<?> list) {
        if (data.pixelData == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof PixelImage) {
                PixelImage pixelImage = (PixelImage) o;
                if (data.pixelData.getFullFillIdList().contains(pixelImage.getId())) {
                    pixelImage.setFullFill(true);
                }
                if (data.pixelData.getUnlockIdList().contains(pixelImage.getId())) {
                    pixelImage.setUnlock(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder holder) {
        loadData();
    }


    public class ResourceData {
        @SerializedName("a")
        public List<PixelImage> pixelImages;
    }
}
