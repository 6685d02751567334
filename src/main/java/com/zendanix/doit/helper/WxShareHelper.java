/*
 * Shares text, images, web pages and mini-programs to WeChat through the app-wide
 * SmApplication.wxApi. Each share method first checks that WeChat is installed, then wraps its
 * content in the matching media object inside a WXMediaMessage and attaches a thumbnail as bytes.
 * It then sends a SendMessageToWX.Req whose transaction is a type prefix plus the current time in
 * milliseconds. The type argument becomes the request scene, except for mini-programs, which
 * always go to a chat session.
 */
package com.zendanix.doit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

import com.zendanix.doit.SmApplication;
import com.sm.lib.ui.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WxShareHelper {
    private static WxShareHelper instance;
    public Context context;

    private WxShareHelper(Context context) {
        this.context = context;
    }

    public static WxShareHelper getInstance(Context context) {
        // Created on the first call; the context given then is kept for the toast, and contexts
        // passed later are ignored.
        if (instance == null) {
            instance = new WxShareHelper(context);
        }
        return instance;
    }

    /**
     * 纯文本分享
     */
    public void shareText(String value, int type) {
        if (!ensureWxInstalled()) {
            return;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = value;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = value;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = type;
        SmApplication.wxApi.sendReq(req);
    }

    /**
     * 图片分享
     */
    public void shareImage(Bitmap bmp, int type) {
        if (bmp != null) {
            Logger.debug("分享图片");
            //确保微信
            if (!ensureWxInstalled()) {
                return;
            }

            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail is a 150 by 150 copy, stretched if the source is not square, and is
            // made before the source is recycled.
            Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            // The caller's bitmap is recycled here, so it must not be drawn or reused after
            // shareImage returns.
            bmp.recycle();

            msg.thumbData = toPngBytes(bitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = type;
            SmApplication.wxApi.sendReq(req);
        }
    }


    /**
     * 分享网页
     */
    public void shareWebpage(String url, Bitmap bitmap, String title, String des, int type) {
        Logger.debug("分享网页" + "bitmap=" + bitmap + "   type==" + type);
        if (!ensureWxInstalled()) {
            return;
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;


        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = des;
        // The thumbnail is the JPEG square crop from compressThumbnail; a null bitmap yields an
        // empty byte array rather than an exception.
        msg.thumbData = compressThumbnail(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = type;
        SmApplication.wxApi.sendReq(req);
    }

    /**
     * 分享小程序
     */
    public void shareMiniProgram(String userName, String path, String title, String description, Bitmap bitmap) {
        // bitmap must be non-null, since this log line and the halving below read its size first;
        // halving uses integer division, so 500 by 401 becomes 250 by 200, and it runs even when
        // WeChat turns out not to be installed.
        Logger.debug("分享小程序" + "userName= " + userName + "  path=" + path + "   bitmap=" + bitmap + "  (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        //缩小为一半
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
        if (!ensureWxInstalled()) {
            return;
        }

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2

        miniProgramObj.webpageUrl = "http://www.qq.com";// 兼容低版本的网页链接
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            // 小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc
        byte[] buff = toPngBytes(bmp);   // 小程序消息封面图片，设置缩略图
        Logger.debug("shareMiniProgram bytes len =" + buff.length);
        msg.thumbData = buff;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        // The scene is fixed to a chat session; this method has no type parameter.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        SmApplication.wxApi.sendReq(req);
    }

    /**
     * 确保安装了微信
     */
    public boolean ensureWxInstalled() {
        if (!SmApplication.wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 构建分享事务
     */
    private String buildTransaction(final String type) {
        // Appends the current millisecond count to the prefix, so img and 12345 give img12345; a
        // null prefix leaves only the number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 转换缩略图
     */
    public byte[] compressThumbnail(Bitmap bmp) {
        try {
            int width;
            int height;
            // The square side is the smaller dimension: a 300 by 500 bitmap gives a 300 by 300
            // thumbnail taken from its top-left corner, with nothing scaled.
            if (bmp.getHeight() > bmp.getWidth()) {
                width = bmp.getWidth();
                height = bmp.getWidth();
            } else {
                width = bmp.getHeight();
                height = bmp.getHeight();
            }

            Bitmap thumb = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(thumb);
            Rect src = new Rect(0, 0, width, height);
            Rect dst = new Rect(0, 0, width, height);
            canvas.drawBitmap(bmp, src, dst, null);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // JPEG at quality 20 keeps the thumbnail bytes small.
            thumb.compress(Bitmap.CompressFormat.JPEG, 20, output);
            thumb.recycle();
            byte[] result = output.toByteArray();
            output.close();
            return result;
        } catch (Exception e) {
            Logger.debug("转缩例图异常");
            e.printStackTrace();
        }
        // Reached after any exception, including one from a null bitmap, so callers get an empty
        // array instead of null.
        return new byte[]{};
    }

    public byte[] toPngBytes(final Bitmap bitmap) {
        byte[] result;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and Bitmap.compress ignores the quality value for it, so the 30 has no
        // effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 30, output);
        result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
