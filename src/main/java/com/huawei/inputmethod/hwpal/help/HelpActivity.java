/*
 * Shows a four-page tutorial in a ViewPager with four indicator dots, then sends the user back to
 * a screen picked by the launch intent. onCreate reads the extras: the from-activity tag chooses
 * the action bar icon, whether all four pages or only the target page are shown, and where onBack
 * goes; the target page is clamped to 0..3. Each page index reached in onCreate and onPageSelected
 * is added once to mReadPageList, which onPause broadcasts. MyPagerAdapter serves views straight
 * from mList, so mList is filled before notifyDataSetChanged.
 */
package com.huawei.inputmethod.hwpal.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.inputmethod.hwpal.PackageUtil;
import com.huawei.inputmethod.hwpal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    static final String TAG = "HelpActivity";
    /**
     * Bounds for clamping the target page; MAX_PAGE_NUM is also the page on which the Know
     * button's visibility is handled.
     */
    private static final int MIN_PAGE_NUM = 0;
    private static final int MAX_PAGE_NUM = 3;
    private ViewPager mViewPager;
    private MyPagerAdapter mMyPagerAdapter;
    /**
     * Page views in adapter order; a pager position indexes this list directly.
     */
    private List<View> mList;

    private LayoutInflater mInflater;

    private int mCurrentPage;

    private String mFromActivity;
    private String mQueryString;
    private Button mButtonKnow;

    /**
     * Distinct page indices seen, in the order first reached; contains checks keep duplicates out.
     */
    private ArrayList<Integer> mReadPageList = new ArrayList<Integer>();
    /**
     * Set from the "PinyinIME" boolean extra. When true, reaching the last page in onPageSelected
     * shows the Know button again after hiding it.
     */
    private boolean mButtonShow = false;

    private LinearLayout mIndicateContainer;
    private List<ImageView> mIndicateList = new ArrayList<ImageView>();
    /**
     * One "current" drawable per page at indices 0..3, followed by the normal dot drawable as the
     * last entry.
     */
    private int[] mImageRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_hwime_tutorial);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mIndicateContainer = (LinearLayout) findViewById(R.id.indicate_containder);
        // Needs setContentView first, since it finds the dot views in the content layout.
        addIndicateList();
        mInflater = getLayoutInflater();
        Intent intent = getIntent();
        mFromActivity = intent.getStringExtra(HelpConstant.EXTRA_KEY_FROM_ACTIVIY);
        // The action bar is set up only from ICE_CREAM_SANDWICH on, and only when one exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar mActionBar = getActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setDisplayShowHomeEnabled(true);
                mActionBar
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bk));
                // A non-null, non-empty tag other than FROM_ACTIVITY_INTERNAL gets
                // helpcenter_app_icon; null, empty or internal get app_icon.
                if ((mFromActivity != null)
                        && (!mFromActivity.equals(HelpConstant.FROM_ACTIVITY_INTERNAL))
                        && (!mFromActivity.equals(""))) {
                    mActionBar.setIcon(R.drawable.helpcenter_app_icon);
                } else {
                    mActionBar.setIcon(R.drawable.app_icon);
                }
            }
        }
        mList = new ArrayList<View>();
        mMyPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // The query is kept only for a search launch, so onBack can send it back with the search
        // intent.
        if (HelpConstant.FROM_ACTIVITY_SEARCH.equals(mFromActivity)) {
            mQueryString = intent.getStringExtra(HelpConstant.EXTRA_KEY_QUERY_STRING);
        }
        // A missing extra gives 0; for example 7 is clamped to 3 and -2 to 0.
        mCurrentPage = intent.getIntExtra(HelpConstant.EXTRA_KEY_TARGET_PAGE, 0);
        if (mCurrentPage > MAX_PAGE_NUM) {
            mCurrentPage = MAX_PAGE_NUM;
        }
        if (mCurrentPage < MIN_PAGE_NUM) {
            mCurrentPage = MIN_PAGE_NUM;
        }
        // Any exception while building pages is logged and swallowed, and the pager then shows
        // whatever mList holds by then.
        try {
            View page1 = mInflater.inflate(R.layout.page1, null);
            View page2 = mInflater.inflate(R.layout.page2, null);
            View page3 = mInflater.inflate(R.layout.page3, null);
            View page4 = mInflater.inflate(R.layout.page4, null);
            String lang = Locale.getDefault().getLanguage();
            String region = Locale.getDefault().getCountry();
            // For a zh-CN locale where PackageUtil finds no context for the named package, page 1
            // gets the no-voice image and voice_text is hidden. Pages 2..4 get the same images in
            // both branches.
            if (lang.equals("zh") // zh is chinese language
                    && (region.equals("CN")) // CN is China region
                    && (PackageUtil.getOuterPackageContext(this, "com.huawei.vassistant") == null)) {
                ImageView pageImage1 = (ImageView) page1.findViewById(R.id.page_image_1);
                TextView voiceText = (TextView) page1.findViewById(R.id.voice_text);
                pageImage1.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.page_image1_novoice));
                if (voiceText != null) {
                    voiceText.setVisibility(View.GONE);
                }
                ImageView pageImage2 = (ImageView) page2.findViewById(R.id.page_image_2);
                pageImage2.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.page_image2));
                ImageView pageImage3 = (ImageView) page3.findViewById(R.id.page_image_3);
                pageImage3.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.page_image3));
                ImageView pageImage4 = (ImageView) page4.findViewById(R.id.page_image_4);
                pageImage4.setImageResource(R.drawable.page_image4);
            } else {
                ImageView pageImage1 = (ImageView) page1.findViewById(R.id.page_image_1);
                pageImage1.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.page_image1));
                ImageView pageImage2 = (ImageView) page2.findViewById(R.id.page_image_2);
                pageImage2.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.page_image2));
                ImageView pageImage3 = (ImageView) page3.findViewById(R.id.page_image_3);
                pageImage3.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.page_image3));
                ImageView pageImage4 = (ImageView) page4.findViewById(R.id.page_image_4);
                pageImage4.setImageResource(R.drawable.page_image4);
            }
            // Every launch except FAQ or search gets all four pages, jumps to the target page
            // without animation and updates the dots.
            if (!HelpConstant.FROM_ACTIVITY_FAQ.equals(mFromActivity)
                    && !HelpConstant.FROM_ACTIVITY_SEARCH.equals(mFromActivity)) {
                mList.add(page1);
                mList.add(page2);
                mList.add(page3);
                mList.add(page4);
                mButtonKnow = (Button) page4.findViewById(R.id.buttonKnow);
                mButtonKnow.setOnTouchListener(this);
                mViewPager.setCurrentItem(mCurrentPage, false);
                setIndicate(mCurrentPage);
            } else {
                // FAQ and search launches get only the target page, so the adapter count is 1 and
                // that page sits at pager position 0. The Know button is wired only when that page
                // is page 4.
                switch (mCurrentPage) {
                    case 0:
                        mList.add(page1);
                        break;
                    case 1:
                        mList.add(page2);
                        break;
                    case 2:
                        mList.add(page3);
                        break;
                    case 3:
                        mList.add(page4);
                        mButtonKnow = (Button) page4.findViewById(R.id.buttonKnow);
                        mButtonKnow.setOnTouchListener(this);
                        break;
                    default:
                        break;
                }
                mIndicateContainer.setBackgroundDrawable(null);
            }
        } catch (Exception e) {
            Log.d(HelpActivity.TAG, "Tutorial-exception is catched");
        }
        // Tells the pager that mList is now filled, so it reads the new count.
        mMyPagerAdapter.notifyDataSetChanged();
        mButtonShow = intent.getBooleanExtra("PinyinIME", false);
        if (!mReadPageList.contains(mCurrentPage)) {
            mReadPageList.add(mCurrentPage);
        }
        // Starting on the last page leaves the Know button hidden at the end of onCreate, whatever
        // mButtonShow says.
        if (mCurrentPage == MAX_PAGE_NUM) {
            mButtonKnow.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBack();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first back key-down, with repeat count 0, runs onBack; repeats and other keys
        // get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Pages are the same View objects as in mList, matched by identity in isViewFromObject. No
     * pager state is saved or restored.
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Removes the page by its position in mList, the same index instantiateItem added it from.
         */
        @Override
        public void destroyItem(View collection, int position, Object object) {
            ((ViewPager) collection).removeView(mList.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ((ViewPager) collection).addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Moves the dots, records the page, and on the last page hides the Know button, then shows it
     * again only when mButtonShow is true.
     */
    public void onPageSelected(int position) {
        mCurrentPage = position;
        setIndicate(mCurrentPage);
        if (!mReadPageList.contains(mCurrentPage)) {
            mReadPageList.add(mCurrentPage);
        }
        if (mCurrentPage == MAX_PAGE_NUM) {
            mButtonKnow.setVisibility(View.GONE);
            if (mButtonShow == true) {
                mButtonKnow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs onBack on ACTION_UP over the Know button. Returning false leaves the button's normal
     * touch handling in place.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case (R.id.buttonKnow):
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onBack();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Each launch source is returned to its own screen. A help-list launch goes to
     * HelpListActivity; a FAQ launch goes to the help-center FAQ class with the father key; a
     * search launch goes to the result class with the saved query; any other tag just finishes.
     * Each new intent uses FLAG_ACTIVITY_CLEAR_TOP, and the activity finishes after starting it.
     */
    protected void onBack() {
        if (HelpConstant.FROM_ACTIVITY_HELPLIST.equals(mFromActivity)) {
            Intent intent = new Intent(this, HelpListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (HelpConstant.FROM_ACTIVITY_FAQ.equals(mFromActivity)) {
            Intent intent = new Intent(HelpConstant.HELP_CENTER_HELP_ACTION);
            intent.setClassName(HelpConstant.HELP_CENTER_PACKAGE_NAME,
                    HelpConstant.HELP_CENTER_FAQCLASS_NAME);
            intent.putExtra(HelpConstant.EXTRA_KEY_FATHER_KEY,
                    HelpConstant.FROM_ACTIVITY_FAQ);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (HelpConstant.FROM_ACTIVITY_SEARCH.equals(mFromActivity)) {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setClassName(HelpConstant.HELP_CENTER_PACKAGE_NAME,
                    HelpConstant.HELP_CENTER_RESULTCLASS_NAME);
            intent.putExtra(HelpConstant.EXTRA_KEY_QUERY_STRING, mQueryString);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Every pause broadcasts the pages read so far, tagged with this package name, before
        // super.onPause.
        Intent intent = new Intent(HelpConstant.HELP_CENTER_READ_ACTION);
        intent.putExtra(HelpConstant.EXTRA_KEY_FROM_PACKAGE, HelpConstant.HWIME_PACKAGE_NAME);
        intent.putIntegerArrayListExtra(HelpConstant.EXTRA_KEY_READ_PAGES, mReadPageList);
        sendBroadcast(intent);
        super.onPause();
    }

    /**
     * Dots are added in page order, so index i in mIndicateList is the dot for page i.
     */
    private void addIndicateList() {
        ImageView indicatePage1 = (ImageView) findViewById(R.id.page1_point);
        ImageView indicatePage2 = (ImageView) findViewById(R.id.page2_point);
        ImageView indicatePage3 = (ImageView) findViewById(R.id.page3_point);
        ImageView indicatePage4 = (ImageView) findViewById(R.id.page4_point);

        mIndicateList.add(indicatePage1);
        mIndicateList.add(indicatePage2);
        mIndicateList.add(indicatePage3);
        mIndicateList.add(indicatePage4);
        mImageRes = new int[] {R.drawable.navi_current_1, R.drawable.navi_current_2,
                R.drawable.navi_current_3, R.drawable.navi_current_4, R.drawable.navi_normal
        };

    }

    /**
     * Example: currentPage 2 gives dot 2 navi_current_3 and dots 0, 1 and 3 navi_normal. A value
     * outside 0..3 matches no dot, so all four show the normal image.
     */
    private void setIndicate(int currentPage) {
        View im = null;
        for (int i = 0; i < mIndicateList.size(); i += 1) {
            im = mIndicateList.get(i);
            if (i == currentPage) {
                im.setBackgroundResource(mImageRes[currentPage]);
            } else {
                im.setBackgroundResource(mImageRes[mImageRes.length - 1]);
            }
        }

    }
}
