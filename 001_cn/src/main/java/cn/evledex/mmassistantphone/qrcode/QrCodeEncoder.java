/*
 * Renders a text as a QR code bitmap of the requested size, with dark modules drawn opaque black
 * and every other pixel left transparent.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;

/**
 *
 * 类名称:QrCodeEncoder<br>
 * 类描述: 创建二维码的图片<br>
 */
public class QrCodeEncoder {

    /**
     * 创建二维码图片
     * @param content 编码内容
     * @param width 图像宽度
     * @param height 图像高度
     * @return 二维码图片
     */
    public static Bitmap createQrBitmap(String content, int width, int height) throws WriterException
    {
        try
        {
            // Each UTF-8 byte becomes one ISO-8859-1 char, so the writer, which encodes in
            // ISO-8859-1 by default, emits the original UTF-8 bytes; a three-byte UTF-8 character
            // becomes three chars here.
            content = new String(content.getBytes("utf-8"), "iso-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放.以免模糊,失真
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[matrixWidth * matrixHeight];

        for (int y = 0; y < matrixHeight; y++)
        {
            for (int x = 0; x < matrixWidth; x++)
            {
                // Unset pixels stay 0, which in ARGB is fully transparent; the index y * width + x
                // stores the rows one after another.
                if (matrix.get(x, y))
                    pixels[y * matrixWidth + x] = 0xff000000;
            }
        }
        // 通过像素数组生成bitmap,具体参考api
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight,
                                            Bitmap.Config.ARGB_8888);
        // The stride equals the matrix width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;

    }

}
