/*
 * Runs pixel storage work off the main thread through AppExecutors. Loading queries the user's own
 * works from PixelDataManager on the disk executor and posts either the list or an error code back
 * through the main executor. Deleting a work removes its record at once and removes its three
 * files in the background.
 */
package com.cydelor.pixelart.ui.pixellist;

import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.executor.AppExecutors;
import com.cydelor.pixelart.util.FileUtil;

import java.io.File;
import java.util.List;

public class PixelDataModel
{
    private AppExecutors executors;

    public PixelDataModel()
    {
        executors = new AppExecutors();
    }

    public void deleteBeanFiles(PixelBean pixelBean)
    {// 获取图片数据
        // The paths are read into final locals before deletePixel(), and the background task works
        // from these copies.
        final String bgImagePath = pixelBean.getBgImagePath();
        final String frImagePath = pixelBean.getFrImagePath();
        final String drawDataPath = pixelBean.getDrawDataPath();
        pixelBean.deletePixel();
        executors.diskIO().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // A single try covers all three deletions, so an exception on one file skips the
                // files after it and is only printed.
                try
                {
                    FileUtil.deleteFile(new File(bgImagePath));
                    FileUtil.deleteFile(new File(frImagePath));
                    FileUtil.deleteFile(new File(drawDataPath));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadPixelBeans(final LoadCallback callback)
    {
        executors.diskIO().execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Runs on the disk executor; the result is handed to the main executor, so the
                    // callback methods run there.
                    final List<PixelBean> pixelBeanList = PixelDataManager.getInstance().queryMyPixelData();
                    executors.mainThread().execute(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // A null callback is allowed, and the loaded list is then dropped.
                            if (callback != null)
                            {
                                callback.onLoaded(pixelBeanList);
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    // Any exception from the query becomes error code -100 on the main thread, and
                    // the exception itself is not passed on.
                    executors.mainThread().execute(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (callback != null)
                            {
                                callback.onLoadFailed(-100);
                            }

                        }
                    });
                }
            }
        });
    }


    public interface LoadCallback
    {
        void onLoaded(List<PixelBean> pixelBeanList);

        void onLoadFailed(int errorCode);
    }
}
