/*
 * Runs the launch screen. It initializes the map SDK, the web service client, the image loader and
 * tinted system bars, then branches on a saved first-use flag. On first use it shows a privacy
 * dialog with clickable terms and policy links, and accepting clears the flag and asks for
 * permissions after a two-second delay. Otherwise it copies saved login values into WebServiceUtil
 * statics, fetches home-screen data in the background and may report the app version. Both paths
 * end in a permission request with code 1: a grant opens MainActivity and a denial shows a toast.
 */
package com.altenor.sydEnterprise;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.altenor.sydEnterprise.entity.MainFrameInfo;
import com.altenor.sydEnterprise.my.PrivacyPolicyActivity;
import com.altenor.sydEnterprise.my.TermsActivity;
import com.altenor.sydEnterprise.util.CommonUtil;
import com.altenor.sydEnterprise.util.CposErrorUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.altenor.sydEnterprise.util.ToastUtil;
import com.altenor.sydEnterprise.webservice.CposWebService;
import com.altenor.sydEnterprise.webservice.WebServiceUtil;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.Date;

public class ShowActivity extends Activity {

    /**
     * Shared with the LoadData and UpdateAppVersionThread runnables, which call it from background
     * threads.
     */
    private CposWebService cposWebService;
    private boolean isFirstUse;
    /**
     * Kept as a field so the dialog's enter button can write the flag later; this is the
     * "isFirstUse" file, separate from the "cpos" file read in initPhone and
     * UpdateAppVersionThread.
     */
    SharedPreferences preferences;
    private int xingeRegisterSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        SDKInitializer.initialize(getApplicationContext());
        cposWebService  = new CposWebService();
        initImageLoader(getApplication());
        initWindow();
        WebServiceUtil.flag = 0;
        preferences = getSharedPreferences("isFirstUse", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install or cleared app data shows the privacy dialog.
        isFirstUse = preferences.getBoolean("isFirstUse",true);
        if(isFirstUse) {
            showFrist();

        } else {
            initPhone();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Both permission requests use this code, and the generated proxy matches on the literal 1, so
     * changing it here without changing the proxy leaves grants and denials unhandled.
     */
    private static final int REQUECT_CODE_GPS = 1;

    /**
     * Waits two seconds on a new thread, then posts the request back to the UI thread, because the
     * request goes through this activity.
     */
    private void requirePermission() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the stack trace is printed and the request
                    // still goes ahead at once.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ShowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // REQUECT_CODE_GPS is the code the proxy routes to requestCameraSuccess or
                        // requestcameraFailed. This set asks for CALL_PHONE, while LoadData asks
                        // for CAMERA.
                        MPermissions.requestPermissions(ShowActivity.this, REQUECT_CODE_GPS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Loads phone, token and enterpriseCode from the "cpos" preferences into WebServiceUtil
     * statics, each null when absent. This must happen before LoadData starts, because LoadData
     * reads phone and token.
     */
    private void initPhone() {
        SharedPreferences preferences = getSharedPreferences("cpos", Context.MODE_PRIVATE);
        WebServiceUtil.phone = preferences.getString("phone",null);
        WebServiceUtil.token = preferences.getString("token",null);
        WebServiceUtil.enterpriseCode = preferences.getString("enterpriseCode",null);

        new Thread(new LoadData()).start();

        // The version report runs only for a logged-in user; LoadData runs either way.
        if(CommonUtil.isLogin()){
            new Thread(new UpdateAppVersionThread()).start();
        }
    }


    /**
     * MPermissions passes the result to the generated proxy, which calls requestCameraSuccess or
     * requestcameraFailed for code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // NOTE: delegate the permission handling to generated method
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Opens MainActivity with CLEAR_TOP and finishes this activity, so Back from the main screen
     * does not return to the launch screen.
     */
    @PermissionGrant(REQUECT_CODE_GPS)
    public void requestCameraSuccess()
    {
        Intent intent = new Intent(ShowActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * Shows a toast only; the activity stays open and nothing asks for permissions again.
     */
    @PermissionDenied(REQUECT_CODE_GPS)
    public void requestcameraFailed()
    {
        ToastUtil.showMessage(this,"授权失败无法使用");
    }

    /**
     * 获取版本名称
     * @return 当前版本名称
     */
    public String getVersionName(){
        // Stays empty if the package lookup throws, and UpdateAppVersionThread then stores and
        // sends that empty string.
        String versionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * ImageLoader is a process-wide singleton, so this configuration applies to every screen that
     * loads images through it.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "/mnt/sdcard/cpos/");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
                .writeDebugLogs() // Remove for release app
                .build();//开始构建

        ImageLoader.getInstance().init(config);
    }

    private void initWindow() {
        // Below API 19 the window is left as is; the tint manager paints colored views behind the
        // translucent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#ff5353"));
            tintManager.setStatusBarTintResource(R.color.blue);
            // The status bar tint is drawn at half opacity.
            tintManager.setStatusBarAlpha(0.5f);

            // 虚拟键盘着色
            // 设置导航栏颜色
            tintManager.setNavigationBarTintResource(R.color.blue);
        }
    }

    /**
     * Builds the privacy dialog text with two colored, enlarged, clickable ranges, sizes the
     * dialog to the screen, and wires its exit and enter buttons.
     */
    protected void showFrist() {
            final PrivacyDialog dialog = new PrivacyDialog(this);
            final TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
            final TextView btn_exit = dialog.findViewById(R.id.btn_exit);
            final TextView btn_enter = dialog.findViewById(R.id.btn_enter);
            dialog.show();
        String string = getResources().getString(R.string.privacy_tips);// 隐私提示
        String str1 = getResources().getString(R.string.privacy_tips_key1);// 服务协议
        String str2 = getResources().getString(R.string.privacy_tips_key2);// 隐私协议
        // Both key strings must occur inside privacy_tips. indexOf finds only the first occurrence
        // and returns -1 when the key is absent, and setSpan then rejects the negative start.
        int start1 = string.indexOf(str1);// 获取服务协议开始位置
        int start2 = string.indexOf(str2);// 获取隐私政策开始位置
        SpannableString spannedString =new SpannableString(string);
        spannedString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.colorBlue)), start1, start1
                + str1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannedString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.colorBlue)), start2, start2
                + str2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 18 a dip size, so the link text scales with screen density.
        spannedString.setSpan(new AbsoluteSizeSpan(18,true), start1, start1
                + str1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannedString.setSpan(new AbsoluteSizeSpan(18,true), start2, start2
                + str2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置部分文字点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent =new Intent(ShowActivity.this, TermsActivity.class);
                startActivity(intent);
            }

            // This skips the default ClickableSpan styling, so there is no underline and no link
            // color, and the blue ForegroundColorSpan on the same range decides the color.
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            };
        };
        spannedString.setSpan(clickableSpan1, start1, start1 + str1.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent =new Intent(ShowActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);

            };
        };
        spannedString.setSpan(clickableSpan2, start2, start2 + str2.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 去掉点击时的高亮背景色
        tv_privacy_tips.setHighlightColor (Color.TRANSPARENT);
        // 配置给TextView
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannedString);


            //获取屏幕宽、高
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            //获取对话框当前的参数值
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            // For example, on a 1080-pixel-wide display the dialog is 864 pixels wide.
            params.width = (int) (defaultDisplay.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            dialog.getWindow().setAttributes(params);
            // Exit closes the app without saving the flag, so the dialog appears again on the next
            // launch.
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ShowActivity.this.finish();
                }
            });
            // commit writes the flag synchronously before permissions are requested. This path
            // does not call initPhone, so the login statics and home data load only on later
            // launches.
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isFirstUse", false);
                    editor.commit();
                    requirePermission();
                }
            });
    }


    /**
     * Compares the stored version with the installed one, and when they differ it saves the new
     * version and then reports it. Because the save comes first, a failed report is not retried
     * until the version changes again.
     */
    class UpdateAppVersionThread implements Runnable {
        public void run() {
            try {
                SharedPreferences spf = getSharedPreferences("cpos",Context.MODE_PRIVATE);
                String version = spf.getString("version",null);
                if(version == null || !version.equals(getVersionName())){

                    version = getVersionName();
                    //更新app版本号
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putString("version", version);
                    editor.commit();

                    // Uses the phone and token statics set in initPhone.
                    cposWebService.updateAppVersion(WebServiceUtil.phone,version, WebServiceUtil.token);

                }
            }catch (final Exception e){
                ShowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CposErrorUtil.MyException(ShowActivity.this,e.getMessage());
                    }
                });
            }
        }
    }


    /**
     * Fetches home data, copies the banners, adboard and news into WebServiceUtil statics when the
     * result is non-null, then makes sure at least two seconds have passed since the start before
     * requesting permissions with CAMERA.
     */
    class LoadData implements Runnable {
        public void run() {
            final long startTime = new Date().getTime();
            try {
                MainFrameInfo mainFrameInfo = cposWebService.getHome(WebServiceUtil.phone,"1", WebServiceUtil.token);
                if(mainFrameInfo != null){
                    WebServiceUtil.bannersList = mainFrameInfo.getBannersList();
                    WebServiceUtil.adboard = mainFrameInfo.getAdboard();
                    WebServiceUtil.newsList = mainFrameInfo.getNewsList();
                }

                long nowTime;
                // The time is read before each 100 ms sleep, so there is always at least one
                // sleep. For example, a fetch taking 600 ms leads to about 14 more sleeps, and one
                // taking 2500 ms still gets one extra sleep.
                do {
                    nowTime = new Date().getTime() ;
                    Thread.sleep(100);
                } while((nowTime - startTime) < 2000 );

                ShowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MPermissions.requestPermissions(ShowActivity.this, REQUECT_CODE_GPS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    }
                });
            } catch (Exception e1) {
                // On any exception the same two-second wait and permission request follow, but the
                // wait loop runs inside the runnable posted to the UI thread.
                ShowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long nowTime;
                        do {
                            nowTime = new Date().getTime();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while ((nowTime - startTime) < 2000);
                        MPermissions.requestPermissions(ShowActivity.this, REQUECT_CODE_GPS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    }
                });
            }
        }
    }
}
