/*
 * Shows nine category lists in a swipeable pager with a tab strip above it. Each page is a
 * PixelTypeFragment created with type index 0 to 8, and each tab gets a custom label view.
 * Clicking a tab selects it and logs an analytics event named after its category. The starting
 * page comes from the "page_index" extra and falls back to 0 when it is out of range. The
 * fragments' presenters also use this activity to show share and rate dialogs, and a request code
 * 2 result is passed on to the share dialog that was last shown.
 */
package com.cydelor.pixelart.ui.all;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.pixelart.adapter.PixelAdapter;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.ui.TrackedActivity;
import com.cydelor.pixelart.view.RateUnlockDialog;
import com.cydelor.pixelart.view.ShareDialog;

import hk.pix.editer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPixelActivity extends TrackedActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<PixelTypeFragment> fragments;
    private Toolbar toolbar;
    private ShareDialog shareDialog;
    private RateUnlockDialog rateDialog;
    /**
     * Page to open, read from the "page_index" extra in onCreate and again in onNewIntent.
     */
    int pageIndex;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_pixel);

        pageIndex = getIntent().getIntExtra("page_index", 0);
        tabLayout = findViewById(R.id.tab_layout_all_pixel);
        viewPager = findViewById(R.id.vp_all_pixel);

        initToolBar();
        // initViewPager must run before initTabView: setupWithViewPager creates the tabs from the
        // adapter, and initTabView dereferences getTabAt(0..8) without null checks.
        initViewPager();
        initTabView();
        // This runs after initTabView because it only wires tabs that already have a custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getCustomView() != null) {
                // The custom view's parent is the tab's own clickable view; the index stored as
                // its tag lets the one shared listener tell which tab was clicked.
                View tabView = (View) tab.getCustomView().getParent();
                tabView.setTag(i);
                tabView.setOnClickListener(tabClickListener);
            }
        }
        // With nine fragments, a page_index of 9 or -1 becomes 0, so setCurrentItem gets a valid
        // page.
        if (pageIndex < 0 || fragments.size() <= pageIndex) {
            pageIndex = 0;
        }
        viewPager.setCurrentItem(pageIndex);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set to the tab's index in onCreate, so unboxing it to int gives the
            // position.
            int position = (int) view.getTag();
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
            trackGroupClick(position);
        }
    };

    /**
     * Positions follow the label order in initTabView; any position outside 0..8 is logged as
     * "All". For example, position 3 is logged as type_name "Daily_Life".
     */
    private void trackGroupClick(int position) {
        String typeName;
        switch (position) {
            case 0:
                typeName = "All";
                break;
            case 1:
                typeName = "Animals";
                break;
            case 2:
                typeName = "Character";
                break;
            case 3:
                typeName = "Daily_Life";
                break;
            case 4:
                typeName = "Fashion";
                break;
            case 5:
                typeName = "Food";
                break;
            case 6:
                typeName = "Game";
                break;
            case 7:
                typeName = "Emoji";
                break;
            case 8:
                typeName = "Plant";
                break;
            default:
                typeName = "All";
        }

        Map<String, String> params = new HashMap<>(1);
        params.put("type_name", typeName);

        EventCollector.logEventWithParams(this, "materialgroup_group_click", params);
    }

    private void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_app_back);
        setSupportActionBar(toolbar);
        // The toolbar shows no title, only the back icon, and that icon finishes the activity.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initTabView() {
        tabLayout.getTabAt(0).setCustomView(createTabView(R.string.str_all));
        tabLayout.getTabAt(1).setCustomView(createTabView(R.string.str_type_animal));
        tabLayout.getTabAt(2).setCustomView(createTabView(R.string.str_type_character));
        tabLayout.getTabAt(3).setCustomView(createTabView(R.string.str_type_life));
        tabLayout.getTabAt(4).setCustomView(createTabView(R.string.str_type_fashion));
        tabLayout.getTabAt(5).setCustomView(createTabView(R.string.str_type_food));
        tabLayout.getTabAt(6).setCustomView(createTabView(R.string.str_type_game));
        tabLayout.getTabAt(7).setCustomView(createTabView(R.string.str_type_emoji));
        tabLayout.getTabAt(8).setCustomView(createTabView(R.string.str_type_plant));
    }
    
    /**
     * Inflates the tab label layout with no parent and sets its text from the given string
     * resource.
     */
    private View createTabView(int resId) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_all_pixel_tab_textview, null);
        TextView textView = view.findViewById(R.id.tv_text);
        textView.setText(resId);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The nine fragment instances live in this list, and the adapter serves them by position, so
     * page i shows category index i.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(PixelTypeFragment.newInstance(0));
        fragments.add(PixelTypeFragment.newInstance(1));
        fragments.add(PixelTypeFragment.newInstance(2));
        fragments.add(PixelTypeFragment.newInstance(3));
        fragments.add(PixelTypeFragment.newInstance(4));
        fragments.add(PixelTypeFragment.newInstance(5));
        fragments.add(PixelTypeFragment.newInstance(6));
        fragments.add(PixelTypeFragment.newInstance(7));
        fragments.add(PixelTypeFragment.newInstance(8));
        TypePagerAdapter adapter = new TypePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to three pages on each side of the current one attached, so nearby categories
        // keep their loaded lists while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears Glide's in-memory image cache every time the activity pauses, releasing the
        // bitmaps of all pages.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static entry point; the page index is put into the intent unchecked and range-checked only
     * in onCreate.
     */
    public static void launch(Context context, int pageIndex) {
        final Intent intent = new Intent(context, AllPixelActivity.class);
        intent.putExtra("page_index", pageIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running instance is reused, only the page changes; the value goes to the pager
        // without the range check done in onCreate.
        pageIndex = intent.getIntExtra("page_index", 0);
        viewPager.setCurrentItem(pageIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled, and only if a share dialog has been shown since
        // creation; any other result is ignored here.
        if (requestCode == 2 && shareDialog != null) {
            shareDialog.onShareResult();
        }
    }

    /**
     * The activity keeps the dialog in a field so that onActivityResult can reach it when the
     * share flow returns.
     */
    public void  showShareDialog(PixelBean pixelBean, ShareDialog.ShareListener shareListener, int position, PixelAdapter pixelAdapter) {
        shareDialog = new ShareDialog(this, pixelBean, shareListener, position, pixelAdapter);
        shareDialog.show();
    }

    public void  showRateDialog(PixelBean pixelBean, RateUnlockDialog.RateListener rateListener, int position, PixelAdapter pixelAdapter) {
        rateDialog = new RateUnlockDialog(this, pixelBean, rateListener, position, pixelAdapter,false);
        rateDialog.show();
    }

    /**
     * A FragmentStatePagerAdapter that returns the prebuilt instances from the list instead of
     * creating new fragments, and whose count is that list's size.
     */
    class TypePagerAdapter extends FragmentStatePagerAdapter {

        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public PixelTypeFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
