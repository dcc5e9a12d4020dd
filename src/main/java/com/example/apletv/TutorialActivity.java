/*
 * First-run walkthrough made of a ViewPager of tutorial pages, a title and body text area, skip,
 * next and previous buttons, and a row of dot indicators. Every page change, whether from swiping
 * the pager, swiping the text area or pressing the buttons, goes through the pager's listener into
 * updateData. updateData rewrites the text, the button visibility and the selected dot for that
 * position. initUI must run after the adapter is set, because it builds one dot per adapter page
 * and then draws the first page itself. Leaving by the skip button or Back always finishes with
 * RESULT_OK for the caller.
 */
package com.example.apletv;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.apletv.adapters.TutorialPagerAdapter;
import com.example.apletv.interfaces.OnSwipeTouchListener;
import com.brabevio.apletv.R;

import java.util.ArrayList;

public class TutorialActivity extends FragmentActivity
{
    private TutorialPagerAdapter pagerAdapter;
    private ViewPager mViewPager;

    private TextView pageTitle;
    private TextView pageBody;

    private TextView skipButton;

    private RelativeLayout infoTextHolder;

    private LinearLayout pageIndicatorHolder;
    /**
     * One dot per adapter page, indexed by page position; null until addPageIndicators runs.
     */
    private ImageView indicators[];

    private TextView nextButton;
    private TextView previousButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            // Fires for page changes after setup; the starting page is drawn by initUI instead.
            public void onPageSelected(int position)
            {
                updateData(position);
            };
        });

        // Runs after setAdapter so the adapter count and current item are available to initUI.
        initUI();
    }

    public void initUI()
    {
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        pageBody = (TextView) findViewById(R.id.pageBody);

        skipButton = (TextView) findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClose();
            }
        });

        infoTextHolder = (RelativeLayout) findViewById(R.id.infoTextHolder);
        // Horizontal swipes on the text area, which sits outside the pager, move the pager one
        // page just as the buttons do: left goes forward, right goes back.
        infoTextHolder.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                // ViewPager keeps the requested index within its page range, so swiping past the
                // first or last page leaves it where it is.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }

            @Override
            public void onSwipeRight()
            {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });

        nextButton = (TextView) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        previousButton = (TextView) findViewById(R.id.previousButton);
        previousButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });

        pageIndicatorHolder = (LinearLayout) findViewById(R.id.pageIndicatorHolder);
        // The dots must exist before updateData runs, because selectPageIndicator returns early
        // while the array is still null.
        addPageIndicators();

        // The pager starts at 0 here, so this shows the first page's text, hides Previous and
        // selects the first dot.
        updateData(mViewPager.getCurrentItem());
    }

    /**
     * Texts are fixed for six positions, 0 to 5; any other position leaves the screen unchanged.
     * Only position 0 hides Previous, and only position 5 hides Next and relabels the skip button
     * with the start text.
     */
    private void updateData(int position)
    {
        switch (position)
        {
        case 0:
            pageTitle.setText(getString(R.string.tutorial_info_title_page_1));
            pageBody.setText(getString(R.string.tutorial_info_text_page_1));
            skipButton.setText(R.string.tutorial_skip_button);
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            selectPageIndicator(position);
            break;
        case 1:
            pageTitle.setText(getString(R.string.tutorial_info_title_page_2));
            pageBody.setText(getString(R.string.tutorial_info_text_page_2));
            skipButton.setText(R.string.tutorial_skip_button);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            selectPageIndicator(position);
            break;
        case 2:
            pageTitle.setText(getString(R.string.tutorial_info_title_page_3));
            pageBody.setText(getString(R.string.tutorial_info_text_page_3));
            skipButton.setText(R.string.tutorial_skip_button);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            selectPageIndicator(position);
            break;
        case 3:
            pageTitle.setText(getString(R.string.tutorial_info_title_page_4));
            pageBody.setText(getString(R.string.tutorial_info_text_page_4));
            skipButton.setText(R.string.tutorial_skip_button);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            selectPageIndicator(position);
            break;
        case 4:
            pageTitle.setText(getString(R.string.tutorial_info_title_page_5));
            pageBody.setText(getString(R.string.tutorial_info_text_page_5));
            skipButton.setText(R.string.tutorial_skip_button);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            selectPageIndicator(position);
            break;
        case 5:
            pageTitle.setText(getString(R.string.tutorial_info_title_page_6));
            pageBody.setText(getString(R.string.tutorial_info_text_page_6));
            // On the last page the skip button becomes the button that starts the app; it still
            // calls onClose.
            skipButton.setText(R.string.tutorial_start_button);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            selectPageIndicator(position);
            break;
        }
    }

    /**
     * Builds one ImageView dot per adapter page inside the holder, all with the default drawable
     * and the same horizontal margin on each side. Returns without building anything when the
     * adapter is null.
     */
    public void addPageIndicators()
    {
        if (pagerAdapter == null)
            return;

        indicators = new ImageView[pagerAdapter.getCount()];

        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            indicators[i] = new ImageView(this);
            indicators[i].setImageDrawable(getResources().getDrawable(R.drawable.progress_indicator_default));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            // getDimension gives pixels as a float; the cast drops the fraction.
            lp.leftMargin = (int) getResources().getDimension(R.dimen.tutorial_page_indicator_margin_horizontal);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.tutorial_page_indicator_margin_horizontal);
            indicators[i].setLayoutParams(lp);

            pageIndicatorHolder.addView(indicators[i]);
        }
    };

    /**
     * Resets every dot to the default drawable, then marks the one at position and plays the pop
     * animation on it, so exactly one dot is selected. Position must be a valid index into the dot
     * array.
     */
    public void selectPageIndicator(int position)
    {
        if (indicators == null)
            return;

        for (int i = 0; i < indicators.length; i++)
            indicators[i].setImageDrawable(getResources().getDrawable(R.drawable.progress_indicator_default));

        indicators[position].setImageDrawable(getResources().getDrawable(R.drawable.progress_indicator_selected));

        animateIndicator(indicators[position]);
    }

    /**
     * On API level 11 and later, scales the view from half size to full on both axes over 300 ms,
     * with both axes running together and easing in and out. On older versions it does nothing,
     * and the dot only changes its drawable.
     */
    public void animateIndicator(View v)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0.5f, 1f);
            scaleDownX.setDuration(300);
            scaleDownY.setDuration(300);

            ArrayList<Animator> anims = new ArrayList<Animator>();
            anims.add(scaleDownX);
            anims.add(scaleDownY);

            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.playTogether(anims);
            scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleDown.start();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does the same as skip, so the caller sees RESULT_OK rather than RESULT_CANCELED.
        onClose();
    }

    private void onClose()
    {
        // HomeActivity shows the disclaimer when it receives this result.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
