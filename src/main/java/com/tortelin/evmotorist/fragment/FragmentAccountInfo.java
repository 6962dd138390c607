/*
 * Shows and edits the signed-in member's nickname, email, gender and photo, then uploads them.
 * bindViews fills the fields from the member in GlobalVars and wires the listeners. Tapping the
 * photo offers camera or album; both results go through onActivityResult to a square crop that
 * writes image.jpg on external storage. Submit copies the field text into the member and runs
 * TaskSaveAccountInfo, which uploads, fetches the member again and refreshes the fields. The last
 * page id kept in GlobalVars decides whether onResume reloads the member or keeps the unsaved
 * edits.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.MemberGender;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.util.Utils;
import com.tortelin.evmotorist.view_components.MaskImageView;

import java.io.File;

/**
 * 会员个人信息
 */
public class FragmentAccountInfo extends BaseFragment {

    private static final String TAG               = FragmentMyAccount.class.getSimpleName();
    /* 请求识别码 */
    private static final int    REQUEST_CODE_PHOTOGRAPH   = 1; // 拍照
    private static final int    REQUEST_CODE_ALBUM        = 2; // 相册选图
    /**
     * The camera and album results both lead to a crop request with this code, and only its result
     * stores the picture for upload.
     */
    private static final int    REQUEST_CODE_CROP_PHOTO   = 3; // 图片裁切

    /**
     * MIME type given to both crop intents along with their source uri.
     */
    public  static final String IMAGE_UNSPECIFIED         = "image/*";
    /*====================================*/
    ModelMember       member          = null;
    /**
     * Shows the member's photo or the freshly cropped bitmap; tapping it opens the picture source
     * dialog.
     */
    MaskImageView     mivPhoto;
    EditText          etNickname;
    EditText          etEmail;
    RadioGroup        rgGender;
    Button            btnSubmit;

    /**
     * Set to the external-storage image.jpg path by takePicture, both crop intent builders and the
     * crop result.
     */
    String imageFilePath = null;


    @Override
    public void initVars(Activity activity) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_account_info, container, false);

        etNickname = (EditText) v.findViewById(R.id.editTextIDName);
        etEmail = (EditText) v.findViewById(R.id.etEmail);
        rgGender = (RadioGroup) v.findViewById(R.id.rgGender);
        mivPhoto = (MaskImageView) v.findViewById(R.id.mivIDImg);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

        // The fields are filled before bindEvents sets the gender listener, so the rgGender.check
        // call made while filling does not reach the listener at this point.
        refreshMemberUI(GlobalVars.getMember());

        bindEvents();

        return v;
    }

    private void bindEvents() {


        // Writes the choice straight into the member object that refreshMemberUI stored. Any
        // checked id other than the two radio buttons leaves the gender unchanged.
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // member is null when GlobalVars had no member at bind time; there is then no
                // member to change, as on submit.
                if (member == null) {
                    return;
                }
                switch (checkedId) {
                    case R.id.rMale:
                        member.gender = MemberGender.MALE;
                        break;
                    case R.id.rFemale:
                        member.gender = MemberGender.FEMALE;
                        break;
                }
            }
        });

        mivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The items map to dialog indices 0 camera, 1 album and 2 cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("");
                builder.setItems(new CharSequence[] {
                        ctx.getString(R.string.take_a_picture),
                        ctx.getString(R.string.pick_a_picture),
                        ctx.getString(R.string.exit_cancel)
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 2 (cancel) matches no case, so the dialog just closes.
                        switch (which) {
                            case 0: // 0: 拍照
                                takePicture();
                                break;
                            case 1: // 1:选择图片
                                pickPicture();
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is copied only when a member is held. Without one the task still runs, with
                // no member fields changed.
                if (etNickname.getText() != null && member != null) {
                    member.nickName = etNickname.getText().toString();
                }

                if (etEmail.getText() != null && member != null) {
                    member.email = etEmail.getText().toString();
                }

                TaskSaveAccountInfo task = new TaskSaveAccountInfo(FragmentAccountInfo.this);

                // Image data is non-null only after a crop result stored it in GlobalVars. In that
                // case the upload gets the image.jpg path rebuilt here; otherwise it gets null.
                Intent imageData = GlobalVars.getImageData();


                File imageFile = null;

                if (imageData != null) {
                    String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/image.jpg";
                    imageFile = new File(imageFilePath);
                }

                // A single argument is passed, and doInBackground reads it as imageFile[0], which
                // may be null.
                task.execute(imageFile);

                // A negative last page id makes onResume reload the member; onActivityResult sets
                // it to PAGE_ACCOUNT_INFO so returning from the camera, album or crop screens keeps
                // the unsaved edits.
                GlobalVars.setLastPageId(-1);

                // The button and the loading indicator stay in this state until onPostExecute
                // re-enables the button, which stops a second submit while one is running.
                btnSubmit.setEnabled(false);
                App.showLoading(true);
            }
        });
    }					// end bindEvents()


    /* 拍照 */
    private void takePicture() {
        // 启动系统相机

        imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/image.jpg";
        // The camera writes to the same image.jpg that getCropImageIntent() later uses as both the
        // crop source and the crop output.
        File imageFile = new File(imageFilePath);
        Uri imageFileUri = Uri.fromFile(imageFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri); // 设置图片保存路径
        startActivityForResult(intent, REQUEST_CODE_PHOTOGRAPH);
    }

    /* 选择图片 */
    private void pickPicture() {
        // 启动系统相册
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The album returns the chosen picture's content uri in the result intent's data.
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * 1. 调用应用拍照，选择图片后返回
     * 2. uri == null时提示无效路径
     * 3. 调用图片剪辑程序
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The id is set for every request code and result, including cancels, before the fragment
        // resumes.
        GlobalVars.setLastPageId(PageManager.PAGE_ACCOUNT_INFO);

        Intent imageData;
        // Camera leads to a crop of image.jpg. Album leads to a crop of the picked uri, or a toast
        // when the uri is missing. Crop shows the bitmap and records image.jpg for upload. A
        // cancelled camera shows no message, unlike a cancelled album or crop.
        switch (requestCode) {
            case REQUEST_CODE_PHOTOGRAPH:// 拍照
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = getCropImageIntent();
                    startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
                }
                break;

            case REQUEST_CODE_ALBUM:// 选择图片
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Intent intent = getCropImageIntent(uri);
                        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
                    } else {
                        showText(ctx.getString(R.string.invalid_file_path));
                    }
                } else {
                    showText(ctx.getString(R.string.cancel_file_choosed));
                }
                break;

            case REQUEST_CODE_CROP_PHOTO:// 取得切割后的图片
                if (resultCode == Activity.RESULT_OK) {
                    // The bitmap is present in the "data" extra because both crop intents ask for
                    // return-data.
                    Bitmap photo = data.getParcelableExtra("data");
                    mivPhoto.setImageBmp(photo);

                    imageData = new Intent();
                    imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/image.jpg";
                    File imageFile = new File(imageFilePath);
                    Uri imageFileUri = Uri.fromFile(imageFile);

                    imageData.setData(imageFileUri);
                    // Submit checks only that this value is non-null; it rebuilds the file path
                    // itself.
                    GlobalVars.setImageData(imageData);


                } else {
                    showText(ctx.getString(R.string.cancel_file_choosed));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取调用系统裁切图片的intent
     */
    private Intent getCropImageIntent() {
        // Source and output are the same file, so the crop overwrites the camera shot in place.
        imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/image.jpg";
        File imageFile = new File(imageFilePath);
        Uri imageFileUri = Uri.fromFile(imageFile);
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(imageFileUri, IMAGE_UNSPECIFIED);// 裁切刚拍摄的图片
        intent.putExtra("output", imageFileUri);
        intent.putExtra("crop", "true");
        // The crop box uses a 1:1 ratio, and the output is scaled to 240 by 240 pixels.
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);// 输出图片大小
        intent.putExtra("outputY", 240);
        // return-data asks the crop activity to also put the bitmap in the result's "data" extra,
        // which the crop case in onActivityResult reads.
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * 获取调用系统裁切图片的intent
     * @param photoUri 被裁剪的图片的uri
     */
    private Intent getCropImageIntent(Uri photoUri) {
        // Only the output is image.jpg, so the picked album picture itself is left as it was.
        imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/image.jpg";
        File imageFile = new File(imageFilePath);
        Uri imageFileUri = Uri.fromFile(imageFile);
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(photoUri, IMAGE_UNSPECIFIED);// photoUri是已经选择的图片Uri
        intent.putExtra("output", imageFileUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);// 输出图片大小
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    public void onResume() {
        // The member is reloaded only after a submit (id -1); after the image pickers return (id
        // PAGE_ACCOUNT_INFO), the edited fields are left as they are.
        if(GlobalVars.getLastPageId() < 0) {
            refreshMemberUI(GlobalVars.getMember());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only calls super, which keeps BaseFragment's page-end report.
        super.onPause();
    }

    /**
     * 根据member的值填充UI
     * @param member 会员信息
     */
    private void refreshMemberUI(ModelMember member) {
        // Any exception while filling the views is caught and printed, so a failed refresh can
        // leave the fields partly filled instead of ending the app.
        try {
            // The member is stored even when it is null. After that, the gender listener and
            // submit leave the member untouched.
            this.member = member;
            if (member != null) {
                mivPhoto.setImageBmp(member.getPhoto());

                // Null strings are shown as empty text.
                etNickname.setText(member.nickName == null ? "" : member.nickName);
                etEmail.setText(member.email == null ? "" : member.email);

                // A null gender keeps the radio group's current selection. After bind, check()
                // also fires the gender listener, which writes the same value back into member.
                if (member.gender != null) {
                    switch (member.gender) {
                        case MALE:
                            rgGender.check(R.id.rMale);
                            break;
                        case FEMALE:
                            rgGender.check(R.id.rFemale);
                            break;
                    }
                }

            } else {
                Log.d(TAG, "Member info is NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showText(String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * 提交会员信息及头像，成功后重新获取会员信息并刷新UI
     */
    class TaskSaveAccountInfo extends AsyncTask<File, Boolean, Boolean> {

        FragmentAccountInfo fragmentAccountInfo = null;

        TaskSaveAccountInfo(FragmentAccountInfo fragmentAccountInfo) {
            this.fragmentAccountInfo = fragmentAccountInfo;

        }

        /**
         * Runs off the main thread. On a successful upload it fetches the member again into the
         * fragment's member field; on failure member keeps the edited object.
         */
        @Override
        protected Boolean doInBackground(File... imageFile) {
            /*
            1. 上传Member Info
            2. 成功后重新获取Member Info并赋值member
             */
            boolean result = Utils.saveAccountInfo(imageFile[0]);

            if (result) {
                member = Utils.getMemberInfo();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The fetched member replaces the global one only if it has an id. Otherwise the
            // fields are refilled from the global member that was already there.
            if (result) {
                if (member != null && member.id != null) {
                    GlobalVars.setMember(member);
                }
                refreshMemberUI(GlobalVars.getMember());
                Toast.makeText(ctx, ctx.getString(R.string.submit_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ctx, ctx.getString(R.string.submit_failed), Toast.LENGTH_LONG).show();
            }

            // Runs on both success and failure, so the button always comes back after a submit.
            btnSubmit.setEnabled(true);
            App.showLoading(false);
        }

    }

}
