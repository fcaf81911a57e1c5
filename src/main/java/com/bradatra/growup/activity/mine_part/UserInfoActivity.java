/*
 * Shows and edits the signed-in user's profile: child birthday, sex and nickname, the user's
 * relation to the child, city and avatar. The profile JSON comes from the jsonData extra or from a
 * request; responses reach the onEvent handlers through the app event bus, which is registered
 * only between onResume and onPause. requestIndex records which request is pending, so onEvent and
 * the retry dialog know whether a reply is a profile load, an update or an avatar upload. showData
 * fills the views and builds parallel name and code lists. The pickers display the names, and the
 * confirm click maps the chosen names back to codes. The avatar flows from the camera or album,
 * through a crop activity, into onActivityResult, which writes it to a cache file and uploads it.
 */
package com.bradatra.growup.activity.mine_part;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.customeview.CircleImageView;
import com.bradatra.growup.customeview.ClearEditText;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.FileUtil;
import com.bradatra.growup.utils.ImageLoaderUtil;
import com.bradatra.growup.utils.OtherUtil;
import com.bradatra.growup.utils.RequestAddress;
import com.bradatra.growup.utils.SelectDialogUtil;
import com.bradatra.growup.utils.ShowSelectPictureDialogUtil;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    private final static int PHOTO_GRAPH = 0x01;// 从照相机取图片
    private final static int PHOTO_ZOOM = 0x02; // 从相册取图片
    /**
     * Request code of the crop activity; its result carries the cropped bitmap.
     */
    private final static int PHOTO_RESULT = 0x03;
    private final static String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Cache subdirectory name. The camera output and the cropped avatar both use temp.jpg inside
     * it.
     */
    private static final String CACHE_AVATAR = "avatar";
    private String fileRootDir;
    /**
     * Set in initView as fileRootDir followed by "temp.jpg"; read again by the camera launch, the
     * upload and the upload retry.
     */
    private String saveFilePath;
    @ViewById
    ImageView left_img;
    @ViewById
    TextView header_title;
    @ViewById
    EditText input_birthday;
    @ViewById
    TextView input_city;
    @ViewById
    TextView input_relation;
    @ViewById
    TextView input_nickname;
    @ViewById
    ClearEditText input_name;
    @ViewById
    CircleImageView user_head;
    @ViewById
    ImageView boy_left_img;
    @ViewById
    ImageView girl_img;
    /**
     * When non-empty, this profile JSON is shown directly and the initial network request is
     * skipped.
     */
    @Extra
    String jsonData;
    @Bean
    ImageLoaderUtil imageLoader;
    /**
     * Overwritten by showData with child_sex and by the two sex icons, then sent as child_sex on
     * confirm.
     */
    private String sex = "boy";
    private ArrayList relationMap;
    private String relation_code;
    private JsonData cityMap;
    /**
     * stateNameArray and stateCodeArray are parallel, so position i of each describes the same
     * state.
     */
    private ArrayList<String> stateNameArray;
    private String selectState;
    private String selectCity;
    private ArrayList<String> relationNameArray;
    private ArrayList<String> relationCodeArray;
    private ArrayList<String> stateCodeArray;
    /**
     * cityNameArray and cityCodeArray are indexed first by state position and then by city
     * position, matching stateNameArray.
     */
    private ArrayList<ArrayList<String>> cityNameArray;
    private ArrayList<ArrayList<String>> cityCodeArray;
    /**
     * Element 0 holds the state names and element 1 the per-state city-name lists, the shape the
     * city picker is given.
     */
    private ArrayList<ArrayList> citiesList;
    private ArrayList<ArrayList<String>> relationList;
    /**
     * Kept as a field so the retry button can post the same update again.
     */
    private HashMap<String, Object> dataMap;
    private String city_code;
    /**
     * 0 means profile load, 1 profile update and 2 avatar upload. It starts at 0, and the initial
     * load relies on that.
     */
    private int requestIndex;
    private ShowSelectPictureDialogUtil showSelectPictureDialog;

    @Override
    public void initView() {
        left_img.setVisibility(View.VISIBLE);
        header_title.setText("用户信息");
        // With no extra, the profile is fetched and the reply is handled by onEvent(JsonData) with
        // requestIndex still 0.
        if (TextUtils.isEmpty(jsonData)) {
            loadingDialog.show();
            app.requestModel.getData(RequestAddress.GET_MINE_INFO);
        } else {
            JsonData data = JsonData.create(jsonData);
            showData(data);
        }

        fileRootDir = FileUtil.getDiskCacheDirForPath(this, CACHE_AVATAR);
        saveFilePath = fileRootDir + "temp.jpg";
        // The picture dialog routes its camera and album choices to ImpSelectPicture.
        showSelectPictureDialog = new ShowSelectPictureDialogUtil(this, new ImpSelectPicture());
    }

    /**
     * ContainUtil.containError screens each reply first. Only a reply it passes is dispatched on
     * requestIndex. For example, after confirm sets requestIndex to 1, a reply only shows a toast.
     * After an upload (2), the new avatar URL is loaded into the head view.
     */
    public void onEvent(JsonData jsonData) {
        loadingDialog.close();
        if (!ContainUtil.containError(this, jsonData)) {
            if (requestIndex == 0) {
                showData(jsonData);
            } else if (requestIndex == 1) {
                Toast.makeText(this, "信息修改成功", Toast.LENGTH_LONG).show();
                loadingDialog.close();
            } else if (requestIndex == 2) {
                loadingDialog.close();
                // The upload reply carries the new avatar URL under response.avatar. An empty URL
                // leaves the current image, and a malformed one is only logged.
                JsonData response = jsonData.optJson("response");
                String avatar = ContainUtil.getContainedStringValue(response, "avatar");
                if (!TextUtils.isEmpty(avatar)) {
                    URL imgUrl = null;
                    try {
                        imgUrl = new URL(avatar);
                        OtherUtil.onLoadImage(imgUrl, new OtherUtil.OnLoadImageListener() {
                            @Override
                            public void OnLoadImage(Bitmap bitmap, String fileName) {
                                user_head.setImageBitmap(bitmap);
                            }
                        });
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Any failed request closes the loading dialog and offers a retry of whichever request
     * requestIndex names.
     */
    public void onEvent(FailData failData) {
        loadingDialog.close();
        showReloadDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The isRegistered checks keep the bus from registering twice across repeated resumes or
        // unregistering something not registered. Replies therefore reach this activity only while
        // it is in the foreground.
        if (!app.eventBus.isRegistered(this)) {
            app.eventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (app.eventBus.isRegistered(this)) {
            app.eventBus.unregister(this);
        }
    }

    private void showData(JsonData data) {
        // Only a non-empty payload with status 0 is applied; anything else leaves the views as
        // they are.
        if (data != null && data.length() != 0) {
            int status = ContainUtil.getContainedIntValue(data, "status");
            if (status == 0) {
                JsonData responseMap = data.optJson("response");
                String child_birthday = ContainUtil.getContainedStringValue(responseMap, "child_birthday");
                String child_sex = ContainUtil.getContainedStringValue(responseMap, "child_sex");
                String child_nickname = ContainUtil.getContainedStringValue(responseMap, "child_nickname");
                String relation_name = ContainUtil.getContainedStringValue(responseMap, "relation_name");
                // relation_code and city_code are kept in fields, while the other values only fill
                // views.
                relation_code = ContainUtil.getContainedStringValue(responseMap, "relation");
                String city_name = ContainUtil.getContainedStringValue(responseMap, "city_name");
                String nickname = ContainUtil.getContainedStringValue(responseMap, "nickname");
                city_code = ContainUtil.getContainedStringValue(responseMap, "city_code");
                String avatar = ContainUtil.getContainedStringValue(responseMap, "avatar");
                relationMap = ContainUtil.getContainedListValue(responseMap, "relation_config");
                cityMap = responseMap.optJson("city_config");
                input_birthday.setText(child_birthday);
                // The raw value is stored. Any value other than "boy" after trimming lights the
                // girl icon, and only that one icon is changed here.
                sex = child_sex;
                if ("boy".equals(child_sex.trim())) {
                    boy_left_img.setImageResource(R.drawable.sex_boy_blue_icon);
                } else {
                    girl_img.setImageResource(R.drawable.sex_girl_red_icon);
                }
                if (!TextUtils.isEmpty(avatar)) {
                    URL imgUrl = null;
                    try {
                        imgUrl = new URL(avatar);
                        OtherUtil.onLoadImage(imgUrl, new OtherUtil.OnLoadImageListener() {
                            @Override
                            public void OnLoadImage(Bitmap bitmap, String fileName) {
                                user_head.setImageBitmap(bitmap);
                            }
                        });
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }
                input_nickname.setText(nickname);
                input_relation.setText(relation_name);
                input_city.setText(city_name);
                input_name.setText(child_nickname);
                // Both picker lists are built only when city_config is non-empty. Otherwise
                // citiesList and relationList keep their previous values.
                if (cityMap != null && cityMap.length() != 0) {
                    citiesList = getAllCities();
                    relationList = getAllRelations();
                }
            }
        }
    }

    /**
     * Walks city_config.config, where each entry is a state with a name, a code and a "states"
     * list holding its cities. Each call replaces all four arrays. For example, config [{name A,
     * code 1, states [{name X, code 11}]}] yields stateNameArray [A], stateCodeArray [1],
     * cityNameArray [[X]] and cityCodeArray [[11]]. The method returns [[A], [[X]]].
     */
    private ArrayList<ArrayList> getAllCities() {
        ArrayList<ArrayList> result = new ArrayList<>();
        stateNameArray = new ArrayList<>();
        stateCodeArray = new ArrayList<>();
        cityNameArray = new ArrayList<>();
        cityCodeArray = new ArrayList<>();
        ArrayList pArray = ContainUtil.getContainedListValue(cityMap, "config");
        for (Object obj : pArray) {
            JsonData pObj = JsonData.create(obj);
            stateNameArray.add(ContainUtil.getContainedStringValue(pObj, "name"));
            stateCodeArray.add(ContainUtil.getContainedStringValue(pObj, "code"));
            ArrayList cArray = ContainUtil.getContainedListValue(pObj, "states");
            ArrayList<String> cityNames = new ArrayList<>();
            ArrayList<String> cityCodes = new ArrayList<>();
            for (Object cObj : cArray) {
                JsonData cityObj = JsonData.create(cObj);
                cityNames.add(ContainUtil.getContainedStringValue(cityObj, "name"));
                cityCodes.add(ContainUtil.getContainedStringValue(cityObj, "code"));
            }
            cityNameArray.add(cityNames);
            cityCodeArray.add(cityCodes);
        }
        result.add(stateNameArray);
        result.add(cityNameArray);
        return result;
    }

    /**
     * Fills the parallel relation name and code lists from relation_config, replacing any earlier
     * ones. It returns a one-element list holding only the names, which is the form the custom
     * picker gets.
     */
    private ArrayList<ArrayList<String>> getAllRelations() {
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        relationNameArray = new ArrayList<>();
        relationCodeArray = new ArrayList<>();
        for (Object rObj : relationMap) {
            JsonData relationObj = JsonData.create(rObj);
            relationNameArray.add(ContainUtil.getContainedStringValue(relationObj, "name"));
            relationCodeArray.add(ContainUtil.getContainedStringValue(relationObj, "code"));
        }
        result.add(relationNameArray);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote its photo to temp.jpg through EXTRA_OUTPUT, so the crop starts from
        // that file. This check runs before the null-data return because the camera result need
        // not carry an intent when an output file was given.
        if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
            startPhotoZoom(Uri.fromFile(new File(fileRootDir, "temp.jpg")));
        }
        if (data == null)
            return;
        // 读取相册缩放图片
        if (requestCode == PHOTO_ZOOM) {
            // The album returns the picked image's URI in the intent. It goes on to the cropper,
            // whose result comes back as PHOTO_RESULT.
            startPhotoZoom(data.getData());
        }
        // 处理结果
        if (requestCode == PHOTO_RESULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                loadingDialog.show();
                // With return-data set, the cropper returns the bitmap under "data". It is written
                // to saveFilePath so that both the upload and any retry read the same file.
                Bitmap photo = extras.getParcelable("data");
                FileUtil.bitmapWriteToCacheDir(photo, saveFilePath);
                // Set before the upload so that onEvent and the retry dialog treat the reply as an
                // avatar upload.
                requestIndex = 2;
                app.requestModel.fileUpload(RequestAddress.UPLOAD_IMG, new File(saveFilePath));
            }
        }
    }

    // 裁剪图片方法实现
    private void startPhotoZoom(Uri uri) {
        // Requests a square crop of 300 by 300 pixels and hands the result back to
        // onActivityResult under PHOTO_RESULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The cropped bitmap comes back inside the result intent, which is what the PHOTO_RESULT
        // branch reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * Reuses the shared confirm layout as a retry prompt: the confirm button is hidden and the
     * login button becomes the retry button. Retry repeats the request that requestIndex names: a
     * profile reload, a re-post of the saved dataMap, or a re-upload of the file at saveFilePath.
     * Cancel or a touch outside only dismisses the dialog.
     */
    private void showReloadDialog() {
        View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
        TextView big_text = (TextView) view.findViewById(R.id.big_text);
        TextView small_text = (TextView) view.findViewById(R.id.small_text);
        LinearLayout button_layout = (LinearLayout) view.findViewById(R.id.button_layout);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_login = (Button) view.findViewById(R.id.btn_login);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.red_warning_icon);
        button_layout.setVisibility(View.VISIBLE);
        btn_confirm.setVisibility(View.GONE);
        big_text.setText("网络加载失败");
        small_text.setText("请重试");
        btn_login.setText("重试");

        final Dialog dialog = new Dialog(this, R.style.dialog);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (requestIndex == 0) {
                    loadingDialog.show();
                    app.requestModel.getData(RequestAddress.GET_MINE_INFO);
                } else if (requestIndex == 1) {
                    loadingDialog.show();
                    app.requestModel.postData(RequestAddress.UPDATE_MY_INFO, dataMap);
                } else if (requestIndex == 2) {
                    app.requestModel.fileUpload(RequestAddress.UPLOAD_IMG, new File(saveFilePath));
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * One handler for seven views, dispatched on view id. The sex icons swap both images and set
     * sex. The head logs an analytics event before opening the picture-source dialog.
     */
    @Click({R.id.user_head, R.id.boy_left_img, R.id.girl_img, R.id.input_city, R.id.input_relation, R.id.confirm, R.id.left_img})
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.boy_left_img:
                boy_left_img.setImageResource(R.drawable.sex_boy_blue_icon);
                girl_img.setImageResource(R.drawable.sex_girl_gray_icon);
                sex = "boy";
                break;
            case R.id.user_head:
                MobclickAgent.onEvent(this, "mine_setup_avatar");
                showSelectPictureDialog.show();
                break;
            case R.id.girl_img:
                boy_left_img.setImageResource(R.drawable.sex_boy_gray_icon);
                girl_img.setImageResource(R.drawable.sex_girl_red_icon);
                sex = "girl";
                break;
            case R.id.input_city:
                SelectDialogUtil selectDialogUtil = new SelectDialogUtil(UserInfoActivity.this, "所在城市", new SelectDialogUtil.SelectFinish() {
                    @Override
                    public void selectFinish(List<Integer> index) {
                        // The picker returns [stateIndex, cityIndex]. The state name comes from
                        // citiesList[0] and the city from citiesList[1][stateIndex]. For example,
                        // [1, 0] picks the second state and its first city. Names are stored and
                        // turned into codes on confirm.
                        selectState = (String) citiesList.get(0).get(index.get(0));
                        ArrayList stateList = (ArrayList) citiesList.get(1).get(index.get(0));
                        selectCity = (String) stateList.get(index.get(1));
                        input_city.setText(selectState + " " + selectCity);
                    }

                    @Override
                    public void selectCanceled() {
                    }
                });
                selectDialogUtil.showCityPicker(null, 0, citiesList);
                break;
            case R.id.input_relation:
                SelectDialogUtil selectDialogUtil1 = new SelectDialogUtil(UserInfoActivity.this, "我是", new SelectDialogUtil.SelectFinish() {
                    @Override
                    public void selectFinish(List<Integer> index) {
                        // Only the name is shown here; confirm finds the code by the name's
                        // position in relationNameArray.
                        input_relation.setText(relationList.get(0).get(index.get(0)));
                    }

                    @Override
                    public void selectCanceled() {
                    }
                });
                selectDialogUtil1.showCustomePicker(null, -1, relationList);
                break;
            case R.id.confirm:
                dataMap = new HashMap<>();
                String relation = input_relation.getText().toString().trim();
                // Submission is refused only when relation, city text and child name are all
                // empty, so one filled field is enough.
                if (TextUtils.isEmpty(relation) && TextUtils.isEmpty(input_city.getText().toString()) && TextUtils.isEmpty(input_name.getText().toString())) {
                    Toast.makeText(UserInfoActivity.this, "至少填写了一项才能提交信息", Toast.LENGTH_LONG).show();
                    break;
                }
                // Names map back to codes by position in the parallel lists. selectState is set
                // only by the city picker, so without a pick stateIndex is -1 and both city codes
                // stay empty.
                int relationIndex = relationNameArray.indexOf(relation);
                int stateIndex = stateNameArray.indexOf(selectState);
                String actState = "";
                String actCity = "";
                if (stateIndex != -1) {
                    actState = stateCodeArray.get(stateIndex);
                    int cityIndex = cityNameArray.get(stateIndex).indexOf(selectCity);
                    if (cityIndex != -1) {
                        actCity = cityCodeArray.get(stateIndex).get(cityIndex);
                    }
                }
                // The session identity held by app goes along with every update.
                dataMap.put("actor_id", app.actor_id);
                dataMap.put("access_token", app.access_token);
                dataMap.put("user_agent", app.user_agent);
                // an unknown or empty relation is sent as an empty code
                dataMap.put("relation", relationIndex != -1 ? relationCodeArray.get(relationIndex) : "");
                // The state and city codes are joined with no separator. For example, state "11"
                // and city "1101" give "111101", and an unmatched state gives "".
                dataMap.put("city", actState + actCity);
                dataMap.put("child_nickname", input_name.getText().toString());
                dataMap.put("child_sex", sex);
                // Set before posting so the reply and any retry are handled as an update.
                requestIndex = 1;
                loadingDialog.show();
                app.requestModel.postData(RequestAddress.UPDATE_MY_INFO, dataMap);
                break;
            case R.id.left_img:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks from the picture-source dialog. The camera writes to temp.jpg and returns
     * PHOTO_GRAPH. The album returns the picked URI under PHOTO_ZOOM.
     */
    public class ImpSelectPicture implements ShowSelectPictureDialogUtil.SelectPictureInterface {

        @Override
        public void takePhoto() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            if (FileUtil.CreateFile(saveFilePath)) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileRootDir, "temp.jpg")));
                startActivityForResult(intent, PHOTO_GRAPH);
            }
        }

        @Override
        public void takePhotoAlbum() {
            // Limits the pick to images in external media storage; the chosen URI goes to the
            // cropper from onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(intent, PHOTO_ZOOM);
        }
    }
}
