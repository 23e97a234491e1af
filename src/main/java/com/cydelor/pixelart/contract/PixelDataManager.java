/*
 * Exposes the pixel DAO through a lazily created process-wide singleton bound to the application
 * context, forwarding each call to PixelDataDao. List saves walk from the last element to the
 * first. Each save stamps times with the current milliseconds and reads sort by times descending,
 * so the first element gets the latest or an equal stamp and is read back first. It also picks a
 * random labelled pixel record.
 */
package com.cydelor.pixelart.contract;

import android.content.Context;

import com.cydelor.common.context.AppContext;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.MData;
import com.cydelor.pixelart.bean.PixelBean;

import java.util.List;
import java.util.Random;

public class PixelDataManager {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PixelDataManager instance;

    private PixelDataDao pixelDataDao;

    private PixelDataManager(Context context) {
        pixelDataDao = new PixelDataDao(context);
    }

    /**
     * The first call creates the instance with AppContext.getAppContext(); later calls return the
     * same object without taking the lock.
     */
    public static PixelDataManager getInstance() {
        if (null == instance) {
            synchronized (PixelDataManager.class) {
                if (null == instance) {
                    instance = new PixelDataManager(AppContext.getAppContext());
                }
            }
        }
        return instance;
    }

    public void savePixelBeans(List<PixelBean> beans){
        for (int i = beans.size()-1; i >=0; i--) {
            pixelDataDao.savePixelData(beans.get(i));
        }
    }

    public void savePixelData(PixelBean bean) {
        pixelDataDao.savePixelData(bean);
    }

    public void saveLabelledPixelData(PixelBean bean) {
        pixelDataDao.saveLabelledPixelData(bean);
    }

    public void saveMyPixelData(PixelBean bean) {
        pixelDataDao.saveMyPixelData(bean);
    }

    public void deletePixelBean(PixelBean bean) {
        pixelDataDao.deletePixelBean(bean);
    }

    public List<PixelBean> queryPixelData() {
        return pixelDataDao.queryPixelData();
    }

    public List<PixelBean> queryMyPixelData() {
        return pixelDataDao.queryMyPixelData();
    }

    public List<FeaturePixelBean> queryFeaturePixelBeans() {
        return pixelDataDao.queryFeaturePixelBeans();
    }

    public void saveFeaturePixelBeans(List<FeaturePixelBean> beans) {
        for (int i = beans.size()-1 ; i >=0; i--) {
            pixelDataDao.saveFeaturePixelBean(beans.get(i));
        }
    }

    public MData queryPixelDataById(int pixelId) {
      return pixelDataDao.queryPixelDataById(pixelId);
    }

    public List<PixelBean> queryByFeatureGroup(int featureGroupType){
        return pixelDataDao.queryByFeatureGroup(featureGroupType);
    }

    public List<PixelBean> queryByGroupType(int groupType){
       return pixelDataDao.queryByGroupType(groupType);
    }

    public void saveFeaturePixelDatas(List<PixelBean> beans){
        for (int i = beans.size()-1; i >= 0; i--) {
            pixelDataDao.saveFeaturePixelData(beans.get(i));
        }
    }

    public void removeFeaturePixelBeans(List<FeaturePixelBean> selectedBeans) {
        pixelDataDao.deleteFeaturePixelBeans(selectedBeans);
    }

    /**
     * Picks uniformly among the rows whose labels contain 2, via queryLabelledPixelData; returns
     * null when there are none. A new Random is created on each call.
     */
    public PixelBean getRandomPixelBean(){
        List<PixelBean> pixelBeans = pixelDataDao.queryLabelledPixelData();
        if(pixelBeans == null || pixelBeans.size() == 0){
            return null;
        }
        Random random = new Random();
        int index = random.nextInt(pixelBeans.size());
        return pixelBeans.get(index);
    }

}
