/*
 * Shows a finished pixel picture with a choice of effects and hands the chosen effect to the share
 * screen. onCreate reads the PixelBean passed in the intent. When the bean has a local path, the
 * image is decoded from a file or an asset, and every pixel becomes a PixelInfo with a color
 * number and a running count that is added to PixelInfoCache. The saved draw data is then loaded
 * into DrawPathCache. Picking an item in the effect list sets the same resource id on both drawing
 * views and in effectResId, which the share button passes on. onDestroy clears both caches under
 * the same condition that filled them.
 */
package com.cydelor.pixelart.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.pixelart.adapter.EffectAdapter;
import com.cydelor.pixelart.adapter.OnItemClickListener;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.AppUtils;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.PixelInfoCache;
import com.cydelor.pixelart.util.ScreenUtils;
import com.cydelor.pixelart.view.PathInvalidateView;
import com.cydelor.pixelart.view.PixelBackgroundView;

import hk.pix.editer.R;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EffectChooseActivity extends TrackedActivity {

    private PixelBackgroundView backgroundView;
    private PathInvalidateView pathInvalidateView;
    private PixelBean openedBean;

    private LinkedHashMap<Integer, PixelInfo> pixelInfoMap;
    /**
     * Holds the current effect drawable; initViews sets it on both views, and each list click
     * replaces it.
     */
    private int effectResId = R.drawable.zhengfangxing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_choose);

        initViews();
        Intent intent = getIntent();
        openedBean = intent.getParcelableExtra("openGiftPixelBean");
        // Without a local path nothing is loaded and neither cache is touched, and onDestroy
        // checks the same condition.
        if (openedBean != null && openedBean.getLocalPath() != null) {
            loadLocalBitmap();
            applyDrawData(openedBean.getDrawDataPath());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventCollector.logEvent(this, "finish_onresume");
    }


    /**
     * The file holds a serialized map; a missing, empty or unreadable one leaves DrawPathCache
     * untouched, and any exception, including a failed cast, is only printed.
     */
    public void applyDrawData(String filePath) {
        try {
            LinkedHashMap map = (LinkedHashMap) AppUtils.loadObject(filePath);
            if(map != null && map.size() > 0) {
                DrawPathCache.setAll(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLocalBitmap() {
        try {
            String path = openedBean.getLocalPath();
            Bitmap bitmap;
            // A leading slash marks a file path; anything else is opened as a path inside the
            // app's assets, and buildPixelMap ignores a null decode result.
            if (path.startsWith("/")) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                InputStream inputStream = getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
            buildPixelMap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildPixelMap(Bitmap tempBitmap) {
        if(null == tempBitmap) {
            return;
        }
        try {
            int width = tempBitmap.getWidth();
            int height = tempBitmap.getHeight();
            int[] allPixels = new int[width * height];
            // Pixels come out row by row, so index i is x + y * width.
            tempBitmap.getPixels(allPixels, 0, width, 0, 0, width, height);
            pixelInfoMap = new LinkedHashMap<>();
            // For colors A, B, A with none blank, the three PixelInfos get index 1, 2, 1 and
            // totalNum 1, 1, 2.
            for (int i = 0; i < allPixels.length; i++) {
                int color = allPixels[i];
                int totalNum = 0;
                // The map holds the latest PixelInfo for each color, so its totalNum is the count
                // of that color so far.
                PixelInfo pixel = pixelInfoMap.get(color);
                if (pixel != null) {
                    totalNum = pixel.getTotalNum();
                }
                totalNum++;
                PixelInfo pixelInfo = new PixelInfo();
                // Blank pixels never enter the map, so each gets totalNum 1 and index 0; they are
                // still added to PixelInfoCache below.
                if (color != AppConfig.blankColor) {
                    // Putting an existing key again keeps its LinkedHashMap position, so colors
                    // stay in order of first appearance.
                    pixelInfoMap.put(color, pixelInfo);
                }

                // This is called after the put, so a non-blank color is always found and gets an
                // index of 1 or more.
                int pixelIndex = computePixelOrder(color);
                pixelInfo.setPixelIndex(pixelIndex);
                pixelInfo.setPixelIndexStr(pixelIndex + "");
                pixelInfo.setPixelSrcData(color);
                pixelInfo.setAddIndex(i);
                pixelInfo.setTotalNum(totalNum);
                pixelInfo.setBitmapWidth(width);
                pixelInfo.setBitmapHeight(height);

                PixelInfoCache.addPixelInfo(pixelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 1-based position of the color among the valid colors collected so far, 0 if absent
    private int computePixelOrder(int color) {
        int returnIndex = 0;
        if (pixelInfoMap != null && pixelInfoMap.size() > 0) {
            Iterator<Map.Entry<Integer, PixelInfo>> it = pixelInfoMap.entrySet().iterator();
            int validIndex = 0;
            while (it.hasNext()) {
                Map.Entry<Integer, PixelInfo> entry = it.next();
                PixelInfo pixel = entry.getValue();
                if (pixel.getPixelSrcData() == AppConfig.blankColor) {
                    continue;
                }
                validIndex++;
                if (entry.getKey() == color) {
                    returnIndex = validIndex;
                    break;
                }
            }

        }
        return returnIndex;
    }

    private void initViews() {
        backgroundView = findViewById(R.id.pixel_background_view);
        pathInvalidateView = findViewById(R.id.path_invalidate_view);

        backgroundView.setEffectResourceId(effectResId);
        pathInvalidateView.setEffectResourceId(effectResId);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        EffectAdapter adapter = new EffectAdapter();
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int resId) {
                effectResId = resId;
                pathInvalidateView.setEffectResourceId(resId);
                backgroundView.setEffectResourceId(resId);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCollector.logEvent(EffectChooseActivity.this, "finish_sharebutton_click");
                Intent intent = new Intent(EffectChooseActivity.this, ShareActivity.class);
                intent.putExtra("effectResId", effectResId);
                startActivity(intent);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View flContainer = findViewById(R.id.fl_container);
        ViewGroup.LayoutParams params = flContainer.getLayoutParams();
        // Makes the drawing container a square as wide as the screen.
        params.height = params.width = ScreenUtils.getScreenWidth(this);
        flContainer.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (openedBean != null && openedBean.getLocalPath() != null) {
            PixelInfoCache.clearPixelInfos();
            DrawPathCache.clear();
        }
    }
}
