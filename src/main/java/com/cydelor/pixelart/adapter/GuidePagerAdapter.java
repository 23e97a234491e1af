/*
 * Shows a three-page guide, each page with two tip texts and a frame animation in an ImageView.
 * Each position has its own ImageFrameAnimator, created the first time the page is built and
 * pointed at the new ImageView when the page is built again. The page-change listener registered
 * in the constructor stops the animation of the page being left and starts the one of the selected
 * page, tracking the current page. The last page also reports single taps to an
 * OnGuideTapListener, and releaseAnimations frees all three animators so later page builds create
 * new ones.
 */
package com.cydelor.pixelart.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.pixelart.util.ImageFrameAnimator;

import hk.pix.editer.R;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * Starts at 0, so the first page starts animating when built, without waiting for a selection
     * event.
     */
    private int currentPage;

    private int[] zoomFrames = {
            R.drawable.guide_1_19,
    };

    private int[] colorFrames = {
            R.drawable.guide_2_19,
    };

    private int[] fillFrames = {
            R.drawable.guide_3_19,
    };

    /**
     * One animator per page, each left null until its page is first built and again after
     * releaseAnimations.
     */
    private ImageFrameAnimator zoomAnimation;
    private ImageFrameAnimator colorAnimation;
    private ImageFrameAnimator fillAnimation;


    /**
     * The ViewPager is used only to register the listener; the adapter must still be set on it
     * separately.
     */
    public GuidePagerAdapter(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops the page being left, using the value saved by the previous selection.
                switch (currentPage) {
                    case 0:
                        if (zoomAnimation != null) {
                            zoomAnimation.stop();
                        }
                        break;
                    case 1:
                        if (colorAnimation != null) {
                            colorAnimation.stop();
                        }
                        break;
                    case 2:
                        if (fillAnimation != null) {
                            fillAnimation.stop();
                        }
                        break;
                }

                switch (position) {
                    case 0:
                        if (zoomAnimation != null) {
                            zoomAnimation.start();
                        }
                        break;
                    case 1:
                        if (colorAnimation != null) {
                            colorAnimation.start();
                        }
                        break;
                    case 2:
                        if (fillAnimation != null) {
                            fillAnimation.start();
                        }
                        break;
                }
                // Saved so the next selection knows which animation to stop and instantiateItem
                // knows which page may start at once.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getCount() {
        // The page count is fixed; positions 0 and 1 and the default branch for 2 in
        // instantiateItem cover exactly these three.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_guide_pixel_game_big_layout, container, false);

        ImageView imageView = view.findViewById(R.id.iv_animation);

        TextView tipView1 = view.findViewById(R.id.tv_tip_1);
        TextView tipView2 = view.findViewById(R.id.tv_tip_2);
        switch (position) {
            case 0:
                tipView1.setText(R.string.str_zoom_tip);
                tipView2.setText(R.string.str_zoom_pinch);
                // A rebuilt page reuses the animator and only swaps in its new ImageView.
                if (zoomAnimation == null) {
                    zoomAnimation = new ImageFrameAnimator(imageView, zoomFrames, 80);
                } else {
                    zoomAnimation.setImageView(imageView);
                }
                // The ViewPager also builds neighbouring pages offscreen, so only the current page
                // starts animating here; the others start in onPageSelected.
                if (position == currentPage) {
                    zoomAnimation.start();
                }
                break;
            case 1:
                tipView1.setText(R.string.color);
                tipView2.setText(R.string.Tap_to_fill_in_the_number);
                if (colorAnimation == null) {
                    colorAnimation = new ImageFrameAnimator(imageView, colorFrames, 80);
                } else {
                    colorAnimation.setImageView(imageView);
                }
                if (position == currentPage) {
                    colorAnimation.start();
                }

                break;
            // Handles position 2, the last page.
            default:
                tipView1.setText(R.string.consecutive_color);
                tipView2.setText(R.string.long_press_or_choose_two_finger_mode_to_switch_on_consecutive_color_mode);
                if (fillAnimation == null) {
                    fillAnimation = new ImageFrameAnimator(imageView, fillFrames, 80);
                } else {
                    fillAnimation.setImageView(imageView);
                }
                if (position == currentPage) {
                    fillAnimation.start();
                }

                // Created per page build, so each rebuilt last page gets its own detector.
                final GestureDetector gestureDetector = new GestureDetector(container.getContext(),
                        new GestureDetector.SimpleOnGestureListener(){
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                if (tapListener != null){
                                    tapListener.onGuideTap();
                                }
                                return true;
                            }

                            @Override
                            public boolean onDown(MotionEvent e) {
                                return true;
                            }
                        });

                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every event is fed to the detector and consumed, so the detector sees
                        // the whole touch sequence.
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });

                break;
        }

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Each field is nulled after release, so onPageSelected skips it and the next build of that
     * page creates a fresh animator.
     */
    public void releaseAnimations() {
        if (zoomAnimation != null) {
            zoomAnimation.release();
            zoomAnimation = null;
        }

        if (colorAnimation != null) {
            colorAnimation.release();
            colorAnimation = null;
        }

        if (fillAnimation != null) {
            fillAnimation.release();
            fillAnimation = null;
        }
    }

    /**
     * May stay null, in which case taps on the last page are consumed without a callback.
     */
    private OnGuideTapListener tapListener;

    public void setTapListener(OnGuideTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface OnGuideTapListener {
        void onGuideTap();
    }
}
