/*
 * Collects assorted helpers: sorting maps and lists of maps by an integer field, capturing a
 * ScrollView into a bitmap, writing dimens XML files for a set of screen configurations,
 * converting between pixels and dp, and downloading an image in the background. The dp helpers and
 * generateDimensions share one scaling rule. A size is read as pixels on a 1080x1920 screen and
 * scaled by min(width/1080, height/1920) of the target screen. convertDimensionInDifferentDevice
 * applies that rule at runtime, and generateDimensions bakes it into resource files.
 */
package com.bradatra.growup.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ScrollView;

import com.bradatra.growup.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OtherUtil {
    /**
     * 根据value对map集合进行排序
     * @param map
     * @return
     */
    public static LinkedHashMap<String , LinkedHashMap> sortMap(LinkedHashMap<String , LinkedHashMap> map , final String sortKey){
        // Entries are copied to a list, sorted ascending by the Integer stored under sortKey in
        // each value map, and put into a fresh LinkedHashMap whose insertion order keeps the
        // sorted order. The sort is stable, so equal values keep their original order. Every value
        // must hold an Integer under sortKey, or the cast throws.
        List<Map.Entry<String , LinkedHashMap>> entries = new ArrayList<Map.Entry<String, LinkedHashMap>>(map.entrySet());

        Collections.sort(entries, new Comparator<Map.Entry<String, LinkedHashMap>>() {
            @Override
            public int compare(Map.Entry<String, LinkedHashMap> o1, Map.Entry<String, LinkedHashMap> o2) {
                LinkedHashMap p1 = o1.getValue();
                LinkedHashMap p2 = o2.getValue();
                int position1 = (int) p1.get(sortKey);
                int position2 = (int) p2.get(sortKey);
                return position1 > position2 ? 1 : (position1 < position2 ? -1 : 0) ;
            }
        });

        LinkedHashMap<String , LinkedHashMap> newMap = new LinkedHashMap<String, LinkedHashMap>();
        for (Map.Entry<String , LinkedHashMap> entry : entries){
            newMap.put(entry.getKey() , entry.getValue()) ;
        }
        return newMap ;
    }

    /**
     * 根据Key对ArrayList里的数据排序
     * @param tempList
     * @param sortKey
     */
    public static void sortListContainMap(ArrayList<LinkedHashMap> tempList ,
                                    final String sortKey){
      // Sorts the list in place by the same ascending Integer rule as sortMap; equal values keep
      // their order because the sort is stable.
      Collections.sort(tempList, new Comparator<LinkedHashMap>() {
          @Override
          public int compare(LinkedHashMap lhs, LinkedHashMap rhs) {
              int position1 = (int) lhs.get(sortKey);
              int position2 = (int) rhs.get(sortKey);
              return position1 > position2 ? 1 : (position1 < position2 ? -1 : 0) ;
          }
      });
    }

    /**
     * ScrollerView转bitmap
     * @param context
     * @param view
     * @return
     */
    public static Bitmap getBitmapByView(Context context , ScrollView view){
        // The bitmap is as tall as the children combined rather than the view's visible height,
        // and as wide as the view itself.
        int h = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
             h += view.getChildAt(i).getHeight();
             // Each child is painted with the task_first_bg colour before drawing, and the colour
             // stays set afterwards.
             view.getChildAt(i).setBackgroundColor(context.getResources().getColor(R.color.task_first_bg));
        }
        Log.d("dure" , "实际高度:" + h);
        Log.d("dure", " 高度:" + view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), h,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        FileOutputStream fos = null;
        try {
            // The bitmap is also saved as a PNG at a fixed external storage path; if that file
            // cannot be opened, the bitmap is still returned.
            fos = new FileOutputStream("/sdcard/screen_test.png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != fos) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * 生成各分辨率的dimens文件
     */
    public static void generateDimensions(){
        // The three arrays line up by index, one screen configuration each; the last entry,
        // 1080x1920, is the reference size.
        int[] dpi = new int[]{120 , 160 , 240 , 240 , 320 , 320 , 480} ;
        int[] heightArray = new int[]{320 , 480 , 800 , 960 , 1280 , 1184 ,1920} ;
        int[] widthArray = new int[]{240 , 320 , 480 , 540 , 720 , 720 , 1080} ;
        float refrenceWidth = widthArray[widthArray.length - 1] ;
        float refrenceHeight = heightArray[heightArray.length - 1] ;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() ;
            for (int j = 0; j < dpi.length; j++) {
                StringBuffer stringBuffer = new StringBuffer() ;
                stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<resources>\n") ;
                // proportion is the smaller of the width and height ratios to the reference; for
                // 720x1280 both ratios are 2/3.
                float proportion = Math.min(widthArray[j]/refrenceWidth , heightArray[j]/refrenceHeight) ;
                // Writes one entry per pixel from 1 to 1920. At 320 dpi on 720x1280, dimens_30px
                // is 30 × 0.5 × 2/3 = 10.00dp.
                for (int i = 1; i <= refrenceHeight; i++) {
                    stringBuffer.append("<dimen name=\"dimens_" + i + "px\">");

                    float dip = i*(160.0f/dpi[j])*proportion ;
                    stringBuffer.append(String.format("%.2f" ,dip) + "dp" + "</dimen>\n") ;
                }

                stringBuffer.append("</resources>") ;

                try {
                    File dir = new File(rootPath + "/dimens/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Files are named by dpi, height and width, e.g. dimens_320_1280x720.xml; any
                    // earlier file of that name is deleted and rewritten.
                    File file = new File(rootPath + "/dimens/" + "dimens_" + dpi[j] + "_" + heightArray[j]
                            + "x" + widthArray[j] + ".xml");
                    if (!file.exists()) {
                        file.createNewFile();
                    }else{
                        file.delete();
                        file.createNewFile() ;
                    }

                    Log.d("dure" , "****** dimens path = " + rootPath + "/dimens/" + "dimens_" + dpi[j]) ;

                    // Copies the buffer line by line, so each line ends with the platform line
                    // separator.
                    BufferedReader bufferedReader = new BufferedReader(new StringReader(stringBuffer.toString())) ;
                    FileWriter fileWriter = new FileWriter(file) ;
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter) ;

                    String line ;
                    while((line = bufferedReader.readLine()) != null){
                        bufferedWriter.write(line);
                        bufferedWriter.newLine();
                    }
                    bufferedWriter.flush() ;
                    bufferedReader.close();
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * dp = px × 160 / densityDpi, e.g. 30 px at 480 dpi is 10 dp; dipToPixel is the inverse.
     */
    public static float pixelToDip(Context context , float pixel){
        int dpi ;
        Resources r = context.getResources() ;
        DisplayMetrics dm = r.getDisplayMetrics() ;
        dpi = dm.densityDpi ;
        float dp = (160.0f / dpi) * pixel ;
        return dp ;
    }

    public static float dipToPixel(Context context , float dip){
        int dpi ;
        Resources r = context.getResources() ;
        DisplayMetrics dm = r.getDisplayMetrics() ;
        dpi = dm.densityDpi ;
        float pixel = (dpi / 160.0f) * dip ;
        return pixel ;
    }

    /**
     * Scales the plain conversion by the screen's ratio to 1080x1920. At 320 dpi on 720x1280, 30
     * px gives 30 × 0.5 × 2/3 = 10 dp. dipToPixelGloble divides by the same ratio, so the two are
     * inverses.
     */
    public static float pixelToDipGloble(Context context , float pixel){
        int dpi ;
        Resources r = context.getResources() ;
        DisplayMetrics dm = r.getDisplayMetrics() ;
        dpi = dm.densityDpi ;
        float refrenceWidth = 1080 ;
        float refrenceHeight = 1920 ;
        float proportion = Math.min(dm.widthPixels/refrenceWidth , dm.heightPixels/refrenceHeight) ;
        float dp = (160.0f / dpi) * pixel * proportion ;
        return dp ;

    }

    public static float dipToPixelGloble(Context context , float dip){
        int dpi ;
        Resources r = context.getResources() ;
        DisplayMetrics dm = r.getDisplayMetrics() ;
        dpi = dm.densityDpi ;
        float refrenceWidth = 1080 ;
        float refrenceHeight = 1920 ;
        float proportion = Math.min(dm.widthPixels/refrenceWidth , dm.heightPixels/refrenceHeight) ;
        float pixel = (dpi / 160.0f) * dip / proportion ;
        return pixel ;
    }

    /**
     * Treats dimens as pixels on the 1080x1920 reference, converts them to dp scaled by the
     * reference ratio, then back to pixels on this device, as the generated dimens files do. At
     * 320 dpi on 720x1280, 30 px becomes 10 dp, then 20 px.
     */
    public static float convertDimensionInDifferentDevice(Context context , float dimens){
        float dimensDp = pixelToDipGloble(context , dimens) ;
        float dimensPx = dipToPixel(context , dimensDp) ;
        return dimensPx ;
    }

    /**
     * 定义接口监听大图
     *
     */
    public interface OnLoadImageListener{
        /**
         * Receives the decoded bitmap on the thread that called onLoadImage.
         */
        public void OnLoadImage(Bitmap bitmap , String exception) ;
    }

    /**
     * The Handler is created without a looper argument, so it binds to the calling thread's looper
     * and the listener runs there; call this from a thread that has a looper, such as the main
     * thread. The download runs on a new thread, and the listener gets whatever decodeStream
     * returns, which is null for undecodable data. The exception argument is always null, and on
     * an IOException the listener is never called.
     */
    public static void onLoadImage(final URL bitmapUrl , final OnLoadImageListener onLoadImageListener){
            final Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    Bitmap bm = (Bitmap) msg.obj ;
                    onLoadImageListener.OnLoadImage(bm,null);
                }
            } ;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) bitmapUrl.openConnection() ;
                    InputStream is = connection.getInputStream() ;
                    Bitmap bitmap = BitmapFactory.decodeStream(is) ;
                    Message msg = new Message() ;
                    msg.obj = bitmap ;
                    handler.sendMessage(msg) ;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
