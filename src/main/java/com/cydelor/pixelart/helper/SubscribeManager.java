/*
 * Tracks the subscription state. It saves an auto-renewing purchase found in a billing inventory
 * to default storage, and keeps a once-per-day sync marker in shared preferences. needsSync stays
 * true until updateSyncTime stores the current date string from DateUtils.
 */
package com.cydelor.pixelart.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.common.context.AppContext;
import com.cydelor.common.storage.Storage;
import com.cydelor.common.utils.Logger;
import com.cydelor.pixelart.util.DateUtils;

import java.util.List;

public class SubscribeManager {
    private static volatile SubscribeManager instance;
    /**
     * Uses double-checked locking, and the volatile field makes the fully built instance visible
     * to other threads.
     */
    public static SubscribeManager getInstance(){
        if(instance==null){
            synchronized(SubscribeManager.class){
                if(instance==null){
                    instance=new SubscribeManager();
                }
            }
        }
        return instance;
    }
    private boolean needUpdate=true;
    private boolean autoRenewing=false;
    public boolean needsUpdateNow(){
        return needsUpdate(AppContext.getAppContext());
    }
    /**
     * Returns true on every call; needUpdate is only logged.
     */
    public boolean needsUpdate(Context ctx){
        Logger.debug("SubscribeManager","needUpdate="+needUpdate);
        return true;
    }
    public void saveSubscription(Context ctx,Purchase purchase){
        Storage storage=Storage.getDefault(ctx);
        // The purchase is stored even when it is null, replacing any earlier one, and autoRenewing
        // is set to match it.
        storage.put("purchase_key",purchase);
        if(purchase!=null&&purchase.isAutoRenewing()){
            autoRenewing=true;
        }else{
            autoRenewing=false;
        }
    }

    public void syncPurchases(Inventory inventory){
        Logger.debug("SubscribeManager","start sync");
        if(inventory!=null){
            List<Purchase> purchaseList=inventory.getAllPurchases();
            Purchase latestPurchase=null;
            // The last auto-renewing purchase in list order wins; if there is none, nothing is
            // saved and the stored purchase stays as it was.
            for(Purchase purchase:purchaseList){
                if(purchase!=null&&purchase.isAutoRenewing()){
                    latestPurchase=purchase;
                }
            }
            if(latestPurchase!=null){
                Logger.debug("SubscribeManager","p not null");
                getInstance().saveSubscription(AppContext.getAppContext(),latestPurchase);
            }
        }
    }

    public boolean needsSync(Context ctx){
        SharedPreferences sharedPreferences=
                ctx.getSharedPreferences("sp_subscribe",Context.MODE_PRIVATE);
        String sync_time=sharedPreferences.getString("sync_time","");
        // Compares the stored date string with today's, so after updateSyncTime runs, this returns
        // false until DateUtils reports a new date.
        return !sync_time.equals(DateUtils.getTodayDate());
    }

    public void updateSyncTime(Context ctx){
        SharedPreferences sharedPreferences=
                ctx.getSharedPreferences("sp_subscribe",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("sync_time",DateUtils.getTodayDate());
        // apply writes asynchronously, so this method returns before the value reaches disk.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }





}
