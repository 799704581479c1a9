/*
 * Turns an HTML string into styled text on a TextView and supplies each <img> as a Drawable.
 * setHtmlText hands the content to Html.fromHtml together with an HtmlImageGetter that keeps the
 * same content string and view. For each image source, the getter either decodes an inline base64
 * PNG on the spot or makes a sized UrlDrawable placeholder that ImageLoader fills asynchronously.
 * The placeholder size comes from the img tag's inline style, found by re-parsing the content with
 * Jsoup, scaled by 1.5 and capped by the view width and MAX_IMAGE_SIZE.
 */
package com.belterix.cloudclassroom.utils;

import Decoder.BASE64Decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.lidroid.xutils.bitmap.core.UrlDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/***
 * 解析Html中的图片
 *
 */
public class HtmlImageUtils {
    
    /**
     * Both sizes are read from the application resources when the class loads, so
     * AppClassClient.getInstance() must already be usable on first use.
     */
    private static final int MAX_IMAGE_SIZE = AppClassClient.getInstance().getResources().getDimensionPixelSize(R.dimen.SIZE_300);
    private static final int DEFAULT_IMAGE_SIZE = AppClassClient.getInstance().getResources().getDimensionPixelSize(R.dimen.SIZE_55);
    private static final String KEY_FORMULA = "data:image/png;base64,";


    public static void setHtmlText(TextView textView , String content){
        setHtmlText(textView , content , true);
    }
    
    public static void setHtmlText(TextView textView , String content , boolean hasEvent){
        MSpan mspan = new MSpan();
        // mspan is filled in while the content is parsed and is read back just below through
        // isHasImage().
        Spanned htmlContent = Html.fromHtml(content, new HtmlImageGetter(textView , content , hasEvent), mspan);
        textView.setText(htmlContent);
        // hasEvent is also passed to each image load as isMovement; LinkMovementMethod is set only
        // when it is true and an image was met, since clickable spans need that method to receive
        // taps.
        if(mspan.isHasImage() && hasEvent){
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    /**
     * One getter serves one setHtmlText call, so imgSrc and htmlOptions are state shared by all
     * images of that call.
     */
    static class HtmlImageGetter implements Html.ImageGetter {
        private TextView container;
        private String content;
        private String imgSrc;
        private boolean isMovement;
        private DisplayImageOptions htmlOptions;
        HtmlImageGetter(TextView tv , String content , boolean isMovement){
            this.content = content;
            this.container = tv;
            this.isMovement = isMovement;
        }
        
        /**
         * Called once per img source during parsing; the result is null when an inline image
         * cannot be decoded.
         */
        public Drawable getDrawable(final String source) {
            Drawable drawable = null;

            imgSrc = source;
            // Sources holding a base64 data URI are decoded synchronously and sized to the
            // bitmap's own dimensions.
            if(source.contains(KEY_FORMULA)){
                drawable = getDrawableFromStream(source);
                if(null != drawable){
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            }else{
                int width = 0;
                int height = 0;
                // size is null when no img tag matches, empty when the style has no width, and
                // otherwise "w;h"; for example "120;80" becomes 180 x 120 after the 1.5 factor.
                String size = parseHtml(source);

                if (!StringUtils.isEmpty(size)) {
                    width = (int) (Double.parseDouble(size.split(";")[0]) * 1.5);
                    height = (int) (Double.parseDouble(size.split(";")[1]) * 1.5);
                }

                // Either side ending at 0 falls back to a DEFAULT_IMAGE_SIZE square; this includes
                // a missing style and a value such as "0.5", which truncates to 0 after scaling.
                if (width == 0 || height == 0) {
                    width = DEFAULT_IMAGE_SIZE;
                    height = DEFAULT_IMAGE_SIZE;
                }

                int maxSize = MAX_IMAGE_SIZE;
                // getWidth() is 0 before the view is laid out, so in that case only MAX_IMAGE_SIZE
                // caps the image.
                if (container.getWidth() > 0) {
                    maxSize = Math.min(maxSize, container.getWidth());
                }

                // The longer side is cut to maxSize and the ratio is kept, e.g. 600 x 300 with
                // maxSize 300 becomes 300 x 150. A square image is cut to maxSize x maxSize.
                if (width > height && width > maxSize) {
                    float radio = (float) width / height;
                    width = maxSize;
                    height = (int) (width / radio);

                } else if (width <= height && height > maxSize) {
                    float radio = (float) height / width;
                    height = maxSize;
                    width = (int) (height / radio);
                }
                // The drawable holds the view weakly and gets its final bounds at once, so the
                // text reserves the space before the bitmap arrives.
                drawable = new UrlDrawable(new WeakReference<TextView>(container));
                ((UrlDrawable)drawable).setUrl(imgSrc);
                ((UrlDrawable)drawable).setWidth(width);
                ((UrlDrawable)drawable).setHeight(height);
                drawable.setBounds(0, 0, width, height);
                loadBitmap((UrlDrawable)drawable , container, isMovement);
            }

            return drawable;
        }

        /**
         * 加载图片
         *
         */
        private void loadBitmap(UrlDrawable drawable, TextView text , boolean isMovement) {
            ViewAware viewAware = new HtmlDrawableAware(drawable , text , isMovement);
            // Built once per getter on first use; RGB_565 stores 2 bytes per pixel instead of the
            // 4 of ARGB_8888.
            if(htmlOptions == null) {
                htmlOptions = new DisplayImageOptions.Builder()
                       .cacheInMemory(true)
                       .cacheOnDisk(true)
                       .bitmapConfig(Bitmap.Config.RGB_565)
                       .build(); 
            }
            // Loading is asynchronous, and the bitmap goes to the HtmlDrawableAware wrapper rather
            // than straight to the view.
            ImageLoader.getInstance().displayImage(drawable.getUrl(),
                    viewAware, htmlOptions);
        }

        /**
         * parse html then get the size
         *
         */
        private String parseHtml(String url) {
            String size;
            StringBuilder sb = new StringBuilder();
            // The whole content is parsed again for every image, so the cost grows with the image
            // count times the content length.
            Document doc = Jsoup.parse(content);
            //选出src包含该地址的img标签

            Elements elements = doc.select("img[src*=" + url + "]");
            if (elements.size() == 0) {
                return null;
            }
            String style = elements.get(0).attr("style");

            //判断是否有width和高度
            if (StringUtils.isEmpty(style) || style.indexOf("width") <= -1) {
                // An empty string, not null, is returned here; the caller treats both alike
                // through StringUtils.isEmpty.
                size = sb.toString();
                return size;
            }
            // This captures the number between "width:" and "px", e.g. "width: 120px" gives "120". A
            // missing side, or one in another unit such as "50%", appends DEFAULT_IMAGE_SIZE, which
            // the caller still multiplies by 1.5.
            Pattern p = Pattern.compile("(?<=width:)\\s*[\\d.]+(?=px)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(style);
            if (m.find()) {
                sb.append(m.group().trim());
            } else {
                sb.append(DEFAULT_IMAGE_SIZE);
            }
            sb.append(";");

            p = Pattern.compile("(?<=height:)\\s*[\\d.]+(?=px)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(style);
            if (m.find()) {
                sb.append(m.group().trim());
            } else {
                sb.append(DEFAULT_IMAGE_SIZE);
            }
            size = sb.toString();
            return size;
        }
        /**
         * Drops the first KEY_FORMULA.length() characters to leave the base64 payload, and returns
         * null when decoding throws IOException or BitmapFactory cannot read the bytes.
         */
        private Drawable getDrawableFromStream(String str){
            Bitmap bitmap = null;
            try{
                String stringImage = str.substring(KEY_FORMULA.length());
                BASE64Decoder decoder64 = new BASE64Decoder();
                byte[] b = decoder64.decodeBuffer(new ByteArrayInputStream(stringImage.getBytes())); 

                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);  
                if(null == bitmap){
                    return null;
                }
            }catch(IOException e){
                return null;
            }
            return new BitmapDrawable(bitmap);
        }
    }
}
