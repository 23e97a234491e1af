package com.cydelor.bzmedia.recorder;

import android.graphics.Bitmap;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.utils.BZLogUtil;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's native video recorder (BZMedia): a small Java replacement with the
 * members the share screens call. It hands the encoding to jcodec, which writes an H.264 MP4 with
 * no audio track. Each frame is copied when it is given, and frame n is timed at n / rate seconds,
 * however fast the frames come. The file is complete when stopRecord returns.
 */
public class VideoRecorderNative {
    private static final String TAG = "VideoRecorderNative";

    private int recordWidth;
    private int recordHeight;
    private int videoRate = 30;
    private FileChannelWrapper channel;
    private SequenceEncoder encoder;
    private Picture picture;
    private int[] argb;

    /**
     * jcodec's encoder keeps its own key-frame interval, which is the normal GOP asked for.
     */
    public void setAllFrameIsKey(boolean allFrameIsKey) {
    }

    /**
     * The size of the frames given; frames of another size than the record size are scaled to it.
     */
    public void setPreviewWidth(int previewWidth) {
    }

    public void setPreviewHeight(int previewHeight) {
    }

    public void setRecordWidth(int recordWidth) {
        this.recordWidth = recordWidth;
    }

    public void setRecordHeight(int recordHeight) {
        this.recordHeight = recordHeight;
    }

    /**
     * Frames come as ARGB_8888 bitmaps, which are read as RGBA.
     */
    public void setRecordPixelFormat(BZMedia.PixelFormat pixelFormat) {
    }

    public void setVideoRotate(int rotate) {
    }

    public void setVideoRate(int videoRate) {
        this.videoRate = videoRate;
    }

    /**
     * The native library read its frames bottom-up and flipped them back; bitmap rows come top-down,
     * so the frames are written upright as they are.
     */
    public void setNeedFlipVertical(boolean needFlipVertical) {
    }

    /**
     * There is no audio track.
     */
    public void setNeedAudio(boolean needAudio) {
    }

    public void startRecord(String mp4Path) {
        try {
            channel = NIOUtils.writableChannel(new File(mp4Path));
            encoder = new SequenceEncoder(channel, Rational.R(videoRate, 1), Format.MOV, Codec.H264, null);
            picture = Picture.create(recordWidth, recordHeight, ColorSpace.RGB);
            argb = new int[recordWidth * recordHeight];
        } catch (IOException e) {
            BZLogUtil.e(TAG, "startRecord " + e);
            stopRecord();
        }
    }

    public void addVideoData4Bitmap(Bitmap bitmap) {
        if (encoder == null) {
            return;
        }
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != recordWidth || bitmap.getHeight() != recordHeight) {
            frame = Bitmap.createScaledBitmap(bitmap, recordWidth, recordHeight, true);
        }
        frame.getPixels(argb, 0, recordWidth, 0, 0, recordWidth, recordHeight);
        if (frame != bitmap) {
            frame.recycle();
        }
        // jcodec's RGB plane holds each byte less 128.
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i];
            rgb[3 * i] = (byte) (((color >> 16) & 0xff) - 128);
            rgb[3 * i + 1] = (byte) (((color >> 8) & 0xff) - 128);
            rgb[3 * i + 2] = (byte) ((color & 0xff) - 128);
        }
        try {
            encoder.encodeNativeFrame(picture);
        } catch (IOException e) {
            BZLogUtil.e(TAG, "addVideoData4Bitmap " + e);
        }
    }

    public void stopRecord() {
        try {
            if (encoder != null) {
                encoder.finish();
            }
        } catch (IOException e) {
            BZLogUtil.e(TAG, "stopRecord " + e);
        } finally {
            NIOUtils.closeQuietly(channel);
            encoder = null;
            channel = null;
        }
    }
}
