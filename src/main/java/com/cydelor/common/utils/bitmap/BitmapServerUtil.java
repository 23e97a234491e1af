/*
 * Groups fixed values for server-side images: the private arrays list scale percentages and
 * extensions, Type ties each format to its lowercase extension, and Scale lists the cached width
 * and height pairs.
 */
package com.cydelor.common.utils.bitmap;

public class BitmapServerUtil {
    //缩放比例
    private static final int[]sizePercents = {10,20,25,50,75,100};
    //图片格式
    private static final String[]extensions = {"jpg","png","webp"};
    public enum Type{
        JPG("jpg"),
        PNG("png"),
        WEBP("webp");
        public final String type;
        Type(String type){
            this.type = type;
        }
    }

    /**
     *  服务端图片缓存的宽高
     */
    public enum Scale{
        C_100_100(100,100),
        C_640_640(640,640);
        public final int width;
        public final int height;
        Scale(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
