/*
 * Plays a looping frame animation on an ImageView. The Handler callback for message 561 shows the
 * current drawable resource, advances the index with wrap-around, and re-posts itself after
 * frameDelay milliseconds. start begins the loop. stop removes pending messages but keeps
 * frameIndex, so a later start resumes at the next frame. release also clears and drops the view.
 * The Handler binds to the Looper of the thread that constructs this object.
 */
package com.cydelor.pixelart.util;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * 描述:
 */

public class ImageFrameAnimator {
    private ImageView imageView;
    private int[] frames;
    private int frameDelay;
    private int frameIndex = 0;

    public ImageFrameAnimator(ImageView imageView, int[] frames, int frameDelay){
        this.imageView = imageView;
        this.frames = frames;
        this.frameDelay = frameDelay;
    }

    public void stop(){
        handler.removeMessages(561);
    }

    public void release(){
        handler.removeMessages(561);
        if(null != imageView){
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
            imageView = null;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 561) {
                // Dropping any queued 561 first keeps a single loop running even if start was
                // called repeatedly.
                handler.removeMessages(561);
                imageView.setImageResource(frames[frameIndex]);
                frameIndex++;
                if(frameIndex >= frames.length){
                    frameIndex = 0;
                }
                handler.sendEmptyMessageDelayed(561,
                        frameDelay);
            }
            return true;
        }
    });


    public void start(){
        handler.sendEmptyMessage(561);
    }

    public void setImageView(ImageView imgView){
        if(null != imageView){
            imageView.setImageResource(0);
        }
        this.imageView = imgView;
    }
}
