/*
 * Drives TutorialActivity's six-page ViewPager with its Next, Previous and Skip buttons, a
 * synthesized swipe on the text area, and back. It checks page texts, button visibility, the
 * indicator row and the finishing result. JUnit makes a new test instance for each method, so the
 * field initializers give every test its own activity, already set up, on page 0. Helper methods
 * read a TextView's text, the resource an indicator image came from, and play a three-event
 * horizontal touch gesture.
 */
package com.example.apletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevio.apletv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private final TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
    /**
     * Looked up once after setup; every assertion on the current page reads this same pager.
     */
    private final ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);

    @Test
    public void pagesFollowNextPreviousAndTheLastPageOffersStart() {
        assertEquals(tutorial.getString(R.string.tutorial_info_title_page_1), text(R.id.pageTitle));
        assertEquals(tutorial.getString(R.string.tutorial_info_text_page_1), text(R.id.pageBody));
        assertEquals(View.GONE, tutorial.findViewById(R.id.previousButton).getVisibility());
        ViewGroup indicators = (ViewGroup) tutorial.findViewById(R.id.pageIndicatorHolder);
        assertEquals(6, indicators.getChildCount());
        // After layout the indicator row must sit wholly below the body text: its top edge is at
        // or under the body's bottom edge.
        assertTrue(indicators.getTop() >= tutorial.findViewById(R.id.pageBody).getBottom());

        tutorial.findViewById(R.id.nextButton).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_info_title_page_2), text(R.id.pageTitle));
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.previousButton).getVisibility());
        // After one Next, indicator 1 is drawn from the selected drawable and indicator 0 goes
        // back to the default one.
        assertEquals(R.drawable.progress_indicator_selected, drawableOf(indicators.getChildAt(1)));
        assertEquals(R.drawable.progress_indicator_default, drawableOf(indicators.getChildAt(0)));

        // Four more clicks go from page 1 to page 5, the last of six. There Next is hidden and the
        // skip button's text changes to the start label.
        for (int i = 0; i < 4; i++) {
            tutorial.findViewById(R.id.nextButton).performClick();
        }
        assertEquals(5, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_info_title_page_6), text(R.id.pageTitle));
        assertEquals(View.GONE, tutorial.findViewById(R.id.nextButton).getVisibility());
        assertEquals(tutorial.getString(R.string.tutorial_start_button), text(R.id.skipButton));

        // One step back restores the skip label, so the start text is tied to the last page.
        tutorial.findViewById(R.id.previousButton).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_skip_button), text(R.id.skipButton));
    }

    @Test
    public void flingOnTheTextAreaTurnsThePage() {
        View holder = tutorial.findViewById(R.id.infoTextHolder);
        // A leftward drag from x=300 to x=20 advances one page; the opposite drag from 20 to 300
        // returns to page 0.
        fling(holder, 300, 20);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_info_title_page_2), text(R.id.pageTitle));
        fling(holder, 20, 300);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void skipAndBackFinishWithOk() {
        // Skip must finish with RESULT_OK. Back is tested on a second activity because the first
        // one is already finishing.
        tutorial.findViewById(R.id.skipButton).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());

        TutorialActivity other = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    private static void fling(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = 10;
        // All three events share one downTime, so they form one gesture. The MOVE at +20 ms lands
        // halfway: for 300 to 20, x=160. The 40 ms span makes the motion fast enough to count as a
        // fling.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs anything the gesture posted to the main thread, such as the page change, before the
        // test reads the pager.
        ShadowLooper.idleMainLooper();
    }

    private static int drawableOf(View indicator) {
        // Robolectric records the resource id a drawable was loaded from, which lets the test
        // compare indicator images by id.
        return shadowOf(((ImageView) indicator).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) tutorial.findViewById(id)).getText().toString();
    }
}
